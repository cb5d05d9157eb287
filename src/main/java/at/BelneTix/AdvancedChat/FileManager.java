/*
 * Keeps three YAML configurations (general settings, channels and markers) in a fixed plugins
 * directory, loads them from disk and writes all three back together. createConfig or reload must
 * run before any other method, because the configuration fields stay null until then. createConfig
 * creates the directory and any missing files, loads them, merges defaults and saves. Channel
 * edits save at once, and channel lookups compare shortcuts with top-level keys without regard to
 * case.
 */
package at.BelneTix.AdvancedChat;

import at.BelneTix.AdvancedChat.mark.CommandMarkable;
import at.BelneTix.AdvancedChat.mark.URLMarkable;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileManager {
	private final String directory = "plugins/AdvancedChat/";
	
	public File configfile = new File(directory, "config.yml");
	public File channelsfile = new File(directory, "channels.yml");
	public File markfile = new File(directory, "mark.yml");
	public FileConfiguration config;
	public FileConfiguration channels;
	public FileConfiguration mark;
	public final File path = new File(directory);
	/**
	 * Replaces all three objects, so in-memory changes that were not saved are lost.
	 */
	public void reload() {
		this.config = YamlConfiguration.loadConfiguration(configfile);
		this.channels = YamlConfiguration.loadConfiguration(channelsfile);
		this.mark = YamlConfiguration.loadConfiguration(markfile);
	}

	public void createConfig() {
		if (!path.exists()) {
			path.mkdirs();
		}
		try {
			if (!configfile.exists()) {
				configfile.createNewFile();
			}
			if (!channelsfile.exists()) {
				channelsfile.createNewFile();
			}
			if (!markfile.exists()) {
				markfile.createNewFile();
			}
			reload();
			addDefaults();
			save();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addDefaults() {
		// Makes save write any missing default keys, while values already in the file are kept.
		this.config.options().copyDefaults(true);
		this.config.addDefault("Prefix", "&6[&bAdvanced&aChat&6]");
		this.getMark().options().copyDefaults(true);
		this.getMark().addDefault("urls", Arrays.asList(new URLMarkable("&6Click to visit the vote page", "http://vote.server.example", ChatColor.AQUA, "vote", "votepage")));
		this.getMark().addDefault("commands", Arrays.asList(new CommandMarkable("&6Click to see the top voters", "/votetop", ChatColor.AQUA, "voters", "top-voters")));
	}
	
	public void save() {
		try {
			// One exception skips the remaining saves; if config fails, channels and mark are not
			// written.
			this.config.save(configfile);
			this.channels.save(channelsfile);
			this.mark.save(markfile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void createChannel(String shortcut, String color) {
		// For example, "g" and "&a" store g.Color: &a; the shortcut is used as given, so "G"
		// becomes a separate key.
		this.channels.set(shortcut + ".Color", color);
		save();
	}
	
	public void deleteChannel(String shortcut) {
		// Setting null removes the whole section, including Color.
		this.channels.set(shortcut, null);
		save();
	}
	
	public boolean channelExists(String shortcut) {
		return getMatchingChannel(shortcut) != null;
	}

	public String getColor(String shortcut) {
		// Case-sensitive unlike getMatchingChannel, so pass the key it returns; "&a" becomes "§a".
		return channels.getString(shortcut + ".Color").replace("&", "§");
	}
	public void setToConfig(String path, Object o) {
		this.config.set(path, o);
		this.save();
	}
	public Object get(String path) {
		return config.get(path);
	}
	public String getString(String path) {
		return config.getString(path);
	}
	
	public String getMatchingChannel(String shortcut) {
		// Returns the first top-level key equal to the shortcut ignoring case, or null.
		for(String c : this.channels.getKeys(false)) {
			if(c.equalsIgnoreCase(shortcut)) {
				return c;
			}
		}
		return null;
	}

	public FileConfiguration getMark() {
		return mark;
	}
}
