// Stand-in for the Bukkit server API: whoever can run a command, a player or the console.
package org.bukkit.command;

public interface CommandSender {

	boolean hasPermission(String permission);

	boolean isOp();

	void sendMessage(String message);
}
