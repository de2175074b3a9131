/* Stand-in for the Bukkit API: slots of item stacks; an empty slot reads as null. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
	int getSize();
	ItemStack getItem(int index);
	void setItem(int index, ItemStack item);
	HashMap<Integer, ItemStack> addItem(ItemStack... items) throws IllegalArgumentException;
	ItemStack[] getContents();
	ItemStack[] getStorageContents();
	int firstEmpty();
	void clear();
	InventoryType getType();
	InventoryHolder getHolder();
	Location getLocation();
}
