// Stand-in for the Bukkit server API: an online player; what he receives goes to the stand-in server's output.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private final String name;
	private final Location location;
	private final boolean op;
	private final Set<String> permissions;
	private final Spigot spigot = new Spigot();

	/**
	 * The permissions are given in lower case.
	 */
	public Player(String name, Location location, boolean op, Set<String> permissions) {
		this.name = name;
		this.location = location;
		this.op = op;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	/**
	 * Derived from the name, as on a server in offline mode.
	 */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission.toLowerCase());
	}

	@Override
	public boolean isOp() {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().deliver(name, message);
	}

	public Spigot spigot() {
		return spigot;
	}

	public class Spigot {

		public void sendMessage(BaseComponent component) {
			Bukkit.getServer().deliver(name, ComponentSerializer.toString(component));
		}
	}
}
