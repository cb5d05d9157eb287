// Stand-in for the Bukkit server API: handlers run from the first of these to the last.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
