/* Stand-in for the Bukkit API: a plug-in's plugin.yml (name, version, main, commands, permissions, dependencies). */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
	private String name;
	private String version;
	private String main;
	private List<String> depend = new ArrayList<>();
	private List<String> softDepend = new ArrayList<>();
	private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
	private final List<Permission> permissions = new ArrayList<>();

	public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
		this.name = pluginName.replace(' ', '_');
		this.version = pluginVersion;
		this.main = mainClass;
	}

	public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
		Map<?, ?> map;
		try {
			map = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
		} catch (RuntimeException e) {
			throw new InvalidDescriptionException(e, "plugin.yml cannot be read");
		}
		if (map == null || map.get("name") == null || map.get("main") == null || map.get("version") == null) {
			throw new InvalidDescriptionException("name, main and version are required in plugin.yml");
		}
		// Unlike Bukkit, nothing here rejects a name with characters other than letters, digits,
		// space, underscore, dot and hyphen, or a main inside the org.bukkit package. Keys such as
		// description, authors and api-version are also dropped.
		name = map.get("name").toString().replace(' ', '_');
		version = map.get("version").toString();
		main = map.get("main").toString();
		depend = strings(map.get("depend"));
		softDepend = strings(map.get("softdepend"));
		if (map.get("commands") instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
				Map<String, Object> c = new LinkedHashMap<>();
				if (e.getValue() instanceof Map) for (Map.Entry<?, ?> f : ((Map<?, ?>) e.getValue()).entrySet()) c.put(f.getKey().toString(), f.getValue());
				commands.put(e.getKey().toString(), c);
			}
		}
		if (map.get("permissions") instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("permissions")).entrySet()) {
				Map<?, ?> p = e.getValue() instanceof Map ? (Map<?, ?>) e.getValue() : Collections.emptyMap();
				// A default that getByName cannot match leaves def null, so the permission falls
				// back to OP, whereas Bukkit throws on an unknown default.
				PermissionDefault def = p.get("default") == null ? null : PermissionDefault.getByName(p.get("default").toString());
				Map<String, Boolean> children = new LinkedHashMap<>();
				if (p.get("children") instanceof Map) {
					for (Map.Entry<?, ?> c : ((Map<?, ?>) p.get("children")).entrySet()) children.put(c.getKey().toString(), Boolean.TRUE.equals(c.getValue()));
				}
				for (String c : strings(p.get("children") instanceof List ? p.get("children") : null)) children.put(c, true);
				permissions.add(new Permission(e.getKey().toString(), p.get("description") == null ? null : p.get("description").toString(), def, children));
			}
		}
	}

	private static List<String> strings(Object o) {
		List<String> out = new ArrayList<>();
		if (o instanceof List) for (Object x : (List<?>) o) out.add(String.valueOf(x));
		else if (o != null) out.add(o.toString());
		return out;
	}

	public String getName() { return name; }
	public String getVersion() { return version; }
	public String getMain() { return main; }
	public List<String> getDepend() { return depend; }
	public List<String> getSoftDepend() { return softDepend; }
	public Map<String, Map<String, Object>> getCommands() { return commands; }
	public List<Permission> getPermissions() { return permissions; }
	public String getFullName() { return name + " v" + version; }
}
