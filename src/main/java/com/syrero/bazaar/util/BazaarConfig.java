/*
 * Holds the plugin's settings from config.yml, each field starting at a built-in value that load()
 * replaces only when the parser reports a successful read of its key. The constructor finds the
 * config file through FileFunctions, builds a YmlParser over it and calls load() at once, so the
 * getters hold loaded values as soon as construction returns. Other code reads settings through
 * the getters, which hand back the fields themselves, including the live lists. Calling load()
 * again rereads the same file, and toggleDebugLog flips the debug flag in memory only.
 */
package com.syrero.bazaar.util;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.shop.ShopAction;
import com.syrero.bazaar.util.functions.FileFunctions;
import com.syrero.bazaar.util.functions.StringFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;

public class BazaarConfig {

    Bazaar plugin;

    /**
     * Bound to the config file in the constructor; every key in load() is read through this one
     * parser, so a reload rereads the same file.
     */
    YmlParser ymlParser;

    private boolean debugLog                = false;
    private boolean debugLogToFile          = false;

    private boolean disableShopCommand      = false;

    private String messagePrefix            = "&6[&fBazaar&6]&r";

    private String currencySymbol           = "$";

    private boolean saveHistory             = false;

    private int shopEditTimeout             = 15;

    /**
     * Stays 0 unless load() gets a successful read of create_cost.
     */
    private int costCreate                  = 0;

    private int costCreateClan              = 0;

    /**
     * Stays 0 unless load() gets a successful read of sales_tax; the shown code assigns no unit to
     * the number.
     */
    private int salesTax                    = 0;

    private List<String> bannedWords        = new ArrayList<>();

    /**
     * Holds only worlds that Bukkit could resolve by name when load() last ran, so a world loaded
     * later is not included until the next load().
     */
    private List<World> invalidWorlds       = new ArrayList<>();

    private List<Material> invalidMaterials = new ArrayList<>();

    private boolean displayOutOfStock       = true;

    /**
     * Starts false by Java default, because it has no initializer.
     */
    private boolean messageSellerOnPurchase;

    /**
     * Null until load() reads server_account.account successfully.
     */
    private OfflinePlayer offlinePlayerAccount;

    private boolean serverAccountInfiniteStock = false;

    // Domain based region protection
    private boolean domainProtection        = false;

    // WorldGuard specific protection methods
    private boolean worldguardProtection    = false;

    private String wgCreateShopFlag         = "create-shop";
    private boolean wgCreateShopValue       = false;

    private String wgUseAdminShopFlag       = "use-admin-shop";
    private boolean wgUseAdminShopValue     = false;

    private String wgUsePlayerShopFlag      = "use-shop";
    private boolean wgUsePlayerShopValue    = false;

    private String wgUseClanShopFlag        = "use-clan-shop";
    private boolean wgUseClanShopValue      = false;

    // shops can only be in WG Regions
    private boolean wgOnlyShops             = false;

    /**
     * load() never leaves leftClick and rightClick equal, so each click maps to a different
     * action.
     */
    private ShopAction leftClick            = ShopAction.BUY_FROM_SHOP;
    private ShopAction rightClick           = ShopAction.SELL_TO_SHOP;


    public BazaarConfig(Bazaar plugin) {
        this.plugin         = plugin;
        File configFile     = FileFunctions.getConfigYml();
        this.ymlParser      = new YmlParser(plugin, configFile);
        load();
    }

    public boolean debugLog() {
        return this.debugLog;
    }
    public boolean debugLogToFile() {
        return this.debugLogToFile;
    }
    public ShopAction leftClick(){
        return this.leftClick;
    }
    public ShopAction rightClick() {
        return this.rightClick;
    }
    public boolean disableShopCommand() {
        return this.disableShopCommand;
    }
    public String messagePrefix(){
        return this.messagePrefix;
    }
    public String currencySymbol() {
        return this.currencySymbol;
    }
    public boolean displayOutOfStock() {
        return this.displayOutOfStock;
    }
    public boolean saveHistory() {
        return this.saveHistory;
    }
    public boolean messageSellerOnPurchase() {
        return this.messageSellerOnPurchase;
    }
    public int shopEditTimeout() {
        return this.shopEditTimeout;
    }
    public int costCreate() {
        return this.costCreate;
    }
    public int costCreateClan() {
        return this.costCreateClan;
    }
    public int salesTax() {
        return this.salesTax;
    }
    public List<String> bannedWords() {
        return this.bannedWords;
    }
    /**
     * When non-null, the stored list itself is returned, so a caller's edits last until load()
     * next replaces it.
     */
    public List<World> invalidWorlds() {
        if (invalidWorlds == null) {
            return new ArrayList<>();
        }
        return this.invalidWorlds;
    }
    public List<Material> invalidMaterials() {
        if (invalidMaterials == null) {
            return new ArrayList<>();
        }
        return this.invalidMaterials;
    }
    /**
     * Can return null if server_account.account has never been read successfully.
     */
    public OfflinePlayer serverAccount() {
        return this.offlinePlayerAccount;
    }
    public boolean serverAccountInfiniteStock() {
        return this.serverAccountInfiniteStock;
    }
    public boolean domainProtection() {
        return this.domainProtection;
    }
    public boolean worldguardProtection() {
        return this.worldguardProtection;
    }
    public String wgCreateShopFlag() {
        return this.wgCreateShopFlag;
    }
    public boolean wgCreateShopValue() {
        return this.wgCreateShopValue;
    }
    public String wgUseAdminShopFlag() {
        return this.wgUseAdminShopFlag;
    }
    public boolean wgUseAdminShopValue() {
        return this.wgUseAdminShopValue;
    }
    public String wgUsePlayerShopFlag() {
        return this.wgUsePlayerShopFlag;
    }
    public boolean wgUsePlayerShopValue() {
        return this.wgUsePlayerShopValue;
    }
    public String wgUseClanShopFlag() {
        return this.wgUseClanShopFlag;
    }
    public boolean wgUseClanShopValue() {
        return this.wgUseClanShopValue;
    }
    public boolean wgOnlyShops() {
        return this.wgOnlyShops;
    }

    /**
     * Load or reload the config.yml Do not cache values outside of this class
     */
    public void load() {

        // Each key below uses one pattern: it asks the parser with a fallback value and a false
        // flag, and it assigns the field only when the returned ConfigReturn reports success. A
        // failed read therefore keeps the previous value, or the initial value on the first load.
        Logging.debug("BazaarConfig", "load", "Getting Config Entries");

        // Check if debug logging is enabled
        YmlParser.ConfigReturn crDebugFlag = ymlParser.getBooleanValue("debug_logging", false, false);
        if (crDebugFlag.success()) { this.debugLog = crDebugFlag.getBoolean(); }

        YmlParser.ConfigReturn crDebugToFile = ymlParser.getBooleanValue("debug_to_file", false, false);
        if (crDebugToFile.success()) { this.debugLogToFile = crDebugToFile.getBoolean(); }

        YmlParser.ConfigReturn crSaveHistory = ymlParser.getBooleanValue("save_history", false, false);
        if (crSaveHistory.success()) { this.saveHistory = crSaveHistory.getBoolean(); }

        YmlParser.ConfigReturn crShopEditTimeout = ymlParser.getIntValue("shop_edit_timeout", 15, false);
        if (crShopEditTimeout.success()) { this.shopEditTimeout = crShopEditTimeout.getInt(); }

        YmlParser.ConfigReturn crLeftClick = ymlParser.getStringValue("click.left", "BUY", false);
        // The text is matched against "buy" and "sell" ignoring case; any other word, such as
        // "trade", leaves leftClick as it was.
        if (crLeftClick.success()) {
            if (crLeftClick.getString().equalsIgnoreCase("buy")) {
                leftClick = ShopAction.BUY_FROM_SHOP;
            } else if (crLeftClick.getString().equalsIgnoreCase("sell")) {
                leftClick = ShopAction.SELL_TO_SHOP;
            }
        }
        YmlParser.ConfigReturn crRightClick = ymlParser.getStringValue("click.right", "SELL", false);
        if (crRightClick.success()) {
            if (crRightClick.getString().equalsIgnoreCase("buy")) {
                rightClick = ShopAction.BUY_FROM_SHOP;
            } else if (crRightClick.getString().equalsIgnoreCase("sell")) {
                rightClick = ShopAction.SELL_TO_SHOP;
            }
        }
        // Example: left "sell" and right "sell" both resolve to SELL_TO_SHOP, so this resets left
        // to BUY_FROM_SHOP and right to SELL_TO_SHOP and logs the conflict.
        if (leftClick == rightClick) {
            Logging.log("BazaarConfig", "Left click and right click cannot be the same");
            leftClick   = ShopAction.BUY_FROM_SHOP;
            rightClick  = ShopAction.SELL_TO_SHOP;
        }

        // Stored as read, with the & colour codes intact; nothing in this class translates them.
        YmlParser.ConfigReturn crMessagePrefix = ymlParser.getStringValue("message_prefix", "&6[&fBazaar&6]&r", false);
        if (crMessagePrefix.success()) {
            this.messagePrefix = crMessagePrefix.getString();
        }

        YmlParser.ConfigReturn crCurrencySymbol = ymlParser.getStringValue("currency_symbol", "$", false);
        if (crCurrencySymbol.success()) {
            this.currencySymbol = crCurrencySymbol.getString();
        }

        // create_cost and create_cost_clan are read as whole numbers into the int fields used for
        // shop creation cost.
        YmlParser.ConfigReturn crCreateCost = ymlParser.getIntValue("create_cost", 5, false);
        if (crCreateCost.success()) {
            this.costCreate = crCreateCost.getInt();
        }

        YmlParser.ConfigReturn crCreateClanCost = ymlParser.getIntValue("create_cost_clan", 5, false);
        if (crCreateClanCost.success()) {
            this.costCreateClan = crCreateClanCost.getInt();
        }

        YmlParser.ConfigReturn crSalesTax = ymlParser.getIntValue("sales_tax", 25, false);
        if (crSalesTax.success()) {
            this.salesTax = crSalesTax.getInt();
        }

        // On success the parser's list replaces the old one entirely instead of being merged with
        // it.
        YmlParser.ConfigReturn crBannedWords = ymlParser.getStringList("banned_words", false);
        if (crBannedWords.success()) {
            this.bannedWords = crBannedWords.getStringList();
        }

        YmlParser.ConfigReturn crInvalidWorlds = ymlParser.getStringList("invalid_worlds", false);
        if (crInvalidWorlds.success()) {
            List<String> invalidWorldNames = crInvalidWorlds.getStringList();
            if (invalidWorldNames != null) {
                // A fresh list on each successful read keeps a reload from piling new entries on
                // top of the previous ones. Names Bukkit cannot resolve are dropped silently. For
                // example, ["world_nether", "nope"] with only world_nether loaded yields one
                // entry.
                invalidWorlds = new ArrayList<>();
                for (String worldName : invalidWorldNames) {
                    World invalidWorld = Bukkit.getWorld(worldName);
                    if (invalidWorld != null) {
                        this.invalidWorlds.add(invalidWorld);
                    }
                }
            }
        }

        YmlParser.ConfigReturn crInvalidMaterials = ymlParser.getStringList("invalid_items", false);
        if (crInvalidMaterials.success()) {
            List<String> invalidMaterialNames = crInvalidMaterials.getStringList();
            if (invalidMaterialNames != null) {
                invalidMaterials = new ArrayList<>();
                for (String materialName : invalidMaterialNames) {
                    // Material.getMaterial needs the exact enum name, so "DIAMOND" resolves while
                    // "diamond" gives null and is skipped.
                    Material material = Material.getMaterial(materialName);
                    if (material != null) {
                        this.invalidMaterials.add(material);
                    }
                }
            }
        }

        YmlParser.ConfigReturn crServerAccount = ymlParser.getStringValue("server_account.account", "", false);
        if (crServerAccount.success()) {
            String serverAccount        = crServerAccount.getString();
            // The value is first tried as a UUID; only if StringFunctions.uuidFromString returns
            // null is it used as a player name.
            UUID serverAccountUUID      = StringFunctions.uuidFromString(serverAccount);
            if (serverAccountUUID != null) {
                this.offlinePlayerAccount   = Bukkit.getOfflinePlayer(serverAccountUUID);
            } else {
                this.offlinePlayerAccount   = Bukkit.getOfflinePlayer(serverAccount);
            }
        }

        YmlParser.ConfigReturn crServerAcctInfiniteStock = ymlParser.getBooleanValue("server_account.infinite_stock", false, false);
        if (crServerAcctInfiniteStock.success()) {
            this.serverAccountInfiniteStock = crServerAcctInfiniteStock.getBoolean();
        }

        // The field starts true, but the fallback passed here is false; the field keeps true only
        // when the read does not succeed.
        YmlParser.ConfigReturn crDisplayOutOfStock = ymlParser.getBooleanValue("display_out_of_stock", false, false);
        if (crDisplayOutOfStock.success()) {
            this.displayOutOfStock = crDisplayOutOfStock.getBoolean();
        }

        YmlParser.ConfigReturn crMessageSeller = ymlParser.getBooleanValue("message_seller_on_purchase", false, false);
        if (crMessageSeller.success()) {
            this.messageSellerOnPurchase = crMessageSeller.getBoolean();
        }

        // Read on its own, with no tie to the WorldGuard settings below.
        YmlParser.ConfigReturn crDomainProtection = ymlParser.getBooleanValue("domain_protection", false, false);
        if (crDomainProtection.success()) { this.domainProtection = crDomainProtection.getBoolean(); }

        // WorldGuard Specific
        YmlParser.ConfigReturn crWGProtection = ymlParser.getBooleanValue("worldguard_protection", false, false);
        // The flag names and default values that follow are read whether this switch is on or off.
        if (crWGProtection.success()) { this.worldguardProtection = crWGProtection.getBoolean(); }

        // Each WorldGuard setting is a pair: a flag name string plus a boolean default, read from
        // the flag and default subkeys of one section.
        YmlParser.ConfigReturn crWGCreateShopFlag = ymlParser.getStringValue("worldguard.create_shop.flag", "create-shop", false);
        if (crWGCreateShopFlag.success()) { this.wgCreateShopFlag = crWGCreateShopFlag.getString(); }

        YmlParser.ConfigReturn crWGCreateShopDefault = ymlParser.getBooleanValue("worldguard.create_shop.default", false, false);
        if (crWGCreateShopDefault.success()) { this.wgCreateShopValue = crWGCreateShopDefault.getBoolean(); }

        YmlParser.ConfigReturn crWGUseAdminFlag = ymlParser.getStringValue("worldguard.use_admin_shop.flag", "use-admin-shop", false);
        if (crWGUseAdminFlag.success()) { this.wgUseAdminShopFlag = crWGUseAdminFlag.getString(); }

        YmlParser.ConfigReturn crWGUseAdminDefault = ymlParser.getBooleanValue("worldguard.use_admin_shop.default", false, false);
        if (crWGUseAdminDefault.success()) { this.wgUseAdminShopValue = crWGUseAdminDefault.getBoolean(); }

        YmlParser.ConfigReturn crWGUseClanFlag = ymlParser.getStringValue("worldguard.use_clan_shop.flag", "use-clan-shop", false);
        if (crWGUseClanFlag.success()) { this.wgUseClanShopFlag = crWGUseClanFlag.getString(); }

        YmlParser.ConfigReturn crWGUseClanDefault = ymlParser.getBooleanValue("worldguard.use_clan_shop.default", false, false);
        if (crWGUseClanDefault.success()) { this.wgUseClanShopValue = crWGUseClanDefault.getBoolean(); }

        YmlParser.ConfigReturn crWGUsePlayerFlag = ymlParser.getStringValue("worldguard.use_player_shop.flag", "use-shop", false);
        if (crWGUsePlayerFlag.success()) { this.wgUsePlayerShopFlag = crWGUsePlayerFlag.getString(); }

        YmlParser.ConfigReturn crWGUsePlayerDefault = ymlParser.getBooleanValue("worldguard.use_player_shop.default", false, false);
        if (crWGUsePlayerDefault.success()) { this.wgUsePlayerShopValue = crWGUsePlayerDefault.getBoolean(); }

        // The key is worldguard_only_shops, at the top level rather than inside the worldguard
        // section.
        YmlParser.ConfigReturn crWGRegionShopsOnly = ymlParser.getBooleanValue("worldguard_only_shops", false, false);
        if (crWGRegionShopsOnly.success()) { this.wgOnlyShops = crWGRegionShopsOnly.getBoolean(); }

        YmlParser.ConfigReturn crDisableShopCommand = ymlParser.getBooleanValue("disable_shop_command", false, false);
        if (crDisableShopCommand.success()) { this.disableShopCommand  = crDisableShopCommand.getBoolean(); }

        Logging.debug("BazaarConfig", "load", "Finished getting Config Entries");

    }

    /**
     * Changes only the in-memory value and writes nothing to the file; the next load() resets it
     * from debug_logging if that read succeeds.
     */
    public void toggleDebugLog() {
        this.debugLog = !this.debugLog;
    }
}
