/*
 * Describes what MarkManager needs to style a matched word: its keywords, its colour, and the
 * click and hover actions with their data.
 */
package at.BelneTix.AdvancedChat.mark;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

public interface Markable {

    String[] getKeywords();

    ClickEvent.Action getClickEventAction();

    String getClickEventData();

    HoverEvent.Action getHoverEventAction();

    String getHoverEventData();

    ChatColor getColor();
}
