/* Stand-in for the Bukkit API: a chest's state. */
package org.bukkit.block;

public interface Chest extends Container {
}
