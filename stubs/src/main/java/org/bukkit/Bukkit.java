/* Stand-in for the Bukkit API: static access to the current (stand-in) server. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	private Bukkit() {}

	/**
	 * Bukkit's own setServer throws UnsupportedOperationException once a server is set, while this
	 * stub's setter accepts any number of replacements.
	 */
	public static Server getServer() { return server; }
	/** A new stand-in server replaces the old one (many servers start in one JVM). */
	public static void setServer(Server s) { server = s; }

	public static String getBukkitVersion() { return server.getBukkitVersion(); }
	public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
	public static Player getPlayer(UUID id) { return server.getPlayer(id); }
	public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
	public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }
	@Deprecated
	public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
	public static World getWorld(String name) { return server.getWorld(name); }
	public static List<World> getWorlds() { return server.getWorlds(); }
	public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
	public static String getMotd() { return server.getMotd(); }
	public static PluginManager getPluginManager() { return server.getPluginManager(); }
	public static ServicesManager getServicesManager() { return server.getServicesManager(); }
	public static BukkitScheduler getScheduler() { return server.getScheduler(); }
	public static Logger getLogger() { return server.getLogger(); }
}
