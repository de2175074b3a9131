/*
 * Checks how region flags, domain flags and block protection decide who may create, use, break,
 * blow up or open Bazaar shops, and who sees their text holograms. Each test scripts a fresh
 * server with region verbs (rg define, rg flag, rg bypass), domain verbs and player moves. It then
 * searches the output for the refusal or success lines kept as constants. Regions are defined by
 * two corners and an optional priority. The shop under test is usually a chest at y 64, made by
 * Alice through the create helper or server.shop.
 */
package com.syrero.bazaar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtectionTest {

	/**
	 * Expected chat lines shared by the tests, matched as substrings of each run's output.
	 */
	private static final String CREATE_DENY = "[Alice] [Bazaar] Sorry, you are not allowed to create shops here";
	private static final String CREATED = "[Alice] [Bazaar] SUCCESS - Your shop has been created";
	private static final String USE_DENY = "[Bob] [Bazaar] Sorry, you are not allowed to use player shops here";
	private static final String BOUGHT = "[Bob] [Bazaar] 4x Diamond bought from shop";

	@TempDir
	File dir;

	/** Alice, standing where she is, tries to make a plain shop of a new chest at (x, 64, z). */
	private static String[] create(int x, int z) {
		// Only builds the commands, which the caller runs. Alice must already have joined and hold
		// an item. The chest is stocked with 64 diamonds so later buys have stock. No tick is
		// added, so a later run performs any delayed work.
		return new String[] {"setblock world " + x + " 64 " + z + " CHEST", "put world " + x + " 64 " + z + " DIAMOND 64",
				"chat Alice /shop create 4 20 10", "click Alice left world " + x + " 64 " + z};
	}

	/** Who sees the text hologram of the shop selling "4x Diamond", as the holograms verb tells it. */
	private static String textViewers(String out) {
		for (String line : out.split("\n")) {
			if (line.startsWith("[hologram]") && line.contains("\"4x Diamond\"")) {
				// 12 is the length of "visible to: ", so what remains is the viewer list: "Bob",
				// "nobody" or "everyone", for example.
				return line.substring(line.indexOf("visible to: ") + 12).trim();
			}
		}
		// Returns null when no text hologram for "4x Diamond" is listed.
		return null;
	}

	@Test
	void worldGuardFlagsOfTheHighestPriorityRegionDecideCreateAndUse() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "worldguard_protection: true\n")) {
			// town spans x and z from 0 to 20 with no priority given. stall covers x and z from 9
			// to 11, y from 60 to 70, with priority 5, so the shop block at (10, 64, 10) lies in
			// both.
			String out = server.run("join Alice", "join Bob", "eco set Alice 100", "eco set Bob 100", "give Alice DIAMOND 1",
					"rg define town world 0 0 0 20 100 20", "rg define stall world 9 60 9 11 70 11 5",
					"rg flag town create-shop deny", "rg flag town use-shop allow", "rg flag town use-admin-shop allow",
					"rg flag town use-clan-shop allow", "move Alice world 5 64 5", "move Bob world 5 64 5");
			// Each flag that is set is echoed on its own line.
			for (String flag : new String[] {"create-shop deny", "use-shop allow", "use-admin-shop allow", "use-clan-shop allow"}) {
				assertTrue(out.contains("[rg] region town: " + flag + "\n"), out);
			}
			// Only town sets create-shop, so its deny refuses the create.
			out = server.run(create(10, 10));
			assertTrue(out.contains(CREATE_DENY), out);
			assertFalse(out.contains(CREATED), out);
			// stall, the region with the higher priority, now allows creation and overrides town's
			// deny. The chest placed above is reused.
			out = server.run("rg flag stall create-shop allow", "chat Alice /shop create 4 20 10", "click Alice left world 10 64 10", "tick 2");
			assertTrue(out.contains(CREATED), out);

			// Bob stands at (5, 64, 5), inside town but outside stall. Still, stall's use-shop
			// deny at the shop refuses both the buy and the sell, and no container opens.
			out = server.run("rg flag stall use-shop deny", "click Bob left world 10 64 10", "click Bob right world 10 64 10");
			assertTrue(out.contains(USE_DENY), out);
			assertFalse(out.contains(BOUGHT), out);
			assertFalse(out.contains("[open"), out);
			// With town denying and stall allowing, stall wins again, and Bob pays 20 of his 100.
			out = server.run("rg flag town use-shop deny", "rg flag stall use-shop allow", "click Bob left world 10 64 10", "eco show Bob");
			assertTrue(out.contains(BOUGHT), out);
			assertTrue(out.contains("[eco] Bob: 80.00"), out);
		}
	}

	@Test
	void worldGuardDefaultsBypassAndOnlyShopsOutsideRegions() throws Exception {
		// Maps the use_player_shop check to a flag named trade whose default is true.
		String config = "worldguard_protection: true\nworldguard_only_shops: true\n"
				+ "worldguard:\n  use_player_shop:\n    flag: trade\n    default: true\n";
		try (BazaarServer server = new BazaarServer(dir, config)) {
			// plaza covers x and z from 0 to 5 and sets no flag. Alice stands at (100, 64, 100),
			// outside every region.
			server.run("join Alice", "join Bob", "eco set Alice 100", "eco set Bob 100", "give Alice DIAMOND 1",
					"rg define plaza world 0 0 0 5 100 5", "move Alice world 100 64 100");
			// Standing outside every region, Alice is refused the create until bypass is turned on
			// for her.
			String out = server.run(create(30, 30));
			assertTrue(out.contains(CREATE_DENY), out);
			out = server.run("rg bypass Alice on", "chat Alice /shop create 4 20 10", "click Alice left world 30 64 30", "tick 2");
			assertTrue(out.contains(CREATED), out);

			// Bob in a region that sets no flag, the shop in none: the flag's default (true) decides
			out = server.run("move Bob world 2 64 2", "click Bob left world 30 64 30");
			assertTrue(out.contains(BOUGHT), out);
			// Bob outside every region is not asked, whatever a region says
			out = server.run("rg define all world 20 0 20 40 100 40", "rg flag all trade deny", "move Bob world 100 64 100",
					"tick 40", "click Bob left world 30 64 30");
			// The run above puts region all over the shop with trade deny. Its 40-tick wait, like
			// the one further down, keeps each buy apart from the cooldown left by the one before.
			assertTrue(out.contains("[rg] region all: trade deny"), out);
			assertTrue(out.contains(BOUGHT), out);
			// Inside a region the deny holds, unless Bob is in bypass
			out = server.run("move Bob world 2 64 2", "tick 40", "click Bob left world 30 64 30");
			assertTrue(out.contains(USE_DENY), out);
			out = server.run("rg bypass Bob on", "click Bob left world 30 64 30");
			assertTrue(out.contains(BOUGHT), out);
		}
	}

	@Test
	void worldGuardFlagsNotRegisteredRefuseCreateButNotUse() throws Exception {
		// Starts without region protection and creates the shop at x 10 first. Protection is then
		// turned on through a rewritten config.yml and /shop reload.
		try (BazaarServer server = new BazaarServer(dir, null)) {
			server.shop(10, 64, "4 20 10");
			server.write("config.yml", "worldguard_protection: true\n");
			String out = server.run("console shop reload", "tick 2", "rg define all world 0 0 0 40 100 40",
					"rg flag all create-shop allow", "join Bob", "eco set Bob 100", "move Bob world 5 64 5", "move Alice world 5 64 5");
			// The region verb reports create-shop as an unknown flag, so the flag is never set.
			assertTrue(out.contains("[rg] unknown flag create-shop"), out);
			out = server.run(create(20, 0));
			// Creation is refused.
			assertTrue(out.contains(CREATE_DENY), out);
			out = server.run("click Bob left world 10 64 0");
			// Bob's buy at the shop made before the reload still goes through.
			assertTrue(out.contains(BOUGHT), out);
		}
	}

	@Test
	void worldGuardAdminAndClanShopsAskTheirOwnFlags() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "worldguard_protection: true\n")) {
			// Alice, an operator, makes an admin shop at (10, 64, 10) over an empty chest and a
			// clan shop at (12, 64, 10) stocked with 8. Region all allows creation and plain use
			// but denies admin and clan use, so Carol is refused at both.
			server.run("join Alice", "op Alice", "join Carol", "eco set Carol 100", "give Alice DIAMOND 1", "clan create Red Alice",
					"rg define all world 0 0 0 40 100 40", "rg flag all create-shop allow", "rg flag all use-shop allow",
					"rg flag all use-admin-shop deny", "rg flag all use-clan-shop deny", "move Alice world 5 64 5", "move Carol world 5 64 5",
					"setblock world 10 64 10 CHEST", "chat Alice /shop create 4 20 10 -admin", "click Alice left world 10 64 10",
					"setblock world 12 64 10 CHEST", "put world 12 64 10 DIAMOND 8", "chat Alice /shop create 4 20 10 -clan",
					"click Alice left world 12 64 10", "tick 2");
			String out = server.run("click Carol left world 10 64 10", "click Carol left world 12 64 10");
			assertTrue(out.contains("[Carol] [Bazaar] Sorry, you are not allowed to use Admin shops here"), out);
			assertTrue(out.contains("[Carol] [Bazaar] Sorry, you are not allowed to use clan shops here"), out);
			// The flags are flipped: admin and clan use are allowed and plain use is denied. Both
			// buys succeed, because these shops ask only their own flags.
			out = server.run("rg flag all use-admin-shop allow", "rg flag all use-clan-shop allow", "rg flag all use-shop deny",
					"click Carol left world 10 64 10", "click Carol left world 12 64 10", "tick 60");
			// split with limit -1 keeps trailing empty parts, so the number of parts minus one is
			// the number of matches: here both buys.
			assertEquals(2, out.split("\\[Carol\\] \\[Bazaar\\] 4x Diamond bought from shop", -1).length - 1, out);
		}
	}

	@Test
	void domainFlagsRefuseCreateBuySellAndRemove() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, "domain_protection: true\n")) {
			server.run("join Alice", "join Bob", "eco set Alice 100", "eco set Bob 100", "give Alice DIAMOND 1", "give Bob DIAMOND 4");
			// Each domain verb denies or allows one named flag. The create run is appended so that
			// the deny step's output is searched too.
			String out = server.run("domain deny PREVENT_BAZAAR_CREATE_BY_NONALLOWED");
			out += server.run(create(10, 0));
			assertTrue(out.contains(CREATE_DENY), out);
			assertFalse(out.contains(CREATED), out);
			// After the allow, the chest placed by create(10, 0) is reused.
			out = server.run("domain allow PREVENT_BAZAAR_CREATE_BY_NONALLOWED", "chat Alice /shop create 4 20 10",
					"click Alice left world 10 64 0", "tick 2");
			assertTrue(out.contains(CREATED), out);

			// Bob's left click buys and his right click sells. All three actions are refused, Bob
			// keeps his 100.00, and the one shop file remains.
			out = server.run("domain deny PREVENT_BAZAAR_BUY_BY_NONALLOWED", "domain deny PREVENT_BAZAAR_SELL_BY_NONALLOWED",
					"domain deny PREVENT_BAZAAR_REMOVE_BY_NONALLOWED", "click Bob left world 10 64 0", "click Bob right world 10 64 0",
					"chat Alice /shop remove", "click Alice left world 10 64 0", "eco show Bob");
			assertTrue(out.contains("[Bob] [Bazaar] Sorry, you are not allowed to buy from shops here"), out);
			assertTrue(out.contains("[Bob] [Bazaar] Sorry, you are not allowed to sell to shops here"), out);
			assertTrue(out.contains("[Alice] [Bazaar] Sorry, you are not allowed to remove shops here"), out);
			assertTrue(out.contains("[eco] Bob: 100.00"), out);
			assertEquals(1, server.file("Shops").list().length, out);

			// With the flags allowed, Alice's /shop cancel runs before her new /shop remove. Bob
			// sells his 4 diamonds first and waits 60 ticks before buying.
			out = server.run("domain allow PREVENT_BAZAAR_BUY_BY_NONALLOWED", "domain allow PREVENT_BAZAAR_SELL_BY_NONALLOWED",
					"domain allow PREVENT_BAZAAR_REMOVE_BY_NONALLOWED", "chat Alice /shop cancel", "click Bob right world 10 64 0",
					"tick 60", "click Bob left world 10 64 0", "chat Alice /shop remove", "click Alice left world 10 64 0");
			assertTrue(out.contains("[Bob] [Bazaar] 4x Diamond sold to shop"), out);
			assertTrue(out.contains(BOUGHT), out);
			assertTrue(out.contains("[Alice] [Bazaar] SUCCESS - Shop has been removed"), out);
		}
	}

	@Test
	void domainIsNotAskedWithoutDomainProtection() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			// Without domain_protection in the config, this deny has no effect and the create
			// below succeeds.
			server.run("domain deny PREVENT_BAZAAR_CREATE_BY_NONALLOWED");
			String out = server.shop(10, 64, "4 20 10");
			assertTrue(out.contains(CREATED), out);
		}
	}

	@Test
	void shopTextShowsOnlyToPlayersLookingAtItWithinFiveBlocks() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			// Alice's shop stands at (10, 64, 0), and a second, plain chest is placed at (12, 64,
			// 0).
			server.shop(10, 64, "4 20 10");
			// Bob is 5 blocks away and looking at the shop. Carol is 4 away but looking at the
			// other chest, and Dave is in another world. After 20 ticks only Bob sees the text,
			// while the item hologram stays visible to everyone.
			String out = server.run("join Bob", "join Carol", "join Dave", "setblock world 12 64 0 CHEST", "move Bob world 10 64 5",
					"look Bob world 10 64 0", "move Carol world 10 64 4", "look Carol world 12 64 0", "move Dave world_nether 10 64 5",
					"tick 20", "holograms");
			assertEquals("Bob", textViewers(out), out);
			assertTrue(out.contains("item DIAMOND | visible to: everyone"), out);
			// One block further out, 6 away, Bob drops out, and the text is shown to nobody.
			out = server.run("move Bob world 10 64 6", "tick 20", "holograms");
			assertEquals("nobody", textViewers(out), out);
		}
	}

	@Test
	void withoutProtocolLibShopTextShowsToEveryone() throws Exception {
		// With "ProtocolLib" as the third constructor argument, the text hologram is listed as
		// visible to everyone, even with Bob 30 blocks away.
		try (BazaarServer server = new BazaarServer(dir, null, "ProtocolLib")) {
			server.shop(10, 64, "4 20 10");
			String out = server.run("join Bob", "move Bob world 30 64 30", "tick 20", "holograms");
			assertEquals("everyone", textViewers(out), out);
		}
	}

	@Test
	void shopBlocksResistBreakingExplosionsAndOpeningByOthers() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			// Alice owns a plain shop at x 0, clan Red (Alice and Bob) has a clan shop at x 2, and
			// there is an admin shop at x 4. The stone at x 1 and the chest at x 3 are not shops.
			server.shop(0, 64, "4 20 10");
			server.run("op Alice", "join Bob", "join Carol", "clan create Red Alice Bob",
					"setblock world 2 64 0 CHEST", "chat Alice /shop create 4 20 10 -clan", "click Alice left world 2 64 0",
					"setblock world 4 64 0 CHEST", "chat Alice /shop create 4 20 10 -admin", "click Alice left world 4 64 0",
					"setblock world 1 64 0 STONE", "setblock world 3 64 0 CHEST", "tick 2");
			// Carol's break of the shop at x 0 is cancelled with a message, while the plain chest
			// at x 3 breaks normally.
			String out = server.run("break Carol world 0 64 0", "break Carol world 3 64 0");
			assertTrue(out.contains("[Carol] [Bazaar] This container is a Bazaar shop - Use /shop remove to remove the shop first"), out);
			assertTrue(out.contains("[break cancelled] Carol CHEST at world 0 64 0"), out);
			assertTrue(out.contains("[break] Carol broke CHEST at world 3 64 0"), out);

			// The chest at x 3 is placed again. The explosion centred at x 2 destroys the stone
			// and that plain chest but none of the three shop chests.
			out = server.run("setblock world 3 64 0 CHEST", "explode world 2 64 0 3");
			assertTrue(out.contains("[explode] destroyed STONE at world 1 64 0"), out);
			assertTrue(out.contains("[explode] destroyed CHEST at world 3 64 0"), out);
			assertFalse(out.contains("destroyed CHEST at world 0 64 0") || out.contains("destroyed CHEST at world 2 64 0")
					|| out.contains("destroyed CHEST at world 4 64 0"), out);

			// Opening follows ownership, clan membership and operator status. Alice, no longer an
			// operator, still opens her own shop. Carol is refused at the plain and clan shops.
			// Bob, a clan member, opens the clan shop but not the admin one. Carol, once made
			// operator, opens the admin shop.
			out = server.run("deop Alice", "click Alice right world 0 64 0", "click Carol right world 0 64 0", "click Carol right world 2 64 0",
					"click Bob right world 2 64 0", "click Bob right world 4 64 0", "op Carol", "click Carol right world 4 64 0");
			assertTrue(out.contains("[open] Alice opens CHEST at world 0 64 0"), out);
			assertFalse(out.contains("[open cancelled] Alice"), out);
			assertTrue(out.contains("[open cancelled] Carol CHEST at world 0 64 0"), out);
			assertTrue(out.contains("[open cancelled] Carol CHEST at world 2 64 0"), out);
			assertTrue(out.contains("[open] Bob opens CHEST at world 2 64 0"), out);
			assertFalse(out.contains("[open cancelled] Bob CHEST at world 2 64 0"), out);
			assertTrue(out.contains("[open cancelled] Bob CHEST at world 4 64 0"), out);
			assertTrue(out.contains("[open] Carol opens CHEST at world 4 64 0"), out);
		}
	}
}
