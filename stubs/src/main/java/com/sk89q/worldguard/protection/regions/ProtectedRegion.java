/* Stand-in for the WorldGuard API: a region with an id, a priority and flag values. */
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;

public abstract class ProtectedRegion {

	private final String id;
	private int priority = 0;
	private final Map<Flag<?>, Object> flags = new HashMap<>();

	/**
	 * Any id is kept as given, unlike WorldGuard, which rejects ids with characters outside its
	 * allowed set.
	 */
	protected ProtectedRegion(String id) {
		this.id = id;
	}

	public String getId() { return id; }

	public int getPriority() { return priority; }

	public void setPriority(int priority) { this.priority = priority; }

	public <T extends Flag<V>, V> void setFlag(T flag, V val) {
		if (val == null) flags.remove(flag);
		else flags.put(flag, val);
	}

	@SuppressWarnings("unchecked")
	public <T extends Flag<V>, V> V getFlag(T flag) {
		return (V) flags.get(flag);
	}

	public abstract boolean contains(BlockVector3 position);
}
