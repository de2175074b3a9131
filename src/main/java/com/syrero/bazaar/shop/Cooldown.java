/*
 * Holds one cooldown record: the player, the shop location, the start time and the length in
 * seconds. All four values are set in the constructor and only read after that, since no setters
 * exist.
 */
package com.syrero.bazaar.shop;

import java.sql.Timestamp;
import java.util.UUID;

import org.bukkit.Location;

/**
 * A player's cooldown on one shop: started at timestamp, lasting cooldownLength seconds.
 */
public class Cooldown {

	private UUID uuid;
	private Location location;
	private Timestamp timestamp;
	private int cooldownLength;

	public Cooldown(UUID uuid, Location location, Timestamp timestamp, int cooldownLength) {
		this.uuid = uuid;
		this.location = location;
		this.timestamp = timestamp;
		this.cooldownLength = cooldownLength;
	}

	public UUID getUuid() {
		return uuid;
	}

	public Location getLocation() {
		return location;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public int getCooldownLength() {
		return cooldownLength;
	}

}
