/* Stand-in for the WorldGuard API: thrown when a flag name is already registered. */
package com.sk89q.worldguard.protection.flags.registry;

public class FlagConflictException extends RuntimeException {

	public FlagConflictException(String message) {
		super(message);
	}
}
