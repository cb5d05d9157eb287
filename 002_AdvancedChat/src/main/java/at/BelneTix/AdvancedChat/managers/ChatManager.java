/*
 * Builds one chat line from the channel, the sender's Vault prefix, name and suffix, and the
 * message marked up by MarkManager, then sends it to the console and to online players, filtered
 * by permission when one is given.
 */
package at.BelneTix.AdvancedChat.managers;

import at.BelneTix.AdvancedChat.Main;
import at.BelneTix.AdvancedChat.mark.MarkManager;
import at.BelneTix.AdvancedChat.objects.Channel;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ChatManager {

	public static void sendMessage(Player sender, Channel channel, String message, String permission) {
		// Without ac.colors, & stays literal in the message.
		if (sender.hasPermission("ac.colors")) {
			message = message.replace("&", "§");
		}

		TextComponent prefix = new TextComponent(channel.toString()
				+ Main.chat.getPlayerPrefix(sender).replace("&", "§") + sender.getName() + Main.chat.getPlayerSuffix(sender).replace("&", "§") + "§7: ");
		TextComponent marked = MarkManager.mark(message, Main.getMarkables(), channel.getColor().toString());
		prefix.addExtra(marked);
		Bukkit.getConsoleSender().sendMessage(prefix.toLegacyText());
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (permission != null) {
				if (!p.hasPermission(permission)) continue;
			}
			p.spigot().sendMessage(prefix);
		}
	}
}
