/* Stand-in for the Bukkit API: namespace:key identifiers. */
package org.bukkit;

public final class NamespacedKey {
	public static final String MINECRAFT = "minecraft";
	private final String namespace;
	private final String key;

	/**
	 * Any strings are accepted, whereas Bukkit rejects characters outside its allowed set with
	 * IllegalArgumentException.
	 */
	public NamespacedKey(String namespace, String key) {
		this.namespace = namespace;
		this.key = key;
	}

	public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }
	public String getNamespace() { return namespace; }
	public String getKey() { return key; }

	@Override
	public boolean equals(Object o) {
		return o instanceof NamespacedKey && ((NamespacedKey) o).namespace.equals(namespace) && ((NamespacedKey) o).key.equals(key);
	}

	@Override
	public int hashCode() { return toString().hashCode(); }

	@Override
	public String toString() { return namespace + ":" + key; }
}
