/* Stand-in for the Bukkit API: priorities of service providers. */
package org.bukkit.plugin;

public enum ServicePriority {
	Lowest, Low, Normal, High, Highest
}
