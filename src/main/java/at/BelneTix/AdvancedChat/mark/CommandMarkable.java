/*
 * Defines a keyword marker for chat: words that match one of its keywords are shown in its colour,
 * run the stored command when clicked and show the stored text on hover. The constructors set
 * every field once and convert "&" in the hover text to "§" colour codes. serialize and
 * deserialize carry the same four values through a Bukkit configuration map under keywords,
 * command, hover and chatcolor.
 */
package at.BelneTix.AdvancedChat.mark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class CommandMarkable implements Markable, ConfigurationSerializable {

    private String[] keyWords;
    private String clickEventData;
    private String hoverEventData;
    private ChatColor chatColor;

    /**
     * If no colour is given, the marker is shown in aqua.
     */
    public CommandMarkable(String hoverEventData, String clickEventData, String... keyWords) {
        this.keyWords = keyWords;
        this.clickEventData = clickEventData;
        // Every "&" is replaced, so "&aBuy" is stored as "§aBuy" and no literal ampersand survives
        // in the hover text.
        this.hoverEventData = hoverEventData.replace("&", "§");
        this.chatColor = ChatColor.AQUA;
    }

    public CommandMarkable(String hoverEventData, String clickEventData, ChatColor chatColor, String... keyWords) {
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
        // This action is fixed for the type: a click runs the click data as a command rather than
        // opening it as a link.
        return ClickEvent.Action.RUN_COMMAND;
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
        map.put("command", getClickEventData());
        // The hover text is saved already converted, so reloading it through the constructor finds
        // no "&" left and leaves it unchanged.
        map.put("hover", getHoverEventData());
        // The colour is saved as its name in upper case, for example aqua becomes "AQUA", which is
        // the form deserialize passes to ChatColor.valueOf.
        map.put("chatcolor", getColor().getName().toUpperCase());
        return map;
    }

    /**
     * Reads the keys that serialize writes and always calls the colour constructor, so chatcolor
     * must be present; keywords is read as a list and copied into the keyword array.
     */
    public static CommandMarkable deserialize(Map<String, Object> map) {
        return new CommandMarkable((String) map.get("hover"), (String) map.get("command"),
                ChatColor.valueOf((String) map.get("chatcolor")),
                ((ArrayList<String>) map.get("keywords")).toArray(new String[0]));
    }
}
