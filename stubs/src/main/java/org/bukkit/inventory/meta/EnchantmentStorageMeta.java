/* Stand-in for the Bukkit API: an enchanted book's stored enchantments. */
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface EnchantmentStorageMeta extends ItemMeta {
	boolean hasStoredEnchants();
	Map<Enchantment, Integer> getStoredEnchants();
	boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
	@Override
	EnchantmentStorageMeta clone();
}
