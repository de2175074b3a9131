/*
 * Builds, shows, hides and deletes HolographicDisplays holograms above shop blocks. Item and text
 * holograms from createItemOnly and createTextOnly are stored in plugin data under a sanitized
 * location. The hide, show and text-removal methods look them up there. Per-player visibility is
 * used only when ProtocolLib is present. create, remove and clear work directly through
 * HologramsAPI without the stored maps.
 */
package com.syrero.bazaar.holograms;

import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;
import com.gmail.filoghost.holographicdisplays.api.VisibilityManager;
import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.functions.WorldFunctions;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@SuppressWarnings("unused")
public class Hologram {
    private static Bazaar bazaar = Bazaar.instance();

    public static void createItemOnly(Location location, ItemStack itemStack) {
        // The base height is 1.5 blocks above the block; a barrel adds 0.2, giving 1.7.
        double height = 1.5;

        Block block = location.clone().getBlock();
        if (block.getType().equals(Material.BARREL)) {
            height = height + 0.2;
        }

        // Rebuilt from integer block coordinates to drop the fractional position, so the later
        // add(0.5, …, 0.5) centres the hologram on the block. For example, x 10.7 becomes 10 and
        // then 10.5.
        Location blockLocation = new Location(
                location.getWorld(),
                location.getBlockX(),
                location.getBlockY(),
                location.getBlockZ());
        com.gmail.filoghost.holographicdisplays.api.Hologram hologram = null;

        // The hologram is created even when itemStack is null, but it is filled and stored only
        // for a non-null item.
        hologram = HologramsAPI.createHologram(bazaar, blockLocation.clone().add(0.5, height, 0.5));

        if (itemStack != null) {
            ItemStack displayItem = itemStack.clone();
            // The clone is set to amount 1, so one item is shown whatever the stack size, and the
            // caller's stack is left unchanged.
            displayItem.setAmount(1);
            hologram.appendItemLine(displayItem);
            bazaar.data().putItemStackHologram(WorldFunctions.sanitizedLocation(location), hologram);
        }
    }

    public static void createTextOnly(Location location, ArrayList<String> lines) {
        // Text starts 1.2 above the block, plus 0.2 on a barrel, plus 0.3 per line, so taller text
        // still clears the block. For example, three lines on a barrel give 1.2 + 0.2 + 0.9 = 2.3.
        double height = 1.2;
        Block block = location.clone().getBlock();
        if (block.getType().equals(Material.BARREL)) {
            height = height + 0.2;
        }
        if (lines != null) {
            height = height + (lines.size() * 0.3);
        }

        Location blockLocation = new Location(
                location.getWorld(),
                location.getBlockX(),
                location.getBlockY(),
                location.getBlockZ());
        com.gmail.filoghost.holographicdisplays.api.Hologram hologram = null;

        hologram = HologramsAPI.createHologram(bazaar, blockLocation.clone().add(0.5, height, 0.5));

        // With ProtocolLib the text starts hidden for everyone, and each player must be revealed
        // through showTextOnly.
        if (bazaar.getDependencies().hasProtocolLib()) {
            VisibilityManager visibilityManager = hologram.getVisibilityManager();
            visibilityManager.setVisibleByDefault(false);
        }

        if (lines != null) {
            for (String line : lines) {
                hologram.appendTextLine(line);
            }
        }

        bazaar.data().putTextHologram(WorldFunctions.sanitizedLocation(location), hologram);
    }

    public static void removeTextOnly(Location location) {
        // The hologram is deleted only when the stored entry exists and is non-null; otherwise the
        // call does nothing.
        if (bazaar.data().hasTextHologram(WorldFunctions.sanitizedLocation(location))) {
            com.gmail.filoghost.holographicdisplays.api.Hologram hologram = bazaar.data().getTextHologram(WorldFunctions.sanitizedLocation(location));
            if (hologram != null) {
                hologram.delete();
                bazaar.data().removeTextHologram(location);
            }
        }
    }

    /**
     * This does nothing without ProtocolLib, because then text holograms stay visible by default
     * and are never hidden per player.
     */
    public static void hideTextOnly(Location location, Player player) {
        if (bazaar.getDependencies().hasProtocolLib()) {
            if (bazaar.data().hasTextHologram(WorldFunctions.sanitizedLocation(location))) {
                com.gmail.filoghost.holographicdisplays.api.Hologram hologram = bazaar.data().getTextHologram(WorldFunctions.sanitizedLocation(location));
                if (hologram != null) {
                    VisibilityManager visibilityManager = hologram.getVisibilityManager();
                    visibilityManager.hideTo(player);
                }
            }
        }
    }

    /**
     * Uses the same lookup as hideTextOnly but reveals the hologram, and writes a dev log line at
     * each branch to trace why it was or wasn't shown.
     */
    public static void showTextOnly(Location location, Player player) {
        if (bazaar.getDependencies().hasProtocolLib()) {
            Logging.dev("Hologram", "showTextOnly(Location, Player)", "ProtocolLib is active");
            if (bazaar.data().hasTextHologram(WorldFunctions.sanitizedLocation(location))) {
                Logging.dev("Hologram", "showTextOnly(Location, Player)", "Text hologram exists");
                Logging.dev("Hologram", "showTextOnly(Location, Player)", "Setting Text hologram: " + bazaar.data().getTextHologram(WorldFunctions.sanitizedLocation(location)));
                com.gmail.filoghost.holographicdisplays.api.Hologram hologram = bazaar.data().getTextHologram(WorldFunctions.sanitizedLocation(location));
                if (hologram != null) {
                    Logging.dev("Hologram", "showTextOnly(Location, Player)", "hologram is NOT NULL - showing");
                    VisibilityManager visibilityManager = hologram.getVisibilityManager();
                    visibilityManager.showTo(player);
                } else {
                    Logging.dev("Hologram", "showTextOnly(Location, Player)", "Hologram is null");
                }
            } else {
                Logging.dev("Hologram", "showTextOnly(Location, Player)", "Text hologram does NOT exist");
            }
        } else {
            Logging.dev("Hologram", "showTextOnly(Location, Player)", "ProtocolLib is NOT active");
        }
    }

    /**
     * The caller's heightOffset is used as given, with no barrel adjustment. Nothing is created
     * when lines is null. The item line is appended after the text, so it sits below it. The
     * result is not stored in plugin data, so only remove or clear reach it.
     */
    public static void create(Location location, ArrayList<String> lines, ItemStack itemStack, double heightOffset) {
        Location blockLocation = new Location(
                location.getWorld(),
                location.getBlockX(),
                location.getBlockY(),
                location.getBlockZ());
        com.gmail.filoghost.holographicdisplays.api.Hologram hologram = null;

        if (lines != null) {
            hologram = HologramsAPI.createHologram(bazaar, blockLocation.clone().add(0.5, heightOffset, 0.5));

            for (String line : lines) {
                hologram.appendTextLine(line);
            }

            if (itemStack != null) {
                hologram.appendItemLine(itemStack);
            }
        }
    }

    /**
     * Deletes every hologram of this plugin, in the same world, whose own position falls in the
     * same block as location. Plugin data entries are not touched here.
     */
    public static void remove(Location location) {
        for (com.gmail.filoghost.holographicdisplays.api.Hologram hologram : HologramsAPI.getHolograms(bazaar)) {
            if (hologram.getLocation().getWorld().equals(location.getWorld())) {
                if (hologram.getLocation().getBlockX() == location.getBlockX()) {
                    if (hologram.getLocation().getBlockY() == location.getBlockY()) {
                        if (hologram.getLocation().getBlockZ() == location.getBlockZ()) {
                            hologram.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes every hologram this plugin created through HologramsAPI, stored or not, without
     * clearing the plugin data maps.
     */
    public static void clear() {
        for (com.gmail.filoghost.holographicdisplays.api.Hologram hologram : HologramsAPI.getHolograms(bazaar)) {
            hologram.delete();
        }
    }
}
