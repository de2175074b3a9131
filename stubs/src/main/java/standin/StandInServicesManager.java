/* Stand-in server: registered service providers, highest priority first. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public class StandInServicesManager implements ServicesManager {
	private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

	@Override
	public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
		List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, k -> new ArrayList<>());
		// No ServiceRegisterEvent is fired, unlike Bukkit's services manager.
		list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
		Collections.sort(list);
	}

	@Override
	public void unregisterAll(Plugin plugin) {
		// No ServiceUnregisterEvent is fired either.
		for (List<RegisteredServiceProvider<?>> list : providers.values()) list.removeIf(r -> r.getPlugin().equals(plugin));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		List<RegisteredServiceProvider<?>> list = providers.get(service);
		return list == null || list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
	}
}
