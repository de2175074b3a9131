/* Stand-in server: tasks run on the console thread on their tick, sync and async alike, in the order they were scheduled. */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
	private final StandInServer server;
	private final List<Task> tasks = new ArrayList<>();
	private long tick;
	private int nextId = 1;

	StandInScheduler(StandInServer server) { this.server = server; }

	public long currentTick() { return tick; }

	/** Runs one tick: every task due now, once. */
	public void tick() {
		tick++;
		for (Task t : new ArrayList<>(tasks)) {
			if (t.cancelled || t.next > tick) continue;
			try {
				t.runnable.run();
			} catch (Throwable e) {
				server.report(e, "Task #" + t.id + " for " + t.owner.getDescription().getFullName() + " generated an exception");
			}
			if (t.period < 0) {
				tasks.remove(t);
			} else {
				t.next = tick + t.period;
			}
		}
		tasks.removeIf(t -> t.cancelled);
	}

	private Task add(Plugin plugin, Runnable runnable, long delay, long period, boolean sync) {
		if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
		if (runnable == null) throw new IllegalArgumentException("Task cannot be null");
		if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
		Task t = new Task(nextId++, plugin, runnable, tick + Math.max(1, delay), period, sync);
		tasks.add(t);
		return t;
	}

	@Override public int scheduleSyncDelayedTask(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1, true).id; }
	@Override public int scheduleSyncDelayedTask(Plugin p, Runnable r) { return scheduleSyncDelayedTask(p, r, 0); }
	/**
	 * The task runs on the ticking thread at its tick, not on a worker thread as in Bukkit.
	 */
	@Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return add(p, r, 0, -1, false); }
	@Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1, true); }
	@Override public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1, false); }
	/**
	 * A period below 1 repeats every tick here; in Bukkit a period of -1 or less runs the task
	 * only once.
	 */
	@Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, Math.max(1, period), true); }

	@Override
	public void cancelTask(int taskId) {
		for (Task t : tasks) if (t.id == taskId) t.cancelled = true;
	}

	@Override
	public void cancelTasks(Plugin plugin) {
		for (Task t : tasks) if (t.owner.equals(plugin)) t.cancelled = true;
	}

	private class Task implements BukkitTask {
		final int id;
		final Plugin owner;
		final Runnable runnable;
		final long period;
		final boolean sync;
		long next;
		boolean cancelled;

		Task(int id, Plugin owner, Runnable runnable, long next, long period, boolean sync) {
			this.id = id;
			this.owner = owner;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
			this.sync = sync;
		}

		@Override public int getTaskId() { return id; }
		@Override public Plugin getOwner() { return owner; }
		@Override public boolean isSync() { return sync; }
		@Override public boolean isCancelled() { return cancelled; }
		@Override public void cancel() { cancelTask(id); }
	}
}
