/* Stand-in server: an open inventory window. */
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class StandInView extends InventoryView {
	private final Inventory top;
	private final HumanEntity player;

	StandInView(Inventory top, HumanEntity player) {
		this.top = top;
		this.player = player;
	}

	@Override public Inventory getTopInventory() { return top; }
	@Override public Inventory getBottomInventory() { return player.getInventory(); }
	@Override public HumanEntity getPlayer() { return player; }
	@Override public InventoryType getType() { return top.getType(); }
	/**
	 * The type's enum name, not the window title that Bukkit gives.
	 */
	@Override public String getTitle() { return top.getType().name(); }
}
