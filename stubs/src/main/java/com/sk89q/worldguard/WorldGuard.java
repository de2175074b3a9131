/* Stand-in for the WorldGuard API: the JVM-wide WorldGuard with its flag registry and platform. */
package com.sk89q.worldguard;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {

	private static WorldGuard instance = new WorldGuard();

	private final Map<String, Flag<?>> flags = new HashMap<>();
	private final FlagRegistry flagRegistry = new FlagRegistry() {
		public void register(Flag<?> flag) throws FlagConflictException {
			if (flags.containsKey(flag.getName().toLowerCase())) {
				throw new FlagConflictException("A flag already exists by the name " + flag.getName());
			}
			flags.put(flag.getName().toLowerCase(), flag);
		}

		public Flag<?> get(String name) {
			return flags.get(name.toLowerCase());
		}
	};
	private WorldGuardPlatform platform;

	private WorldGuard() {
	}

	public static WorldGuard getInstance() {
		return instance;
	}

	/** Stand-in only: a fresh instance (flags, platform) for each stand-in server in the JVM. */
	public static void reset() {
		instance = new WorldGuard();
	}

	public FlagRegistry getFlagRegistry() {
		return flagRegistry;
	}

	public WorldGuardPlatform getPlatform() {
		return platform;
	}

	public void setPlatform(WorldGuardPlatform platform) {
		this.platform = platform;
	}
}
