/*
 * Defines a keyword marker for chat: words that match one of its keywords are shown in its colour,
 * open the stored address as a link when clicked and show the stored text on hover. The
 * constructors set all fields once and convert "&" in the hover text to "§" colour codes.
 * serialize and deserialize move the values through a Bukkit configuration map under keywords,
 * url, hover and chatcolor.
 */
package at.BelneTix.AdvancedChat.mark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class URLMarkable implements Markable, ConfigurationSerializable {

    private String[] keyWords;
    private String clickEventData;
    private String hoverEventData;
    private ChatColor chatColor;

    /**
     * If no colour is given, the marker is shown in aqua.
     */
    public URLMarkable(String hoverEventData, String clickEventData, String... keyWords) {
        this.keyWords = keyWords;
        this.clickEventData = clickEventData;
        // Every "&" is replaced, so "&eVisit" is stored as "§eVisit".
        this.hoverEventData = hoverEventData.replace("&", "§");
        this.chatColor = ChatColor.AQUA;
    }

    public URLMarkable(String hoverEventData, String clickEventData, ChatColor chatColor, String... keyWords) {
        this.keyWords = keyWords;
        this.clickEventData = clickEventData;
        this.hoverEventData = hoverEventData.replace("&", "§");
        this.chatColor = chatColor;
    }

    @Override
    public String[] getKeywords() {
        return keyWords;
    }

    @Override
    public ClickEvent.Action getClickEventAction() {
        // Here the click data is opened as a link instead of being run as a command.
        return ClickEvent.Action.OPEN_URL;
    }

    @Override
    public String getClickEventData() {
        return clickEventData;
    }

    @Override
    public HoverEvent.Action getHoverEventAction() {
        return HoverEvent.Action.SHOW_TEXT;
    }

    @Override
    public String getHoverEventData() {
        return hoverEventData;
    }

    @Override
    public ChatColor getColor() {
        return chatColor;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new HashMap<>();
        map.put("keywords", getKeywords());
        map.put("url", getClickEventData());
        // The hover text is saved after conversion, so loading it again leaves it unchanged.
        map.put("hover", getHoverEventData());
        // The colour is saved as its upper-case name, for example "AQUA", which matches what
        // deserialize passes to ChatColor.valueOf.
        map.put("chatcolor", getColor().getName().toUpperCase());
        return map;
    }

    /**
     * Always uses the colour constructor, so chatcolor must be present. The keywords list is
     * copied into the keyword array.
     */
    public static URLMarkable deserialize(Map<String, Object> map) {
        return new URLMarkable((String) map.get("hover"), (String) map.get("url"),
                ChatColor.valueOf((String) map.get("chatcolor")),
                ((ArrayList<String>) map.get("keywords")).toArray(new String[0]));
    }
}
