package com.syrero.bazaar.util.functions;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * Location helpers. Shops are keyed by world and whole block coordinates.
 */
public class WorldFunctions {

    /**
     * Chests and barrels can hold shops.
     */
    public static boolean isShopBlock(Block block) {
        return block.getType() == Material.CHEST || block.getType() == Material.BARREL;
    }

    /**
     * The block's corner with no yaw or pitch, the same key Data.putShops uses. For example,
     * 10.7, 64.2, -3.5 becomes 10, 64, -4.
     */
    public static Location sanitizedLocation(Location location) {
        return new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /**
     * For logs, e.g. "world (10, 64, -3)".
     */
    public static String simpleReadable(Location location) {
        return location.getWorld().getName() + " (" + location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ() + ")";
    }

    /**
     * simpleReadable with '&' colour codes.
     */
    public static String simpleFancyReadable(Location location) {
        return "&6" + location.getWorld().getName() + " &f(&e" + location.getBlockX() + "&f, &e" + location.getBlockY() + "&f, &e" + location.getBlockZ() + "&f)";
    }

    /**
     * World name and block coordinates, e.g. "world,10,64,-3".
     */
    public static String serializeSimple(Location location) {
        return location.getWorld().getName() + "," + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
    }

    /**
     * The inverse of serializeSimple. The world is null when no world of that name is loaded;
     * malformed text gives null.
     */
    public static Location deserialize(String text) {
        String[] parts = text.split(",");
        if (parts.length != 4) {
            return null;
        }
        try {
            return new Location(Bukkit.getWorld(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
