/*
 * Builds a chat component from a plain message, styling each word that matches a keyword. mark
 * splits the text on single spaces and passes each word to getPartComponent. That method checks
 * the markables in list order through equalsIgnoreCaseOfAny and styles the word with the first
 * match; any other word gets the default colour prefix.
 */
package at.BelneTix.AdvancedChat.mark;

import java.util.List;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

public class MarkManager {

    // Splits the message into words and marks every word that matches a markable's keyword
    public static TextComponent mark(String message, List<Markable> markables, String defaultColor) {
        TextComponent base = new TextComponent("");
        int i = 0;
        // split drops trailing empty strings, so a message of only spaces gives an empty array and
        // falls back to the whole message. Runs of spaces still give empty parts, for example "a
        // b" gives "a", "", "b".
        String[] parts = (message.split(" ").length > 0) ? message.split(" ") : new String[]{message};
        for (String part : parts) {
            i++;
            TextComponent component = getPartComponent(part, markables, defaultColor);
            // A space is added after every part but the last, so "a", "", "b" rebuilds "a  b".
            if (i < parts.length) {
                component.addExtra(" ");
            }
            base.addExtra(component);
        }
        return base;
    }

    private static TextComponent getPartComponent(String part, List<Markable> markables, String defaultColor) {
        // The first matching markable wins, and later ones are never checked.
        for (Markable markable : markables) {
            if (equalsIgnoreCaseOfAny(markable.getKeywords(), part)) {
                TextComponent markComponent = new TextComponent(part);
                markComponent.setColor(markable.getColor());
                markComponent.setClickEvent(new ClickEvent(markable.getClickEventAction(), markable.getClickEventData()));
                markComponent.setHoverEvent(new HoverEvent(markable.getHoverEventAction(), new ComponentBuilder(markable.getHoverEventData()).create()));
                return markComponent;
            }
        }
        // The comparison is on the whole word, so "shop!" does not match the keyword "shop".
        return new TextComponent(defaultColor + part);
    }

    private static boolean equalsIgnoreCaseOfAny(String[] keywords, String keyword) {
        for (String string : keywords) {
            if (string.equalsIgnoreCase(keyword))
                return true;
        }
        return false;
    }
}
