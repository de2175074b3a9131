/* Stand-in for the WorldGuard API: asks which regions hold a point and what their flags say. */
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;

public class RegionQuery {

	private final RegionContainer container;

	RegionQuery(RegionContainer container) {
		this.container = container;
	}

	/** Regions holding the point, highest priority first. */
	private List<ProtectedRegion> regionsAt(Location location) {
		List<ProtectedRegion> found = new ArrayList<>();
		for (ProtectedRegion region : container.get((World) location.getExtent()).getRegions().values()) {
			if (region.contains(location.toBlockPoint())) found.add(region);
		}
		found.sort(Comparator.comparingInt(ProtectedRegion::getPriority).reversed());
		return found;
	}

	public ApplicableRegionSet getApplicableRegions(Location location) {
		List<ProtectedRegion> regions = regionsAt(location);
		return new ApplicableRegionSet() {
			public int size() { return regions.size(); }
			public Iterator<ProtectedRegion> iterator() { return regions.iterator(); }
		};
	}

	/** True when the flags come out ALLOW: the highest-priority regions setting a flag decide (DENY wins a tie), else its default. */
	public boolean testState(Location location, RegionAssociable associable, StateFlag... flags) {
		List<ProtectedRegion> regions = regionsAt(location);
		boolean allowed = false;
		for (StateFlag flag : flags) {
			State state = null;
			Integer priority = null;
			for (ProtectedRegion region : regions) {
				State value = region.getFlag(flag);
				if (value == null) continue;
				if (priority != null && region.getPriority() < priority) break;
				priority = region.getPriority();
				if (state != State.DENY) state = value;
			}
			if (state == null) state = flag.getDefault();
			if (state == State.DENY) return false;
			if (state == State.ALLOW) allowed = true;
		}
		return allowed;
	}
}
