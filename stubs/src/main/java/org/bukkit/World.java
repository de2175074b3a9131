/* Stand-in for the Bukkit API: a world of blocks. */
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface World {
	String getName();
	UUID getUID();
	Block getBlockAt(int x, int y, int z);
	Block getBlockAt(Location location);
	Location getSpawnLocation();
	List<Player> getPlayers();
	Item dropItemNaturally(Location location, ItemStack item);
	void playSound(Location location, Sound sound, float volume, float pitch);
	void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
