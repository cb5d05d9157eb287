/*
 * Turns a command whose first word is a channel prefix into channel chat: /G alone switches the
 * player's channel, and /G hello sends hello to that channel. Commands matching no prefix, and
 * players who lack ac.chat.<name> and are not operators, pass through unchanged.
 */
package at.BelneTix.AdvancedChat;

import at.BelneTix.AdvancedChat.managers.ChatManager;
import at.BelneTix.AdvancedChat.objects.Channel;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class Events implements Listener {

	@EventHandler(ignoreCancelled = true)
	public void onCommand(PlayerCommandPreprocessEvent event) {

		// Drops the leading slash, so "/g hi there" gives "g hi there" and the prefix "g".
		String cmd = event.getMessage().substring(1);

		String channel = cmd.split(" ")[0];

		if (Main.fm.channelExists(channel)) {
			String[] splmsg = cmd.split(" ");

			Player sender = event.getPlayer();
			Channel channelObj = Main.getChannelByPrefix(channel);

			if (sender.hasPermission("ac.chat." + channelObj.getName()) || sender.isOp()) {
				event.setCancelled(true);

				if (splmsg.length == 1) {
					Main.setPlayerChannel(sender, channelObj);
					sender.sendMessage(Main.prefix + "§aYou are now chatting in channel " + channelObj.getColor()
							+ channelObj.getName() + "§a");
					return;
				}

				// Rejoins the words with a trailing space: "g hi there" becomes "hi there ".
				String msg = "";
				for (int i = 1; i < splmsg.length; i++) {
					msg = msg + splmsg[i] + " ";
				}

				if (sender.hasPermission("ac.colors")) {
					msg = msg.replace("&", "§");
				}

				// Receivers need the same channel permission as the sender.
				ChatManager.sendMessage(sender, channelObj, msg, "ac.chat." + channelObj.getName());

			}
		}
	}
}
