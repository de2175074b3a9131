/* Stand-in for the Bukkit API: a command with name, aliases, usage and permission. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {
	private final String name;
	private List<String> aliases;
	protected String description;
	protected String usageMessage;
	private String permission;
	private String permissionMessage;

	protected Command(String name) { this(name, "", "/" + name, new ArrayList<>()); }

	protected Command(String name, String description, String usageMessage, List<String> aliases) {
		this.name = name;
		this.description = description;
		this.usageMessage = usageMessage;
		this.aliases = aliases;
	}

	public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

	/** Default completion: names of online players that start with the last argument. */
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
		List<String> names = new ArrayList<>();
		// With no arguments every online player matches here, whereas Bukkit returns an empty
		// list. Bukkit also skips players that a player sender cannot see, which this stub does
		// not.
		String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.getName().toLowerCase().startsWith(last)) names.add(p.getName());
		}
		names.sort(String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	public String getName() { return name; }
	public List<String> getAliases() { return aliases; }
	public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
	public Command setDescription(String description) { this.description = description == null ? "" : description; return this; }
	public String getUsage() { return usageMessage; }
	public Command setUsage(String usage) { this.usageMessage = usage == null ? "" : usage; return this; }
	public String getPermission() { return permission; }
	public void setPermission(String permission) { this.permission = permission; }
	public Command setPermissionMessage(String message) { this.permissionMessage = message; return this; }

	public boolean testPermissionSilent(CommandSender target) {
		if (permission == null || permission.isEmpty()) return true;
		for (String p : permission.split(";")) {
			if (target.hasPermission(p)) return true;
		}
		return false;
	}

	public boolean testPermission(CommandSender target) {
		if (testPermissionSilent(target)) return true;
		if (permissionMessage == null) {
			target.sendMessage("I'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
		} else if (!permissionMessage.isEmpty()) {
			for (String line : permissionMessage.replace("<permission>", permission).split("\n")) target.sendMessage(line);
		}
		return false;
	}

	@Override
	public String toString() { return getClass().getName() + "(" + name + ")"; }
}
