/* Stand-in for the Bukkit API: a plug-in used the server wrongly. */
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
	public IllegalPluginAccessException(String msg) { super(msg); }
}
