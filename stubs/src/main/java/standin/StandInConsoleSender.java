/* Stand-in server: the console as a command sender (an operator with every permission); prints [console] lines. */
package standin;

import java.util.Collections;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class StandInConsoleSender implements ConsoleCommandSender {
	private final StandInServer server;

	StandInConsoleSender(StandInServer server) { this.server = server; }

	@Override public void sendMessage(String message) { server.say("[console] ", message); }
	@Override public void sendMessage(String[] messages) { for (String m : messages) sendMessage(m); }
	@Override public Server getServer() { return server; }
	@Override public String getName() { return "CONSOLE"; }
	@Override public boolean isOp() { return true; }
	@Override public void setOp(boolean value) { throw new UnsupportedOperationException("Cannot change operator status of the console"); }
	@Override public boolean isPermissionSet(String name) { return false; }
	/**
	 * Any name is granted here, unlike Bukkit, where a permission that defaults to false or not-op
	 * is refused even to the console.
	 */
	@Override public boolean hasPermission(String name) { return true; }
	@Override public Set<PermissionAttachmentInfo> getEffectivePermissions() { return Collections.emptySet(); }
}
