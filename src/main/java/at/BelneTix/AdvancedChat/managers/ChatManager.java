/*
 * Formats one chat message and delivers it: a header of channel text, Vault prefix, name and
 * suffix is followed by the message after MarkManager has processed it with the channel color. The
 * result goes to the console, to every online player allowed to read the channel, and with a Spy
 * tag to other players holding ac.spy. The sender is warned when no other player received it.
 */
package at.BelneTix.AdvancedChat.managers;

import at.BelneTix.AdvancedChat.Main;
import at.BelneTix.AdvancedChat.mark.MarkManager;
import at.BelneTix.AdvancedChat.objects.Channel;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ChatManager {

	/**
	 * A null permission means no extra filter; players failing a given permission get nothing, not
	 * even a spy copy.
	 */
	public static void sendMessage(Player sender, Channel channel, String message, String permission) {
		if (sender.hasPermission("ac.colors")) {
			// Only senders with ac.colors may use & color codes.
			message = message.replace("&", "§");
		}

		// Construct message
		TextComponent component = new TextComponent(channel.toString() + Main.chat.getPlayerPrefix(sender).replace("&", "§") + sender.getName() + Main.chat.getPlayerSuffix(sender).replace("&", "§") + "§7: ");

		TextComponent marked = MarkManager.mark(message, Main.getMarkables(), channel.getColor().toString());
		component.addExtra(marked);

		// Send message to console
		Bukkit.getConsoleSender().sendMessage(component.toLegacyText());

		// Send message to players
		boolean anybody = false;
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (permission != null && !p.hasPermission(permission)) {
				continue;
			}
			else if (mayRead(sender, p, channel, "ac.chat." + channel.getName())) {
				p.spigot().sendMessage(component);
				if (!sender.equals(p)) {
					// The sender's own copy does not count, so a sender alone in range still gets
					// the warning.
					anybody = true;
				}
			}
			else if (p.hasPermission("ac.spy")) {
				TextComponent prefix = new TextComponent("§6[§bSpy§6] §r");
				prefix.addExtra(component);
				p.spigot().sendMessage(prefix);
			}
		}

		if (!anybody) {
			sender.sendMessage(Main.prefix + "§cNobody can hear you. Maybe nobody has permission to chat in your channel or nobody is around you.");
		}
	}

	private static boolean mayRead(Player sender, Player p, Channel channel, String permission) {
		if (permission != null && !p.hasPermission(permission)) {
			return false;
		}

		// Range 0 means no limit; otherwise the reader must be in the same world, checked first
		// because distance between worlds fails, and within range, so with range 50 a reader 60
		// blocks away is refused.
		if (channel.getRange() != 0 && (!sender.getWorld().equals(p.getWorld()) || (sender.getLocation().distance(p.getLocation())) > channel.getRange())) {
			return false;
		}

		return true;
	}

}
