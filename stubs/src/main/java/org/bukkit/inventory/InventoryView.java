/* Stand-in for the Bukkit API: an open inventory window (top inventory plus the player's own). */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView {
	public abstract Inventory getTopInventory();
	public abstract Inventory getBottomInventory();
	public abstract HumanEntity getPlayer();
	public abstract InventoryType getType();
	public abstract String getTitle();
}
