/* Stand-in for the Bukkit API: handler priorities, called LOWEST first and MONITOR last. */
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
