/* Stand-in for the Bukkit API: a block that holds an inventory. */
package org.bukkit.inventory;

public interface BlockInventoryHolder extends InventoryHolder {
}
