// Stand-in for the Bukkit server API: a world; the server keeps one object per name.
package org.bukkit;

public class World {

	private final String name;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
