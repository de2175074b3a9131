/* Stand-in for the Bukkit API: a player's inventory; the held slot is the main hand. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory {
	ItemStack getItemInMainHand();
	void setItemInMainHand(ItemStack item);
	int getHeldItemSlot();
	@Override
	HumanEntity getHolder();
}
