package com.syrero.bazaar.util;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.livedata.Data;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;

/**
 * Message text: lang.yml overrides, placeholders and '&' colour codes.
 */
public class Locale {

    /**
     * Turns '&' colour codes into Minecraft colours, so "&aHi" becomes a green "Hi".
     */
    public static String colorToString(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * The text for code from lang.yml, or defaultText when lang.yml has none. Each placeholder
     * key (such as "<%balance%>") is replaced by its value, then colours are applied.
     * placeHolder may be null.
     */
    public static String localeText(String code, String defaultText, HashMap<String, String> placeHolder) {
        Data data = Bazaar.instance().data();
        String text = data.checkLocaleContainsCode(code) ? data.getLocaleTextByCode(code) : defaultText;
        if (placeHolder != null) {
            for (Map.Entry<String, String> entry : placeHolder.entrySet()) {
                text = text.replace(entry.getKey(), entry.getValue());
            }
        }
        return colorToString(text);
    }
}
