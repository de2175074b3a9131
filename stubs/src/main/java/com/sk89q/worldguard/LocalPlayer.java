/* Stand-in for the WorldGuard API: a player as WorldGuard sees it. */
package com.sk89q.worldguard;

import java.util.UUID;

import com.sk89q.worldguard.protection.association.RegionAssociable;

public interface LocalPlayer extends RegionAssociable {

	UUID getUniqueId();

	String getName();
}
