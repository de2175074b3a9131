/* Stand-in server: an online player (offline-mode UUID, location, target block, inventory, permissions). */
package standin;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class StandInPlayer extends StandInEntity implements Player {
	private final StandInPlayerInventory inventory = new StandInPlayerInventory(this);
	private boolean sneaking;
	private Block target;

	StandInPlayer(StandInServer server, String name, UUID uuid, Location location) {
		super(server, name, uuid, location);
	}

	@Override public void sendMessage(String message) { server.say("[" + name + "] ", message); }
	@Override public boolean isOp() { return server.isOp(uuid); }
	@Override public void setOp(boolean value) { server.setOp(uuid, value); }
	@Override public boolean isPermissionSet(String node) { return server.effective(uuid).containsKey(node.toLowerCase()); }
	@Override public boolean hasPermission(String node) { return server.hasPermission(uuid, node); }
	@Override public Set<PermissionAttachmentInfo> getEffectivePermissions() { return server.effectivePermissions(this, uuid); }
	@Override public boolean isOnline() { return server.getPlayer(uuid) == this; }
	@Override public Player getPlayer() { return isOnline() ? this : null; }
	@Override public String getDisplayName() { return name; }
	@Override public boolean isSneaking() { return sneaking; }
	@Override public void setSneaking(boolean sneak) { this.sneaking = sneak; }
	@Override public PlayerInventory getInventory() { return inventory; }

	void look(Block block) { this.target = block; }

	/** The looked-at block when it is in this world within maxDistance, else the (air) block the player stands in. */
	@Override
	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		// The transparent set is ignored and no ray is traced; Bukkit walks the line of sight past
		// transparent blocks and, on a miss, returns the block maxDistance away.
		Block exact = getTargetBlockExact(maxDistance);
		return exact != null ? exact : location.getBlock();
	}

	private Block getTargetBlockExact(int maxDistance) {
		if (target == null || target.getWorld() != getWorld() || target.getType() == Material.AIR) return null;
		Location centre = target.getLocation().add(0.5, 0.5, 0.5);
		// Distance here runs from the player's feet, whereas Bukkit measures sight from the eye
		// position.
		return centre.distance(location) <= maxDistance ? target : null;
	}

	/** Fires InventoryOpenEvent; prints [open] or [open cancelled]. */
	@Override
	public InventoryView openInventory(Inventory inv) {
		InventoryView view = new StandInView(inv, this);
		InventoryOpenEvent event = new InventoryOpenEvent(view);
		server.getPluginManager().callEvent(event);
		Location l = inv.getLocation();
		String what = l == null ? inv.getType().name() : l.getBlock().getType() + " at " + StandInServer.at(l.getBlock());
		server.print(event.isCancelled() ? "[open cancelled] " + name + " " + what : "[open] " + name + " opens " + what);
		return event.isCancelled() ? null : view;
	}

	@Override
	public boolean equals(Object o) { return o instanceof org.bukkit.OfflinePlayer && ((org.bukkit.OfflinePlayer) o).getUniqueId().equals(uuid); }

	@Override
	public int hashCode() { return uuid.hashCode(); }

	@Override
	public String toString() { return "StandInPlayer{name=" + name + "}"; }
}
