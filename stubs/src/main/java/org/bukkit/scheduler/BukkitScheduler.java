/* Stand-in for the Bukkit API: runs tasks on server ticks. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Only part of Bukkit's scheduler: runTask, scheduleSyncRepeatingTask and isQueued are absent.
 */
public interface BukkitScheduler {
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task);
	void cancelTask(int taskId);
	void cancelTasks(Plugin plugin);
	BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) throws IllegalArgumentException;
	BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) throws IllegalArgumentException;
	BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) throws IllegalArgumentException;
	BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) throws IllegalArgumentException;
}
