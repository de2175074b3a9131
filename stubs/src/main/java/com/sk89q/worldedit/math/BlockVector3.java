/* Stand-in for the WorldEdit API: an immutable block position. */
package com.sk89q.worldedit.math;

/**
 * No equals here; WorldEdit's BlockVector3 compares by coordinates.
 */
public final class BlockVector3 {

	private final int x, y, z;

	private BlockVector3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static BlockVector3 at(int x, int y, int z) {
		return new BlockVector3(x, y, z);
	}

	public static BlockVector3 at(double x, double y, double z) {
		return new BlockVector3((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public int getX() { return x; }

	public int getY() { return y; }

	public int getZ() { return z; }

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
