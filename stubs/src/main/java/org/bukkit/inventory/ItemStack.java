/* Stand-in for the Bukkit API: a stack of items (type, amount, meta); serializes to a map with sorted keys. */
package org.bukkit.inventory;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {
	private Material type = Material.AIR;
	private int amount;
	private StandInItemMeta meta;

	protected ItemStack() {}

	public ItemStack(Material type) { this(type, 1); }

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() { return type; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public int getMaxStackSize() { return type.getMaxStackSize(); }

	public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

	/** A copy of the meta (a fresh one when none is set); null for AIR, as in Bukkit. */
	public ItemMeta getItemMeta() {
		if (type == Material.AIR) return null;
		return meta != null ? StandInItemMeta.forType(type, meta) : StandInItemMeta.forType(type, null);
	}

	public boolean setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta == null ? null : StandInItemMeta.forType(type, (StandInItemMeta) itemMeta);
		// Always true, and any meta is accepted; Bukkit returns false when the meta does not fit
		// the material.
		return true;
	}

	public Map<Enchantment, Integer> getEnchantments() {
		return meta == null ? Collections.emptyMap() : Collections.unmodifiableMap(meta.getEnchants());
	}

	/** Same type and meta; the amount is not compared. */
	public boolean isSimilar(ItemStack stack) {
		if (stack == null) return false;
		if (stack == this) return true;
		return type == stack.type && (hasItemMeta() ? stack.hasItemMeta() && meta.equals(stack.meta) : !stack.hasItemMeta());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ItemStack && ((ItemStack) obj).amount == amount && isSimilar((ItemStack) obj);
	}

	@Override
	public int hashCode() { return 31 * type.name().hashCode() + (hasItemMeta() ? meta.hashCode() : 0); }

	@Override
	public ItemStack clone() {
		try {
			ItemStack s = (ItemStack) super.clone();
			if (meta != null) s.meta = meta.clone();
			return s;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public Map<String, Object> serialize() {
		// No data-version key "v" is written, unlike Bukkit.
		Map<String, Object> out = new LinkedHashMap<>();
		if (amount != 1) out.put("amount", amount);
		if (hasItemMeta()) out.put("meta", meta);
		out.put("type", type.name());
		return out;
	}

	public static ItemStack deserialize(Map<String, Object> args) {
		Material type = Material.getMaterial(String.valueOf(args.get("type")));
		if (type == null) throw new IllegalArgumentException("Unknown material: " + args.get("type"));
		Object amount = args.get("amount");
		ItemStack stack = new ItemStack(type, amount instanceof Number ? ((Number) amount).intValue() : 1);
		Object meta = args.get("meta");
		if (meta instanceof Map) meta = StandInItemMeta.deserialize((Map<String, Object>) meta);
		if (meta instanceof ItemMeta) stack.setItemMeta((ItemMeta) meta);
		return stack;
	}

	@Override
	public String toString() { return "ItemStack{" + type.name() + " x " + amount + (hasItemMeta() ? ", " + meta : "") + "}"; }
}
