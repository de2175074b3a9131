/* Stand-in for the Bukkit API: an object with a namespaced key. */
package org.bukkit;

public interface Keyed {
	NamespacedKey getKey();
}
