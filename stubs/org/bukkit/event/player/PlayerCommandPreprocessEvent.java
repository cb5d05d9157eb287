// Stand-in for the Bukkit server API: a command line, slash included, before the server runs it.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {

	public PlayerCommandPreprocessEvent(Player player, String message) {
		super(player, message);
	}
}
