/* Stand-in server: plug-ins in load order, their enabling, and event handlers found through each event's static getHandlerList(). */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPluginManager implements PluginManager {
	private final StandInServer server;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<Plugin, PluginHandle> handles = new IdentityHashMap<>();

	StandInPluginManager(StandInServer server) { this.server = server; }

	void add(PluginHandle handle) {
		plugins.add(handle.plugin);
		handles.put(handle.plugin, handle);
	}

	List<JavaPlugin> plugins() { return plugins; }

	@Override
	public Plugin getPlugin(String name) {
		for (JavaPlugin p : plugins) if (p.getName().equals(name.replace(' ', '_'))) return p;
		return null;
	}


	@Override
	public void enablePlugin(Plugin plugin) {
		PluginHandle h = handles.get(plugin);
		if (h == null || h.enabled) return;
		h.enabled = true;
		try {
			// No PluginEnableEvent is fired here, unlike Bukkit.
			plugin.onEnable();
		} catch (Throwable t) {
			server.report(t, "Error occurred while enabling " + plugin.getDescription().getFullName());
			disablePlugin(plugin);
		}
	}

	@Override
	public void disablePlugin(Plugin plugin) {
		PluginHandle h = handles.get(plugin);
		if (h == null || !h.enabled) return;
		h.enabled = false;
		try {
			// No PluginDisableEvent is fired here, unlike Bukkit.
			plugin.onDisable();
		} catch (Throwable t) {
			server.report(t, "Error occurred while disabling " + plugin.getDescription().getFullName());
		}
		server.getScheduler().cancelTasks(plugin);
		server.getServicesManager().unregisterAll(plugin);
		HandlerList.unregisterAll(plugin);
	}

	/** Handlers by priority, skipping disabled plug-ins; a handler that throws is reported and the rest still run. */
	@Override
	public void callEvent(Event event) {
		// No check is made that asynchronous events come off the main thread and synchronous ones
		// on it, which Bukkit enforces with IllegalStateException.
		for (RegisteredListener r : event.getHandlers().getRegisteredListeners()) {
			if (!r.getPlugin().isEnabled()) continue;
			try {
				r.callEvent(event);
			} catch (Throwable t) {
				Throwable cause = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
				server.report(cause, "Could not pass event " + event.getEventName() + " to " + r.getPlugin().getDescription().getFullName());
			}
		}
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
		Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
		methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
		for (Method m : methods) {
			EventHandler eh = m.getAnnotation(EventHandler.class);
			if (eh == null || m.isBridge() || m.isSynthetic()) continue;
			if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				server.print("[error] " + plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + m + "\" in " + listener.getClass());
				continue;
			}
			Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
			m.setAccessible(true);
			EventExecutor executor = (l, e) -> {
				try {
					m.invoke(l, e);
				} catch (InvocationTargetException ex) {
					throw new EventException(ex.getCause());
				} catch (Throwable t) {
					throw new EventException(t);
				}
			};
			registerEvent(type, listener, eh.priority(), executor, plugin, eh.ignoreCancelled());
		}
	}

	@Override
	public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
		registerEvent(event, listener, priority, executor, plugin, false);
	}

	/** The handler only gets events of the given class, since one list may serve several event classes. */
	@Override
	public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
		EventExecutor filtered = (l, e) -> {
			if (event.isInstance(e)) executor.execute(l, e);
		};
		handlerList(event).register(new RegisteredListener(listener, filtered, priority, plugin, ignoreCancelled));
	}

	/** The static getHandlerList() of the class or of the nearest superclass that declares one. */
	private static HandlerList handlerList(Class<?> type) {
		for (Class<?> c = type; c != null && c != Event.class && Event.class.isAssignableFrom(c); c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod("getHandlerList");
				m.setAccessible(true);
				return (HandlerList) m.invoke(null);
			} catch (NoSuchMethodException e) {
				// try the superclass
			} catch (ReflectiveOperationException e) {
				throw new IllegalPluginAccessException("Cannot get the handler list of " + type.getName() + ": " + e);
			}
		}
		throw new IllegalPluginAccessException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
	}
}
