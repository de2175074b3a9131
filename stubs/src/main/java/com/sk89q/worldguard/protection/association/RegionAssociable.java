/* Stand-in for the WorldGuard API: something whose membership in regions can be asked about. */
package com.sk89q.worldguard.protection.association;

public interface RegionAssociable {
}
