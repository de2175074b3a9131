/* Stand-in for the Bukkit API: block and item types (a small playing set), with stack sizes. */
package org.bukkit;

import java.util.Locale;

public enum Material {
	AIR, STONE, COBBLESTONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, OAK_LOG, OAK_PLANKS, GLASS, BEDROCK, TNT, OBSIDIAN, CHEST,
	TRAPPED_CHEST, BARREL, ENDER_CHEST, FURNACE, CRAFTING_TABLE, HOPPER, TORCH, IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK,
	EMERALD_BLOCK, DIAMOND, IRON_INGOT, GOLD_INGOT, EMERALD, COAL, REDSTONE, LAPIS_LAZULI, STICK, STRING, PAPER, BOOK,
	BREAD, APPLE, GOLDEN_APPLE, COOKED_BEEF, WHEAT, ARROW, EXPERIENCE_BOTTLE, OAK_SIGN(16), ENDER_PEARL(16), EGG(16),
	SNOWBALL(16), BUCKET(16), SHULKER_BOX(1), WATER_BUCKET(1), LAVA_BUCKET(1), POTION(1), ENCHANTED_BOOK(1),
	DIAMOND_SWORD(1), IRON_SWORD(1), DIAMOND_PICKAXE(1), IRON_PICKAXE(1), DIAMOND_AXE(1), DIAMOND_SHOVEL(1), BOW(1),
	FISHING_ROD(1), SHEARS(1), DIAMOND_HELMET(1), DIAMOND_CHESTPLATE(1), DIAMOND_LEGGINGS(1), DIAMOND_BOOTS(1),
	ELYTRA(1), TRIDENT(1), SADDLE(1);

	private final int maxStack;

	Material() { this(64); }

	Material(int maxStack) { this.maxStack = maxStack; }

	public int getMaxStackSize() { return maxStack; }

	public static Material getMaterial(String name) {
		try {
			return name == null ? null : valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public static Material matchMaterial(String name) {
		// A null name gives null here, whereas Bukkit throws IllegalArgumentException.
		if (name == null) return null;
		String n = name.toUpperCase(Locale.ROOT);
		if (n.startsWith("MINECRAFT:")) n = n.substring(10);
		// Bukkit also deletes non-word characters after this replacement, but this stub keeps
		// them.
		return getMaterial(n.replaceAll("\\s+", "_"));
	}
}
