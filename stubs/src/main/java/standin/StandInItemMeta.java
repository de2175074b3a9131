/* Stand-in server: item meta (display name, lore, enchantments; stored enchantments for books), serialized with sorted keys. */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemMeta implements ItemMeta {
	private static final Comparator<Enchantment> BY_NAME = Comparator.comparing(Enchantment::getName);
	protected String displayName;
	protected List<String> lore = new ArrayList<>();
	protected TreeMap<Enchantment, Integer> enchants = new TreeMap<>(BY_NAME);

	/** A fresh meta of the kind the type uses, copying from when given. */
	public static StandInItemMeta forType(Material type, StandInItemMeta from) {
		// Only ENCHANTED_BOOK gets its own kind here; Bukkit gives many other types, such as
		// potions, written books and leather armor, their own meta class.
		StandInItemMeta m = type == Material.ENCHANTED_BOOK ? new Book() : new StandInItemMeta();
		if (from != null) {
			m.displayName = from.displayName;
			m.lore = new ArrayList<>(from.lore);
			m.enchants.putAll(from.enchants);
			if (m instanceof Book && from instanceof Book) ((Book) m).stored.putAll(((Book) from).stored);
		}
		return m;
	}

	public boolean isEmpty() { return displayName == null && lore.isEmpty() && enchants.isEmpty(); }

	@Override public boolean hasDisplayName() { return displayName != null; }
	@Override public String getDisplayName() { return displayName; }
	@Override public void setDisplayName(String name) { this.displayName = name == null || name.isEmpty() ? null : name; }
	@Override public boolean hasLore() { return !lore.isEmpty(); }
	@Override public List<String> getLore() { return lore.isEmpty() ? null : new ArrayList<>(lore); }
	@Override public void setLore(List<String> lore) { this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore); }
	@Override public boolean hasEnchants() { return !enchants.isEmpty(); }
	@Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

	@Override
	public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
		if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
		return !Objects.equals(enchants.put(ench, level), level);
	}

	@Override
	public StandInItemMeta clone() {
		try {
			StandInItemMeta m = (StandInItemMeta) super.clone();
			m.lore = new ArrayList<>(lore);
			m.enchants = new TreeMap<>(enchants);
			return m;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> out = new LinkedHashMap<>();
		if (displayName != null) out.put("display-name", displayName);
		if (!enchants.isEmpty()) out.put("enchants", names(enchants));
		if (!lore.isEmpty()) out.put("lore", new ArrayList<>(lore));
		out.put("meta-type", this instanceof Book ? "ENCHANTED" : "UNSPECIFIC");
		return out;
	}

	public static StandInItemMeta deserialize(Map<String, Object> args) {
		StandInItemMeta m = "ENCHANTED".equals(args.get("meta-type")) ? new Book() : new StandInItemMeta();
		m.displayName = (String) args.get("display-name");
		if (args.get("lore") instanceof List) for (Object o : (List<?>) args.get("lore")) m.lore.add(String.valueOf(o));
		m.enchants.putAll(enchantments(args.get("enchants")));
		if (m instanceof Book) ((Book) m).stored.putAll(enchantments(args.get("stored-enchants")));
		return m;
	}

	private static Map<String, Object> names(Map<Enchantment, Integer> map) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<Enchantment, Integer> e : map.entrySet()) out.put(e.getKey().getName(), e.getValue());
		return out;
	}

	private static Map<Enchantment, Integer> enchantments(Object o) {
		Map<Enchantment, Integer> out = new LinkedHashMap<>();
		if (!(o instanceof Map)) return out;
		for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
			Enchantment ench = byName(String.valueOf(e.getKey()));
			// An unknown name throws here; Bukkit's meta deserialization drops such entries
			// silently.
			if (ench == null) throw new IllegalArgumentException("Unknown enchantment: " + e.getKey());
			out.put(ench, ((Number) e.getValue()).intValue());
		}
		return out;
	}

	/** By Bukkit name (DAMAGE_ALL) or by key (sharpness, minecraft:sharpness), any case. */
	public static Enchantment byName(String name) {
		Enchantment e = Enchantment.getByName(name.toUpperCase());
		String key = name.toLowerCase().replace("minecraft:", "");
		return e != null ? e : Enchantment.getByKey(NamespacedKey.minecraft(key));
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) return false;
		StandInItemMeta m = (StandInItemMeta) o;
		return Objects.equals(displayName, m.displayName) && lore.equals(m.lore) && enchants.equals(m.enchants);
	}

	@Override
	public int hashCode() { return Objects.hash(displayName, lore, names(enchants)); }

	@Override
	public String toString() { return serialize().toString(); }

	/** Meta of an ENCHANTED_BOOK. */
	public static class Book extends StandInItemMeta implements EnchantmentStorageMeta {
		protected TreeMap<Enchantment, Integer> stored = new TreeMap<>(BY_NAME);

		@Override public boolean isEmpty() { return super.isEmpty() && stored.isEmpty(); }
		@Override public boolean hasStoredEnchants() { return !stored.isEmpty(); }
		@Override public Map<Enchantment, Integer> getStoredEnchants() { return new LinkedHashMap<>(stored); }

		@Override
		public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
			if (!ignoreLevelRestriction && (level < ench.getStartLevel() || level > ench.getMaxLevel())) return false;
			return !Objects.equals(stored.put(ench, level), level);
		}

		@Override
		public Book clone() {
			Book b = (Book) super.clone();
			b.stored = new TreeMap<>(stored);
			return b;
		}

		@Override
		public Map<String, Object> serialize() {
			Map<String, Object> out = super.serialize();
			if (!stored.isEmpty()) out.put("stored-enchants", names(stored));
			return out;
		}

		@Override
		public boolean equals(Object o) { return super.equals(o) && stored.equals(((Book) o).stored); }

		@Override
		public int hashCode() { return 31 * super.hashCode() + names(stored).hashCode(); }
	}
}
