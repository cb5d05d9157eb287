// Stand-in for the Bukkit server: the host's part only. It enables the plugin of plugin.yml with a
// Vault Chat provider, plays players and the console from lines of standard input and prints every
// message delivered as "<receiver> <- <message>".
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final Chat chat = new Chat();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, World> worlds = new HashMap<>();
	private final List<String> delivered = new ArrayList<>();
	private final PrintStream out;
	private Plugin plugin;
	private Set<String> commands;

	private final CommandSender console = new CommandSender() {

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}

		@Override
		public boolean isOp() {
			return true;
		}

		@Override
		public void sendMessage(String message) {
			deliver("console", message);
		}
	};

	public Server() throws UnsupportedEncodingException {
		out = new PrintStream(System.out, true, "UTF-8");
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			if (!line.trim().isEmpty()) {
				server.run(line.trim());
			}
		}
	}

	/**
	 * Creates the main class of plugin.yml, registers the Vault Chat provider and enables the plugin.
	 */
	@SuppressWarnings("unchecked")
	public Plugin enable() throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		commands = ((Map<String, Object>) description.get("commands")).keySet();
		plugin = (Plugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		servicesManager.register(Chat.class, chat);
		plugin.onEnable();
		return plugin;
	}

	/**
	 * One line of input: "join <player> <world> <x> <y> <z> [op] [prefix=<text>] [suffix=<text>]
	 * [<permission> ...]", "chat <player> <text>" or "console <label> [args ...]".
	 */
	public void run(String line) {
		String[] words = line.split(" +");
		if (words[0].equals("join")) {
			join(words);
		}
		else if (words[0].equals("chat")) {
			chat(players.get(words[1]), line.split(" +", 3)[2]);
		}
		else if (words[0].equals("console")) {
			command(console, Arrays.copyOfRange(words, 1, words.length));
		}
		else {
			throw new IllegalArgumentException("Unknown input: " + line);
		}
	}

	private void join(String[] words) {
		boolean op = false;
		String prefix = "";
		String suffix = "";
		Set<String> permissions = new HashSet<>();
		for (int i = 6; i < words.length; i++) {
			if (words[i].equals("op")) {
				op = true;
			}
			else if (words[i].startsWith("prefix=")) {
				prefix = words[i].substring("prefix=".length());
			}
			else if (words[i].startsWith("suffix=")) {
				suffix = words[i].substring("suffix=".length());
			}
			else {
				permissions.add(words[i].toLowerCase());
			}
		}
		World world = worlds.computeIfAbsent(words[2], World::new);
		Location location = new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
		Player player = new Player(words[1], location, op, permissions);
		chat.setPlayerPrefix(player, prefix);
		chat.setPlayerSuffix(player, suffix);
		players.put(player.getName(), player);
	}

	private void chat(Player player, String text) {
		if (text.startsWith("/")) {
			PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				command(player, text.substring(1).split(" +"));
			}
		}
		else {
			// This event is fired on the calling thread, whereas Bukkit fires AsyncPlayerChatEvent
			// for player chat off the main thread.
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
			pluginManager.callEvent(event);
			if (!event.isCancelled()) {
				for (Player receiver : players.values()) {
					receiver.sendMessage("<" + player.getName() + "> " + text);
				}
			}
		}
	}

	private void command(CommandSender sender, String[] words) {
		String label = words[0].toLowerCase();
		// Only the command names of plugin.yml are matched; aliases declared there are ignored,
		// unlike Bukkit, which registers them too.
		if (commands.contains(label)) {
			plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 1, words.length));
		}
		else {
			// Spigot's default reply to an unknown command is "Unknown command. Type "/help" for
			// help.", not this text.
			sender.sendMessage("Unknown command: /" + label);
		}
	}

	public void deliver(String receiver, String message) {
		String line = receiver + " <- " + message;
		delivered.add(line);
		out.println(line);
	}

	/**
	 * Every line printed so far.
	 */
	public List<String> getDelivered() {
		return delivered;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}
}
