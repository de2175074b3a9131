/* Stand-in for the Bukkit API: turns "=="-typed maps back into objects (static deserialize/valueOf method or a Map constructor). */
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationSerialization {
	public static final String SERIALIZED_TYPE_KEY = "==";
	private static final Map<String, Class<? extends ConfigurationSerializable>> aliases = new HashMap<>();

	static {
		registerClass(standin.StandInItemMeta.class, "ItemMeta");
	}

	protected ConfigurationSerialization() {}

	public static void registerClass(Class<? extends ConfigurationSerializable> clazz) { registerClass(clazz, clazz.getName()); }

	public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) { aliases.put(alias, clazz); }

	/**
	 * Any subclass of a registered class gets its alias here, and annotations are ignored; Bukkit
	 * reads SerializableAs and DelegateDeserialization, and otherwise uses the class name.
	 */
	public static String getAlias(Class<?> clazz) {
		for (Map.Entry<String, Class<? extends ConfigurationSerializable>> e : aliases.entrySet()) {
			if (e.getValue().isAssignableFrom(clazz)) return e.getKey();
		}
		return clazz.getName();
	}

	public static Class<? extends ConfigurationSerializable> getClassByAlias(String alias) {
		Class<? extends ConfigurationSerializable> c = aliases.get(alias);
		if (c != null) return c;
		try {
			Class<?> found = Class.forName(alias, true, ConfigurationSerialization.class.getClassLoader());
			return ConfigurationSerializable.class.isAssignableFrom(found) ? found.asSubclass(ConfigurationSerializable.class) : null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
		Object alias = args.get(SERIALIZED_TYPE_KEY);
		Class<? extends ConfigurationSerializable> c = alias == null ? null : getClassByAlias(alias.toString());
		if (c == null) throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
		return deserializeObject(args, c);
	}

	public static ConfigurationSerializable deserializeObject(Map<String, ?> args, Class<? extends ConfigurationSerializable> clazz) {
		try {
			for (String name : new String[] {"deserialize", "valueOf"}) {
				try {
					Method m = clazz.getDeclaredMethod(name, Map.class);
					if (Modifier.isStatic(m.getModifiers()) && clazz.isAssignableFrom(m.getReturnType())) return (ConfigurationSerializable) m.invoke(null, args);
				} catch (NoSuchMethodException ignored) {
				}
			}
			Constructor<? extends ConfigurationSerializable> ctor = clazz.getConstructor(Map.class);
			return ctor.newInstance(args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable cause = e.getCause();
			// Failures throw here; Bukkit logs them and returns null, and it first tries the Map
			// constructor if the static method fails or gives null.
			throw new IllegalArgumentException("Could not deserialize " + clazz.getName() + ": " + cause.getMessage(), cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Could not deserialize " + clazz.getName() + ": " + e.getMessage(), e);
		}
	}
}
