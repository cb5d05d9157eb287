/*
 * Keeps three YAML files under plugins/AdvancedChat: config, channels and mark. The constructor
 * creates the folder and any missing file, loads them, adds default entries and saves, so later
 * calls can assume the configurations are loaded. The channel list is read from the loaded
 * channels configuration on each call, and changes go back through setChannels, which saves all
 * three files. reload replaces the loaded configurations with what is on disk.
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

	/**
	 * Relative, so it resolves against the server's working directory.
	 */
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

	/**
	 * Any change not yet saved is lost, since each configuration is replaced.
	 */
	public void reload() {
		config = YamlConfiguration.loadConfiguration(configfile);
		channels = YamlConfiguration.loadConfiguration(channelsfile);
		mark = YamlConfiguration.loadConfiguration(markfile);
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
			// reload must come before addDefaults, which uses the loaded objects; with
			// copyDefaults on, save then writes missing default keys to disk.
			reload();
			addDefaults();
			save();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addDefaults() {
		config.options().copyDefaults(true);
		config.addDefault("Prefix", "&6[&bAdvanced&aChat&6]");

		getMark().options().copyDefaults(true);
		getMark().addDefault("urls", Arrays.asList(new URLMarkable("&6Click to visit the vote page", "http://vote.example", ChatColor.AQUA, "vote", "votepage")));
		getMark().addDefault("commands", Arrays.asList(new CommandMarkable("&6Click to see the top voters", "/votetop", ChatColor.AQUA, "voters", "top-voters")));

		channels.options().copyDefaults(true);
		// Range 0 gives the default channel no distance limit.
		Channel defaultChannel = new Channel("Global", "G", org.bukkit.ChatColor.DARK_GREEN, 0);
		channels.addDefault("defaultChannel", defaultChannel);
		channels.addDefault("channels", Arrays.asList(defaultChannel));

	}

	public void save() {
		try {
			config.save(configfile);
			channels.save(channelsfile);
			mark.save(markfile);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<Channel> getChannels() {
		// A missing key yields a new empty list, so adding to it and calling setChannels creates
		// the key.
		return (List<Channel>) channels.getList("channels", new ArrayList<Channel>());
	}

	public void setChannels(List<Channel> list) {
		channels.set("channels", list);
		save();
	}

	public void createChannel(String name, String prefix, String color, int range) {
		List<Channel> list = getChannels();
		// An unknown color name makes valueOf throw IllegalArgumentException before anything is
		// saved; Main reports it as wrong usage.
		list.add(new Channel(name, prefix, org.bukkit.ChatColor.valueOf(color.toUpperCase()), range));
		setChannels(list);
	}

	public boolean deleteChannel(String name) {
		Channel channel = null;

		List<Channel> channelList = getChannels();
		// Names match ignoring case and the loop does not stop, so the last match is the one
		// removed.
		for (Channel c : channelList) {
			if (c.getName().equalsIgnoreCase(name)) {
				channel = c;
			}
		}

		if (channel == null) {
			return false;
		}
		else {
			channelList.remove(channel);
			setChannels(channelList);
			save();
			return true;
		}
	}

	/**
	 * Matches on prefix, not on name, ignoring case.
	 */
	public boolean channelExists(String prefix) {
		for (Channel channel : getChannels())
			if (channel.getPrefix().equalsIgnoreCase(prefix))
				return true;
		return false;
	}

	public String getString(String path) {
		return config.getString(path);
	}

	public FileConfiguration getMark() {
		return mark;
	}

	public FileConfiguration getChannelsConfig() {
		return channels;
	}

	public FileConfiguration getConfig() {
		return config;
	}

}
