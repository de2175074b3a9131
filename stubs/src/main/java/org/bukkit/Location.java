/* Stand-in for the Bukkit API: a position in a world. */
package org.bukkit;

import org.bukkit.block.Block;

public class Location implements Cloneable {
	private World world;
	private double x, y, z;
	private float yaw, pitch;

	public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() { return world; }
	public Block getBlock() { return world.getBlockAt(this); }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public float getYaw() { return yaw; }
	public float getPitch() { return pitch; }
	public int getBlockX() { return locToBlock(x); }
	public int getBlockY() { return locToBlock(y); }
	public int getBlockZ() { return locToBlock(z); }
	public static int locToBlock(double loc) { return (int) Math.floor(loc); }

	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public double distanceSquared(Location o) {
		// Only differing worlds throw here. Two null worlds pass, and a null location gives
		// NullPointerException, whereas Bukkit throws IllegalArgumentException for a null location
		// or for either null world.
		if (o.world != world) {
			throw new IllegalArgumentException("Cannot measure distance between " + (world == null ? null : world.getName()) + " and " + (o.world == null ? null : o.world.getName()));
		}
		return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
	}

	public double distance(Location o) { return Math.sqrt(distanceSquared(o)); }

	@Override
	public Location clone() {
		try {
			return (Location) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Location)) return false;
		Location o = (Location) obj;
		return (world == null ? o.world == null : world.equals(o.world))
				&& Double.doubleToLongBits(x) == Double.doubleToLongBits(o.x)
				&& Double.doubleToLongBits(y) == Double.doubleToLongBits(o.y)
				&& Double.doubleToLongBits(z) == Double.doubleToLongBits(o.z)
				&& Float.floatToIntBits(yaw) == Float.floatToIntBits(o.yaw)
				&& Float.floatToIntBits(pitch) == Float.floatToIntBits(o.pitch);
	}

	@Override
	public int hashCode() {
		// Bukkit seeds this hash with 3, so the values differ from the library's.
		int h = world == null ? 0 : world.hashCode();
		h = 19 * h + Long.hashCode(Double.doubleToLongBits(x));
		h = 19 * h + Long.hashCode(Double.doubleToLongBits(y));
		h = 19 * h + Long.hashCode(Double.doubleToLongBits(z));
		h = 19 * h + Float.floatToIntBits(yaw);
		return 19 * h + Float.floatToIntBits(pitch);
	}

	@Override
	public String toString() {
		return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",pitch=" + pitch + ",yaw=" + yaw + "}";
	}
}
