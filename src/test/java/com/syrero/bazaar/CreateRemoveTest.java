/*
 * Drives a scripted server through shop creation and removal, checking chat lines, hologram
 * listings, balances and the per-block shop files under Shops. Each test starts a fresh
 * BazaarServer in a temporary folder, with optional config text, and feeds it text verbs such as
 * join, give, setblock, chat, click and tick. It then searches the combined output for expected
 * substrings. Create and remove both take two steps: the command arms a pending edit, and a later
 * click on a container completes it. An edit that is never clicked expires after shop_edit_timeout
 * seconds, which pass as scheduler ticks.
 */
package com.syrero.bazaar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CreateRemoveTest {

	/**
	 * JUnit gives each test its own empty folder, and every server is built on it, so shop files
	 * and configs written by one test are not seen by the next.
	 */
	@TempDir
	File dir;

	/** Runs lines and asserts each expected line was printed. */
	private static String expect(BazaarServer server, List<String> expected, String... lines) {
		// All lines run in one call, and their output comes back as a single string.
		String out = server.run(lines);
		for (String line : expected) {
			// The whole output is the failure message, so a missing line shows what was printed
			// instead. The output is also returned so callers can make further checks.
			assertTrue(out.contains(line), out);
		}
		return out;
	}

	/**
	 * Wraps the one expected line in a list and defers to the list form.
	 */
	private static String expect(BazaarServer server, String expected, String... lines) {
		return expect(server, List.of(expected), lines);
	}

	/** Player joins with money and item in hand, runs /shop create args and clicks the chest made at (world, x, 64, 0). */
	private static String create(BazaarServer server, String player, int money, String item, String world, int x, String args) {
		// The chest always sits at y 64, z 0, so the shop file is named world_<x>_64_0.yml. The
		// join and eco set steps run on every call, so a repeat call resets the player's balance
		// to money. A right click completes the create, and two ticks pass before the output is
		// taken.
		return server.run("join " + player, "eco set " + player + " " + money, "give " + player + " " + item,
				"setblock " + world + " " + x + " 64 0 CHEST", "chat " + player + " /shop create " + args,
				"click " + player + " right " + world + " " + x + " 64 0", "tick 2");
	}

	@Test
	void createMakesAShopOnAClickedChestOrBarrelAndTimesOut() throws Exception {
		// A one-second timeout is 20 ticks, and the Bob steps below fall on either side of it.
		try (BazaarServer server = new BazaarServer(dir, "shop_edit_timeout: 1\n")) {
			// A right click on the chest and a left click on the barrel both complete a create.
			// The barrel's buy price of 0 leaves only the sell part in its text, and its hologram
			// sits higher than the chest's (65.7 against 65.5).
			expect(server, List.of("[Alice] [Bazaar] Right click a chest/barrel within the next 1 seconds to create the shop",
					"[Alice] [Bazaar] SUCCESS - Your shop has been created",
					"[hologram] world 10.5 65.5 0.5: item DIAMOND | visible to: everyone",
					"\"4x Diamond\" | \"Ⓑ $20 | Ⓢ $10\"", "[hologram] world 12.5 65.7 0.5: item DIAMOND",
					"\"2x Diamond\" | \"Ⓢ $5\""),
					"join Alice", "setblock world 10 64 0 CHEST", "setblock world 12 64 0 BARREL", "give Alice DIAMOND 12",
					"chat Alice /shop create 4 20 10", "click Alice right world 10 64 0",
					"chat Alice /shop create 2 0 5 -c:3", "click Alice left world 12 64 0", "tick 2", "holograms");
			assertTrue(server.file("Shops/world_10_64_0.yml").isFile());
			String barrel = Files.readString(server.file("Shops/world_12_64_0.yml").toPath());
			// The -c:3 flag is stored as cooldown: 3, and prices are saved as decimals.
			assertTrue(barrel.contains("amount: 2") && barrel.contains("sell_price: 5.0") && barrel.contains("cooldown: 3"), barrel);

			// At 15 ticks into a 20-tick timeout, nothing has expired yet.
			String out = server.run("join Bob", "give Bob DIAMOND 1", "setblock world 14 64 0 CHEST", "chat Bob /shop create 1 1 1", "tick 15");
			assertFalse(out.contains("timed out"), out);
			// Ten more ticks make 25, past 20, so the timeout fires. The click that follows finds
			// no pending create, and no file appears at x 14.
			out = expect(server, "[Bob] [Bazaar] Shop create timed out - Please run /shop create to try again",
					"tick 10", "click Bob right world 14 64 0", "tick 2");
			assertFalse(out.contains("SUCCESS"), out);
			assertFalse(server.file("Shops/world_14_64_0.yml").exists());
		}
	}

	@Test
	void createCommandRefusals() throws Exception {
		// A null config runs on defaults. Every refusal here comes from the command itself, before
		// any click.
		try (BazaarServer server = new BazaarServer(dir, null)) {
			server.run("join Alice", "join Bob", "give Alice DIAMOND 5");
			// The console sender is refused before any argument is read.
			expect(server, "[console] [Bazaar] ERROR - Command must be run by an in-game player", "console shop create 1 1 1");
			expect(server, "[Bob] [Bazaar] ERROR - You must have an item in hand to create the shop", "chat Bob /shop create 1 1 1");
			expect(server, List.of("[Alice] [Bazaar] ERROR - Invalid command parameters", "[Alice] [Bazaar] Usage: /shop create <amount>"),
					"chat Alice /shop create");
			// The amount must be at least 1.
			expect(server, "[Alice] [Bazaar] ERROR - You must allow at least 1 item", "chat Alice /shop create 0 1 1");
			// 65 is one above the diamond's stack size of 64.
			expect(server, "[Alice] [Bazaar] ERROR - Maximum amount allowed for this item is 64 (maximum stack size)",
					"chat Alice /shop create 65 1 1");
			// A non-numeric buy price gets the same message as a negative one.
			expect(server, "[Alice] [Bazaar] ERROR - Buy price cannot be negative", "chat Alice /shop create 1 x 1");
			expect(server, "[Alice] [Bazaar] ERROR - Sell price cannot be negative", "chat Alice /shop create 1 1 -2");
			expect(server, "[Alice] [Bazaar] ERROR - A shop cannot be both an Admin/Server shop and a Clan shop",
					"chat Alice /shop create 1 1 1 -admin -clan");
			expect(server, "[Alice] [Bazaar] ERROR - A shop cannot be both an Admin & Server shop",
					"chat Alice /shop create 1 1 1 -admin -server");
			// The second of the two identical commands is the one refused, while the first is
			// still waiting for a click.
			expect(server, "[Alice] [Bazaar] ERROR - You are already creating a shop.  Complete that or wait for it to timeout",
					"chat Alice /shop create 1 1 1", "chat Alice /shop create 1 1 1");
			// A pending remove blocks a create for the same player. Bob is given an item first so
			// the empty-hand check does not answer instead.
			expect(server, "[Bob] [Bazaar] ERROR - Unable to create a shop while removing a shop.  Complete the removal or wait for it to timeout and then try again",
					"give Bob DIAMOND 1", "chat Bob /shop remove", "chat Bob /shop create 1 1 1");
		}
	}

	@Test
	void shopManagerCreateRefusals() throws Exception {
		// These refusals only appear once the chest is clicked, which is why the create helper is
		// used. Some texts have two spaces after ERROR, and those are matched literally.
		try (BazaarServer server = new BazaarServer(dir, "invalid_worlds: [world_nether]\ninvalid_items: [DIRT]\ncreate_cost: 5\n")) {
			// Without bazaar.create.admin, Alice's -admin shop is refused.
			String out = create(server, "Alice", 100, "DIAMOND", "world", 10, "1 1 1 -admin");
			assertTrue(out.contains("[Alice] [Bazaar] Sorry, you do not have permission to create a Bazaar admin shop"), out);
			out = create(server, "Bob", 100, "DIAMOND", "world_nether", 10, "1 1 1");
			assertTrue(out.contains("[Bob] [Bazaar] ERROR  - Sorry, you cannot create shops in this World"), out);
			out = create(server, "Carol", 100, "DIRT", "world", 12, "1 1 1");
			assertTrue(out.contains("[Carol] [Bazaar] ERROR  - Sorry, you cannot sell that type of item"), out);
			// Dave's 2 is below the create_cost of 5, and the message prints both as decimals. The
			// next checks show nothing was built or charged: no hologram, balance still 2.00, and
			// no file.
			out = create(server, "Dave", 2, "DIAMOND", "world", 14, "1 1 1");
			assertTrue(out.contains("[Dave] [Bazaar] ERROR - Unable to create shop. Insufficient Funds.  Current balance: 2.0 | Cost: 5.0"), out);
			out = server.run("holograms", "eco show Dave");
			assertTrue(!out.contains("\"1x Diamond\"") && out.contains("[eco] Dave: 2.00"), out);
			assertFalse(server.file("Shops/world_14_64_0.yml").exists(), out);

			// The bazaar.limit.1 permission allows one shop: the first, at x 16, succeeds and the
			// second, at x 18, is refused.
			server.run("perm Eve bazaar.limit.1 true");
			assertTrue(create(server, "Eve", 100, "DIAMOND", "world", 16, "1 1 1").contains("[Eve] [Bazaar] SUCCESS"));
			out = server.run("setblock world 18 64 0 CHEST", "chat Eve /shop create 1 1 1", "click Eve right world 18 64 0", "tick 2");
			assertTrue(out.contains("[Eve] [Bazaar] Sorry, you have reached your limit for Bazaar shops"), out);

			// a click on a shop never makes a second shop there
			out = server.run("join Frank", "give Frank DIAMOND 1", "chat Frank /shop create 1 1 1", "click Frank left world 16 64 0", "tick 2");
			// Frank's left click lands on Eve's existing shop at x 16.
			assertFalse(out.contains("[Frank] [Bazaar] SUCCESS"), out);
			// The Shops folder holds exactly one file, Eve's at x 16, because every other attempt
			// in this test was refused. Its saved owner entry is unchanged after Frank's click.
			assertEquals(List.of("world_16_64_0.yml"), List.of(server.file("Shops").list()), out);
			assertTrue(Files.readString(server.file("Shops/world_16_64_0.yml").toPath()).contains("owner: 4dca2802"), out);
		}
	}

	@Test
	void refusedCreationFeeLeavesNoHologram() throws Exception {
		// A personal fee and a clan fee are both set, and each payer has less than its fee: 5 < 10
		// for Alice, 3 < 5 for clan RED.
		try (BazaarServer server = new BazaarServer(dir, "create_cost: 10\ncreate_cost_clan: 5\n")) {
			String out = create(server, "Alice", 5, "DIAMOND", "world", 10, "1 5 2");
			assertTrue(out.contains("[Alice] [Bazaar] ERROR - Unable to create shop. Insufficient Funds."), out);
			server.run("clan create RED Bob", "clan cash RED 3");
			out = create(server, "Bob", 100, "DIAMOND", "world", 12, "1 5 2 -clan");
			assertTrue(out.contains("[Bob] [Bazaar] ERROR  - Insufficient funds in clan wallet"), out);
			out = server.run("holograms");
			// Neither refused shop leaves a hologram behind.
			assertTrue(out.contains("[hologram] none"), out);
		}
	}

	@Test
	void cancelledCreateShopEventLeavesNoShop() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "create_cost: 5\n")) {
			List<String> seen = new ArrayList<>();
			// The consumer records the simple class name of each event that reaches it.
			server.cancel("CreateShopEvent", e -> seen.add(e.getClass().getSimpleName()));
			String out = server.shop(10, 1, "1 5 2");
			// Exactly one CreateShopEvent was seen, and no success line followed.
			assertEquals(List.of("CreateShopEvent"), seen, out);
			assertFalse(out.contains("SUCCESS"), out);
			out = server.run("holograms", "eco show Alice");
			// Alice keeps her 100.00, so the create_cost of 5 is not taken when the create is
			// stopped by the event.
			assertTrue(out.contains("[hologram] none") && out.contains("[eco] Alice: 100.00"), out);
			assertFalse(server.file("Shops/world_10_64_0.yml").exists(), out);
		}
	}

	@Test
	void plainShopPaysCreateCost() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "create_cost: 5\n")) {
			// Alice's 20 minus the create_cost of 5 leaves 15, reported both in the charge message
			// and by eco show.
			String out = create(server, "Alice", 20, "DIAMOND", "world", 10, "1 5 2") + server.run("eco show Alice");
			assertTrue(out.contains("[Alice] [Bazaar] You were charged $5.  New balance: $15.00"), out);
			assertTrue(out.contains("[eco] Alice: 15.00"), out);
		}
	}

	@Test
	void plainShopNeedsCreatePermission() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			// The permission is set before the create helper joins Alice, and it still applies
			// after she joins.
			server.run("perm Alice bazaar.create false");
			String out = create(server, "Alice", 20, "DIAMOND", "world", 10, "1 5 2");
			assertTrue(out.contains("[Alice] [Bazaar] Sorry, you do not have permission to create a Bazaar shop"), out);
			assertFalse(server.file("Shops/world_10_64_0.yml").exists(), out);
		}
	}

	@Test
	void clanShopFeeComesFromClanCash() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "create_cost: 5\ncreate_cost_clan: 10\n")) {
			// ABC has 50 against the clan fee of 10, while XYZ has only 5.
			server.run("clan create ABC Alice", "clan cash ABC 50", "clan create XYZ Bob", "clan cash XYZ 5");
			String out = create(server, "Alice", 100, "DIAMOND", "world", 10, "1 5 2 -clan");
			// The clan fee of 10 is taken from ABC, not the personal create_cost of 5: 50 - 10 =
			// 40, and Alice's own 100 is untouched.
			assertTrue(out.contains("[Alice] [Bazaar] Your clan was charged 10.  New balance: 40.00"), out);
			out = server.run("clan show ABC", "eco show Alice");
			assertTrue(out.contains("[clan] ABC: cash 40.00, members: Alice") && out.contains("[eco] Alice: 100.00"), out);
			assertTrue(server.file("Shops/world_10_64_0.yml").isFile(), out);

			out = create(server, "Bob", 100, "DIAMOND", "world", 12, "1 5 2 -clan");
			assertTrue(out.contains("[Bob] [Bazaar] ERROR  - Insufficient funds in clan wallet"), out);
			out = server.run("clan show XYZ");
			// The refused clan keeps its 5.00, and no shop file is written at x 12.
			assertTrue(out.contains("[clan] XYZ: cash 5.00, members: Bob"), out);
			assertFalse(server.file("Shops/world_12_64_0.yml").exists(), out);
		}
	}

	@Test
	void removeDeletesShopHologramsAndFileAndTimesOut() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "shop_edit_timeout: 1\n")) {
			// Alice's plain shop at x 10 is set up in a single call.
			server.shop(10, 1, "1 5 2");
			assertTrue(server.file("Shops/world_10_64_0.yml").isFile());
			// A right click completes the remove. All holograms go, and the shop file is deleted.
			expect(server, List.of("[Alice] [Bazaar] Right click a Bazaar shop within the next 1 seconds to remove it.",
					"[Alice] [Bazaar] SUCCESS - Shop has been removed", "[hologram] none"),
					"chat Alice /shop remove", "click Alice right world 10 64 0", "tick 2", "holograms");
			assertFalse(server.file("Shops/world_10_64_0.yml").exists());
			// the block is free again: a new shop can be made on it
			expect(server, "[Alice] [Bazaar] SUCCESS - Your shop has been created",
					"chat Alice /shop create 1 5 2", "click Alice left world 10 64 0", "tick 2");

			// past the first remove's timer, which would end this one early (it only asks "still removing?")
			String out = server.run("tick 20", "chat Alice /shop remove", "tick 15");
			// 15 ticks after the second /shop remove, it is still inside its 20-tick timeout.
			assertFalse(out.contains("timed out"), out);
			// By 25 ticks the remove has expired, so the click removes nothing and the file stays.
			out = expect(server, "[Alice] [Bazaar] Shop remove timed out - Please run /shop remove to try again",
					"tick 10", "click Alice left world 10 64 0", "tick 2");
			assertFalse(out.contains("removed"), out);
			assertTrue(server.file("Shops/world_10_64_0.yml").isFile(), out);
		}
	}

	@Test
	void removePermissions() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			server.shop(10, 1, "1 5 2");
			// With bazaar.create.admin, Alice adds an admin shop at x 12 beside her plain shop at
			// x 10.
			server.run("perm Alice bazaar.create.admin true", "setblock world 12 64 0 CHEST", "give Alice DIAMOND 1",
					"chat Alice /shop create 1 5 2 -admin", "click Alice left world 12 64 0", "tick 2");
			assertTrue(server.file("Shops/world_12_64_0.yml").isFile());
			String refused = " [Bazaar] Sorry, you do not have permission to remove a Bazaar shop";
			// Bob, who is not the owner, is refused at x 10. His pending remove is reused further
			// down without a new command.
			expect(server, "[Bob]" + refused, "join Bob", "chat Bob /shop remove", "click Bob left world 10 64 0");
			// Owning the admin shop is not enough: Alice lacks bazaar.remove.admin.
			expect(server, "[Alice]" + refused, "chat Alice /shop remove", "click Alice left world 12 64 0", "tick 2");
			assertTrue(server.file("Shops/world_10_64_0.yml").isFile() && server.file("Shops/world_12_64_0.yml").isFile());
			// Bob's remove, armed above, is still pending after his refusal, so granting
			// bazaar.remove.admin and clicking is enough.
			expect(server, "[Bob] [Bazaar] SUCCESS - Shop has been removed",
					"perm Bob bazaar.remove.admin true", "click Bob left world 12 64 0", "tick 2");
			assertFalse(server.file("Shops/world_12_64_0.yml").exists());
			// bazaar.admin lets Carol remove a shop she does not own.
			expect(server, "[Carol] [Bazaar] SUCCESS - Shop has been removed",
					"join Carol", "perm Carol bazaar.admin true", "chat Carol /shop remove", "click Carol left world 10 64 0", "tick 2");
			assertFalse(server.file("Shops/world_10_64_0.yml").exists());
		}
	}

	@Test
	void buySellAndRemoveEventsReachListenersAndCancelStopsThem() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			server.shop(10, 1, "1 5 2");
			List<String> seen = new ArrayList<>();
			// Each of the three events gets a recording listener. The order of names in seen is
			// the order in which the events fired.
			for (String event : List.of("BuyEvent", "SellEvent", "RemoveShopEvent")) {
				server.cancel(event, e -> seen.add(e.getClass().getSimpleName()));
			}
			// Bob buys with a left click and sells with a right click. The inventory lists show
			// neither trade went through: empty after the buy, and still one diamond after the
			// sale.
			String out = server.run("join Bob", "eco set Bob 100", "click Bob left world 10 64 0", "inv Bob",
					"give Bob DIAMOND 1", "click Bob right world 10 64 0", "inv Bob");
			assertTrue(out.contains("[inv] Bob (empty)") && out.contains("[inv] Bob\n0: DIAMOND x1"), out);
			out = server.run("eco show Bob", "eco show Alice", "chat Alice /shop remove", "click Alice left world 10 64 0", "tick 2");
			assertEquals(List.of("BuyEvent", "SellEvent", "RemoveShopEvent"), seen, out);
			// Both balances stay at 100.00, and the remove neither reports success nor deletes the
			// file.
			assertTrue(out.contains("[eco] Bob: 100.00") && out.contains("[eco] Alice: 100.00"), out);
			assertFalse(out.contains("removed"), out);
			assertTrue(server.file("Shops/world_10_64_0.yml").isFile(), out);
		}
	}
}
