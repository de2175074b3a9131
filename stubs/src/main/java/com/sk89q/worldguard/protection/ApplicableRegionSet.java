/* Stand-in for the WorldGuard API: the regions that apply at a point. */
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

public interface ApplicableRegionSet extends Iterable<ProtectedRegion> {

	int size();
}
