/* Stand-in server: block states; chests and barrels give their block's live inventory. */
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;

public class StandInState implements BlockState {
	protected final StandInBlock block;
	private final Material type;

	StandInState(StandInBlock block) {
		this.block = block;
		this.type = block.getType();
	}

	static BlockState of(StandInBlock b) {
		switch (b.getType()) {
			case CHEST: case TRAPPED_CHEST: return new ChestState(b);
			case BARREL: return new BarrelState(b);
			default: return new StandInState(b);
		}
	}

	@Override public Block getBlock() { return block; }
	@Override public Material getType() { return type; }
	@Override public Location getLocation() { return block.getLocation(); }
	/** True while the block still has the captured type. */
	@Override
	public boolean update() { return block.getType() == type; }

	@Override
	public String toString() { return getClass().getSimpleName() + "{" + block + "}"; }

	public abstract static class ContainerState extends StandInState implements Container {
		ContainerState(StandInBlock block) { super(block); }

		@Override public Inventory getInventory() { return block.inventory(); }

		@Override
		public boolean equals(Object o) { return o instanceof ContainerState && ((ContainerState) o).block.equals(block); }

		@Override
		public int hashCode() { return block.hashCode(); }
	}

	/**
	 * Each chest keeps its own 27-slot inventory, whereas Bukkit's Chest.getInventory gives a
	 * double chest's combined one.
	 */
	public static class ChestState extends ContainerState implements Chest {
		ChestState(StandInBlock block) { super(block); }
	}

	public static class BarrelState extends ContainerState implements Barrel {
		BarrelState(StandInBlock block) { super(block); }
	}
}
