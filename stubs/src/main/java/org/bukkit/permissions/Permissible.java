/* Stand-in for the Bukkit API: something that holds permissions. */
package org.bukkit.permissions;

import java.util.Set;

public interface Permissible extends ServerOperator {
	boolean isPermissionSet(String name);
	boolean hasPermission(String name);
	Set<PermissionAttachmentInfo> getEffectivePermissions();
}
