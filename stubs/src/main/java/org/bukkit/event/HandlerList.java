/* Stand-in for the Bukkit API: the listeners of one event type (or of a family sharing the list); all lists are kept so the server can empty them. */
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
	private static final ArrayList<HandlerList> allLists = new ArrayList<>();
	private final List<RegisteredListener> listeners = new ArrayList<>();

	public HandlerList() {
		synchronized (allLists) {
			allLists.add(this);
		}
	}

	public synchronized void register(RegisteredListener listener) { listeners.add(listener); }

	public synchronized void unregister(Plugin plugin) { listeners.removeIf(l -> l.getPlugin().equals(plugin)); }

	/** By priority, LOWEST first; registration order within a priority. */
	public synchronized RegisteredListener[] getRegisteredListeners() {
		List<RegisteredListener> sorted = new ArrayList<>(listeners);
		sorted.sort(Comparator.comparing(RegisteredListener::getPriority));
		return sorted.toArray(new RegisteredListener[0]);
	}

	public static void unregisterAll() {
		synchronized (allLists) {
			for (HandlerList h : allLists) {
				synchronized (h) {
					h.listeners.clear();
				}
			}
		}
	}

	public static void unregisterAll(Plugin plugin) {
		synchronized (allLists) {
			for (HandlerList h : allLists) h.unregister(plugin);
		}
	}

	public static ArrayList<HandlerList> getHandlerLists() {
		synchronized (allLists) {
			return new ArrayList<>(allLists);
		}
	}
}
