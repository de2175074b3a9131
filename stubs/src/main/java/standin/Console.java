/* Stand-in server: the console (stdin program and Java API); each console line is one verb, then one tick. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike a real server, no time passes on its own. The scheduler advances one tick at start, one
 * after each console line, and one per count of the tick verb, so tasks run only when input
 * arrives.
 */
public final class Console {
	private final StandInServer server;
	private final PrintStream out;
	private boolean stopped;

	private Console(StandInServer server, PrintStream out) {
		this.server = server;
		this.out = out;
	}

	/** A new server in workDir (plug-in data in plugins/<name>/): stand-ins unless left out, then the jar's plug-in; loaded, enabled, one tick run. */
	public static Console start(File workDir, File pluginJar, Set<String> without, PrintStream out) {
		StandInServer server = new StandInServer(workDir, out);
		server.loadPlugins(pluginJar, without == null ? Collections.emptySet() : without);
		server.getScheduler().tick();
		return new Console(server, out);
	}

	public StandInServer server() { return server; }

	/** Stops the server: plug-ins disabled, last first. */
	public void stop() {
		if (stopped) return;
		stopped = true;
		server.shutdown();
		out.println("[server] stopped");
	}

	public boolean isStopped() { return stopped; }

	/** Runs one console line (a verb), then one tick; a failing line prints [error] and the console goes on. */
	public void run(String line) {
		if (stopped) return;
		String[] a = line.trim().isEmpty() ? new String[0] : line.trim().split("\\s+");
		try {
			if (a.length > 0) verb(a[0].toLowerCase(), Arrays.copyOfRange(a, 1, a.length), line);
		} catch (Throwable t) {
			out.println("[error] " + (t.getMessage() == null ? t.toString() : t.getMessage()));
		}
		if (!stopped) server.getScheduler().tick();
	}

	private void verb(String verb, String[] a, String line) {
		switch (verb) {
			case "join": {
				StandInPlayer p = server.join(a[0]);
				out.println("[join] " + p.getName() + " " + p.getUniqueId());
				break;
			}
			case "op":
			case "deop":
				server.setOp(uuid(a[0]), verb.equals("op"));
				out.println("[" + verb + "] " + a[0]);
				break;
			case "perm": {
				boolean value = a.length < 3 || bool(a[2]);
				server.setPermission(uuid(a[0]), a[1], value);
				out.println("[perm] " + a[0] + " " + a[1].toLowerCase() + " " + value);
				break;
			}
			case "give":
				give(server.player(a[0]), a);
				break;
			case "inv":
				show("[inv] " + server.player(a[0]).getName(), server.player(a[0]).getInventory().getContents());
				break;
			case "move": {
				StandInPlayer p = server.player(a[0]);
				p.teleport(new Location(server.world(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])));
				out.println("[move] " + p.getName() + " " + StandInServer.at(p.getLocation()));
				break;
			}
			case "look": {
				StandInPlayer p = server.player(a[0]);
				Block b = block(a, 1);
				p.look(b);
				out.println("[look] " + p.getName() + " " + b.getType() + " at " + StandInServer.at(b));
				break;
			}
			case "setblock": {
				Block b = block(a, 0);
				b.setType(material(a[4]));
				out.println("[setblock] " + b.getType() + " at " + StandInServer.at(b));
				break;
			}
			case "put": {
				StandInBlock b = block(a, 0);
				ItemStack stack = new ItemStack(material(a[4]), Integer.parseInt(a[5]));
				Map<Integer, ItemStack> left = container(b).addItem(stack.clone());
				int notFit = left.isEmpty() ? 0 : left.get(0).getAmount();
				out.println("[put] " + stack.getType() + " x" + (stack.getAmount() - notFit) + " into " + b.getType() + " at " + StandInServer.at(b) + (notFit > 0 ? " (" + notFit + " did not fit)" : ""));
				break;
			}
			case "chest": {
				StandInBlock b = block(a, 0);
				show("[chest] " + b.getType() + " at " + StandInServer.at(b), container(b).getContents());
				break;
			}
			case "chat": {
				StandInPlayer p = server.player(a[0]);
				String text = rest(line, 2);
				// Plain chat is only printed and no chat event reaches plug-ins. A real server
				// fires AsyncPlayerChatEvent first, and for slash lines a command-preprocess event
				// that this dispatch skips.
				if (!text.startsWith("/")) out.println("[chat] <" + p.getName() + "> " + text);
				else if (!server.dispatchCommand(p, text)) p.sendMessage("Unknown command. Type \"/help\" for help.");
				break;
			}
			case "console":
				if (!server.dispatchCommand(server.getConsoleSender(), rest(line, 1))) server.getConsoleSender().sendMessage("Unknown command. Type \"/help\" for help.");
				break;
			case "tab":
				out.println(("[tab] " + String.join(", ", server.tabComplete(server.player(a[0]), rest(line, 2)))).trim());
				break;
			case "click":
				click(a);
				break;
			case "break":
				breakBlock(server.player(a[0]), block(a, 1));
				break;
			case "explode":
				explode(new Location(server.world(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3])), Double.parseDouble(a[4]));
				break;
			case "tick":
				for (int i = Integer.parseInt(a[0]); i > 0; i--) server.getScheduler().tick();
				break;
			case "stop":
				stop();
				break;
			default:
				for (JavaPlugin p : new ArrayList<>(server.plugins())) {
					if (p.isEnabled() && p instanceof ConsoleVerbs && ((ConsoleVerbs) p).runVerb(verb, a, out)) return;
				}
				out.println("[error] unknown verb: " + verb);
		}
	}

	private void give(StandInPlayer p, String[] a) {
		ItemStack stack = new ItemStack(material(a[1]), a.length > 2 && !a[2].contains(":") ? Integer.parseInt(a[2]) : 1);
		ItemMeta meta = stack.getItemMeta();
		for (int i = 2; i < a.length; i++) {
			if (!a[i].contains(":")) continue;
			String[] e = a[i].split(":");
			Enchantment ench = StandInItemMeta.byName(e[0]);
			if (ench == null) throw new IllegalArgumentException("unknown enchantment: " + e[0]);
			if (meta instanceof EnchantmentStorageMeta) ((EnchantmentStorageMeta) meta).addStoredEnchant(ench, Integer.parseInt(e[1]), true);
			else meta.addEnchant(ench, Integer.parseInt(e[1]), true);
		}
		stack.setItemMeta(meta);
		Map<Integer, ItemStack> left = p.getInventory().addItem(stack.clone());
		out.println("[give] " + p.getName() + " " + describe(stack) + (left.isEmpty() ? "" : " (" + left.get(0).getAmount() + " did not fit)"));
	}

	private void click(String[] a) {
		StandInPlayer p = server.player(a[0]);
		boolean right = a[1].equalsIgnoreCase("right");
		if (!right && !a[1].equalsIgnoreCase("left")) throw new IllegalArgumentException("click left or right, not " + a[1]);
		boolean sneak = a[2].equalsIgnoreCase("sneak");
		StandInBlock b = block(a, sneak ? 3 : 2);
		ItemStack hand = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
		boolean wasSneaking = p.isSneaking();
		p.setSneaking(sneak);
		PlayerInteractEvent event = new PlayerInteractEvent(p, right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, hand, b, BlockFace.UP, EquipmentSlot.HAND);
		try {
			server.getPluginManager().callEvent(event);
		} finally {
			p.setSneaking(wasSneaking);
		}
		if (right && event.useInteractedBlock() != Event.Result.DENY && b.inventory() != null) p.openInventory(b.inventory());
	}

	private void breakBlock(StandInPlayer p, Block b) {
		Material type = b.getType();
		if (type == Material.AIR) throw new IllegalArgumentException("no block at " + StandInServer.at(b));
		BlockBreakEvent event = new BlockBreakEvent(b, p);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			out.println("[break cancelled] " + p.getName() + " " + type + " at " + StandInServer.at(b));
			return;
		}
		// The block just becomes air: no items drop and isDropItems is never read. A real server
		// drops the block's items unless the event turned that off.
		b.setType(Material.AIR);
		out.println("[break] " + p.getName() + " broke " + type + " at " + StandInServer.at(b));
	}

	private void explode(Location l, double radius) {
		StandInEntity tnt = new StandInEntity(server, "Primed TNT", UUID.randomUUID(), l);
		EntityExplodeEvent event = new EntityExplodeEvent(tnt, l.clone(), new ArrayList<>(((StandInWorld) l.getWorld()).blocksWithin(l, radius)), 1.0f);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			out.println("[explode cancelled] at " + StandInServer.at(l));
			return;
		}
		if (event.blockList().isEmpty()) out.println("[explode] nothing destroyed at " + StandInServer.at(l));
		for (Block b : new ArrayList<>(event.blockList())) {
			Material type = b.getType();
			// Blocks left in the list simply turn to air. The 1.0 yield drops nothing here and no
			// entity is damaged, unlike a real explosion.
			b.setType(Material.AIR);
			out.println("[explode] destroyed " + type + " at " + StandInServer.at(b));
		}
	}

	/** Header line, then "slot: MATERIAL xN {…}" for each non-empty slot (or "(empty)" on the header). */
	private void show(String header, ItemStack[] contents) {
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < contents.length; i++) if (contents[i] != null) lines.add(i + ": " + describe(contents[i]));
		out.println(header + (lines.isEmpty() ? " (empty)" : ""));
		for (String l : lines) out.println(l);
	}

	/** MATERIAL xN, then {name=…, ENCHANT:level, …} when the item has a display name or (stored) enchantments. */
	static String describe(ItemStack s) {
		List<String> extra = new ArrayList<>();
		ItemMeta meta = s.getItemMeta();
		if (meta != null && meta.hasDisplayName()) extra.add("name=" + org.bukkit.ChatColor.stripColor(meta.getDisplayName()));
		for (Map.Entry<Enchantment, Integer> e : s.getEnchantments().entrySet()) extra.add(e.getKey().getName() + ":" + e.getValue());
		if (meta instanceof EnchantmentStorageMeta) {
			for (Map.Entry<Enchantment, Integer> e : ((EnchantmentStorageMeta) meta).getStoredEnchants().entrySet()) extra.add(e.getKey().getName() + ":" + e.getValue());
		}
		return s.getType() + " x" + s.getAmount() + (extra.isEmpty() ? "" : " {" + String.join(", ", extra) + "}");
	}

	private UUID uuid(String name) { return server.getOfflinePlayer(name).getUniqueId(); }

	private StandInBlock block(String[] a, int i) {
		return (StandInBlock) server.world(a[i]).getBlockAt(Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]), Integer.parseInt(a[i + 3]));
	}

	private static StandInInventory container(StandInBlock b) {
		if (b.inventory() == null) throw new IllegalArgumentException("no container at " + StandInServer.at(b));
		return b.inventory();
	}

	private static Material material(String name) {
		Material m = Material.matchMaterial(name);
		if (m == null) throw new IllegalArgumentException("unknown material: " + name);
		return m;
	}

	private static boolean bool(String s) {
		if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) throw new IllegalArgumentException("true or false, not " + s);
		return Boolean.parseBoolean(s);
	}

	/** The line after its first n words, trailing spaces kept. */
	private static String rest(String line, int n) {
		String s = line.stripLeading();
		for (int k = 0; k < n; k++) {
			int i = 0;
			while (i < s.length() && !Character.isWhitespace(s.charAt(i))) i++;
			s = s.substring(i).stripLeading();
		}
		return s;
	}

	/** java -jar bazaar-stubs.jar [--plugin Bazaar.jar] [--without Vault,ProtocolLib]; working folder = current directory. */
	public static void main(String[] args) throws Exception {
		File jar = null;
		Set<String> without = new HashSet<>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--plugin")) jar = new File(args[++i]);
			else if (args[i].equals("--without")) without.addAll(Arrays.asList(args[++i].split(",")));
			else throw new IllegalArgumentException("usage: [--plugin <jar>] [--without Name,Name]");
		}
		Console console = start(new File("").getAbsoluteFile(), jar, without, System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !console.isStopped(); line = in.readLine()) {
			System.out.println("> " + line);
			console.run(line);
		}
		console.stop();
	}
}
