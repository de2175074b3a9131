/* Stand-in for the Bukkit API: a double chest's inventory (type only; the stand-in world has no double chests). */
package org.bukkit.inventory;

import org.bukkit.block.DoubleChest;

public interface DoubleChestInventory extends Inventory {
	Inventory getLeftSide();
	Inventory getRightSide();
	@Override
	DoubleChest getHolder();
}
