package com.syrero.bazaar.util.functions;

import com.syrero.bazaar.Bazaar;

import java.io.File;

import org.bukkit.Location;

public class FileFunctions {

    public static File getConfigYml() {
        return new File(Bazaar.instance().getDataFolder(), "config.yml");
    }

    /**
     * A shop's file name under Shops/, from its world and block coordinates, e.g.
     * "world_10_64_-3.yml".
     */
    public static String getFilenameFromLocation(Location location) {
        return location.getWorld().getName() + "_" + location.getBlockX() + "_" + location.getBlockY() + "_" + location.getBlockZ() + ".yml";
    }
}
