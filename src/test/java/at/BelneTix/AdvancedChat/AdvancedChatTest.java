/*
 * Drives the AdvancedChat plugin end to end through the scripted Server. Each test enables a fresh
 * server over an emptied plugins/AdvancedChat folder, feeds it join, chat and console lines, and
 * inspects the "receiver <- message" lines the server records. run returns only what its own lines
 * delivered, and to narrows that to one receiver. read and replaceInFile let a test edit the
 * plugin's YAML files before a restart or reload. Assertions cover chat formats, the JSON of
 * component messages, the files written and Main's public static calls.
 */
package at.BelneTix.AdvancedChat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.BelneTix.AdvancedChat.objects.Channel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Enables the plugin on the stand-in server the way its start does and plays the input lines of the
 * README. The plugin's statics outlive a test, so each test has its own player names.
 */
class AdvancedChatTest {

	/**
	 * A path relative to the working directory, so the tests read and write the same folder the
	 * plugin uses when run from the project root.
	 */
	private static final File DIRECTORY = new File("plugins/AdvancedChat");

	private Server server;

	@BeforeEach
	void start() throws Exception {
		// Deleting the files makes onEnable write its default config, mark and channel files
		// again, so no test sees channels or edits left by another.
		if (DIRECTORY.exists()) {
			for (File file : DIRECTORY.listFiles()) {
				file.delete();
			}
		}
		// The Server constructor registers itself through Bukkit.setServer, so the plugin's static
		// Bukkit calls reach this instance.
		server = new Server();
		server.enable();
	}

	/** Runs the lines and answers what was delivered meanwhile. */
	private List<String> run(String... lines) {
		// Remembers where the shared list ends so that only lines delivered by this call are
		// returned.
		int from = server.getDelivered().size();
		for (String line : lines) {
			server.run(line);
		}
		// The sublist is a view of a list that keeps growing, so it is copied before later
		// deliveries can change it.
		return new ArrayList<>(server.getDelivered().subList(from, server.getDelivered().size()));
	}

	private static List<String> to(String receiver, List<String> delivered) {
		List<String> messages = new ArrayList<>();
		for (String line : delivered) {
			// The space before the arrow keeps a receiver such as "ch1" from matching "ch10".
			if (line.startsWith(receiver + " <- ")) {
				// Four is the length of " <- ": "ch2 <- hi" for receiver "ch2" gives "hi".
				messages.add(line.substring(receiver.length() + 4));
			}
		}
		return messages;
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DIRECTORY, name).toPath()), StandardCharsets.UTF_8);
	}

	private static void replaceInFile(String name, String from, String into) throws IOException {
		Files.write(new File(DIRECTORY, name).toPath(), read(name).replace(from, into).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void startWritesDefaultsHooksVaultAndReadsPrefixNextStart() throws Exception {
		assertTrue(read("config.yml").contains("Prefix"));
		assertTrue(read("mark.yml").contains("http://vote.example"));
		YamlConfiguration channels = YamlConfiguration.loadConfiguration(new File(DIRECTORY, "channels.yml"));
		Channel global = (Channel) channels.get("defaultChannel");
		assertEquals("Global", global.getName());
		assertEquals("§2[G] ", global.toString());
		assertEquals(0, global.getRange());
		assertEquals("Global", ((Channel) channels.getList("channels", null).get(0)).getName());
		assertNotNull(Main.chat);

		// The folder is not cleared before this second server, so the plugin reads the edited
		// prefix and "&c[Chat]" shows as "§c[Chat]".
		replaceInFile("config.yml", "&6[&bAdvanced&aChat&6]", "&c[Chat]");
		server = new Server();
		server.enable();
		// Main's listener cancels the broadcast, Events' listener takes the shortcut.
		List<String> delivered = run("join st1 w 0 0 0 op", "chat st1 hi", "chat st1 /g", "chat st1 /ac");
		// The server's own broadcast "<st1> hi" appears only when no listener cancelled the chat
		// event.
		assertFalse(delivered.contains("st1 <- <st1> hi"));
		assertTrue(to("st1", delivered).contains("§c[Chat] §aYou are now chatting in channel §2Global§a"));
		assertTrue(to("st1", delivered).contains("§c[Chat] §cWrong usage."));
	}

	@Test
	void chatReachesChannelReadersSpiesAndConsole() {
		// ch2's permission is given as "ac.chat.Global", but Player lowercases both the granted
		// and the checked name, so case does not matter; ch2 stands 5 blocks away and Global's
		// range 0 sets no limit.
		List<String> delivered = run("join ch1 w 0 0 0 prefix=&a suffix=&f ac.chat.global", "join ch2 w 5 0 0 ac.chat.Global",
				"join ch3 w 0 0 0", "join ch4 w 0 0 0 ac.spy", "chat ch1 hello");
		// Player lines arrive as serialized JSON components: the tag, prefix, name, suffix and
		// "§7: ", then the text in the channel colour.
		String line = to("ch2", delivered).get(0);
		assertTrue(line.contains("\"text\":\"§2[G] §ach1§f§7: \""));
		assertTrue(line.contains("\"text\":\"§2hello\""));
		assertEquals(1, to("ch1", delivered).size());
		// ch3 has no ac.chat.global permission and receives nothing, while the sender gets his own
		// line once.
		assertTrue(to("ch3", delivered).isEmpty());
		assertTrue(to("ch4", delivered).get(0).contains("[§bSpy§6]"));
		assertTrue(to("console", delivered).get(0).contains("§2[G] §ach1§f§7: "));
		assertFalse(delivered.toString().contains("<ch1> hello"));

		// A chat line or shortcut that an earlier listener cancelled, e.g. of a muted player, stays unsent.
		PlayerEvent chat = new AsyncPlayerChatEvent(findPlayer("ch1"), "muted");
		PlayerEvent shortcut = new PlayerCommandPreprocessEvent(findPlayer("ch1"), "/g muted");
		for (PlayerEvent event : Arrays.asList(chat, shortcut)) {
			event.setCancelled(true);
			server.getPluginManager().callEvent(event);
		}
		// The events go straight to the plugin manager, so no server broadcast follows and the
		// whole delivered list can be searched.
		assertFalse(server.getDelivered().toString().contains("muted"));
	}

	@Test
	void rangedChannelReachesOnlyTheSameWorldWithinRange() {
		run("console ac createchannel Near N red 50");
		List<String> delivered = run("join rg1 w 0 0 0 ac.chat.near", "join rg2 w 30 0 40 ac.chat.near", "join rg3 w 30 0 41 ac.chat.near",
				"join rg4 other 0 0 0 ac.chat.near", "chat rg1 /n", "chat rg1 ranged");
		// rg2 is at distance sqrt(30² + 40²) = 50, exactly the range, and hears; rg3 at about 50.6
		// does not, nor does rg4 in another world at distance 0.
		assertEquals(1, to("rg2", delivered).size());
		assertTrue(to("rg3", delivered).isEmpty());
		assertTrue(to("rg4", delivered).isEmpty());
	}

	@Test
	void loneSenderIsToldNobodyHearsHim() {
		List<String> delivered = run("join ln1 w 0 0 0 ac.chat.global", "join ln2 w 0 0 0", "chat ln1 anyone?");
		// ln2 lacks the channel permission, so ln1's second message, after his own line, is the
		// notice.
		assertEquals(2, to("ln1", delivered).size());
		assertTrue(to("ln1", delivered).get(1).contains("Nobody can hear you"));
	}

	@Test
	void colourCodesOnlyForColoursPermission() {
		List<String> delivered = run("join co1 w 0 0 0 ac.chat.global ac.colors", "join co2 w 0 0 0 ac.chat.global", "chat co1 &cred",
				"chat co2 &cred");
		// With ac.colors, &c becomes §c after the channel colour §2; without it, the text keeps
		// "&c" literally.
		assertTrue(to("console", delivered).get(0).endsWith("§2§cred"));
		assertTrue(to("console", delivered).get(1).endsWith("§2&cred"));
	}

	@Test
	void keywordsAreMarkedAndPartialWordsAreNot() {
		String line = to("mk1", run("join mk1 w 0 0 0 ac.chat.global", "chat mk1 VOTE voters voteX")).get(0);
		assertTrue(line.contains("\"clickEvent\":{\"action\":\"open_url\",\"value\":\"http://vote.example\"}"));
		assertTrue(line.contains("\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/votetop\"}"));
		assertTrue(line.contains("\"text\":\"VOTE\""));
		// "voteX" is plain text in the channel colour, so a keyword inside a longer word is not
		// linked, while "VOTE" is matched regardless of case.
		assertTrue(line.contains("\"text\":\"§2voteX\""));
	}

	@Test
	void reloadRereadsMarkablesAndFiles() throws IOException {
		replaceInFile("mark.yml", "votepage", "ballot");
		replaceInFile("channels.yml", "prefix: G", "prefix: W");
		List<String> delivered = run("console ac reload", "join rl1 w 0 0 0 ac.chat.global", "chat rl1 ballot", "chat rl1 /w");
		assertTrue(to("console", delivered).get(0).endsWith("has successfully been reloaded."));
		assertTrue(to("rl1", delivered).get(0).contains("\"clickEvent\":{\"action\":\"open_url\""));
		assertTrue(to("rl1", delivered).get(0).contains("§2[W] "));
		// Index 2 because rl1 is alone: "ballot" gives his own line (0), then the nobody-hears
		// notice (1), then the switch message.
		assertTrue(to("rl1", delivered).get(2).contains("now chatting in channel"));
	}

	@Test
	void shortcutSendsSwitchesOrPassesOn() {
		run("console ac createchannel Trade T gold");
		List<String> delivered = run("join sc1 w 0 0 0 ac.chat.trade", "join sc2 w 0 0 0 ac.chat.trade", "join sc3 w 0 0 0",
				"chat sc1 /t selling wood", "chat sc1 /T", "chat sc1 buying", "chat sc3 /t hi");
		// "/t selling wood" sends the rest of the line into Trade; sc1 has no Vault prefix or
		// suffix, so only the name stands between tag and colon.
		assertTrue(to("sc2", delivered).get(0).contains("§6[T] sc1§7: "));
		assertTrue(to("sc2", delivered).get(0).contains("§6wood"));
		assertEquals(Channel.class, Main.getPlayerChannel(findPlayer("sc1")).getClass());
		assertEquals("Trade", Main.getPlayerChannel(findPlayer("sc1")).getName());
		assertTrue(to("sc2", delivered).get(1).contains("§6buying"));
		// Without ac.chat.trade the shortcut is not taken, and the server answers that "t" is not
		// a command of plugin.yml.
		assertEquals(Collections.singletonList("Unknown command: /t"), to("sc3", delivered));
	}

	private Player findPlayer(String name) {
		for (Player player : server.getOnlinePlayers()) {
			if (player.getName().equals(name)) {
				return player;
			}
		}
		// Null when no player of that name has joined.
		return null;
	}

	@Test
	void listChannels() {
		List<String> delivered = run("console ac createchannel Local L yellow 50", "console ac listchannels");
		assertEquals("§6[§bAdvanced§aChat§6] §2[G] Global", to("console", delivered).get(1));
		assertEquals("§6[§bAdvanced§aChat§6] §e[L] Local", to("console", delivered).get(2));
		// Index 0 is the creation message; one line follows per channel, in stored order, without
		// a header.
		assertEquals(3, to("console", delivered).size());
	}

	@Test
	void createChannelIsSavedAndUsableAtOnce() throws IOException {
		List<String> delivered = run("console ac createchannel Staff S aqua", "join cr1 w 0 0 0 ac.chat.staff",
				"join cr2 w 9999 0 0 ac.chat.staff", "chat cr1 /s meeting");
		assertTrue(to("console", delivered).get(0).endsWith("Channel §b[S] §ahas successfully been created."));
		assertTrue(read("channels.yml").contains("name: Staff"));
		assertEquals(0, Main.getChannelByPrefix("s").getRange());
		// cr2 stands 9999 blocks away yet hears, because a channel created without a range gets 0,
		// which is server-wide.
		assertTrue(to("cr2", delivered).get(0).contains("§bmeeting"));
	}

	@Test
	void deleteChannelRemovesItOrReportsUnknownName() throws IOException {
		run("console ac createchannel Gone X red");
		// "gone" deletes "Gone", so names are matched ignoring case.
		List<String> delivered = run("console ac deletechannel gone", "console ac deletechannel Nowhere");
		assertTrue(to("console", delivered).get(0).endsWith("§ahas successfully been §cdeleted§a."));
		assertTrue(to("console", delivered).get(1).endsWith("§cChannel §bNowhere §ccould not been found."));
		assertFalse(read("channels.yml").contains("Gone"));
		// Once deleted, the channel's shortcut "X" is unknown to the file manager too.
		assertFalse(Main.fm.channelExists("X"));
	}

	@Test
	void adminCommandRefusals() {
		List<String> delivered = run("join rf1 w 0 0 0", "chat rf1 /ac reload", "join rf2 w 0 0 0 ac.cmd", "chat rf2 /ac",
				"chat rf2 /ac deletechannel", "chat rf2 /ac createchannel A B");
		assertEquals(Collections.singletonList("§6[§bAdvanced§aChat§6] §cYou don´t have any permission to do that!"), to("rf1", delivered));
		// With ac.cmd, each of the three incomplete commands (no subcommand, no channel name, no
		// colour) gives one wrong-usage reply.
		assertEquals(3, to("rf2", delivered).size());
		for (String message : to("rf2", delivered)) {
			assertEquals("§6[§bAdvanced§aChat§6] §cWrong usage.", message);
		}
	}

	@Test
	void publicCallsForOtherPlugins() {
		run("console ac createchannel Market M blue", "join pc1 w 0 0 0 prefix=&e suffix=! ac.chat.global", "join pc2 w 0 0 0 ac.chat.global");
		Player player = findPlayer("pc1");
		// Prefix, name and suffix with & codes turned into § codes and a reset after: "&e" + "pc1"
		// + "!" gives "§epc1!§r".
		assertEquals("§epc1!§r", Main.getDisplayName(player));
		assertEquals("Global", Main.getDefaultChannel().getName());
		assertEquals("Global", Main.getPlayerChannel(player).getName());
		Main.setPlayerChannel(player, Main.getChannelByPrefix("m"));
		assertEquals("Market", Main.getPlayerChannels().get(player.getUniqueId()).getName());
		// An unknown shortcut falls back to the default channel instead of null.
		assertEquals("Global", Main.getChannelByPrefix("none").getName());
		assertEquals(2, Main.getMarkables().size());

		int from = server.getDelivered().size();
		new Main().broadcastComponent(new TextComponent("news"));
		List<String> delivered = server.getDelivered().subList(from, server.getDelivered().size());
		// Three deliveries while only pc1 and pc2 are online.
		assertEquals(3, delivered.size());
		assertTrue(delivered.contains("pc2 <- {\"text\":\"news\"}"));
	}

	@Test
	void shortcutKeyedFileManager() {
		FileManager files = new FileManager();
		files.createConfig();
		files.createChannel("Team", "&9");
		// Shortcuts are matched ignoring case, and getMatchingChannel returns the stored spelling
		// "Team" or null.
		assertTrue(files.channelExists("team"));
		assertEquals("Team", files.getMatchingChannel("TEAM"));
		assertNull(files.getMatchingChannel("other"));
		assertEquals("§9", files.getColor("Team"));
		files.setToConfig("Motd", "welcome");
		assertEquals("welcome", files.get("Motd"));
		assertEquals("welcome", files.getString("Motd"));
		files.reload();
		// The colour survives reload, so createChannel had already written it to the file.
		assertEquals("§9", files.getColor("Team"));
		files.deleteChannel("Team");
		assertFalse(files.channelExists("Team"));
	}
}
