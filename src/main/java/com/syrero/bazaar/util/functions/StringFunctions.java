package com.syrero.bazaar.util.functions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;

public class StringFunctions {

    /**
     * Command arguments by position, starting at 0.
     */
    public static Map<Integer, String> getArguments(String[] args) {
        Map<Integer, String> arguments = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            arguments.put(i, args[i]);
        }
        return arguments;
    }

    public static String stripColor(String text) {
        return ChatColor.stripColor(text);
    }

    /**
     * Upper-cases the first letter of each word and leaves the rest, e.g. "16x fire aspect" gives
     * "16x Fire Aspect".
     */
    public static String capitalizeString(String text) {
        StringBuilder result = new StringBuilder(text.length());
        boolean wordStart = true;
        for (char c : text.toCharArray()) {
            result.append(wordStart ? Character.toUpperCase(c) : c);
            wordStart = c == ' ';
        }
        return result.toString();
    }

    /**
     * Proper case: each word's first letter upper case, the rest lower case, e.g. "DIAMOND SWORD"
     * gives "Diamond Sword".
     */
    public static String toProperCase(String text) {
        return capitalizeString(text.toLowerCase());
    }

    /**
     * Null when the text is not a UUID.
     */
    public static UUID uuidFromString(String text) {
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
