/* Stand-in for the Bukkit API: the server interface. */
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	String getName();
	String getBukkitVersion();
	Collection<? extends Player> getOnlinePlayers();
	Player getPlayer(UUID id);
	Player getPlayerExact(String name);
	OfflinePlayer getOfflinePlayer(UUID id);
	@Deprecated
	OfflinePlayer getOfflinePlayer(String name);
	World getWorld(String name);
	List<World> getWorlds();
	ConsoleCommandSender getConsoleSender();
	String getMotd();
	PluginManager getPluginManager();
	ServicesManager getServicesManager();
	BukkitScheduler getScheduler();
	Logger getLogger();
	PluginCommand getPluginCommand(String name);
	boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException;
}
