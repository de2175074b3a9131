/* Stand-in server: an enchantment with its Bukkit name, minecraft key and level bounds. */
package standin;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

public class StandInEnchantment extends Enchantment {
	private final String name;
	private final int maxLevel;

	public StandInEnchantment(String key, String name, int maxLevel) {
		super(NamespacedKey.minecraft(key));
		this.name = name;
		this.maxLevel = maxLevel;
		Enchantment.registerEnchantment(this);
	}

	@Override public String getName() { return name; }
	@Override public int getMaxLevel() { return maxLevel; }
	@Override public int getStartLevel() { return 1; }
}
