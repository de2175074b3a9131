/* Stand-in server: an inventory of slots; set stacks are copied in, read stacks are live, empty (AIR or amount 0) reads as null. */
package standin;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
	private final InventoryType type;
	private final ItemStack[] slots;
	private final Location location;
	private final InventoryHolder holder;

	StandInInventory(InventoryType type, int size, Location location, InventoryHolder holder) {
		this.type = type;
		this.slots = new ItemStack[size];
		this.location = location;
		this.holder = holder;
	}

	private static boolean empty(ItemStack s) { return s == null || s.getType() == Material.AIR || s.getAmount() <= 0; }

	@Override public int getSize() { return slots.length; }

	@Override
	public ItemStack getItem(int index) {
		if (empty(slots[index])) slots[index] = null;
		return slots[index];
	}

	@Override
	public void setItem(int index, ItemStack item) { slots[index] = empty(item) ? null : item.clone(); }

	@Override
	public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int n = 0; n < items.length; n++) {
			// A null item fails here with a NullPointerException; Bukkit rejects it first with
			// IllegalArgumentException.
			ItemStack item = items[n];
			// Only the item's own stack limit applies here; Bukkit also caps each slot at the
			// inventory's maximum stack size.
			int amount = item.getAmount(), max = Math.max(1, item.getMaxStackSize());
			for (int i = 0; i < slots.length && amount > 0; i++) {
				ItemStack s = getItem(i);
				if (s != null && s.isSimilar(item) && s.getAmount() < max) {
					int take = Math.min(max - s.getAmount(), amount);
					s.setAmount(s.getAmount() + take);
					amount -= take;
				}
			}
			for (int i = firstEmpty(); amount > 0 && i >= 0; i = firstEmpty()) {
				ItemStack put = item.clone();
				put.setAmount(Math.min(max, amount));
				slots[i] = put;
				amount -= put.getAmount();
			}
			if (amount > 0) {
				ItemStack rest = item.clone();
				rest.setAmount(amount);
				left.put(n, rest);
			}
		}
		return left;
	}

	@Override
	public ItemStack[] getContents() {
		ItemStack[] out = new ItemStack[slots.length];
		for (int i = 0; i < slots.length; i++) out[i] = getItem(i);
		return out;
	}

	@Override public ItemStack[] getStorageContents() { return getContents(); }

	@Override
	public int firstEmpty() {
		for (int i = 0; i < slots.length; i++) if (getItem(i) == null) return i;
		return -1;
	}

	@Override
	public void clear() { java.util.Arrays.fill(slots, null); }

	@Override public InventoryType getType() { return type; }

	/** A block inventory's holder is its block's state, as in Bukkit. */
	@Override
	public InventoryHolder getHolder() {
		if (location == null) return holder;
		BlockState state = location.getBlock().getState();
		return state instanceof InventoryHolder ? (InventoryHolder) state : null;
	}

	@Override public Location getLocation() { return location == null ? null : location.clone(); }
}
