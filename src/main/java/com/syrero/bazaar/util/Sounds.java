package com.syrero.bazaar.util;

import org.bukkit.Location;
import org.bukkit.Sound;

public class Sounds {

    /**
     * Played in the location's world, so every player nearby hears it.
     */
    public static void playSoundWorld(Location location, float volume, float pitch, Sound sound) {
        location.getWorld().playSound(location, sound, volume, pitch);
    }
}
