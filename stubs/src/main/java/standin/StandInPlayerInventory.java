/* Stand-in server: a player's 36-slot inventory; the main hand is the held slot (0). */
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
	private final StandInPlayer player;
	private final int held = 0;

	StandInPlayerInventory(StandInPlayer player) {
		super(InventoryType.PLAYER, 36, null, player);
		this.player = player;
	}

	/** The live stack in the held slot, or an AIR stack when it is empty (as in Bukkit). */
	@Override
	public ItemStack getItemInMainHand() {
		ItemStack s = getItem(held);
		return s == null ? new ItemStack(Material.AIR) : s;
	}

	@Override public void setItemInMainHand(ItemStack item) { setItem(held, item); }
	@Override public int getHeldItemSlot() { return held; }
	@Override public HumanEntity getHolder() { return player; }
	@Override public Location getLocation() { return player.getLocation(); }
}
