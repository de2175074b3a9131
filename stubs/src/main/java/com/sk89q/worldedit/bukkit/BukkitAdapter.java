/* Stand-in for the WorldEdit Bukkit adapter: Bukkit worlds and locations to WorldEdit ones. */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public class BukkitAdapter {

	public static World adapt(org.bukkit.World world) {
		String name = world.getName();
		return () -> name;
	}

	public static com.sk89q.worldedit.util.Location adapt(org.bukkit.Location location) {
		return new com.sk89q.worldedit.util.Location(adapt(location.getWorld()), location.getX(), location.getY(), location.getZ());
	}
}
