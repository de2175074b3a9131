package com.syrero.bazaar.util;

import com.syrero.bazaar.util.functions.NumberFunctions;

import org.bukkit.Bukkit;

public class SpigotVersion {

    /**
     * Compare the server's CraftBukkit package revision against a known code revision
     * @param version The Minecraft Version Revision to check against.
     * @return True if the provided version is at least the server's revision, false otherwise or if the revision can't be read
     */
    public static boolean isVersionSafe(double version) {
        // Get the CraftBukkit version
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        // Dots become commas before splitting, since String.split takes a regex and "." would
        // match every character.
        String commaName = packageName.replace(".", ",");
        String[] packageParts = commaName.split(",");
        double versionNum = 999.0;
        // Only a package with exactly four segments carries the revision. Any other shape returns
        // false.
        if (packageParts.length == 4) { // org,bukkit,craftbukkit,NUMS
            versionNum = NumberFunctions.stringToDouble(packageParts[3] + ".");
            return version >= versionNum;
        }
        return false;
    }

    /**
     * Get the version of Spigot/Bukkit installed on the Java server running on the machine.
     * @return The version of the server
     */
    public static String getVersion() {
        return getVersionType() + " - " + getBukkitVersion();
    }

    private static String getVersionType() {
        return Bukkit.getServer().getName();
    }

    // get the bukkit version string
    private static String getBukkitVersion() {
        return Bukkit.getServer().getBukkitVersion();
    }

}
