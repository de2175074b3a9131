/* Stand-in for the Bukkit API: services that plug-ins provide to each other. */
package org.bukkit.plugin;

public interface ServicesManager {
	<T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
	void unregisterAll(Plugin plugin);
	<T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
