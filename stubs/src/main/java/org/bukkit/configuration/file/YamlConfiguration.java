/* Stand-in for the Bukkit API: YAML configurations through snakeyaml (block style); serializable objects carry a "==" type key. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

	private static Yaml yaml() {
		DumperOptions opts = new DumperOptions();
		opts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		opts.setIndent(2);
		opts.setSplitLines(false);
		return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(opts), opts);
	}

	@Override
	public String saveToString() {
		Map<String, Object> plain = (Map<String, Object>) toPlain(this);
		// No header is written above the dump here, while Bukkit prepends the header from its
		// options.
		return plain.isEmpty() ? "" : yaml().dump(plain);
	}

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object input;
		try {
			input = yaml().load(contents);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
		// Values are cleared before the top level is checked, so a list or scalar document leaves
		// this configuration empty; Bukkit throws on that input before clearing.
		map.clear();
		if (input == null) return;
		if (!(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
		try {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) input).entrySet()) {
				Object v = fromPlain(e.getValue());
				if (v instanceof Map) createSection(String.valueOf(e.getKey()), (Map<?, ?>) v);
				else set(String.valueOf(e.getKey()), v);
			}
		} catch (RuntimeException e) {
			throw new InvalidConfigurationException("Could not deserialize object", e);
		}
	}

	/** Sections become maps, serializable objects maps with "==", lists element by element. */
	private static Object toPlain(Object v) {
		if (v instanceof ConfigurationSection) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : ((ConfigurationSection) v).getValues(false).entrySet()) m.put(e.getKey(), toPlain(e.getValue()));
			return m;
		}
		if (v instanceof ConfigurationSerializable) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(((ConfigurationSerializable) v).getClass()));
			for (Map.Entry<String, Object> e : ((ConfigurationSerializable) v).serialize().entrySet()) m.put(e.getKey(), toPlain(e.getValue()));
			return m;
		}
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
			return m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object o : (List<?>) v) l.add(toPlain(o));
			return l;
		}
		return v;
	}

	/** Inner values first, then a map with "==" becomes its object. */
	private static Object fromPlain(Object v) {
		if (v instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), fromPlain(e.getValue()));
			return m.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY) ? ConfigurationSerialization.deserializeObject(m) : m;
		}
		if (v instanceof List) {
			List<Object> l = new ArrayList<>();
			for (Object o : (List<?>) v) l.add(fromPlain(o));
			return l;
		}
		return v;
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(file);
		} catch (FileNotFoundException ignored) {
		} catch (IOException | InvalidConfigurationException ex) {
			Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file + ": " + ex.getMessage());
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(reader);
		} catch (IOException | InvalidConfigurationException ex) {
			Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream: " + ex.getMessage());
		}
		return config;
	}
}
