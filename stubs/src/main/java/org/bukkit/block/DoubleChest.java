/* Stand-in for the Bukkit API: the holder of a double chest's inventory (types only; the stand-in world has no double chests). */
package org.bukkit.block;

import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
	private final DoubleChestInventory inventory;

	public DoubleChest(DoubleChestInventory chest) { this.inventory = chest; }

	@Override
	public Inventory getInventory() { return inventory; }
}
