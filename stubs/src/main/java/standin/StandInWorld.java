/* Stand-in server: a world as a map from block coordinates to materials (AIR elsewhere), with a 27-slot inventory per container block. */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

public class StandInWorld implements World {
	private record Key(int x, int y, int z) {}

	private final StandInServer server;
	private final String name;
	private final UUID uid;
	private final Map<Key, Material> blocks = new HashMap<>();
	private final Map<Key, StandInInventory> inventories = new HashMap<>();

	StandInWorld(StandInServer server, String name) {
		this.server = server;
		this.name = name;
		this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes());
	}

	public static boolean isContainer(Material m) { return m == Material.CHEST || m == Material.TRAPPED_CHEST || m == Material.BARREL; }

	@Override public String getName() { return name; }
	@Override public UUID getUID() { return uid; }
	@Override public Block getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }
	@Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
	/**
	 * Always 0 64 0, whereas Bukkit reports each world's own spawn point.
	 */
	@Override public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }

	@Override
	public List<Player> getPlayers() {
		List<Player> out = new ArrayList<>();
		for (Player p : server.getOnlinePlayers()) if (p.getWorld() == this) out.add(p);
		return out;
	}

	Material type(int x, int y, int z) { return blocks.getOrDefault(new Key(x, y, z), Material.AIR); }

	/** A changed type drops the old container contents; a container type gets a fresh inventory. */
	void setType(int x, int y, int z, Material m) {
		Key k = new Key(x, y, z);
		Material old = type(x, y, z);
		if (m == Material.AIR) blocks.remove(k);
		else blocks.put(k, m);
		if (old == m) return;
		inventories.remove(k);
		if (isContainer(m)) {
			InventoryType t = m == Material.BARREL ? InventoryType.BARREL : InventoryType.CHEST;
			inventories.put(k, new StandInInventory(t, 27, new Location(this, x, y, z), null));
		}
	}

	StandInInventory inventory(int x, int y, int z) { return inventories.get(new Key(x, y, z)); }

	/** Non-AIR blocks within radius of the point, ordered by y, x, z. */
	List<Block> blocksWithin(Location c, double radius) {
		List<Block> out = new ArrayList<>();
		for (Key k : blocks.keySet()) {
			double dx = k.x - c.getX(), dy = k.y - c.getY(), dz = k.z - c.getZ();
			if (dx * dx + dy * dy + dz * dz <= radius * radius) out.add(getBlockAt(k.x, k.y, k.z));
		}
		out.sort(Comparator.comparingInt(Block::getY).thenComparingInt(Block::getX).thenComparingInt(Block::getZ));
		return out;
	}

	@Override
	public Item dropItemNaturally(Location location, ItemStack item) {
		// The item lands exactly at the location, without the small random offset that Bukkit's
		// dropItemNaturally adds.
		server.print("[drop] " + item.getType() + " x" + item.getAmount() + " at " + StandInServer.at(location));
		return new StandInEntity.Dropped(server, location, item.clone());
	}

	@Override
	public void playSound(Location l, Sound sound, float volume, float pitch) {
		// Only prints a line; no player is sent the sound.
		server.print("[sound] " + sound + " at " + StandInServer.at(l) + " volume " + StandInServer.num(volume) + " pitch " + StandInServer.num(pitch));
	}

	@Override
	public void spawnParticle(Particle particle, Location l, int count, double offsetX, double offsetY, double offsetZ, double extra) {
		// The offsets and extra are ignored; only a line is printed and no player sees particles.
		server.print("[particle] " + particle + " x" + count + " at " + StandInServer.at(l));
	}

	@Override
	public String toString() { return "StandInWorld{name=" + name + "}"; }
}
