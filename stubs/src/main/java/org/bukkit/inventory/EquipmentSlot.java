/* Stand-in for the Bukkit API: equipment slots (the hand of an interaction). */
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
