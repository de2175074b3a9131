/*
 * Exercises buying and selling at Bazaar shops: lots moving between chest and inventory, money
 * moving between buyer, owner, clan and server account, the refusals on each side, cooldowns, the
 * transaction log and the lock against overlapping trades. Most tests make Alice's shop with
 * server.shop(x, stock, args), where args gives lot size, buy price and sell price. Bob and others
 * then click it: left buys and right sells unless the click config swaps them. Two tests step
 * outside the scripted verbs. One fires a Bukkit event from inside a listener, and one reads the
 * plugin's cooldown set through reflection.
 */
package com.syrero.bazaar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInScheduler;

class TradeTest {

	@TempDir
	File dir;

	/**
	 * Player ids expected in the transaction log line, next to Bob's and Alice's names.
	 */
	private static final String BOB = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b";
	private static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";

	/**
	 * Asserts each line is present, printing both the line and the full output on failure.
	 */
	private static void has(String out, String... lines) {
		for (String line : lines) {
			assertTrue(out.contains(line), "missing <" + line + "> in\n" + out);
		}
	}

	@Test
	void buyMovesLotAndMoneySetsCooldownLogsAndRebuildsHologram() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "save_history: true\nmessage_seller_on_purchase: true\n")) {
			// A stock of 4 is exactly one lot of 4, with buy price 20 and sell price 10.
			server.shop(0, 4, "4 20 10");
			// The second click comes before the cooldown ends. Bob goes from 100 to 80 and Alice
			// from 100 to 120, the chest empties, and the rebuilt hologram reads Out of Stock.
			String out = server.run("holograms", "join Bob", "eco set Bob 100", "click Bob left world 0 64 0", "click Bob left world 0 64 0",
					"inv Bob", "chest world 0 64 0", "eco show Alice", "eco show Bob", "holograms");
			has(out, "[Bob] [Bazaar] 4x Diamond bought from shop\n[Bob] [Bazaar] New balance: $80.00",
					"[Alice] [Bazaar] Bob bought 4x Diamond from shop for $20",
					"[Bob] [Bazaar] Please wait a moment and try again",
					"[inv] Bob\n0: DIAMOND x4\n", "[chest] CHEST at world 0 64 0 (empty)",
					"[eco] Alice: 120.00", "[eco] Bob: 80.00",
					"0.5: \"4x Diamond\" | \"Ⓑ $20 | Ⓢ $10\"", "0.5: \"Out of Stock\" | \"4x Diamond\"");
			// Counts matches: split with limit -1 keeps trailing empty parts, so the number of
			// parts minus one is the count, here 1.
			assertEquals(1, out.split("bought from shop", -1).length - 1, out);
			// One log line shows the refused second click was not recorded as a trade.
			String log = Files.readString(server.file("bazaar_transactions.log").toPath());
			assertTrue(log.trim().endsWith(" - Bob (" + BOB + ") bought 4x Diamond for 20.0 at player shop belonging to Alice (" + ALICE
					+ ") placed at world (0, 64, 0)") && log.trim().split("\n").length == 1, log);
		}
	}

	@Test
	void salesTaxGoesToTheServerAccount() throws Exception {
		// A 10 percent sales tax on 20 is 2. Bob still pays 20, Alice receives 18 (reaching 118),
		// and the account Server gets 2.
		try (BazaarServer server = new BazaarServer(dir, "sales_tax: 10\nserver_account:\n  account: Server\n")) {
			server.shop(0, 4, "4 20 10");
			String out = server.run("join Server", "eco set Server 0", "join Bob", "eco set Bob 100", "click Bob left world 0 64 0",
					"eco show Bob", "eco show Alice", "eco show Server");
			has(out, "[eco] Bob: 80.00", "[eco] Alice: 118.00", "[eco] Server: 2.00");
		}
	}

	@Test
	void buyRefusals() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			// x 0 holds 8 in stock, x 2 has buy price 0, and x 4 holds only 2 of the 4-item lot.
			server.shop(0, 8, "4 20 10");
			server.shop(2, 8, "4 0 10");
			server.shop(4, 2, "4 20 10");
			// Carol's 2304 DIRT is 36 stacks of 64, filling every slot. Dave's 19 is one short of
			// the price of 20.
			String out = server.run("click Alice left world 0 64 0", "join Bob", "eco set Bob 100", "perm Bob bazaar.buy false",
					"click Bob left world 0 64 0", "perm Bob bazaar.buy true", "click Bob left world 2 64 0", "click Bob left world 4 64 0",
					"join Carol", "eco set Carol 100", "give Carol DIRT 2304", "click Carol left world 0 64 0",
					"join Dave", "eco set Dave 19", "click Dave left world 0 64 0",
					"chest world 0 64 0", "eco show Alice", "eco show Carol", "eco show Dave");
			has(out, "[Alice] [Bazaar] Sorry, you cannot buy from your own shop",
					"[Bob] [Bazaar] Sorry, you do not have permission to do that",
					"[Bob] [Bazaar] Shop is not selling to players at this time",
					"[Bob] [Bazaar] Unable to buy from shop - Shop is out of stock",
					"[Carol] [Bazaar] Unable to purchase item from shop. You must have a free inventory slot",
					"[Dave] [Bazaar] Unable to purchase item, insufficient funds",
					"[chest] CHEST at world 0 64 0\n0: DIAMOND x8\n", "[eco] Alice: 100.00", "[eco] Carol: 100.00", "[eco] Dave: 19.00");
			// Even with every refusal, the chest at x 0 keeps its 8 and no balance moves.
			assertFalse(out.contains("bought from shop"), out);
		}
	}

	@Test
	void sellMovesLotFromHandAndMoneyFromOwner() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			// The chest starts with one full stack of 64, so the sold lot goes into a new slot.
			server.shop(0, 64, "4 20 10");
			// Bob has no balance set. He sells 4 of his 6 diamonds for 10, ending with 2 diamonds
			// and 10.00, while Alice drops to 90.00.
			String out = server.run("join Bob", "give Bob DIAMOND 6", "click Bob right world 0 64 0", "inv Bob", "chest world 0 64 0",
					"eco show Alice", "eco show Bob");
			has(out, "[Bob] [Bazaar] 4x Diamond sold to shop\n[Bob] [Bazaar] New balance: $10.00",
					"[inv] Bob\n0: DIAMOND x2\n", "[chest] CHEST at world 0 64 0\n0: DIAMOND x64\n1: DIAMOND x4\n",
					"[eco] Alice: 90.00", "[eco] Bob: 10.00");
		}
	}

	/** Clicks swapped (left sells), so the owner's sell click reaches the own-shop refusal. */
	@Test
	void sellRefusals() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "click:\n  left: sell\n  right: buy\n")) {
			// x 2 has sell price 0, and x 4 is stocked with 27 * 64 = 1728.
			server.shop(0, 4, "4 20 10");
			server.shop(2, 4, "4 20 0");
			server.shop(4, 27 * 64, "4 20 10");
			// Selling to her own shop prints nothing at all for Alice.
			String own = server.run("give Alice DIAMOND 4", "click Alice left world 0 64 0");
			assertFalse(own.contains("[Alice]"), own);
			// The refusals come in this order: Bob lacks bazaar.sell, x 2 does not buy, x 4 is
			// full, Carol holds DIRT, and Dave holds 3 of the 4 needed. Last, Alice is set to 9,
			// below the 10 she must pay, so Bob's sale fails for lack of owner funds.
			String out = server.run("inv Alice", "join Bob", "give Bob DIAMOND 8", "perm Bob bazaar.sell false", "click Bob left world 0 64 0",
					"perm Bob bazaar.sell true", "click Bob left world 2 64 0", "click Bob left world 4 64 0",
					"join Carol", "give Carol DIRT 8", "click Carol left world 0 64 0",
					"join Dave", "give Dave DIAMOND 3", "click Dave left world 0 64 0",
					"eco set Alice 9", "click Bob left world 0 64 0", "inv Bob", "chest world 0 64 0", "eco show Alice", "eco show Bob");
			// Nothing moved: Bob keeps 8 diamonds, the chest 4, Alice 9.00 and Bob 0.00.
			has(out, "[inv] Alice\n0: DIAMOND x7\n",
					"[Bob] [Bazaar] Sorry, you do not have permission to sell to a Bazaar shop",
					"[Bob] [Bazaar] Shop is not buying from players at this time",
					"[Bob] [Bazaar] Unable to sell item to shop. Shop is currently full, please try again later",
					"[Carol] [Bazaar] Unable to sell item to shop, you must be holding the correct item",
					"[Dave] [Bazaar] Unable to sell item to shop.  Insufficient quantity",
					"[Bob] [Bazaar] Unable to sell item to shop. Shop has insufficient funds, please try again later",
					"[inv] Bob\n0: DIAMOND x8\n", "[chest] CHEST at world 0 64 0\n0: DIAMOND x4\n", "[eco] Alice: 9.00", "[eco] Bob: 0.00");
			assertFalse(out.contains("sold to shop"), out);
		}
	}

	/** A lot of 40 taken from stacks of 64 and 36, twice; a sold single tops up the partial stack, not an empty slot. */
	@Test
	void lotsAreTakenAcrossSlotsAndTopUpPartialStacks() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			// The shop at x 0 holds 140 = 64 + 64 + 12, with a lot of 40 and -c:0 so Bob can buy
			// twice in a row. The shop at x 2 holds 70 = 64 + 6.
			server.shop(0, 140, "40 5 1 -c:0");
			server.shop(2, 70, "4 5 1");
			String out = server.run("join Bob", "eco set Bob 100", "click Bob left world 0 64 0", "click Bob left world 0 64 0",
					"chest world 0 64 0", "inv Bob", "join Dave", "eco set Dave 100", "click Dave left world 0 64 0", "inv Dave",
					"join Carol", "give Carol DIAMOND 6", "click Carol right world 2 64 0", "chest world 2 64 0");
			// Bob's two lots total 80. The first takes 40 from slot 0, and the second takes its
			// last 24 plus 16 from slot 1 (64 - 16 = 48), leaving slot 2 untouched. His inventory
			// shows 64 and 16, Dave's 40 land in one slot, and Carol's 4 raise the partial stack
			// from 6 to 10.
			has(out, "[chest] CHEST at world 0 64 0\n1: DIAMOND x48\n2: DIAMOND x12\n", "[inv] Bob\n0: DIAMOND x64\n1: DIAMOND x16\n",
					"[inv] Dave\n0: DIAMOND x40\n",
					"[Carol] [Bazaar] 4x Diamond sold to shop", "[chest] CHEST at world 2 64 0\n0: DIAMOND x64\n1: DIAMOND x10\n");
		}
	}

	/** The plug-in's open, then the console's own open of an uncancelled right click: two lines, and no trade. */
	@Test
	void ownerAndAdminRightClicksOpenTheContainer() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "server_account:\n  account: Server\n  infinite_stock: false\n")) {
			server.shop(0, 4, "4 20 10");
			String open = "[open] Alice opens CHEST at world 0 64 0";
			server.run("give Alice DIAMOND 4");
			// lines() compares the whole output, so nothing but the two open lines is printed, and
			// no sale happens even though Alice holds diamonds.
			assertEquals(List.of(open, open), server.run("click Alice right world 0 64 0").lines().toList());
			server.run("op Alice");
			server.shop(2, 4, "4 20 10 -server");
			// Bob, an operator, right-clicks the server shop holding 4 diamonds. He gets two open
			// lines, keeps his 4 diamonds, and Server keeps its 100.
			String out = server.run("join Server", "eco set Server 100", "join Bob", "op Bob", "give Bob DIAMOND 4", "click Bob right world 2 64 0",
					"inv Bob", "eco show Server");
			assertEquals(2, out.split("\\[open\\] Bob opens CHEST at world 2 64 0", -1).length - 1, out);
			has(out, "[inv] Bob\n0: DIAMOND x4\n", "[eco] Server: 100.00");
		}
	}

	@Test
	void adminServerAndClanShops() throws Exception {
		// With infinite_stock on, the admin and server shops are made over empty chests (stock 0),
		// while the clan shop holds one lot of 4.
		try (BazaarServer server = new BazaarServer(dir, "server_account:\n  account: Server\n  infinite_stock: true\n")) {
			server.run("join Alice", "op Alice", "clan create ABC Alice", "clan cash ABC 100");
			server.shop(0, 0, "4 20 10 -admin");
			server.shop(2, 0, "4 20 10 -server");
			server.shop(4, 4, "4 20 10 -clan");
			// Bob buys three lots, 12 diamonds for 60. Server gains 20, clan ABC goes from 100 to
			// 120, Alice stays at 100, and only the clan chest is emptied.
			String out = server.run("join Server", "eco set Server 0", "join Bob", "eco set Bob 100",
					"click Bob left world 0 64 0", "click Bob left world 2 64 0", "click Bob left world 4 64 0",
					"inv Bob", "eco show Bob", "eco show Alice", "eco show Server", "clan show ABC", "chest world 4 64 0");
			has(out, "[inv] Bob\n0: DIAMOND x12\n", "[eco] Bob: 40.00", "[eco] Alice: 100.00", "[eco] Server: 20.00",
					"[clan] ABC: cash 120.00", "[chest] CHEST at world 4 64 0 (empty)");
		}
	}

	/** From inside Bob's BuyEvent, Carol clicks the same shop: refused; once Bob's trade ends, her click buys. */
	@Test
	void secondTradeWhileOneRunsIsRefused() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			server.shop(0, 8, "4 20 10");
			server.run("join Bob", "eco set Bob 100", "join Carol", "eco set Carol 100");
			Plugin bazaar = Bukkit.getPluginManager().getPlugin("Bazaar");
			// The event class is loaded through the plugin's own class loader, so the listener is
			// registered for the class the plugin fires.
			@SuppressWarnings("unchecked")
			Class<? extends Event> type = (Class<? extends Event>) bazaar.getClass().getClassLoader().loadClass("com.syrero.bazaar.events.BuyEvent");
			Player carol = Bukkit.getPlayerExact("Carol");
			Block block = Bukkit.getWorld("world").getBlockAt(0, 64, 0);
			// A one-element array lets the lambda change it. Only the first BuyEvent, Bob's, fires
			// Carol's click, so her own later buy does not trigger it again.
			boolean[] once = { true };
			Bukkit.getPluginManager().registerEvent(type, new Listener() { }, EventPriority.NORMAL, (listener, event) -> {
				if (once[0]) {
					once[0] = false;
					// A left click on the shop block, made while Bob's trade is still inside its
					// event.
					Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(carol, Action.LEFT_CLICK_BLOCK, null, block, BlockFace.UP, EquipmentSlot.HAND));
				}
			}, bazaar);
			String out = server.run("click Bob left world 0 64 0");
			// Carol's refusal is printed before Bob's success, so it happened during his trade.
			has(out, "[Carol] [Bazaar] Sorry, another transaction is in progress.  Try again in a few moments\n[Bob] [Bazaar] 4x Diamond bought from shop");
			// The stock of 8 covers a second lot, and with Bob's trade over, Carol's ordinary
			// click buys.
			has(server.run("click Carol left world 0 64 0"), "[Carol] [Bazaar] 4x Diamond bought from shop");
		}
	}

	/** The cooldown's own task ends it after its ticks; the Cleanup task (ticks 1, 601, ...) drops an expired one before that task runs. */
	@Test
	void cooldownEndsAndCleanupDropsExpiredCooldowns() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			// -c:1 sets a one-second cooldown, which is 20 ticks.
			server.shop(0, 64, "4 20 10 -c:1");
			// A buy, a refused immediate retry, and then a second buy 25 ticks later.
			String out = server.run("join Bob", "eco set Bob 100", "click Bob left world 0 64 0", "click Bob left world 0 64 0", "tick 25",
					"click Bob left world 0 64 0");
			assertEquals(2, out.split("4x Diamond bought from shop", -1).length - 1, out);
			has(out, "[Bob] [Bazaar] Please wait a moment and try again");
			Plugin bazaar = Bukkit.getPluginManager().getPlugin("Bazaar");
			// Reaches the plugin's cooldown set by reflection. The set is read once here and
			// checked again after later ticks.
			Object data = bazaar.getClass().getMethod("data").invoke(bazaar);
			Set<?> cooldowns = (Set<?>) data.getClass().getMethod("getCooldowns").invoke(data);
			StandInScheduler scheduler = (StandInScheduler) Bukkit.getScheduler();
			// Steps the scheduler to tick 590 from wherever it stands. Bob's earlier cooldown is
			// long over, so he and Carol both buy, and each leaves a cooldown, two in all.
			server.run("tick " + (590 - scheduler.currentTick()), "click Bob left world 0 64 0", "join Carol", "eco set Carol 100",
					"click Carol left world 0 64 0");
			assertEquals(2, cooldowns.size());
			// More than a second of wall time passes, so both cooldowns have expired by the clock,
			// while their own 20-tick tasks, due near tick 610, have not yet run.
			Thread.sleep(1100);
			// At tick 601 the Cleanup task drops the expired cooldowns. The check that the tick is
			// still below 610 shows their own tasks had not yet run.
			server.run("tick " + (601 - scheduler.currentTick()));
			assertTrue(scheduler.currentTick() < 610 && cooldowns.isEmpty(), "tick " + scheduler.currentTick() + ": " + cooldowns);
		}
	}
}
