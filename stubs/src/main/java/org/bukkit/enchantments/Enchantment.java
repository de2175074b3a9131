/* Stand-in for the Bukkit API: enchantments, with the 1.16 constant names and their minecraft keys. */
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

import standin.StandInEnchantment;

public abstract class Enchantment implements Keyed {
	private static final Map<NamespacedKey, Enchantment> byKey = new LinkedHashMap<>();
	private static final Map<String, Enchantment> byName = new LinkedHashMap<>();

	/**
	 * Bukkit declares many more constants than these sixteen.
	 */
	public static final Enchantment PROTECTION_ENVIRONMENTAL = new StandInEnchantment("protection", "PROTECTION_ENVIRONMENTAL", 4);
	public static final Enchantment PROTECTION_FIRE = new StandInEnchantment("fire_protection", "PROTECTION_FIRE", 4);
	public static final Enchantment PROTECTION_FALL = new StandInEnchantment("feather_falling", "PROTECTION_FALL", 4);
	public static final Enchantment THORNS = new StandInEnchantment("thorns", "THORNS", 3);
	public static final Enchantment DAMAGE_ALL = new StandInEnchantment("sharpness", "DAMAGE_ALL", 5);
	public static final Enchantment DAMAGE_UNDEAD = new StandInEnchantment("smite", "DAMAGE_UNDEAD", 5);
	public static final Enchantment KNOCKBACK = new StandInEnchantment("knockback", "KNOCKBACK", 2);
	public static final Enchantment FIRE_ASPECT = new StandInEnchantment("fire_aspect", "FIRE_ASPECT", 2);
	public static final Enchantment LOOT_BONUS_MOBS = new StandInEnchantment("looting", "LOOT_BONUS_MOBS", 3);
	public static final Enchantment DIG_SPEED = new StandInEnchantment("efficiency", "DIG_SPEED", 5);
	public static final Enchantment SILK_TOUCH = new StandInEnchantment("silk_touch", "SILK_TOUCH", 1);
	public static final Enchantment DURABILITY = new StandInEnchantment("unbreaking", "DURABILITY", 3);
	public static final Enchantment LOOT_BONUS_BLOCKS = new StandInEnchantment("fortune", "LOOT_BONUS_BLOCKS", 3);
	public static final Enchantment ARROW_DAMAGE = new StandInEnchantment("power", "ARROW_DAMAGE", 5);
	public static final Enchantment ARROW_INFINITE = new StandInEnchantment("infinity", "ARROW_INFINITE", 1);
	public static final Enchantment MENDING = new StandInEnchantment("mending", "MENDING", 1);

	private final NamespacedKey key;

	public Enchantment(NamespacedKey key) { this.key = key; }

	@Override
	public NamespacedKey getKey() { return key; }

	@Deprecated
	public abstract String getName();
	public abstract int getMaxLevel();
	public abstract int getStartLevel();

	/**
	 * A duplicate key or name replaces the old entry here, and registration never closes; Bukkit
	 * throws IllegalArgumentException on duplicates and IllegalStateException once registration is
	 * closed.
	 */
	public static void registerEnchantment(Enchantment enchantment) {
		byKey.put(enchantment.getKey(), enchantment);
		byName.put(enchantment.getName(), enchantment);
	}

	public static Enchantment getByKey(NamespacedKey key) { return byKey.get(key); }

	@Deprecated
	public static Enchantment getByName(String name) { return byName.get(name); }

	@Override
	public String toString() { return "Enchantment[" + key + ", " + getName() + "]"; }
}
