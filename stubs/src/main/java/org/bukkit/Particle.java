/* Stand-in for the Bukkit API: particles (the few the plug-in and the stand-ins use). */
package org.bukkit;

public enum Particle {
	CLOUD, CRIT, EXPLOSION_LARGE, EXPLOSION_NORMAL, FLAME, HEART, NOTE, PORTAL, SMOKE_NORMAL, SPELL_WITCH, VILLAGER_ANGRY, VILLAGER_HAPPY
}
