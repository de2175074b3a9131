/* Stand-in for the WorldGuard plug-in: regions, flags and bypass, set through `rg` console verbs. */
package com.sk89q.worldguard.bukkit;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.ConsoleVerbs;

public class WorldGuardPlugin extends JavaPlugin implements ConsoleVerbs {

	private static WorldGuardPlugin inst;

	private final Set<UUID> bypass = new HashSet<>();
	private final RegionContainer container = new RegionContainer() {};

	public WorldGuardPlugin() {
		inst = this;
		WorldGuard.reset();
		// Bypass comes only from the set the rg bypass verb fills, unlike WorldGuard, which takes
		// it from the player's region bypass permission for the world.
		SessionManager sessions = (player, world) -> bypass.contains(player.getUniqueId());
		WorldGuard.getInstance().setPlatform(new WorldGuardPlatform() {
			public SessionManager getSessionManager() { return sessions; }
			public RegionContainer getRegionContainer() { return container; }
		});
	}

	public static WorldGuardPlugin inst() {
		return inst;
	}

	public LocalPlayer wrapPlayer(Player player) {
		UUID uuid = player.getUniqueId();
		String name = player.getName();
		return new LocalPlayer() {
			public UUID getUniqueId() { return uuid; }
			public String getName() { return name; }
		};
	}

	@Override
	public boolean runVerb(String verb, String[] args, PrintStream out) {
		if (!verb.equals("rg")) return false;
		try {
			// Corners are typed as numbers here, unlike WorldGuard's rg define, which takes the
			// sender's WorldEdit selection.
			if (args[0].equals("define")) {
				org.bukkit.World world = Bukkit.getWorld(args[2]);
				if (world == null) {
					out.println("[rg] unknown world " + args[2]);
					return true;
				}
				int[] c = new int[6];
				for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(args[3 + i]);
				ProtectedRegion region = new ProtectedCuboidRegion(args[1], BlockVector3.at(c[0], c[1], c[2]), BlockVector3.at(c[3], c[4], c[5]));
				region.setPriority(args.length > 9 ? Integer.parseInt(args[9]) : 0);
				container.get(BukkitAdapter.adapt(world)).addRegion(region);
				out.println("[rg] region " + args[1] + " defined in " + world.getName() + " from " + c[0] + " " + c[1] + " " + c[2]
						+ " to " + c[3] + " " + c[4] + " " + c[5] + ", priority " + region.getPriority());
			} else if (args[0].equals("flag")) {
				ProtectedRegion region = null;
				// Every loaded world is searched and a later world's match wins, where
				// WorldGuard's rg flag looks in one world only.
				for (RegionManager manager : container.getLoaded()) {
					if (manager.getRegion(args[1]) != null) region = manager.getRegion(args[1]);
				}
				Flag<?> flag = WorldGuard.getInstance().getFlagRegistry().get(args[2]);
				if (region == null) out.println("[rg] unknown region " + args[1]);
				else if (!(flag instanceof StateFlag)) out.println("[rg] unknown flag " + args[2]);
				else {
					region.setFlag((StateFlag) flag, StateFlag.State.valueOf(args[3].toUpperCase()));
					out.println("[rg] region " + region.getId() + ": " + flag.getName() + " " + args[3].toLowerCase());
				}
			} else if (args[0].equals("bypass")) {
				UUID uuid = Bukkit.getOfflinePlayer(args[1]).getUniqueId();
				boolean on = args[2].equalsIgnoreCase("on");
				if (on) bypass.add(uuid);
				else bypass.remove(uuid);
				out.println("[rg] bypass " + args[1] + ": " + (on ? "on" : "off"));
			} else {
				throw new IllegalArgumentException();
			}
		} catch (RuntimeException ex) {
			out.println("[rg] usage: rg define <id> <world> <x1> <y1> <z1> <x2> <y2> <z2> [priority] | rg flag <id> <flag> allow|deny | rg bypass <player> on|off");
		}
		return true;
	}
}
