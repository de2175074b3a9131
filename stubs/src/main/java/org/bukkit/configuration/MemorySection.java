/* Stand-in for the Bukkit API: a configuration section kept in an ordered map; dotted paths reach nested sections. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class MemorySection implements ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();
	private final Configuration root;
	private final ConfigurationSection parent;
	private final String path;
	private final String fullPath;

	protected MemorySection() {
		if (!(this instanceof Configuration)) throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
		this.root = (Configuration) this;
		this.parent = null;
		this.path = "";
		this.fullPath = "";
	}

	protected MemorySection(ConfigurationSection parent, String path) {
		this.parent = parent;
		this.path = path;
		this.root = parent.getRoot();
		this.fullPath = parent.getCurrentPath().isEmpty() ? path : parent.getCurrentPath() + "." + path;
	}

	@Override
	public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(getValues(deep).keySet()); }

	@Override
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			out.put(e.getKey(), e.getValue());
			if (deep && e.getValue() instanceof ConfigurationSection) {
				for (Map.Entry<String, Object> sub : ((ConfigurationSection) e.getValue()).getValues(true).entrySet()) {
					out.put(e.getKey() + "." + sub.getKey(), sub.getValue());
				}
			}
		}
		return out;
	}

	@Override
	public boolean contains(String path) { return get(path) != null; }

	@Override
	public boolean isSet(String path) { return get(path, null) != null; }

	@Override
	public String getCurrentPath() { return fullPath; }

	@Override
	public String getName() { return path; }

	@Override
	public Configuration getRoot() { return root; }

	@Override
	public ConfigurationSection getParent() { return parent; }

	protected Object getDefault(String path) {
		Configuration defaults = root == null ? null : root.getDefaults();
		return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
	}

	@Override
	public Object get(String path) { return get(path, getDefault(path)); }

	@Override
	public Object get(String path, Object def) {
		// A null path throws NullPointerException here, whereas Bukkit checks it and throws
		// IllegalArgumentException.
		if (path.isEmpty()) return this;
		// The separator here is always '.', whereas Bukkit reads it from the root's options.
		int dot = path.indexOf('.');
		if (dot < 0) {
			Object v = map.get(path);
			return v == null ? def : v;
		}
		Object sub = map.get(path.substring(0, dot));
		return sub instanceof ConfigurationSection ? ((ConfigurationSection) sub).get(path.substring(dot + 1), def) : def;
	}

	@Override
	public void set(String path, Object value) {
		// An empty path stores the value under the empty key, whereas Bukkit rejects an empty path
		// with IllegalArgumentException.
		int dot = path.indexOf('.');
		if (dot < 0) {
			if (value == null) map.remove(path);
			else map.put(path, value);
			return;
		}
		String key = path.substring(0, dot);
		Object sub = map.get(key);
		if (!(sub instanceof ConfigurationSection)) {
			if (value == null) return;
			sub = createSection(key);
		}
		((ConfigurationSection) sub).set(path.substring(dot + 1), value);
	}

	@Override
	public ConfigurationSection createSection(String path) {
		// An empty path is accepted and makes a section under the empty key, whereas Bukkit
		// rejects it with IllegalArgumentException.
		int dot = path.indexOf('.');
		if (dot < 0) {
			MemorySection s = new MemorySection(this, path);
			map.put(path, s);
			return s;
		}
		String key = path.substring(0, dot);
		Object sub = map.get(key);
		if (!(sub instanceof ConfigurationSection)) sub = createSection(key);
		return ((ConfigurationSection) sub).createSection(path.substring(dot + 1));
	}

	@Override
	public ConfigurationSection createSection(String path, Map<?, ?> values) {
		ConfigurationSection s = createSection(path);
		for (Map.Entry<?, ?> e : values.entrySet()) {
			if (e.getValue() instanceof Map) s.createSection(String.valueOf(e.getKey()), (Map<?, ?>) e.getValue());
			else s.set(String.valueOf(e.getKey()), e.getValue());
		}
		return s;
	}

	@Override
	public String getString(String path) {
		Object def = getDefault(path);
		return getString(path, def == null ? null : def.toString());
	}

	@Override
	public String getString(String path, String def) {
		Object v = get(path, def);
		return v == null ? def : v.toString();
	}

	@Override
	public boolean isString(String path) { return get(path) instanceof String; }

	@Override
	public int getInt(String path) { return getInt(path, num(getDefault(path)).intValue()); }

	@Override
	public int getInt(String path, int def) {
		Object v = get(path, def);
		return v instanceof Number ? ((Number) v).intValue() : def;
	}

	@Override
	public boolean isInt(String path) { return get(path) instanceof Integer; }

	@Override
	public boolean getBoolean(String path) {
		Object def = getDefault(path);
		return getBoolean(path, def instanceof Boolean && (Boolean) def);
	}

	@Override
	public boolean getBoolean(String path, boolean def) {
		Object v = get(path, def);
		return v instanceof Boolean ? (Boolean) v : def;
	}

	@Override
	public boolean isBoolean(String path) { return get(path) instanceof Boolean; }

	@Override
	public double getDouble(String path) { return getDouble(path, num(getDefault(path)).doubleValue()); }

	@Override
	public double getDouble(String path, double def) {
		Object v = get(path, def);
		return v instanceof Number ? ((Number) v).doubleValue() : def;
	}

	@Override
	public boolean isDouble(String path) { return get(path) instanceof Double; }

	@Override
	public List<?> getList(String path) {
		Object def = getDefault(path);
		return getList(path, def instanceof List ? (List<?>) def : null);
	}

	@Override
	public List<?> getList(String path, List<?> def) {
		Object v = get(path, def);
		return v instanceof List ? (List<?>) v : def;
	}

	@Override
	public boolean isList(String path) { return get(path) instanceof List; }

	@Override
	public List<String> getStringList(String path) {
		List<String> out = new ArrayList<>();
		List<?> list = getList(path);
		if (list == null) return out;
		for (Object o : list) {
			// Any Number passes here, BigInteger for example, whereas Bukkit keeps only String and
			// primitive wrapper values.
			if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
		}
		return out;
	}

	@Override
	public ItemStack getItemStack(String path) {
		Object def = getDefault(path);
		return getItemStack(path, def instanceof ItemStack ? (ItemStack) def : null);
	}

	@Override
	public ItemStack getItemStack(String path, ItemStack def) {
		Object v = get(path, def);
		return v instanceof ItemStack ? (ItemStack) v : def;
	}

	@Override
	public ConfigurationSection getConfigurationSection(String path) {
		// A section that exists only in the defaults gives null here, whereas Bukkit creates and
		// returns an empty section at that path.
		Object v = get(path, null);
		return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
	}

	@Override
	public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

	private static Number num(Object o) { return o instanceof Number ? (Number) o : 0; }

	@Override
	public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "']"; }
}
