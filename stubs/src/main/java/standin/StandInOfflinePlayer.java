/* Stand-in server: a player known by UUID (and name, when known) who is not online. */
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class StandInOfflinePlayer implements OfflinePlayer {
	private final StandInServer server;
	private final UUID uuid;
	private final String name;

	StandInOfflinePlayer(StandInServer server, UUID uuid, String name) {
		this.server = server;
		this.uuid = uuid;
		this.name = name;
	}

	@Override public boolean isOnline() { return getPlayer() != null; }
	@Override public String getName() { return name; }
	@Override public UUID getUniqueId() { return uuid; }
	@Override public Player getPlayer() { return server.getPlayer(uuid); }
	@Override public boolean isOp() { return server.isOp(uuid); }
	@Override public void setOp(boolean value) { server.setOp(uuid, value); }

	@Override
	public boolean equals(Object o) { return o instanceof OfflinePlayer && ((OfflinePlayer) o).getUniqueId().equals(uuid); }

	@Override
	public int hashCode() { return uuid.hashCode(); }

	@Override
	public String toString() { return "StandInOfflinePlayer{name=" + name + ",uuid=" + uuid + "}"; }
}
