/* Stand-in server: a block, equal to any other for the same world and coordinates. */
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class StandInBlock implements Block {
	private final StandInWorld world;
	private final int x, y, z;

	StandInBlock(StandInWorld world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override public Material getType() { return world.type(x, y, z); }
	@Override public void setType(Material type) { world.setType(x, y, z, type); }
	@Override public World getWorld() { return world; }
	@Override public int getX() { return x; }
	@Override public int getY() { return y; }
	@Override public int getZ() { return z; }
	@Override public Location getLocation() { return new Location(world, x, y, z); }
	@Override public BlockState getState() { return StandInState.of(this); }

	StandInInventory inventory() { return world.inventory(x, y, z); }

	@Override
	public boolean equals(Object o) {
		return o instanceof StandInBlock && ((StandInBlock) o).world == world && ((StandInBlock) o).x == x && ((StandInBlock) o).y == y && ((StandInBlock) o).z == z;
	}

	@Override
	public int hashCode() { return ((world.hashCode() * 31 + x) * 31 + y) * 31 + z; }

	@Override
	public String toString() { return "StandInBlock{" + world.getName() + " " + x + " " + y + " " + z + " " + getType() + "}"; }
}
