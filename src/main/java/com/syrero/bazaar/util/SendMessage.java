/*
 * Builds one message through Locale.localeText and delivers it either to a player or to any
 * command sender. Both public methods share text, so the same code and arguments give the same
 * wording whichever receiver is used.
 */
package com.syrero.bazaar.util;

import com.syrero.bazaar.Bazaar;

import java.util.HashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends message codes (see Locale.localeText) to players and other command senders.
 */
public class SendMessage {

    public static void toSender(String code, String defaultText, CommandSender sender, boolean usePrefix, HashMap<String, String> placeHolder) {
        sender.sendMessage(text(code, defaultText, usePrefix, placeHolder));
    }

    public static void toPlayer(String code, String defaultText, Player player, boolean usePrefix, HashMap<String, String> placeHolder) {
        player.sendMessage(text(code, defaultText, usePrefix, placeHolder));
    }

    /**
     * With usePrefix the configured message_prefix and a space come first.
     */
    private static String text(String code, String defaultText, boolean usePrefix, HashMap<String, String> placeHolder) {
        // Placeholders and colours go into the body before the prefix is added, so the prefix gets
        // colour codes but no placeholder replacement.
        String message = Locale.localeText(code, defaultText, placeHolder);
        if (usePrefix) {
            message = Locale.colorToString(Bazaar.instance().config().messagePrefix()) + " " + message;
        }
        return message;
    }
}
