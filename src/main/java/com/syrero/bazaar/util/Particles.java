/*
 * Plays a villager refusal sound at half volume and five angry-villager particles at a location,
 * giving feedback when a player is denied.
 */
package com.syrero.bazaar.util;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class Particles {

    public static void denyAccess(Location location, Player player) {
        float volume = 0.5F;
        player.getWorld().playSound(location, Sound.ENTITY_VILLAGER_NO, volume, 1F);
        player.getWorld().spawnParticle(Particle.VILLAGER_ANGRY, location, 5, -1.0, 1.5, -1.0, 3.0);
    }
}
