/* Stand-in for the Bukkit API: a barrel's state. */
package org.bukkit.block;

public interface Barrel extends Container {
}
