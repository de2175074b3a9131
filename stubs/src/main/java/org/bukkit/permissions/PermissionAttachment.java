/* Stand-in for the Bukkit API: permissions a plug-in sets on a permissible (type only). */
package org.bukkit.permissions;

import org.bukkit.plugin.Plugin;

public class PermissionAttachment {
	private final Plugin plugin;
	private final Permissible permissible;

	public PermissionAttachment(Plugin plugin, Permissible permissible) {
		this.plugin = plugin;
		this.permissible = permissible;
	}
}
