/* Stand-in for the Bukkit API: kinds of inventory and their sizes. */
package org.bukkit.event.inventory;

public enum InventoryType {
	CHEST(27), BARREL(27), PLAYER(36), ENDER_CHEST(27);

	private final int size;

	InventoryType(int size) { this.size = size; }

	public int getDefaultSize() { return size; }
}
