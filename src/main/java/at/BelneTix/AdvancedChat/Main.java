/*
 * Runs the plugin: on enable it sets up the file store, registers chat listeners, finds the Vault
 * chat provider, loads the files and markables, and reads the message prefix from the config. Each
 * player's current channel is kept only in memory in a static map keyed by UUID, filled with the
 * default channel the first time a player's channel is asked for. Chat events are cancelled and
 * passed to ChatManager with the player's channel. The ac command reloads files, lists channels,
 * or deletes and creates channels through FileManager.
 */
package at.BelneTix.AdvancedChat;

import at.BelneTix.AdvancedChat.managers.ChatManager;
import at.BelneTix.AdvancedChat.managers.FileManager;
import at.BelneTix.AdvancedChat.mark.CommandMarkable;
import at.BelneTix.AdvancedChat.mark.Markable;
import at.BelneTix.AdvancedChat.mark.URLMarkable;
import at.BelneTix.AdvancedChat.objects.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.TextComponent;
import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Stays null when no Vault Chat provider is registered; getDisplayName and ChatManager call it
	 * directly.
	 */
	public static Chat chat;
	public static FileManager fm;
	/**
	 * Replaced in onEnable by the configured Prefix with & turned into § and a trailing space
	 * added.
	 */
	public static String prefix = "§6[§bAdvanced§aChat§6] ";
	/**
	 * Rebuilt as a new list on every reload, so callers holding the old list do not see new
	 * entries.
	 */
	private static List<Markable> markables;
	private static HashMap<UUID, Channel> playerChannels = new HashMap<>();

	public void onEnable() {
		makeInstances();
		registerEvents();
		setupChat();
		// reload rereads all three files and builds the markables list, which chat formatting
		// reads.
		reload();
		String p = fm.getConfig().getString("Prefix");
		// For example "&6[&bAdvanced&aChat&6]" becomes "§6[§bAdvanced§aChat§6] ".
		if(p != null)
			prefix = p.replace("&", "§")+" ";
	}

	public void registerEvents() {
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		Bukkit.getServer().getPluginManager().registerEvents(new Events(), this);
	}

	public void makeInstances() {
		// Create statics
		new CommandMarkable("", "");
		new URLMarkable("", "");
		new Channel("", "", ChatColor.DARK_GREEN, 0);

		fm = new FileManager();
	}

	public void setupChat() {
		RegisteredServiceProvider<Chat> chatProvider = getServer().getServicesManager().getRegistration(Chat.class);
		if (chatProvider != null) {
			chat = chatProvider.getProvider();
		}
	}

	public void readMarkables() {
		markables = new ArrayList<>();
		// The unchecked cast assumes mark.yml holds Markable objects; a missing key gives an empty
		// list, and commands are added before urls.
		markables.addAll((List<? extends Markable>) fm.getMark().getList("commands", new ArrayList<>()));
		markables.addAll((List<? extends Markable>) fm.getMark().getList("urls", new ArrayList<>()));
	}

	/**
	 * For a Vault prefix "&c[Admin] ", name "Steve" and empty suffix this returns "§c[Admin]
	 * Steve§r".
	 */
	public static String getDisplayName(Player p) {
		String ret = chat.getPlayerPrefix(p);
		ret += p.getName();
		ret += chat.getPlayerSuffix(p) + "§r";
		return ret.replace("&", "§");
	}

	/**
	 * HIGHEST priority lets earlier listeners change or cancel the event first, and a cancelled event
	 * is left alone; otherwise it is cancelled so the message is sent only once, by ChatManager.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		Player p = event.getPlayer();
		String message = event.getMessage();
		ChatManager.sendMessage(p, getPlayerChannel(p), message, null);
		event.setCancelled(true);
	}

	public void broadcastComponent(TextComponent component) {
		for (Player player : Bukkit.getOnlinePlayers()) {
			player.spigot().sendMessage(component);
		}
		// The console cannot show clickable parts, so it gets the plain legacy text.
		Bukkit.getConsoleSender().sendMessage(component.toLegacyText());
	}

	public void reload() {
		fm.reload();
		readMarkables();
	}

	/**
	 * Arguments are checked in stages: one for reload and listchannels, two for deletechannel,
	 * four or five for createchannel, as in "/ac createchannel Local L yellow 50".
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if (!sender.hasPermission("ac.cmd") && !sender.isOp()) {
			sender.sendMessage(prefix + "§cYou don´t have any permission to do that!");
			return false;
		}

		if (args.length < 1) {
			sender.sendMessage(prefix + "§cWrong usage.");
			return false;
		}

		if (args[0].equalsIgnoreCase("reload")) {
			reload();
			sender.sendMessage(prefix + "§ahas successfully been reloaded.");
			return true;
		}
		else if (args[0].equalsIgnoreCase("listchannels")) {
			for (Channel channel : fm.getChannels())
				sender.sendMessage(prefix + channel + channel.getName());
			return true;
		}

		if (args.length < 2) {
			sender.sendMessage(prefix + "§cWrong usage.");
			return false;
		}

		if (args[0].equalsIgnoreCase("deletechannel")) {
			if (fm.deleteChannel(args[1])) {
				sender.sendMessage(prefix + "§aChannel §b" + args[1] + " §ahas successfully been §cdeleted§a.");
				return true;
			}
			else {
				sender.sendMessage(prefix + "§cChannel §b" + args[1] + " §ccould not been found.");
			}
			return false;
		}

		if (args.length < 4) {
			sender.sendMessage(prefix + "§cWrong usage.");
			return false;
		}

		if (args[0].equalsIgnoreCase("createchannel")) {
			// The range defaults to 0 (no distance limit) when there are only four arguments; an
			// unknown color or a range that is not a number is a wrong usage.
			try {
				fm.createChannel(args[1], args[2], args[3], args.length < 5 ? 0 : Integer.parseInt(args[4]));
			}
			catch (IllegalArgumentException e) {
				sender.sendMessage(prefix + "§cWrong usage.");
				return false;
			}
			// The color parses here because createChannel already accepted the same value.
			sender.sendMessage(prefix + "§a Channel " + ChatColor.valueOf(args[3].toUpperCase()) + "[" + args[2] + "] §ahas successfully been created.");
			return true;
		}

		// An unknown subcommand with four or more arguments ends here.
		return false;
	}

	public static List<Markable> getMarkables() {
		return markables;
	}
	
	public static HashMap<UUID, Channel> getPlayerChannels() {
		return playerChannels;
	}
	
	public static Channel getDefaultChannel() {
		// Read from channels.yml each call, so it follows the last reload.
		return (Channel) fm.getChannelsConfig().get("defaultChannel");
	}

	/**
	 * Chat events arrive off the main thread, so both accessors lock on the class while touching
	 * the plain HashMap.
	 */
	public static synchronized void setPlayerChannel(Player player, Channel channel) {
		playerChannels.put(player.getUniqueId(), channel);
	}
	
	public static synchronized Channel getPlayerChannel(Player player) {
		playerChannels.putIfAbsent(player.getUniqueId(), getDefaultChannel());		
		return playerChannels.get(player.getUniqueId());
	}
	
	/**
	 * Prefixes match ignoring case and the first match wins; with no match an error is logged and
	 * the default channel is returned.
	 */
	public static Channel getChannelByPrefix(String prefix) {
		for(Channel channel : fm.getChannels()) 
			if (channel.getPrefix().equalsIgnoreCase(prefix))
				return channel;
		System.err.println("[AdvancedChat] Could not find channel "+prefix);
		return getDefaultChannel();
	}

}
