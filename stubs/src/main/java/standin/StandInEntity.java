/* Stand-in server: an entity (an exploding TNT, a dropped item; players extend it). */
package standin;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class StandInEntity implements Entity {
	protected final StandInServer server;
	protected final String name;
	protected final UUID uuid;
	protected Location location;

	StandInEntity(StandInServer server, String name, UUID uuid, Location location) {
		this.server = server;
		this.name = name;
		this.uuid = uuid;
		this.location = location.clone();
	}

	@Override public Location getLocation() { return location.clone(); }
	@Override public World getWorld() { return location.getWorld(); }

	@Override
	public boolean teleport(Location l) {
		// Always moves and succeeds; Bukkit returns false for an entity carrying passengers.
		location = l.clone();
		return true;
	}

	@Override public UUID getUniqueId() { return uuid; }
	@Override public String getName() { return name; }
	@Override public Server getServer() { return server; }
	@Override public void sendMessage(String message) {}
	@Override public void sendMessage(String[] messages) { for (String m : messages) sendMessage(m); }
	@Override public boolean isOp() { return false; }
	@Override public void setOp(boolean value) {}
	@Override public boolean isPermissionSet(String name) { return false; }
	/**
	 * Only the op flag decides here; Bukkit also checks the permission's registered default, such
	 * as true or not-op.
	 */
	@Override public boolean hasPermission(String name) { return isOp(); }
	@Override public Set<PermissionAttachmentInfo> getEffectivePermissions() { return Collections.emptySet(); }

	/** A dropped item. */
	static class Dropped extends StandInEntity implements Item {
		private final ItemStack item;

		Dropped(StandInServer server, Location location, ItemStack item) {
			super(server, "Item", UUID.randomUUID(), location);
			this.item = item;
		}

		@Override public ItemStack getItemStack() { return item; }
	}
}
