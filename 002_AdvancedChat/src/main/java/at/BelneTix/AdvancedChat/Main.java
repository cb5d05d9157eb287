/*
 * Wires the chat plugin together: on enable it builds the FileManager, registers itself and Events
 * as listeners, looks up the Vault Chat service and loads the files and markables. Chat events are
 * cancelled and re-sent through ChatManager in the player's current channel. That channel comes
 * from a static UUID-to-Channel map that falls back to the configured default channel. The static
 * fields fm, chat and markables are shared with ChatManager and Events, so onEnable's order
 * matters. The ac command reloads the files or creates and deletes channels.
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
	 * Vault Chat provider; stays null if setupChat finds no registered provider.
	 */
	public static Chat chat;
	public static FileManager fm;
	/**
	 * Built-in prefix, replaced in onEnable by the config's Prefix with & turned into § and a
	 * trailing space.
	 */
	public static String prefix = "§6[§bAdvanced§aChat§6] ";

	/**
	 * Rebuilt by readMarkables on each reload; null until onEnable's first reload.
	 */
	private static List<Markable> markables;

	/**
	 * Filled lazily by getPlayerChannel; setPlayerChannel overwrites an entry.
	 */
	private static HashMap<UUID, Channel> playerChannels = new HashMap<>();

	public void onEnable() {
		// makeInstances must run first, because reload and the Prefix lookup below use fm.
		makeInstances();
		registerEvents();
		setupChat();
		reload();

		String p = fm.getString("Prefix");
		if (p != null) {
			prefix = p.replace("&", "§") + " ";
		}

	}

	public void registerEvents() {
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		Bukkit.getServer().getPluginManager().registerEvents(new Events(), this);
	}

	public void makeInstances() {
		// The three objects built here are not stored; only fm is kept.
		new CommandMarkable("", "");
		new URLMarkable("", "");
		new Channel("", "", ChatColor.DARK_GREEN);
		fm = new FileManager();
	}

	public void setupChat() {
		RegisteredServiceProvider<Chat> chatProvider = getServer().getServicesManager().getRegistration(Chat.class);
		if (chatProvider != null) {
			chat = chatProvider.getProvider();
		}
	}

	@SuppressWarnings("unchecked")
	public void readMarkables() {
		// A new list on each call, so a reload drops the previous markables; commands come before
		// urls in the order.
		markables = new ArrayList<Markable>();

		markables.addAll((List<Markable>) fm.getMark().getList("commands", new ArrayList<Markable>()));
		markables.addAll((List<Markable>) fm.getMark().getList("urls", new ArrayList<Markable>()));
	}

	// PUBLIC API //

	// Returns the displayname of a player by getting the vault-prefix of the
	// player, the playername and the vault-suffix and connecting them together
	public static String getDisplayName(Player p) {
		// & in the Vault prefix or suffix becomes §, and the trailing §r resets formatting; prefix
		// "&c", name Steve and suffix "" give "§cSteve§r".
		String ret = "";

		ret = ret + chat.getPlayerPrefix(p);
		ret = ret + p.getName();
		ret = ret + chat.getPlayerSuffix(p) + "§r";

		return ret.replace("&", "§");
	}

	/**
	 * Runs at HIGHEST and cancels the event, so the normal broadcast never happens and ChatManager
	 * does all delivery; an event that an earlier listener cancelled is left alone.
	 */
	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void onPlayerChat(AsyncPlayerChatEvent event) {
		Player p = event.getPlayer();
		String message = event.getMessage();

		// A null permission lets every online player receive the message.
		ChatManager.sendMessage(p, getPlayerChannel(p), message, null);

		event.setCancelled(true);
	}

	public void broadcastComponent(TextComponent component) {
		for (Player player : Bukkit.getOnlinePlayers()) {
			player.spigot().sendMessage(component);
		}
		// The console gets a legacy-text copy of the same component.
		Bukkit.getConsoleSender().sendMessage(component.toLegacyText());
	}

	public void reload() {
		// fm.reload must come first so readMarkables reads the fresh mark.yml.
		fm.reload();
		readMarkables();
	}

	/**
	 * Argument counts are checked in stages: reload needs one argument, deletechannel two and
	 * createchannel four; a shorter call or an unknown subcommand returns false.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Either the ac.cmd permission or operator status is enough.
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

		if (args.length < 2) {
			sender.sendMessage(prefix + "§cWrong usage.");
			return false;
		}

		if (args[0].equalsIgnoreCase("deletechannel")) {
			if (fm.deleteChannel(args[1])) {
				sender.sendMessage(prefix + "§aChannel §b" + args[1] + " §ahas successfully been §cdeleted§a.");
				return true;
			} else {
				sender.sendMessage(prefix + "§cChannel §b" + args[1] + " §ccould not been found.");
			}
			return false;
		}

		if (args.length < 4) {
			sender.sendMessage(prefix + "§cWrong usage.");
			return false;
		}

		if (args[0].equalsIgnoreCase("createchannel")) {
			// The color must be a ChatColor constant name, matched in upper case; "aqua" gives
			// AQUA, and an unknown one is a wrong usage.
			try {
				// Arguments are name, prefix and color, e.g. createchannel Staff S aqua.
				fm.createChannel(args[1], args[2], args[3]);
			} catch (IllegalArgumentException e) {
				sender.sendMessage(prefix + "§cWrong usage.");
				return false;
			}
			sender.sendMessage(
					prefix + "§a Channel " + ChatColor.valueOf(args[3].toUpperCase()) + "[" + args[2] + "] §ahas successfully been created.");
			return true;
		}

		return false;
	}

	public static List<Markable> getMarkables() {
		return markables;
	}

	public static HashMap<UUID, Channel> getPlayerChannels() {
		return playerChannels;
	}

	public static Channel getDefaultChannel() {
		// Reads the defaultChannel entry of channels.yml; null if the key is missing.
		return (Channel) fm.getChannelsConfig().get("defaultChannel");
	}

	/**
	 * Both accessors lock on Main's class, since getPlayerChannel is reached from the asynchronous
	 * chat event.
	 */
	public static synchronized void setPlayerChannel(Player player, Channel channel) {
		playerChannels.put(player.getUniqueId(), channel);
	}

	public static synchronized Channel getPlayerChannel(Player player) {
		// A player without an entry gets the current default channel, which then stays theirs even
		// if a reload changes the default.
		playerChannels.putIfAbsent(player.getUniqueId(), getDefaultChannel());
		return playerChannels.get(player.getUniqueId());
	}

	public static Channel getChannelByPrefix(String prefix) {
		// Prefixes match case-insensitively and the first hit wins; an unknown prefix is logged to
		// stderr and the default channel is returned.
		for (Channel channel : fm.getChannels()) {
			if (channel.getPrefix().equalsIgnoreCase(prefix)) {
				return channel;
			}
		}

		System.err.println("[AdvancedChat] Could not find channel " + prefix);
		return getDefaultChannel();
	}
}
