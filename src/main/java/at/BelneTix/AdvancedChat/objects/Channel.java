package at.BelneTix.AdvancedChat.objects;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

/**
 * A chat channel; a range of 0 means server-wide. It is stored under "name", "prefix", "color" and
 * "range".
 */
public class Channel implements ConfigurationSerializable {

	private String name;
	private String prefix;
	private ChatColor color;
	private int range;

	public Channel(String name, String prefix, ChatColor color, int range) {
		this.name = name;
		this.prefix = prefix;
		this.color = color;
		this.range = range;
	}

	public String getName() {
		return name;
	}

	public String getPrefix() {
		return prefix;
	}

	public ChatColor getColor() {
		return color;
	}

	public int getRange() {
		return range;
	}

	/**
	 * The channel tag in front of each chat line, e.g. "§2[G] ".
	 */
	@Override
	public String toString() {
		return color + "[" + prefix + "] ";
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> map = new HashMap<>();
		map.put("name", getName());
		map.put("prefix", getPrefix());
		// The colour is stored by enum name, e.g. "DARK_GREEN", and read back with valueOf, which
		// throws on an unknown name.
		map.put("color", getColor().name());
		map.put("range", getRange());
		return map;
	}

	public static Channel deserialize(Map<String, Object> map) {
		return new Channel((String) map.get("name"), (String) map.get("prefix"), ChatColor.valueOf((String) map.get("color")),
				(Integer) map.get("range"));
	}
}
