/* Stand-in for the Bukkit API: a block state with a tile entity. */
package org.bukkit.block;

public interface TileState extends BlockState {
}
