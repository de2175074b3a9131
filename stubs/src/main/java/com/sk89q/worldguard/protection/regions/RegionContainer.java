/* Stand-in for the WorldGuard API: the region managers of all worlds. */
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

public abstract class RegionContainer {

	private final Map<String, RegionManager> managers = new LinkedHashMap<>();

	public RegionManager get(World world) {
		// Creates an empty manager on first ask; WorldGuard's get can return null instead.
		return managers.computeIfAbsent(world.getName(), k -> new RegionManager());
	}

	public List<RegionManager> getLoaded() {
		return new ArrayList<>(managers.values());
	}

	public RegionQuery createQuery() {
		return new RegionQuery(this);
	}
}
