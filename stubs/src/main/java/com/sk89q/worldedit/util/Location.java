/* Stand-in for the WorldEdit API: a position in an extent. */
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;

/**
 * Has no yaw or pitch, unlike WorldEdit's Location.
 */
public class Location {

	private final Extent extent;
	private final double x, y, z;

	public Location(Extent extent, double x, double y, double z) {
		this.extent = extent;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Extent getExtent() { return extent; }

	public double getX() { return x; }

	public double getY() { return y; }

	public double getZ() { return z; }

	public BlockVector3 toBlockPoint() {
		return BlockVector3.at(x, y, z);
	}
}
