/*
 * Owns three YAML files under plugins/AdvancedChat: config.yml for the prefix, channels.yml for
 * the channel list and default channel, and mark.yml for command and URL markables. The
 * constructor creates missing files, loads them, adds defaults and saves, so empty files receive
 * the defaults on first start. Channel edits read the list, change it and write the whole list
 * back to disk.
 */
package at.BelneTix.AdvancedChat.managers;

import at.BelneTix.AdvancedChat.mark.CommandMarkable;
import at.BelneTix.AdvancedChat.mark.URLMarkable;
import at.BelneTix.AdvancedChat.objects.Channel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	public FileManager() {
		createConfig();
	}

	public void reload() {
		// Freshly loaded configurations carry no defaults; addDefaults runs only from
		// createConfig.
		config = YamlConfiguration.loadConfiguration(configfile);
		channels = YamlConfiguration.loadConfiguration(channelsfile);
		mark = YamlConfiguration.loadConfiguration(markfile);
	}

	public void createConfig() {

		if (!path.exists()) {
			// The directory must exist first, as createNewFile throws IOException when the parent
			// is missing.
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

			// copyDefaults together with save writes each default key the file lacks and keeps
			// existing values.
			addDefaults();

			save();

		} catch (IOException e) {
			// An IOException skips the loading below, so the configurations stay null if a file
			// cannot be created.
			e.printStackTrace();
		}
	}

	public void addDefaults() {
		config.options().copyDefaults(true);
		config.addDefault("Prefix", "&6[&bAdvanced&aChat&6]");

		getMark().options().copyDefaults(true);
		getMark().addDefault("urls",
				Arrays.asList(new URLMarkable("&6Click to visit the vote page", "http://vote.example", ChatColor.AQUA, "vote", "votepage")));
		getMark().addDefault("commands",
				Arrays.asList(new CommandMarkable("&6Click to see the top voters", "/votetop", ChatColor.AQUA, "voters", "top-voters")));

		channels.options().copyDefaults(true);
		// The same Channel object is both the default and the only entry of the default list.
		Channel defaultChannel = new Channel("Global", "G", org.bukkit.ChatColor.DARK_GREEN);
		channels.addDefault("defaultChannel", defaultChannel);
		channels.addDefault("channels", Arrays.asList(defaultChannel));
	}

	public void save() {
		try {
			config.save(configfile);
			channels.save(channelsfile);
			mark.save(markfile);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	public List<Channel> getChannels() {
		// Without a channels key a new empty list is returned, so createChannel still saves a
		// one-element list.
		return (List<Channel>) channels.getList("channels", new ArrayList<Channel>());
	}

	public void setChannels(List<Channel> list) {
		channels.set("channels", list);
		save();
	}

	public void createChannel(String name, String prefix, String color) {
		List<Channel> list = getChannels();
		// valueOf throws IllegalArgumentException for an unknown color name before anything is
		// saved; Main.onCommand catches it.
		list.add(new Channel(name, prefix, org.bukkit.ChatColor.valueOf(color.toUpperCase())));
		setChannels(list);
	}

	public boolean deleteChannel(String name) {
		Channel channel = null;
		List<Channel> channelList = getChannels();
		for (Channel c : channelList) {
			// Names match case-insensitively; with duplicates the last matching entry is the one
			// chosen.
			if (c.getName().equalsIgnoreCase(name)) {
				channel = c;
			}
		}

		if (channel == null) {
			return false;
		}

		channelList.remove(channel);
		setChannels(channelList);
		save();
		return true;
	}

	/**
	 * Compares prefixes, not names as deleteChannel does.
	 */
	public boolean channelExists(String prefix) {
		for (Channel channel : getChannels()) {
			if (channel.getPrefix().equalsIgnoreCase(prefix)) {
				return true;
			}
		}

		return false;
	}

	public String getString(String path) {
		return config.getString(path);
	}

	public FileConfiguration getMark() {
		return this.mark;
	}

	public FileConfiguration getChannelsConfig() {
		return this.channels;
	}
}
