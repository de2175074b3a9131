/* Stand-in for the Bukkit API: a human, with an inventory. */
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
	@Override
	String getName();
	@Override
	PlayerInventory getInventory();
	InventoryView openInventory(Inventory inventory);
}
