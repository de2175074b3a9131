/*
 * End-to-end tests of the shop command. Each test starts a fresh server in a temporary folder
 * through BazaarServer, feeds it console lines such as joins, chat commands, clicks and ticks, and
 * then checks the printed output and the files in the plug-in's data folder. Expected text is
 * matched either as an exact block of lines or as a substring. A test that needs a second server
 * puts it in the subfolder "b", so the two servers share no config or shops.
 */
package com.syrero.bazaar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {

	/**
	 * Expected blocks are joined with the system separator so they compare equal to the captured
	 * output.
	 */
	private static final String NL = System.lineSeparator();
	/**
	 * Starts with a space because it is appended straight after a sender tag such as "[Bob]".
	 */
	private static final String NO_PERM = " [Bazaar] ERROR - You do not have permission to run that command";

	/**
	 * JUnit gives each test a new empty folder, so no test sees another's files.
	 */
	@TempDir
	File dir;

	/** The lines as printed, each ended. */
	private static String lines(String... lines) {
		// E.g. lines("a", "b") gives "a" NL "b" NL, matching the separator after the last printed
		// line.
		return String.join(NL, lines) + NL;
	}

	/** BazaarServer.run, counted in chars (run counts bytes, so it cuts output after a hologram's Ⓑ/Ⓢ). */
	private static String read(File file) throws Exception {
		// Reads the whole file as UTF-8 text; used for saved shop files and the debug and error
		// logs.
		return Files.readString(file.toPath());
	}

	@Test
	void helpListsTheLinesTheSenderMayUse() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			server.run("join Bob");
			// Bare /shop and the unknown argument "sell" both give the unknown-command reply. The
			// player sees only the create and remove lines, while the console also sees debug,
			// reload and version.
			assertEquals(lines("[Bob] [Bazaar] ERROR - Unknown command",
					"[Bob] [Bazaar] Create a shop: /shop create <amount> <buy> <sell> -c:<cooldown> (optional) -admin (optional) -clan (optional)",
					"[Bob] [Bazaar] Remove a shop: /shop remove"), server.run("chat Bob /shop"));
			assertEquals(lines("[console] [Bazaar] ERROR - Unknown command",
					"[console] [Bazaar] Create a shop: /shop create <amount> <buy> <sell> -c:<cooldown> (optional) -admin (optional) -clan (optional)",
					"[console] [Bazaar] Remove a shop: /shop remove",
					"[console] [Bazaar] Toggle debug mode: /shop debug",
					"[console] [Bazaar] Reload the shops: /shop reload",
					"[console] [Bazaar] Get the version: /shop version"), server.run("console shop sell"));
		}
	}

	@Test
	void cancelDropsAPendingCreateAndRemove() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			// Chest at (1, 64, 0) with one stack of diamonds, made with amount 1, buy 5 and sell
			// 5.
			server.shop(1, 1, "1 5 5");
			// The create is cancelled before the click at x=2 and the remove before the click at
			// x=1. The left click then becomes a plain buy, which the owner is refused.
			String out = server.run("setblock world 2 64 0 CHEST", "chat Alice /shop create 1 5 5", "chat Alice /shop cancel",
					"click Alice right world 2 64 0", "chat Alice /shop remove", "chat Alice /shop cancel", "click Alice left world 1 64 0", "tick 2");
			assertTrue(out.contains("[Alice] [Bazaar] Cancelling any existing create/remove actions"), out);
			assertFalse(out.contains("SUCCESS"), out);
			assertTrue(out.contains("[Alice] [Bazaar] Sorry, you cannot buy from your own shop"), out);
			// No file at x=2 shows the create saved nothing; the file at x=1 shows the remove did
			// not run.
			assertFalse(server.file("Shops/world_2_64_0.yml").exists(), out);
			assertTrue(server.file("Shops/world_1_64_0.yml").exists(), out);
		}
	}

	@Test
	void debugTogglesConsoleAndFileLinesForAdminsOnly() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "debug_to_file: true\n")) {
			// Bob is refused, the console turns debug on, and Bob's next command is then traced to
			// the console and to bazaar_debug.log.
			String out = server.run("join Bob", "chat Bob /shop debug", "console shop debug", "chat Bob /shop cancel");
			assertTrue(out.contains("[Bob]" + NO_PERM), out);
			assertTrue(out.contains("[console] [Bazaar] Debug mode is ON"), out);
			assertTrue(out.contains("[console] [Bazaar.Debug][ShopCommand.onCommand] Command called with arguments: cancel"), out);
			assertTrue(read(server.file("bazaar_debug.log")).contains(" - [ShopCommand.onCommand] Command called with arguments: cancel"), out);
			// A data folder that cannot be made (plugins/ is a file) is told on the console; debug and error lines go on
			File plugins = new File(dir, "plugins");
			try (Stream<Path> paths = Files.walk(plugins.toPath())) {
				// Deepest paths first, so each folder is empty by the time it is deleted.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
			// A plain file named plugins now stands where the data folder must go.
			Files.writeString(plugins.toPath(), "");
			// This toggles debug off, so Bob's command is no longer traced even though the log
			// file cannot be written.
			out = server.run("console shop debug", "chat Bob /shop cancel");
			assertTrue(out.contains("[console] [Bazaar][Debug.logToFile] Error getting data folder"), out);
			assertTrue(out.contains("[console] [Bazaar] Debug mode is OFF"), out);
			assertFalse(out.contains("arguments: cancel"), out);
			// Saving a shop now fails, and writing that error also fails; the failure is reported
			// on the console and must not end in a StackOverflowError.
			out = server.shop(1, 1, "1 5 5");
			assertTrue(out.contains("Unexpected error saving shop") && out.contains("[console] [Bazaar][Error.logToFile] Error getting data folder"), out);
			assertFalse(out.contains("StackOverflowError"), out);
		}
	}

	@Test
	void reloadRereadsConfigAndShops() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			server.shop(1, 1, "1 5 5");
			// The hologram list before the reload must match the list after it, so the reload
			// neither drops nor duplicates holograms.
			String holograms = server.run("holograms");
			// Only message_prefix changes, so the new prefix in the replies shows that config.yml
			// was read again.
			server.write("config.yml", "message_prefix: '&6[Shop]'\n");
			String out = server.run("console shop reload");
			assertTrue(out.contains("[console] [Shop] Reload complete"), out);
			assertEquals(holograms, server.run("holograms"));
			// A buy after the reload shows the shop still works and its reply carries the new
			// prefix.
			out = server.run("join Bob", "eco set Bob 100", "click Bob left world 1 64 0");
			assertTrue(out.contains("[Bob] [Shop] 1x Diamond bought from shop"), out);
		}
	}

	@Test
	void versionAnswersTheConsoleAndRefusesPlayers() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			// The console gets the version line; Bob gets the no-permission error and no version
			// line.
			String out = server.run("console shop version", "join Bob", "chat Bob /shop version");
			assertTrue(out.contains("[console] [Bazaar] Bazaar - Version 1.0.0"), out);
			assertTrue(out.contains("[Bob]" + NO_PERM), out);
			assertFalse(out.contains("[Bob] [Bazaar] Bazaar - Version"), out);
		}
	}

	@Test
	void tabCompletesByPermissionAndBazaarIsTheSameCommand() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			server.run("join Bob", "join Alice", "op Alice");
			// Completion offers only what the sender may run: three entries for a plain player,
			// six for an op.
			assertEquals(lines("[tab] create, remove, cancel"), server.run("tab Bob shop "));
			assertEquals(lines("[tab] create, remove, cancel, debug, reload, version"), server.run("tab Alice bazaar "));
			// /bazaar is the same command, so bare /bazaar gives the same unknown-command reply.
			String out = server.run("chat Bob /bazaar");
			assertTrue(out.startsWith(lines("[Bob] [Bazaar] ERROR - Unknown command")), out);
		}
		// With disable_shop_command set, /shop prints nothing from the plug-in while /bazaar still
		// answers.
		try (BazaarServer server = new BazaarServer(new File(dir, "b"), "disable_shop_command: true\n")) {
			String out = server.run("join Alice", "op Alice", "chat Alice /shop version");
			assertFalse(out.contains("[Bazaar]"), out);
			out = server.run("chat Alice /bazaar version");
			assertTrue(out.contains("[Alice] [Bazaar] Bazaar - Version 1.0.0"), out);
		}
	}

	@Test
	void shopsAreSavedAndLoadedAtStartSkippingMalformedFiles() throws Exception {
		String saved;
		try (BazaarServer server = new BazaarServer(dir, null)) {
			server.shop(1, 1, "1 5 5");
			saved = read(server.file("Shops/world_1_64_0.yml"));
			// The location is saved as world,x,y,z, the form WorldFunctions.serializeSimple
			// writes.
			assertTrue(saved.contains("location: world,1,64,0"), saved);
		}
		// "nowhere" splits on commas into one part instead of four, so the location cannot be read
		// and the file is skipped.
		Files.writeString(new File(dir, "plugins/Bazaar/Shops/bad.yml").toPath(), saved.replace("world,1,64,0", "nowhere"));
		Files.writeString(new File(dir, "plugins/Bazaar/Shops/world_3_64_0.yml").toPath(), "admin_shop: true\n");
		try (BazaarServer server = new BazaarServer(dir, null)) {
			String start = server.output();
			// Each skipped file logs a console error and a line in bazaar_error.log with its error
			// code.
			assertTrue(start.contains("[console] [Bazaar.Error][FileAccess.loadPlayers().location] Location is malformed.  Location provided: nowhere| File: bad.yml"), start);
			assertTrue(start.contains("[console] [Bazaar.Error][FileAccess.loadPlayers()] Unable to add player shop.  File: bad.yml"), start);
			assertTrue(read(server.file("bazaar_error.log")).contains(" - CRIT_FA_LP_location_001 - Location is malformed.  Location provided: nowhere| File: bad.yml"), start);
			// The chest and its diamond are placed again, and Bob's buy shows the valid shop at
			// x=1 was loaded.
			String out = server.run("setblock world 1 64 0 CHEST", "put world 1 64 0 DIAMOND 1", "join Bob", "eco set Bob 100", "click Bob left world 1 64 0");
			assertTrue(out.contains("[Bob] [Bazaar] 1x Diamond bought from shop"), out);
			// A plain shop saved over a skipped file keeps none of that file's shop-type flags
			server.shop(3, 1, "1 5 5");
			// The new shop at x=3 rewrites the file, and the old admin_shop line is gone.
			saved = read(server.file("Shops/world_3_64_0.yml"));
			assertTrue(saved.contains("location: world,3,64,0") && !saved.contains("admin_shop"), saved);
		}
	}

	@Test
	void langOverridesMessagesWithPlaceholdersAfterThePrefix() throws Exception {
		File lang = new File(dir, "plugins/Bazaar/lang.yml");
		lang.getParentFile().mkdirs();
		// lang.yml is written before the start so it is read at load; <%timeout%> is filled from
		// shop_edit_timeout.
		Files.writeString(lang.toPath(), "shop_create_instructions: '&aClick a container within <%timeout%>s'\n");
		try (BazaarServer server = new BazaarServer(dir, "message_prefix: '&a<Shop>'\nshop_edit_timeout: 7\n")) {
			String out = server.run("join Alice", "give Alice DIAMOND 1", "chat Alice /shop create 1 5 5", "chat Alice /shop cancel");
			// The prefix loses its colour code and is followed by one space; the trailing NL shows
			// nothing follows the 7.
			assertTrue(out.contains("[Alice] <Shop> Click a container within 7s" + NL), out);
			// The cancel message has no lang.yml entry, so its default text appears with the same
			// prefix.
			assertTrue(out.contains("[Alice] <Shop> Cancelling any existing create/remove actions"), out);
		}
	}

	@Test
	void clicksSwapByConfigAndCannotBeTheSame() throws Exception {
		// Swapped mapping: a left click sells to the shop and a right click buys from it.
		try (BazaarServer server = new BazaarServer(dir, "click:\n  left: sell\n  right: buy\n")) {
			server.shop(1, 1, "1 5 5");
			// Bob needs money for the buy and a diamond for the sell.
			server.run("join Bob", "eco set Bob 100", "give Bob DIAMOND 1");
			String out = server.run("click Bob left world 1 64 0");
			assertTrue(out.contains("[Bob] [Bazaar] 1x Diamond sold to shop"), out);
			out = server.run("click Bob right world 1 64 0");
			assertTrue(out.contains("[Bob] [Bazaar] 1x Diamond bought from shop"), out);
		}
		// Equal click actions are refused with a console error, and the clicks then act as left
		// buys, right sells.
		try (BazaarServer server = new BazaarServer(new File(dir, "b"), "click:\n  left: sell\n  right: sell\n")) {
			assertTrue(server.output().contains("[console] [Bazaar][BazaarConfig] Left click and right click cannot be the same"), server.output());
			server.shop(1, 1, "1 5 5");
			server.run("join Bob", "eco set Bob 100");
			String out = server.run("click Bob left world 1 64 0");
			assertTrue(out.contains("[Bob] [Bazaar] 1x Diamond bought from shop"), out);
			out = server.run("click Bob right world 1 64 0");
			assertTrue(out.contains("[Bob] [Bazaar] 1x Diamond sold to shop"), out);
		}
	}
}
