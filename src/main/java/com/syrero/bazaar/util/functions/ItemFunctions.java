package com.syrero.bazaar.util.functions;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class ItemFunctions {

    /**
     * The item as YAML text. Equal items give equal text, so the text is also used to compare
     * items.
     */
    public static String serializeItem(ItemStack itemStack) {
        YamlConfiguration config = new YamlConfiguration();
        config.set("item", itemStack);
        return config.saveToString();
    }

    /**
     * The inverse of serializeItem; null when the text holds no item.
     */
    public static ItemStack deserializeItem(String text) {
        try {
            YamlConfiguration config = new YamlConfiguration();
            config.loadFromString(text);
            return config.getItemStack("item");
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The display name when one is set, otherwise the material in proper case, e.g. "Diamond
     * Sword" for DIAMOND_SWORD.
     */
    public static String itemNameFromItemStack(ItemStack itemStack) {
        if (itemStack.hasItemMeta() && itemStack.getItemMeta().hasDisplayName()) {
            return itemStack.getItemMeta().getDisplayName();
        }
        return StringFunctions.toProperCase(itemStack.getType().name().replace('_', ' '));
    }

    /**
     * itemNameFromItemStack without colour codes.
     */
    public static String itemNameFromItemStackClean(ItemStack itemStack) {
        return ChatColor.stripColor(itemNameFromItemStack(itemStack));
    }
}
