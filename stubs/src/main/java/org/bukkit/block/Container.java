/* Stand-in for the Bukkit API: a block state holding an inventory. */
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;

public interface Container extends TileState, BlockInventoryHolder {
}
