// Stand-in for the Bukkit server API: the static access to the one running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {

	private static Server server;

	public static Server getServer() {
		return server;
	}

	/**
	 * A second call replaces the server here; Bukkit throws instead.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}
}
