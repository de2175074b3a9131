/* Stand-in for the Bukkit API: a living entity, which can look at blocks. */
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;

public interface LivingEntity extends Entity {
	Block getTargetBlock(Set<Material> transparent, int maxDistance);
}
