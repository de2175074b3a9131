/* Stand-in for the Bukkit API: a captured state of a block. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {
	Block getBlock();
	Material getType();
	Location getLocation();
	boolean update();
}
