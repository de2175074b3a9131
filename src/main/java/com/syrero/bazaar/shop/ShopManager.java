/*
 * Handles every player interaction with a container shop. click() routes a click into shop
 * creation, shop removal, buying a lot from the shop or selling a lot to it. Buying, selling and
 * creation each run a chain of permission and protection checks and then fire a cancellable Bukkit
 * event before any money or items move; removal also fires its event before the shop is
 * unregistered. After a buy or sell event, the money and item steps run in a fixed order, and a
 * failed step undoes the earlier ones with compensating transfers. Shared state lives in the data
 * store reached through bazaar.data() and Bazaar.instance().data(): pending creations, delete
 * mode, cooldowns, the shop map keyed by location, and holograms keyed by sanitized location. Shop
 * files are written or removed on an asynchronous Bukkit task after the in-memory map changes.
 */
package com.syrero.bazaar.shop;

import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.events.BuyEvent;
import com.syrero.bazaar.events.CreateShopEvent;
import com.syrero.bazaar.events.RemoveShopEvent;
import com.syrero.bazaar.events.SellEvent;
import com.syrero.bazaar.livedata.ClanTasks;
import com.syrero.bazaar.livedata.Dependencies;
import com.syrero.bazaar.livedata.Domain;
import com.syrero.bazaar.livedata.VaultTasks;
import com.syrero.bazaar.livedata.WorldGuard;
import com.syrero.bazaar.storage.yaml.FileAccess;
import com.syrero.bazaar.util.Locale;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.Particles;
import com.syrero.bazaar.util.Perms;
import com.syrero.bazaar.util.SendMessage;
import com.syrero.bazaar.util.Sounds;
import com.syrero.bazaar.util.functions.InventoryFunctions;
import com.syrero.bazaar.util.functions.ItemFunctions;
import com.syrero.bazaar.util.functions.NumberFunctions;
import com.syrero.bazaar.util.functions.StringFunctions;
import com.syrero.bazaar.util.functions.WorldFunctions;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.scheduler.BukkitRunnable;

public class ShopManager {

    /**
     * Plugin handle used for config values, the data store and dependency checks; some methods
     * reach the same services through Bazaar.instance() instead.
     */
    Bazaar bazaar;

    public ShopManager(Bazaar bazaar) {

        this.bazaar = bazaar;

    }

    /**
     * Routes one click. With no shop at the block, a shop container and a pending CreatingShop for
     * the player, it tries creation. Otherwise it needs a shop and an action, refuses while the
     * location is locked, removes the shop in delete mode, and maps the click type to a trade or
     * to opening the container.
     */
    public void click(Player player, Block block, Shop shop, PlayerAction playerAction) {

        // Check if player is null
        if(player == null)
            return;

        // Check if we're creating a shop
        if(shop == null && WorldFunctions.isShopBlock(block)) {

            // Null here means the player has no pending creation, so the click on an empty
            // container does nothing further.
            CreatingShop creatingShop = bazaar.data().getCreating(player.getUniqueId());

            if(creatingShop != null) {

                // Even when creation succeeds, the method stops at the null shop check that
                // follows, because the shop parameter is still null; the new shop is only traded
                // with on a later click.
                if(!create(player, creatingShop, block))
                    return;

            }

        }

        // Check if shop is null
        if(shop == null)
            return;

        // Check if player action is null
        if(playerAction == null)
            return;

        // Check if the transaction lock is on
        if(TransactionLock.check(shop.getLocation())) {

            // The lock is keyed by the shop's location and is set only around the left and right
            // click trades below, so a second player's click during a running trade is refused
            // here.
            SendMessage.toPlayer("transaction_in_progress", "&cSorry, another transaction is in progress.  Try again in a few moments", player, true, null);
            return;

        }

        // Check if the player is in delete mode
        if(Bazaar.instance().data().hasDelShop(player.getUniqueId())) {
            // Delete mode outranks every click type. remove() clears delete mode only when the
            // removal succeeds, so a refused or cancelled removal leaves the player in it.
            remove(player, shop);
            return;
        }

        // Sneak clicks fall through to branches that do nothing, so only plain left and right
        // clicks ever reach a trade or set the lock.
        switch (playerAction) {
            // The lock is set before the trade and cleared after it whatever the trade returns.
            // Any configured leftClick value other than BUY_FROM_SHOP leads to selling.
            case LEFT_CLICK:

                // Set the transaction lock
                TransactionLock.set(shop, player, true);

                // Change action depending on config
                if(bazaar.config().leftClick() == ShopAction.BUY_FROM_SHOP) {

                    buyFromShop(player, shop);

                } else {

                    sellToShop(player, shop);

                }

                // Unlock the transaction lock
                TransactionLock.set(shop, player, false);

                break;

            // Owners of a player shop, including members of the owning clan through ownsShop(),
            // open the container instead of trading, and the break skips the lock entirely.
            // Everyone else falls through to the locked trade.
            case RIGHT_CLICK:

                if(shop.playerShop()) {

                    if(ownsShop(player, shop)) {
                        player.openInventory(shop.inventory());
                        break;
                    }

                } else if(shop.isServerShop()) {

                    // Admins open a server shop's container only when its stock is counted; with
                    // infinite stock there is nothing to manage, so they trade like any other
                    // player.
                    if(!bazaar.config().serverAccountInfiniteStock() &&
                            Perms.hasPermission(player, Perms.Type.ADMIN)) {
                        player.openInventory(shop.inventory());
                        break;
                    }

                }

                // Set the transaction lock
                TransactionLock.set(shop, player, true);

                // Change action depending on config
                if(bazaar.config().rightClick() == ShopAction.BUY_FROM_SHOP) {

                    buyFromShop(player, shop);

                } else {

                    sellToShop(player, shop);

                }

                // Unlock the transaction lock
                TransactionLock.set(shop, player, false);

                break;

            // Sneak clicks perform no trade and leave the lock untouched for either config value.
            case LEFT_CLICK_SNEAK:

                if(bazaar.config().leftClick() == ShopAction.BUY_FROM_SHOP) {

                }

                break;

            case RIGHT_CLICK_SNEAK:

                if(bazaar.config().rightClick() == ShopAction.BUY_FROM_SHOP) {

                }

                break;

        }

        return;

    }

    /**
     * Sells one lot (shop.getAmount() of the shop's item) to the player for the buy price. Checks
     * run in order: ownership, BUY permission, Domain and WorldGuard rules, cooldown, a positive
     * buy price, stock, inventory space, funds, then BuyEvent. Money moves only after all of them
     * pass. Returns false at the first failure; returns true only after the player is charged, the
     * lot is moved, the owner is paid and a cooldown is recorded.
     */
    public boolean buyFromShop(Player player, Shop shop) {

        if(player == null) {
            Logging.debug("ShopManager", "buyFromShop", "Player cannot be null");
            return false;
        }

        if(shop == null) {

            Logging.debug("ShopManager", "buyFromShop", "Shop cannot be null");
            return false;
        }

        // Check if the player is the seller
        if(shop.playerShop()) {

            // Applied only when shop.playerShop() is true; ownsShop() also counts members of the
            // owning clan as owners.
            if(ownsShop(player, shop)) {

                Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                SendMessage.toPlayer("buy_fail_own", "&cSorry, you cannot buy from your own shop", player, true, null);

                Logging.debug("ShopManager", "buyFromShop", "Player owns the shop");
                return false;

            }

        }

        // Check if the player has permission to buy from shops
        if(!Perms.hasPermission(player, Perms.Type.BUY)) {

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("no_perm", "&cSorry, you do not have permission to do that", player, true, null);
            return false;

        }

        // Check domains protection
        if(bazaar.getDependencies().hasDomain()) {

            // Domain rules are looked up by flag name at the shop's location; false blocks the
            // purchase.
            if(!Domain.allowed(player, shop.getLocation(), "PREVENT_BAZAAR_BUY_BY_NONALLOWED")) {

                Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                SendMessage.toPlayer("protection_buy_shop_deny", "&cSorry, you are not allowed to buy from shops here", player, true, null);
                return false;

            }

        }

        // Check WorldGuard
        if(bazaar.getDependencies().hasWorldGuard()) {

            // Each shop type maps to one WorldGuard flag: admin shops to USE_ADMIN_SHOP, clan
            // shops to USE_CLAN_SHOP, and every other shop, server shops included, to
            // USE_PLAYER_SHOP. Only a DENY result blocks; any other result lets the purchase
            // continue.
            if (shop.isAdminShop()) {
                if (WorldGuard.allowed(player, shop.getLocation(), WorldGuard.USE_ADMIN_SHOP) == WorldGuard.WorldGuardResult.DENY) {

                    Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                    SendMessage.toPlayer("protection_admin_shop_deny", "&cSorry, you are not allowed to use Admin shops here", player, true, null);
                    return false;

                }

            }

            if (!shop.isAdminShop() && !shop.isClanShop()) {
                if (WorldGuard.allowed(player, shop.getLocation(), WorldGuard.USE_PLAYER_SHOP) == WorldGuard.WorldGuardResult.DENY) {

                    Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                    SendMessage.toPlayer("protection_player_shop_deny", "&cSorry, you are not allowed to use player shops here", player, true, null);
                    return false;

                }

            }

            if (shop.isClanShop()) {
                if (WorldGuard.allowed(player, shop.getLocation(), WorldGuard.USE_CLAN_SHOP) == WorldGuard.WorldGuardResult.DENY) {

                    Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                    SendMessage.toPlayer("protection_clan_shop_deny", "&cSorry, you are not allowed to use clan shops here", player, true, null);
                    return false;

                }

            }

        }

        // Get the offline player
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player.getUniqueId());

        // Check if there is a cooldown
        if(Bazaar.instance().data().hasCooldown(player.getUniqueId(), shop.getLocation())) {

            // The cooldown is keyed by player UUID and shop location, and is recorded with
            // shop.getCooldown() only at the end of a successful purchase, so refused attempts
            // never start one.
            SendMessage.toPlayer("cooldown", "&cPlease wait a moment and try again", player, true, null);

            Particles.denyAccess(shop.getLocation(), player);
            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            return false;
        }

        // Check if the shop is buying or selling
        if(shop.getBuyPrice() <= 0) {

            // A buy price of zero or below marks a shop that only buys from players.
            Logging.debug("ShopManager", "buyFromShop", "&4Exiting event - No buy price");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);

            SendMessage.toPlayer("sell_unavailable", "&cShop is not selling to players at this time", player, true, null);
            return false;

        }

        // Check quantity available if not admin shop
        if (!shopHasSufficientQty(shop)) {

            // Check if it's a player shop before informing them about being out of stock
            if(shop.playerShop() ||
                    (shop.isServerShop() && !bazaar.config().serverAccountInfiniteStock())) {

                // Any stock shortfall ends the purchase, but the out-of-stock message is sent only
                // for player shops and for server shops whose stock is counted.
                Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                SendMessage.toPlayer("buy_from_shop_out_of_stock", "&cUnable to sell to shop - Shop is out of stock", player, true, null);
            }

            return false;

        }

        // Check for free space in player's inventory
        if(!InventoryFunctions.hasFreeSpace(player, shop.getItemStack())) {

            // Space is checked against the shop's own item stack, so one lot must fit before the
            // player is charged.
            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("buy_failed_space", "&cUnable to purchase item from shop. You must have a free inventory slot", player, true, null);
            return false;

        }

        // Check if the buyer can afford the item
        if (!Economy.playerHasFunds(offlinePlayer, shop.getBuyPrice())) {

            // Funds are checked against the full buy price. Sales tax is never added to the
            // buyer's cost; it is taken out of the owner's share later.
            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("buy_failed_item", "&cUnable to purchase item, insufficient funds", player, true, null);
            return false;

        }

        // Create buy event
        BuyEvent buyEvent = new BuyEvent(player, shop);

        // Call the buy event
        Bukkit.getServer().getPluginManager().callEvent(buyEvent);

        // Check if event is cancelled
        if(buyEvent.isCancelled())
            return false;

        // Withdraw the amount of funds from player
        if(!withdrawFundsFromPlayer(offlinePlayer, shop.getBuyPrice())) {

            // The event above fires after every check and before any money moves, so a cancelling
            // listener leaves nothing to undo. From here on, each failure must reverse the steps
            // already done.
            Logging.debug("ShopManager", "buyFromShop", "&eFailed due to an error withdrawing funds from the player");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("buy_failed_error", "&cAn error occurred.  Unable to purchase item from shop", player, true, null);
            return false;

        }

        // Take the item from the shop
        InventoryFunctions.InventoryTransactionResult removeFromShopTransactionResult = InventoryFunctions.takeItemFromShop(shop, false);

        // INSUFFICIENT_QTY counts as success for admin shops and for server shops with infinite
        // stock, so their purchases continue. For other shops it refunds and stops, as ERROR
        // always does. Any other result, such as success, continues to item delivery.
        switch(removeFromShopTransactionResult.transactionResult()) {
            case INSUFFICIENT_QTY:

                if(!shop.isAdminShop() &&
                        !(shop.isServerShop() && bazaar.config().serverAccountInfiniteStock())) {

                    Logging.debug("ShopManager", "buyFromShop", "&eShop is out of stock");

                    Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                    SendMessage.toPlayer("buy_from_shop_out_of_stock", "&cUnable to buy from shop - Shop is out of stock", player, true, null);

                    // Refund the player
                    if(!payPlayer(offlinePlayer, shop.getBuyPrice())) {

                        // A refund that fails is only logged with code 001. The method still
                        // returns false, and the player's money is not retried here.
                        Logging.error("001", "ShopManager", "buyFromShop", "Unable to refund player " +
                                player.getName() + " Amount: " +
                                shop.getBuyPrice());

                    }

                    return false;

                }

                break;

            case ERROR:

                Logging.debug("ShopManager", "buyFromShop", "&eFailed due to an error taking item from the shop - " + removeFromShopTransactionResult.getReturnMessage());

                Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                SendMessage.toPlayer("buy_failed_error", "&cAn error occurred.  Unable to purchase item from shop", player, true, null);

                // Refund the player
                if(!payPlayer(offlinePlayer, shop.getBuyPrice())) {

                    Logging.error("001", "ShopManager", "buyFromShop", "Unable to refund player " +
                            player.getName() + " Amount: " +
                            shop.getBuyPrice());

                }

                return false;

        }

        // Give the item to the player
        if(!giveItemToPlayer(player, shop.getItemStack())) {

            // The lot has already left the shop and the player has paid, so both are reversed: the
            // price goes back to the player and one lot goes back into the container.
            Logging.debug("ShopManager", "buyFromShop", "&eFailed due to an error withdrawing funds from the player");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("buy_failed_error", "&cAn error occurred.  Unable to purchase item from shop", player, true, null);

            // Refund player
            if(!payPlayer(offlinePlayer, shop.getBuyPrice())) {

                Logging.error("002", "ShopManager", "buyFromShop", "Unable to refund player " +
                        player.getName() + " Amount: " +
                        shop.getBuyPrice());

            }

            // Give item back to shop
            if(!giveItemToShop(shop, shop.getItemStack(), shop.getAmount())) {

                Logging.error("003", "ShopManager", "buyFromShop", "Unable to return item to shop at " +
                        WorldFunctions.simpleReadable(shop.getLocation()) +
                        " Item: " +
                        shop.getItemName() +
                        " Amount: " +
                        shop.getAmount());

            }

            return false;

        }

        // Sales tax percentage
        int tax = 0;

        // Clean up buy price if there is tax
        double buyPriceAfterTax = shop.getBuyPrice();

        // Tax applies only to shops that are neither admin nor server shops. It is a whole-number
        // percentage taken from the owner's share. Example: buy price 250 and tax 10 give 250 -
        // (2.5 * 10) = 225 for the owner and 25 for the server account. With no server account
        // set, that 25 is not deposited anywhere in this method.
        if(!shop.isAdminShop() &&
                !shop.isServerShop()) {

            // Check if there is sales tax, discount buy price if so
            tax = bazaar.config().salesTax();

            if(tax > 0) {

                // Discount buy price for sales tax
                buyPriceAfterTax = buyPriceAfterTax - ((buyPriceAfterTax / 100) * tax);

                // Credit server account with sales tax if one is set
                if(bazaar.config().serverAccount() != null) {

                    Logging.debug("ShopManager", "buyFromShop", "Paying tax to server account\nServer Account: " +
                            Bazaar.instance().config().serverAccount().getUniqueId() +
                            "\nAmount: " +
                            (shop.getBuyPrice() - buyPriceAfterTax));

                    // The deposit is the gap between the full price and the owner's share, not the
                    // tax rate applied anew, so both figures always add up to the buy price.
                    Economy.depositFunds(bazaar.config().serverAccount(), (shop.getBuyPrice() - buyPriceAfterTax));

                }

            }

        }

        // Pay the shop owner
        if (!payShop(shop, buyPriceAfterTax)) {

            // Owner payment failed after the buyer paid and received the item. Refund the buyer,
            // take back any sales tax paid to the server account, return the lot to the shop and
            // take one lot back from the player's main hand.
            Logging.debug("ShopManager", "buyFromShop", "&eFailed due to an error withdrawing funds from the player");

            // The buyer already holds the lot and the tax may already be deposited, so every
            // earlier step is reversed before returning false.
            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("buy_failed_error", "&cAn error occurred.  Unable to purchase item from shop", player, true, null);

            // Refund player
            if(!payPlayer(offlinePlayer, shop.getBuyPrice())) {

                Logging.error("004", "ShopManager", "buyFromShop", "Unable to refund player " +
                        player.getName() + " Amount: " +
                        shop.getBuyPrice());

            }

            // Take back the sales tax credited to the server account
            if(tax > 0 && bazaar.config().serverAccount() != null) {

                // This condition mirrors the deposit above. tax stays 0 for admin and server
                // shops, so tax is only withdrawn when it was actually credited.
                Economy.withdrawFunds(bazaar.config().serverAccount(), (shop.getBuyPrice() - buyPriceAfterTax));

            }

            // Give item back to shop
            if(!giveItemToShop(shop, shop.getItemStack(), shop.getAmount())) {

                Logging.error("005", "ShopManager", "buyFromShop", "Unable to return item to shop at " +
                        WorldFunctions.simpleReadable(shop.getLocation()) +
                        " Item: " +
                        shop.getItemName() +
                        " Amount: " +
                        shop.getAmount());

            }

            // Take the item back from the player
            if(!takeItemFromPlayer(player, shop)) {

                // takeItemFromPlayer shrinks the main-hand stack by the shop amount, so this
                // rollback removes the lot only from whatever the player is holding.
                Logging.error("006", "ShopManager", "buyFromShop", "Unable to take item back from player " +
                        player.getName() + " during refund process at " +
                        WorldFunctions.simpleReadable(shop.getLocation()) +
                        " Item: " +
                        shop.getItemName() +
                        " Amount: " +
                        shop.getAmount());

            }

            return false;

        }

        // Inform the seller if they are online and message to shop seller is set
        if(bazaar.config().messageSellerOnPurchase() &&
                !shop.isAdminShop() &&
                !shop.isClanShop() &&
                !shop.isServerShop()) {

            // Get the owner player of the shop
            Player seller = Bukkit.getPlayer(shop.getSeller());

            // Check if they are online
            if(seller != null) {

                // Load place holders
                HashMap<String, String> placeHolder = new HashMap<>();
                // Placeholders are replaced in the seller's localized message; Bukkit.getPlayer
                // returned a non-null player, so the seller is online.
                placeHolder.put("<%amount%>", "" + shop.getAmount());
                placeHolder.put("<%itemname%>", shop.getItemName());
                placeHolder.put("<%player%>", player.getName());

                // Clean up cost wording
                String buyPriceString = "" + shop.getBuyPrice();

                // Whole prices are reformatted without decimals and with the default locale's
                // grouping. Example: 1500.0 becomes "1,500" where commas group digits, while 2.5
                // keeps the plain concatenated form "2.5".
                if(shop.getBuyPrice() > 0 && (shop.getBuyPrice() % 1) == 0) {

                    NumberFormat nf = NumberFormat.getNumberInstance();
                    nf.setMaximumFractionDigits(0);
                    buyPriceString = nf.format(shop.getBuyPrice());

                }

                // The currency symbol is prepended here, so the message text itself carries no
                // symbol.
                placeHolder.put("<%cost%>", Bazaar.instance().config().currencySymbol() +
                        buyPriceString);

                // Send player message
                SendMessage.toPlayer("buy_success_seller", "&a<%player%> bought <%amount%>x <%itemname%> from shop for <%cost%>", seller, true, placeHolder);

            }

        }

        // Add cooldown
        Bazaar.instance().data().putCooldown(shop.getLocation(), offlinePlayer.getUniqueId(), shop.getCooldown());

        // Regenerate hologram text if we can
        if(!shop.isAdminShop() && !shop.isServerShop()) {
            // Only shops with counted stock redraw their text: the old text hologram is deleted
            // and dropped from the data store before shop.buildHologramText(false) runs, so the
            // map never keeps a deleted hologram.
            Hologram textHologram = Bazaar.instance().data().getTextHologram(WorldFunctions.sanitizedLocation(shop.getLocation()));
            if (textHologram != null) {

                textHologram.delete();
                bazaar.data().removeTextHologram(WorldFunctions.sanitizedLocation(shop.getLocation()));

            }

            shop.buildHologramText(false);
        }

        Logging.debug("PlayerBuyFromShop", "buy", "&7Sale was completed successfully");

        // Save to history
        if(bazaar.config().saveHistory()) {

            // A new TransactionHistory is built for each save; nothing is shared between
            // purchases.
            TransactionHistory transactionHistory = new TransactionHistory(bazaar);
            transactionHistory.save(player, shop, ShopAction.BUY_FROM_SHOP);

        }

        HashMap<String, String> placeHolder = new HashMap<>();
        placeHolder.put("<%amount%>", "" + shop.getAmount());
        placeHolder.put("<%itemname%>", shop.getItemName());

        // Send the player a success message
        SendMessage.toPlayer("buy_success", "&a<%amount%>x <%itemname%> bought from shop", player, true, placeHolder);

        // The balance is read again after every transfer, so the message shows the buyer's balance
        // after the purchase. It shares the sell_success_balance message key with sellToShop.
        OfflinePlayer buyerOfflinePlayer = Bukkit.getOfflinePlayer(player.getUniqueId());
        double newBalance = Dependencies.balancePlayer(buyerOfflinePlayer).getBalance();

        HashMap<String, String> balancePlaceHolder = new HashMap<>();
        balancePlaceHolder.put("<%currencysymbol%>", Bazaar.instance().config().currencySymbol());
        balancePlaceHolder.put("<%balance%>", "" + NumberFunctions.doubleTo2DecimalPlaceString(newBalance));
        SendMessage.toPlayer("sell_success_balance", "&aNew balance: <%currencysymbol%><%balance%>", player, true, balancePlaceHolder);

        return true;

    }

    /**
     * Buys one lot from the player for the sell price. After the checks and SellEvent, the steps
     * run in a fixed order: take the lot from the player's main hand, charge the shop, pay the
     * player, put the lot into the container. A failure at any step reverses the steps before it,
     * and true is returned only when all four succeed.
     */
    public boolean sellToShop(Player player, Shop shop) {

        if(player == null) {
            Logging.debug("ShopManager", "sellToShop", "Player cannot be null");
            return false;
        }

        if(shop == null) {

            Logging.debug("ShopManager", "sellToShop", "Shop cannot be null");
            return false;
        }

        // Check if the player is the seller
        if(shop.playerShop()) {

            // Unlike buying, an owner selling to their own shop is refused with no sound and no
            // message.
            if (ownsShop(player, shop)) {

                Logging.debug("ShopManager", "sellToShop", "Player owns the shop");
                return false;

            }

        }

        // Check if the seller has permission to sell to Bazaar shops
        if(!Perms.hasPermission(player, Perms.Type.SELL)) {

            // SELL permission is checked before any protection plugin, so a player without it
            // never triggers a Domain or WorldGuard lookup.
            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("create_sell_no_perm", "&cSorry, you do not have permission to sell to a Bazaar shop", player, true, null);

            return false;

        }

        // Check domains protection
        if(bazaar.getDependencies().hasDomain()) {

            // Same flag scheme as buying, using the sell-specific Domain flag name.
            if(!Domain.allowed(player, shop.getLocation(), "PREVENT_BAZAAR_SELL_BY_NONALLOWED")) {

                Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                SendMessage.toPlayer("protection_sell_shop_deny", "&cSorry, you are not allowed to sell to shops here", player, true, null);
                return false;

            }

        }

        // Check WorldGuard
        if(bazaar.getDependencies().hasWorldGuard()) {

            // The WorldGuard flags match buyFromShop: admin, clan, and all remaining shop types
            // each map to one flag, and only DENY blocks.
            if (shop.isAdminShop()) {
                if (WorldGuard.allowed(player, shop.getLocation(), WorldGuard.USE_ADMIN_SHOP) == WorldGuard.WorldGuardResult.DENY) {

                    Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                    SendMessage.toPlayer("protection_admin_shop_deny", "&cSorry, you are not allowed to use Admin shops here", player, true, null);
                    return false;

                }

            }

            if (!shop.isAdminShop() && !shop.isClanShop()) {
                if (WorldGuard.allowed(player, shop.getLocation(), WorldGuard.USE_PLAYER_SHOP) == WorldGuard.WorldGuardResult.DENY) {

                    Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                    SendMessage.toPlayer("protection_player_shop_deny", "&cSorry, you are not allowed to use player shops here", player, true, null);
                    return false;

                }

            }

            if (shop.isClanShop()) {
                if (WorldGuard.allowed(player, shop.getLocation(), WorldGuard.USE_CLAN_SHOP) == WorldGuard.WorldGuardResult.DENY) {

                    Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
                    SendMessage.toPlayer("protection_clan_shop_deny", "&cSorry, you are not allowed to use clan shops here", player, true, null);
                    return false;

                }

            }

        }

        // Get the player
        OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player.getUniqueId());

        // Check if the shop is buying or selling
        if(shop.getSellPrice() <= 0) {

            // A sell price of zero or below marks a shop that only sells to players.
            Logging.debug("ShopManager", "sellToShop", "&4Exiting event - No buy price");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("buy_unavailable", "&cShop is not buying from players at this time", player, true, null);

            return false;

        }

        // Check that the item in hand is correct for the shop
        ItemStack itemInHand = player.getInventory().getItemInMainHand().clone();
        // The main-hand stack is cloned first, so itemInHand stays a snapshot after
        // takeItemFromPlayer shrinks the real stack. That snapshot is what giveItemToShop later
        // puts into the container.
        if(InventoryFunctions.compareItems(itemInHand, shop.getItemStack(), true) == false) {

            Logging.debug("ShopManager", "sellToShop", "&eFailed due to an invalid item in hand");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("sell_failed_invalid_item", "&cUnable to sell item to shop, you must be holding the correct item", player, true, null);
            return false;

        }

        // Check that the item in hand is the correct quantity or more
        if(itemInHand.getAmount() < shop.getAmount()) {

            // Holding more than one lot is allowed, but each click sells exactly one. Example: 64
            // in hand and a shop amount of 16 sells 16 and leaves 48.
            Logging.debug("ShopManager", "sellToShop", "&eFailed due to player not having enough of the item");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("sell_failed_qty", "&cUnable to sell item to shop.  Insufficient quantity", player, true, null);
            return false;

        }

        // Check that the shop has enough space to add the item
        if(!shopHasSpace(shop, itemInHand, shop.getAmount())) {

            // shopHasSpace only dry-runs the insertion; nothing is added to the container until
            // giveItemToShop runs at the end.
            Logging.debug("ShopManager", "sellToShop", "&eFailed due to insufficient space");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("sell_failed_space", "&cUnable to sell item to shop. Shop is currently full, please try again later", player, true, null);
            return false;

        }

        // Check that the shop can afford the item
        if(!checkShopAfford(shop, shop.getSellPrice())) {

            // Admin shops always pass. Clan shops are checked against clan funds, and all other
            // shops against the seller's current balance.
            Logging.debug("Sell", "sellItem", "&eFailed due to insufficient funds");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("sell_failed_funds", "&cUnable to sell item to shop. Shop has insufficient funds, please try again later", player, true, null);
            return false;

        }

        // Create and call the sell event
        SellEvent sellEvent = new SellEvent(player, shop);
        // As with buying, the event fires after every check and before any item or money moves, so
        // cancellation needs no rollback.
        Bukkit.getServer().getPluginManager().callEvent(sellEvent);

        if(sellEvent.isCancelled())
            return false;

        // Take the item from the player
        if(!takeItemFromPlayer(player, shop)) {

            // This is the first mutating step; nothing has moved yet when it fails, so no refund
            // is needed.
            Logging.debug("ShopManager", "sellToShop", "&eFailed due to an error taking the item from the player");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("sell_failed_error", "&cAn error occurred.  Unable to sell item to shop", player, true, null);
            return false;

        }

        // Withdraw funds from the shop
        if(!withdrawFundsFromShop(shop, shop.getSellPrice())) {

            // The lot is already gone from the player's hand, so a fresh copy of the shop's item
            // stack is given back rather than the snapshot.
            Logging.debug("ShopManager", "sellToShop", "&eFailed due to an error withdrawing funds from the shop");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("sell_failed_error", "&cAn error occurred.  Unable to sell item to shop", player, true, null);

            // Refund player the item
            if(!giveItemToPlayer(player, shop.getItemStack())) {

                Logging.error("001", "ShopManager", "sellToShop", "Unable to return item to player - Player: " +
                        player.getName() +
                        " Item: " +
                        shop.getItemName() +
                        " Qty: " +
                        shop.getAmount());

            }

            return false;

        }

        // Pay the player
        if(!payPlayer(offlinePlayer, shop.getSellPrice())) {

            // At this point the player has lost the lot and the shop has been charged, so both are
            // reversed before returning.
            Logging.debug("ShopManager", "sellToShop", "&eFailed due to an error paying the player that is selling to the shop");

            Sounds.playSoundWorld(player.getLocation(), 0.5f, 1f, Sound.ENTITY_VILLAGER_NO);
            SendMessage.toPlayer("sell_failed_error", "&cAn error occurred.  Unable to sell item to shop", player, true, null);

            // Refund player the item
            if(!giveItemToPlayer(player, shop.getItemStack())) {

                Logging.error("002", "ShopManager", "sellToShop", "Unable to return item to player - Player: " +
                        player.getName() +
                        " Item: " +
                        shop.getItemName() +
                        " Qty: " +
                        shop.getAmount());

            }

            // Refund the shop
            if(!payShop(shop, shop.getSellPrice())) {

                Logging.error("003", "ShopManager", "sellToShop", "Unable to refund shop - Location: " + WorldFunctions.simpleReadable(shop.getLocation()) +
                        " Amount: " +
                        shop.getSellPrice());

            }

            return false;

        }

        // Give the item to the shop
        if(!giveItemToShop(shop, itemInHand, shop.getAmount())) {

            // The last step: all three earlier steps are reversed, so the player gets the lot
            // back, the shop is refunded, and the payment is withdrawn from the player.
            Logging.debug("ShopManager", "sellToShop", "&eFailed due to an error giving the item to the shop");

            SendMessage.toPlayer("sell_failed_error", "&cAn error occurred.  Unable to sell item to shop", player, true, null);

            // Refund player the item
            if(!giveItemToPlayer(player, shop.getItemStack())) {

                Logging.error("004", "ShopManager", "sellToShop", "Unable to return item to player - Player: " +
                        player.getName() +
                        " Item: " +
                        shop.getItemName() +
                        " Qty: " +
                        shop.getAmount());

            }

            // Refund the shop
            if(!payShop(shop, shop.getSellPrice())) {

                Logging.error("005", "ShopManager", "sellToShop", "Unable to refund shop - Location: " + WorldFunctions.simpleReadable(shop.getLocation()) +
                        " Amount: " +
                        shop.getSellPrice());

            }

            // Take funds back from the player
            if(!withdrawFundsFromPlayer(offlinePlayer, shop.getSellPrice())) {

                Logging.error("006", "ShopManager", "sellToShop", "Unable to withdraw funds from player - Player: " +
                        player.getName() +
                        " Amount: " +
                        shop.getSellPrice());

            }

            return false;

        }

        // Save to history
        if(bazaar.config().saveHistory()) {

            // History is saved only after every step succeeds, so failed sales leave no record.
            TransactionHistory transactionHistory = new TransactionHistory(bazaar);
            transactionHistory.save(player, shop, ShopAction.SELL_TO_SHOP);

        }

        HashMap<String, String> placeHolder = new HashMap<>();
        // In this message the <%cost%> placeholder carries the item amount, not a price.
        placeHolder.put("<%cost%>", "" + shop.getAmount());
        placeHolder.put("<%itemname%>", shop.getItemName());

        // Send the player a success message
        SendMessage.toPlayer("sell_success", "&a<%cost%>x <%itemname%> sold to shop", player, true, placeHolder);

        // Read after payment, so the message shows the player's balance after the sale.
        double newBalance = Dependencies.balancePlayer(offlinePlayer).getBalance();

        HashMap<String, String> balancePlaceHolder = new HashMap<>();
        balancePlaceHolder.put("<%currencysymbol%>", Bazaar.instance().config().currencySymbol());
        balancePlaceHolder.put("<%balance%>", "" + NumberFunctions.doubleTo2DecimalPlaceString(newBalance));
        SendMessage.toPlayer("sell_success_balance", "&aNew balance: <%currencysymbol%><%balance%>", player, true, balancePlaceHolder);

        return true;

    }

    /**
     * Turns a pending CreatingShop into a registered Shop at the block. Checks run in order:
     * per-type create permission, an existing shop, invalid worlds, invalid materials, Domain,
     * WorldGuard, and the shop limit; then CreateShopEvent fires before any fee is charged. The
     * clan fee is charged before the player fee. Only after both succeed is the shop put into the
     * data store, the pending creation cleared, and the file written asynchronously.
     */
    public boolean create(Player player, CreatingShop shop, Block block) {

        if(player == null) {
            Logging.debug("ShopManager", "create", "Player cannot be null");
            return false;
        }

        if(shop == null) {

            Logging.debug("ShopManager", "create", "CreatingShop cannot be null");
            return false;
        }

        // Check if player has permission to create admin shops
        if(shop.adminShop()) {

            // Each shop-type flag is checked on its own, so a CreatingShop with several flags set
            // must pass each matching permission.
            if(!Perms.hasPermission(player, Perms.Type.CREATE_ADMIN)) {

                SendMessage.toPlayer("create_admin_shop_no_perm", "&cSorry, you do not have permission to create a Bazaar admin shop", player, true, null);

                return false;

            }

        }

        // Check if player has permission to create server shops
        if(shop.serverShop()) {

            if(!Perms.hasPermission(player, Perms.Type.CREATE_SERVER)) {

                SendMessage.toPlayer("create_server_shop_no_perm", "&cSorry, you do not have permission to create a Bazaar server shop", player, true, null);

                return false;

            }

        }

        // Check if player has permission to create clan shops
        if(shop.clanShop()) {

            // A clan shop is allowed when the player has CREATE_CLAN and their clan tag equals the
            // shop's tag, ignoring case, or when they have CREATE_SERVER. Example: CREATE_CLAN
            // with tag "abc" and shop tag "ABC" passes; CREATE_CLAN with a different tag fails
            // unless CREATE_SERVER is held.
            if((!Perms.hasPermission(player, Perms.Type.CREATE_CLAN) ||
                    !(ClanTasks.getClanTagByUUID(player.getUniqueId()).equalsIgnoreCase(shop.clanTag()))) &&
                    !Perms.hasPermission(player, Perms.Type.CREATE_SERVER)) {

                SendMessage.toPlayer("create_clan_shop_no_perm", "&cSorry, you do not have permission to create a Bazaar clan shop", player, true, null);

                return false;

            }

        }

        // Check if player has permission to create normal shops
        if(shop.playerShop()) {

            if(!Perms.hasPermission(player, Perms.Type.CREATE)) {

                SendMessage.toPlayer("create_shop_no_perm", "&cSorry, you do not have permission to create a Bazaar shop", player, true, null);

                return false;

            }

        }

        // Check if there's already a shop at this location
        Shop existingShop = Bazaar.instance().data().getShopAtLocation(block.getLocation());

        // The lookup uses the clicked block's location, so a container that already has a shop
        // cannot get a second one.
        if (existingShop != null) {

            Logging.debug("ShopManager", "create", "Shop already exists at " + WorldFunctions.simpleReadable(block.getLocation()));

            SendMessage.toPlayer("shop_create_exists_fail", "&cERROR &f - A shop is already assigned to this container", player, true, null);
            return false;

        }

        // Check that this shop is not in an invalid world
        if(bazaar.config().invalidWorlds() != null) {

            // Worlds are compared by UID, and null entries in the configured list are skipped.
            for(World world : bazaar.config().invalidWorlds()) {

                if(world != null) {

                    if (world.getUID().equals(block.getLocation().getWorld().getUID())) {

                        SendMessage.toPlayer("shop_create_invalid_world", "&cERROR &f - Sorry, you cannot create shops in this World", player, true, null);

                        Logging.debug("ShopManager", "create", "Cancelled: Shops are not allowed in " + block.getLocation().getWorld().getName());
                        return false;

                    }

                }

            }

        }

        // Check that this shop is not selling or buying an invalid item
        if(bazaar.config().invalidMaterials() != null) {

            for(Material material : bazaar.config().invalidMaterials()) {

                if(material != null) {

                    // The final item is cloned on each pass before its type is read, so the
                    // comparison never touches the pending shop's own stack.
                    ItemStack clone = shop.finalItem().clone();

                    if (material.equals(clone.getType())) {

                        SendMessage.toPlayer("shop_create_invalid_material", "&cERROR &f - Sorry, you cannot sell that type of item", player, true, null);

                        Logging.debug("ShopManager", "create", "Cancelled: Unable to sell " + material.name());
                        return false;

                    }

                }

            }

        }

        // Check domains protection
        if(bazaar.getDependencies().hasDomain()) {

            // The create-specific Domain flag is checked at the block, not at the player's
            // position.
            if(!Domain.allowed(player, block.getLocation(), "PREVENT_BAZAAR_CREATE_BY_NONALLOWED")) {

                SendMessage.toPlayer("protection_create_shop_deny", "&cSorry, you are not allowed to create shops here", player, true, null);
                return false;

            }

        }

        // Check WorldGuard
        if(bazaar.getDependencies().hasWorldGuard()) {

            WorldGuard.WorldGuardResult worldGuardOnlyResult = WorldGuard.allowed(player, block.getLocation(), WorldGuard.CREATE_SHOP);

            // DENY and ERROR both refuse. NOT_IN_REGION refuses only when wgOnlyShops is on and
            // the player is not in bypass. Any other result lets creation continue.
            switch (worldGuardOnlyResult) {

                case DENY:

                    SendMessage.toPlayer("worldguard_create_shop_deny", "&cSorry, you are not allowed to create shops here", player, true, null);
                    return false;

                case ERROR:

                    SendMessage.toPlayer("worldguard_create_shop_deny", "&cSorry, you are not allowed to create shops here", player, true, null);
                    return false;

                case NOT_IN_REGION:
                    if (bazaar.config().wgOnlyShops()) {

                        WorldGuard.WorldGuardResult inBypass = WorldGuard.inBypass(player);

                        if(inBypass != WorldGuard.WorldGuardResult.PLAYER_IN_BYPASS) {

                            SendMessage.toPlayer("worldguard_create_shop_deny", "&cSorry, you are not allowed to create shops here", player, true, null);
                            return false;

                        }

                    }

                    break;

            }

        }

        // Check if the player has reached their limit of Bazaar shops
        if(atMaxShops(player)) {

            // The limit is checked before the event and before any fee, so a player at the limit
            // is never charged.
            SendMessage.toPlayer("create_shop_limit", "&cSorry, you have reached your limit for Bazaar shops", player, true, null);

            Logging.debug("ShopManager", "create", "Player has reached their limit of shops");
            return false;

        }

        // Let other plug-ins see, and stop, the creation before any fee is charged
        CreateShopEvent createShopEvent = new CreateShopEvent(player, block.getLocation(), ItemFunctions.serializeItem(shop.finalItem()), shop.amount(), shop.buyPrice(), shop.sellPrice(), shop.cooldown(), shop.adminShop(), shop.clanShop(), shop.serverShop());
        Bukkit.getServer().getPluginManager().callEvent(createShopEvent);

        // Check if event is cancelled
        if(createShopEvent.isCancelled())
            return false;

        // Work out the creation fees
        int cost = 0;
        // Both fees start at 0; admin and server shops match neither branch below and pay nothing.
        int costClan = 0;

        // Player shops pay the player creation fee
        if(bazaar.config().costCreate() > 0) {
            // The player fee applies only when costCreate is above zero and the pending shop is a
            // player shop.
            if(shop.playerShop()) {

                cost = Bazaar.instance().config().costCreate();

                Logging.debug("ShopManager", "create", "Cost: " + cost);

            }
        }

        if(bazaar.getDependencies().hasMyriadClans()) {
            // The clan fee applies only when the clan dependency is present, costCreateClan is
            // above zero, and the pending shop is a clan shop.
            if(Bazaar.instance().config().costCreateClan() > 0) {
                if(shop.clanShop()) {

                    costClan = Bazaar.instance().config().costCreateClan();

                    Logging.debug("ShopManager", "create", "Clan Cost: " + costClan + " Clan Tag: " + shop.clanTag());

                }
            }
        }

        // The Shop is built before any fee is charged. A failed charge removes the text and item
        // holograms it drew, and the shop is registered only after both charges succeed.
        Shop newShop = new Shop(block.getLocation(),
                block.getLocation().getWorld().getName(),
                StringFunctions.toProperCase(ItemFunctions.itemNameFromItemStack(shop.itemStack())),
                ItemFunctions.serializeItem(shop.finalItem()),
                "",
                shop.amount(),
                shop.buyPrice(),
                shop.sellPrice(),
                shop.cooldown(),
                player.getUniqueId(),
                shop.adminShop(),
                shop.clanShop(),
                shop.clanTag(),
                shop.serverShop());

        // Charge the clan creation fee
        if(costClan > 0) {

            // The fee is drawn from the clan named on the new shop, and the clan plugin's text is
            // shown to the player when the charge fails.
            ClanTasks.ClanTransactionResult clanTransactionResult = ClanTasks.withdrawFundsFromClan(newShop.getClanTag(), (double) costClan);

            if (!clanTransactionResult.isSuccess()) {

                HashMap<String, String> placeHolder = new HashMap<>();
                placeHolder.put("<%error%>", clanTransactionResult.getReturnText());

                // Send failure message to player
                SendMessage.toPlayer("shop_create_clan_fail", "&cERROR &f - <%error%>", player, true, placeHolder);

                // Remove the new shop's text and item holograms and their data entries
                Location hologramKey = WorldFunctions.sanitizedLocation(newShop.getLocation());
                // Each hologram is deleted only if one exists, but both data-store entries are
                // removed either way, so no key is left pointing at a deleted hologram.
                if(bazaar.data().getTextHologram(hologramKey) != null)
                    bazaar.data().getTextHologram(hologramKey).delete();
                if(bazaar.data().getItemStackHologram(hologramKey) != null)
                    bazaar.data().getItemStackHologram(hologramKey).delete();
                bazaar.data().removeTextHologram(hologramKey);
                bazaar.data().removeItemStackHologram(hologramKey);

                return false;

            }

        }

        if(cost > 0) {

            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player.getUniqueId());

            // On this failure path no message is sent; only the holograms are cleaned up before
            // returning false.
            VaultTasks.VaultTaskResult vaultTaskResult = VaultTasks.chargeForNewShop(offlinePlayer, (double) cost);

            if (!vaultTaskResult.isSuccess()) {

                // Remove the new shop's text and item holograms and their data entries
                Location hologramKey = WorldFunctions.sanitizedLocation(newShop.getLocation());
                if(bazaar.data().getTextHologram(hologramKey) != null)
                    bazaar.data().getTextHologram(hologramKey).delete();
                if(bazaar.data().getItemStackHologram(hologramKey) != null)
                    bazaar.data().getItemStackHologram(hologramKey).delete();
                bazaar.data().removeTextHologram(hologramKey);
                bazaar.data().removeItemStackHologram(hologramKey);
                return false;

            }

        }

        // Save the shop
        bazaar.data().putShops(newShop.getLocation(), newShop);

        // Don't forget the remove the player who's creating the shop
        bazaar.data().removeCreating(player.getUniqueId());

        // Save the shop to a file
        new BukkitRunnable() {
            // FileAccess is created inside the asynchronous task, and the task captures newShop,
            // which was already put into the in-memory map before it is scheduled.
            @Override
            public void run() {
                FileAccess fileAccess = new FileAccess(Bazaar.instance());
                fileAccess.savePlayerShop(newShop);
            }
        }.runTaskAsynchronously(Bazaar.instance());

        // Inform the player the shop has been created
        SendMessage.toPlayer("shop_create_success", "&aSUCCESS &f- Your shop has been created", player, true, null);

        // One placeholder map serves both fee messages; the clan branch overwrites <%cost%> and
        // <%newbalance%> after the player branch has used them.
        HashMap<String, String> placeHolder = new HashMap<>();

        if(shop.playerShop()) {

            // Get the player's balance
            OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(player.getUniqueId());

            // When the balance cannot be read, <%newbalance%> is set to an empty string so the
            // message still renders.
            if(offlinePlayer != null) {

                Dependencies.BalanceResponse balanceResponse = Dependencies.balancePlayer(offlinePlayer);

                if(balanceResponse.isSuccess()) {

                    HashMap<String, String> balPlaceHolder = new HashMap<>();
                    // The balance value already carries the currency symbol before it is put into
                    // the localized new_balance text.
                    balPlaceHolder.put("<%balance%>", "" + Bazaar.instance().config().currencySymbol() + NumberFunctions.doubleTo2DecimalPlaceString(balanceResponse.getBalance()));
                    balPlaceHolder.put("<%currencysymbol%>", Bazaar.instance().config().currencySymbol());

                    placeHolder.put("<%newbalance%>", Locale.localeText("new_balance", "New balance: <%balance%>", balPlaceHolder));

                } else {

                    placeHolder.put("<%newbalance%>", "");

                }

            } else {

                placeHolder.put("<%newbalance%>", "");

            }

            // cost is a whole number, so the symbol is joined to an integer here; a player shop
            // with no fee shows a charge of 0.
            placeHolder.put("<%cost%>", Bazaar.instance().config().currencySymbol() + cost);
            SendMessage.toPlayer("shop_create_success_player_paid", "&eYou were charged <%cost%>.  <%newbalance%>", player, true, placeHolder);

        }

        if(shop.clanShop()) {

            // A negative clan balance is treated as unavailable, and no clan fee message is sent.
            double clanBal = ClanTasks.balanceClan(shop.clanTag());

            if(clanBal >= 0) {

                placeHolder.put("<%cost%>", "" + costClan);
                placeHolder.put("<%newbalance%>", "" + NumberFunctions.doubleTo2DecimalPlaceString(clanBal));
                SendMessage.toPlayer("shop_create_success_clan_paid", "&eYour clan was charged <%cost%>.  New balance: <%newbalance%>", player, true, placeHolder);

            }

        }

        return true;

    }

    /**
     * Removes a shop when permitted. Admin shops need REMOVE_ADMIN and server shops need
     * REMOVE_SERVER. Other shops need REMOVE plus a clan tag match for clan shops or a seller UUID
     * match otherwise. ADMIN permission overrides any refusal. After the Domain check and an
     * uncancelled RemoveShopEvent, holograms are deleted, delete mode is cleared, the shop leaves
     * the map, and its file is removed asynchronously.
     */
    public boolean remove(Player player, Shop shop) {

        if(player == null) {
            Logging.debug("ShopManager", "remove", "Player cannot be null");
            return false;
        }

        if(shop == null) {

            Logging.debug("ShopManager", "remove", "Shop cannot be null");
            return false;
        }

        // Each rule that fails sets this flag, and later rules never clear it; only the ADMIN
        // check below can.
        boolean noPerm = false;

        if(shop.isAdminShop() && !Perms.hasPermission(player, Perms.Type.REMOVE_ADMIN))
            noPerm = true;

        if(shop.isServerShop() && !Perms.hasPermission(player, Perms.Type.REMOVE_SERVER))
            noPerm = true;

        if(!shop.isAdminShop() && !shop.isServerShop()) {

            if (!Perms.hasPermission(player, Perms.Type.REMOVE)) {
                noPerm = true;
            } else {

                if (shop.isClanShop()) {

                    // Clan tags are compared ignoring case, matching the rule used when clan shops
                    // are created.
                    if (!ClanTasks.getClanTagByUUID(player.getUniqueId()).equalsIgnoreCase(shop.getClanTag()))
                        noPerm = true;

                } else {

                    // Ordinary shops are removable only by the player whose UUID is recorded as
                    // the seller.
                    if (!shop.getSellerOfflinePlayer().getUniqueId().equals(player.getUniqueId()))
                        noPerm = true;

                }

            }

        }

        // Admins may remove any shop
        if(noPerm) {

            // The ADMIN override sits after every other permission rule, so it covers all shop
            // types.
            if(Perms.hasPermission(player, Perms.Type.ADMIN))
                noPerm = false;

        }

        if(noPerm) {

            SendMessage.toPlayer( "create_remove_no_perm", "&cSorry, you do not have permission to remove a Bazaar shop", player, true, null);

            return false;

        }

        // The Domain check runs even for admins who passed the permission checks.
        if(bazaar.getDependencies().hasDomain()) {

            if(!Domain.allowed(player, shop.getLocation(), "PREVENT_BAZAAR_REMOVE_BY_NONALLOWED")) {

                SendMessage.toPlayer("protection_remove_shop_deny", "&cSorry, you are not allowed to remove shops here", player, true, null);
                return false;

            }

        }

        // Create the remove shop event
        RemoveShopEvent removeShopEvent = new RemoveShopEvent(player, shop);

        // Call the event
        Bukkit.getServer().getPluginManager().callEvent(removeShopEvent);

        if(!removeShopEvent.isCancelled()) {

            Logging.debug("ShopManager", "remove", "&7Removing shop");

            // A location with block coordinates only is built from the shop's location and used as
            // the key for removing the shop from the active map.
            Location removeLocation = new Location(shop.getLocation().getWorld(), shop.getLocation().getBlockX(), shop.getLocation().getBlockY(), shop.getLocation().getBlockZ());

            // Get the text and item holograms
            Hologram textHologram = Bazaar.instance().data().getTextHologram(WorldFunctions.sanitizedLocation(shop.getLocation()));

            Hologram itemHologram = Bazaar.instance().data().getItemStackHologram(WorldFunctions.sanitizedLocation(shop.getLocation()));

            // If a hologram was found, delete it and remove it from the data manager
            if(textHologram != null) {

                textHologram.delete();
                Bazaar.instance().data().removeTextHologram(WorldFunctions.sanitizedLocation(shop.getLocation()));

            }

            if(itemHologram != null) {

                itemHologram.delete();
                Bazaar.instance().data().removeItemStackHologram(WorldFunctions.sanitizedLocation(shop.getLocation()));

            }

            // Inform the player the shop has been removed
            SendMessage.toPlayer("shop_remove_success", "&aSUCCESS &f- Shop has been removed", player, true, null);

            // Remove player from the removing shop data
            Bazaar.instance().data().removeDelShop(player.getUniqueId());

            // Remove the shop from the active shops
            Bazaar.instance().data().removeShopLocation(removeLocation);

            // Remove the shop from its file
            new BukkitRunnable() {
                @Override
                public void run() {
                    // Runs off the main thread after the shop has already left the in-memory map.
                    FileAccess fileAccess = new FileAccess(Bazaar.instance());
                    fileAccess.removePlayerShop(shop);
                }
            }.runTaskAsynchronously(Bazaar.instance());

            return true;

        }

        // When a listener cancels the event, nothing changes and the player stays in delete mode.
        Logging.debug("ShopManager", "remove", "&7Remove Event was cancelled");

        return false;

    }

    /**
     * Asks InventoryFunctions for a dry-run insert of amount items into the container at the
     * shop's location. It reports success or failure without placing anything.
     */
    private boolean shopHasSpace(Shop shop, ItemStack itemStack, int amount) {

        InventoryFunctions.SellResult sellCheck = InventoryFunctions.sellItemToShopCheck(shop.getLocation(), itemStack, amount);

        if(sellCheck.isSuccess()) {

            Logging.debug("ShopManager", "shopHasSpace", "&7Shop has sufficient space");
            return true;

        }

        Logging.debug("ShopManager", "shopHasSpace", "&eFailed due to insufficient space");

        return false;

    }

    /**
     * Admin shops and infinite-stock server shops always have stock. Others must hold at least
     * shop.getAmount() matching items in the container at the shop's location.
     */
    private boolean shopHasSufficientQty(Shop shop) {

        if (shop.isAdminShop() ||
                (shop.isServerShop() && Bazaar.instance().config().serverAccountInfiniteStock())) {

            return true;

        }

        if (!InventoryFunctions.checkAvailableQuantity(InventoryFunctions.getInventoryFromLocation(shop.getLocation()), shop.getItemStack(), shop.getAmount())) {

            return false;

        }

        return true;

    }

    /**
     * Admin shops can always afford a purchase. Clan shops ask the clan plugin about funds, and
     * all other shops, server shops included, compare the seller's balance with amount. A missing
     * seller or a failed balance lookup counts as unaffordable. Example: seller balance 40 and
     * amount 50 return false.
     */
    private boolean checkShopAfford(Shop shop, double amount) {

        if (!shop.isAdminShop()) {

            if(shop.isClanShop()) {

                if(ClanTasks.sufficientFundsAvailable(shop.getClanTag(), amount)) {

                    return true;

                } else {

                    Logging.debug("ShopManager", "checkShopAfford", "&eFailed due to insufficient funds");
                    return false;

                }

            } else {

                if (shop.getSellerOfflinePlayer() != null) {

                    Dependencies.BalanceResponse balCheck = Dependencies.balancePlayer(shop.getSellerOfflinePlayer());

                    if (balCheck.isSuccess()) {

                        if (balCheck.getBalance() >= amount) {

                            return true;

                        } else {

                            return false;

                        }

                    } else {

                        return false;

                    }

                } else {

                    return false;

                }

            }

        }

        return true;

    }

    /**
     * Works on the live main-hand stack, not a copy, so the player's inventory changes at once.
     * Example: 20 in hand and a shop amount of 16 leaves 4. Any exception is logged with code 001
     * and reported as false.
     */
    private boolean takeItemFromPlayer(Player player, Shop shop) {

        ItemStack itemInHand = player.getInventory().getItemInMainHand();

        try {

            itemInHand.setAmount(itemInHand.getAmount() - shop.getAmount());
            return true;

        } catch (Exception ex) {

            Logging.error("001", "ShopManager", "takeItemFromPlayer", "Unexpected error taking item from player " +
                    player.getName() +
                    " for shop at " +
                    WorldFunctions.simpleReadable(shop.getLocation()) +
                    " - " +
                    ex.getMessage());

        }

        return false;

    }

    /**
     * Adds a clone so the stack passed in, often the shop's own item stack, is never handed to the
     * player. Exceptions are logged and reported as false.
     */
    private boolean giveItemToPlayer(Player player, ItemStack itemStack) {

        try {

            InventoryFunctions.addItemsToPlayerInventory(player, itemStack.clone());
            return true;

        } catch (Exception ex) {

            Logging.error("001", "ShopManager", "giveItemToPlayer", "Unexpected error giving item to player - " + ex.getMessage());

        }

        return false;

    }

    /**
     * Admin shops are never charged. Clan shops are charged through the clan plugin, and other
     * shops charge the seller through the economy dependency. Returns false when the seller is
     * missing or either charge fails.
     */
    private boolean withdrawFundsFromShop(Shop shop, double amount) {

        // Admin shops are never charged, just return true
        if(shop.isAdminShop())
            return true;

        if(shop.isClanShop()) {

            ClanTasks.ClanTransactionResult chargeClanTransactionResult = ClanTasks.withdrawFundsFromClan(shop.getClanTag(), shop.getSellPrice());

            if(chargeClanTransactionResult.isSuccess()) {

                Logging.debug("ShopManager", "debitShop", "&7Clan was successfully charged");

                return true;

            } else {

                Logging.debug("ShopManager", "debitShop", "&eError charging clan - " + chargeClanTransactionResult.getReturnText());

            }

        } else if(shop.getSellerOfflinePlayer() != null) {

            Dependencies.TransactionResponse chargeTransactionResponse = Dependencies.chargePlayer(shop.getSellerOfflinePlayer(), amount);

            if(chargeTransactionResponse.isSuccess()) {

                Logging.debug("ShopManager", "debitShop", "&7Shop player " +
                        shop.getSellerOfflinePlayer().getName() +
                        " was successfully charged " +
                        amount);

                return true;

            } else {

                Logging.debug("ShopManager", "debitShop", "&eError charging player - " + chargeTransactionResponse.getErrorMessage());
            }

        }

        return false;

    }

    /**
     * Mirrors withdrawFundsFromShop in the other direction. Admin shops succeed without payment,
     * clan shops are credited through the clan plugin, and others pay the seller. A missing seller
     * or a failed transfer returns false.
     */
    private boolean payShop(Shop shop, double amount) {

        // No point paying admin shops, just return true
        if(shop.isAdminShop())
            return true;

        if(shop.isClanShop()) {

            ClanTasks.ClanTransactionResult chargeClanTransactionResult = ClanTasks.addFundsToClan(shop.getClanTag(), amount);

            if(chargeClanTransactionResult.isSuccess()) {

                Logging.debug("ShopManager", "payShop", "&7Clan was successfully paid");

                return true;

            } else {

                Logging.debug("ShopManager", "payShop", "&eError charging clan - " + chargeClanTransactionResult.getReturnText());

            }

        } else if(shop.getSellerOfflinePlayer() != null) {

            Dependencies.TransactionResponse chargeTransactionResponse = Dependencies.payPlayer(shop.getSellerOfflinePlayer(), amount);

            if(chargeTransactionResponse.isSuccess()) {

                Logging.debug("ShopManager", "payShop", "&7Shop owner was successfully paid");

                return true;

            } else {

                Logging.debug("ShopManager", "payShop", "&eError paying shop owner - " + chargeTransactionResponse.getErrorMessage());

            }

        }

        return false;

    }

    /**
     * Thin wrapper over Dependencies.chargePlayer that logs the outcome and turns the response
     * into a boolean.
     */
    private boolean withdrawFundsFromPlayer(OfflinePlayer offlinePlayer, double amount) {

        Dependencies.TransactionResponse chargeTransactionResponse = Dependencies.chargePlayer(offlinePlayer, amount);

        if(chargeTransactionResponse.isSuccess()) {

            Logging.debug("ShopManager", "withdrawFundsFromPlayer", "&7Seller was successfully charged");

            return true;

        } else {

            Logging.debug("ShopManager", "withdrawFundsFromPlayer", "&eError charging seller - " + chargeTransactionResponse.getErrorMessage());

        }

        return false;

    }

    /**
     * Thin wrapper over Dependencies.payPlayer; buyFromShop and sellToShop use it both for normal
     * payments and for refunds.
     */
    private boolean payPlayer(OfflinePlayer offlinePlayer, double amount) {

        Dependencies.TransactionResponse chargeTransactionResponse = Dependencies.payPlayer(offlinePlayer, amount);

        if(chargeTransactionResponse.isSuccess()) {

            Logging.debug("ShopManager", "payPlayer", "&7Seller player was successfully paid");

            return true;

        } else {

            Logging.debug("ShopManager", "payPlayer", "&eError paying player - " + chargeTransactionResponse.getErrorMessage());

        }

        return false;

    }

    /**
     * Puts amount of itemStack into the container at the shop's location. Admin shops and
     * infinite-stock server shops skip the insert and report success, so rollbacks on them never
     * touch a container.
     */
    private boolean giveItemToShop(Shop shop, ItemStack itemStack, int amount) {

        // Shops with infinite stock don't need the item back
        if (!shop.isAdminShop() &&
                !(shop.isServerShop() && Bazaar.instance().config().serverAccountInfiniteStock())) {

            InventoryFunctions.SellResult sellResult = InventoryFunctions.sellItemToShop(shop.getLocation(), itemStack, amount);

            if(sellResult.isSuccess()) {

                return true;

            } else {

                Logging.debug("Sell", "sellItem", "&eError adding item to shop inventory - " + sellResult.getReturnMessage());
                return false;

            }

        }

        return true;

    }

    /**
     * Shops without counted stock succeed at once. Others take one lot through
     * InventoryFunctions.takeItemFromShop and count only a SUCCESS result as success.
     */
    private boolean takeItemFromShop(Shop shop, ItemStack itemStack, int amount) {

        if (!shop.isAdminShop() &&
                !(shop.isServerShop() && bazaar.config().serverAccountInfiniteStock())) {

            InventoryFunctions.InventoryTransactionResult buyResult = InventoryFunctions.takeItemFromShop(shop, false);

            if(buyResult.transactionResult() == ShopTransactionResult.SUCCESS) {

                return true;

            } else {

                Logging.debug("ShopManager", "takeItemFromShop", "&eError taking item from shop inventory - " + buyResult.getReturnMessage());

            }

        } else {

            return true;

        }

        return false;

    }

    /**
     * Operators are never limited, and a player with no bazaar.limit.N permission is never at the
     * limit. Each limit permission is compared with the player's own shops (not admin, clan or
     * server), and any limit already reached returns true, so the smallest limit decides. Example:
     * limits 3 and 10 with 5 shops return true. A limit of 0 blocks all creation.
     */
    private boolean atMaxShops(Player player) {

        boolean returnValue = false;

        if(player.isOp())
            return false;

        for (PermissionAttachmentInfo perms : player.getEffectivePermissions()) {

            if (perms.getPermission().startsWith("bazaar.limit.")) {

                Logging.debug("Check", "atMaxShops", "Perm found, getting limit");

                // The permission is split on its prefix and the suffix parsed as a number,
                // defaulting to -1, so a non-numeric suffix is ignored. Example: "bazaar.limit.5"
                // gives 5.
                int permNum = NumberFunctions.stringToInt(perms.getPermission().split("bazaar.limit.")[1], -1);

                if (permNum >= 0) {

                    int shopCount = 0;

                    if(bazaar.data().getShops() != null) {

                        // The count is rebuilt by scanning every registered shop on each call, so
                        // it always reflects the current map.
                        for(Map.Entry<Location, Shop> entry : bazaar.data().getShops().entrySet()) {

                            if (!(entry.getValue().isAdminShop() ||
                                    entry.getValue().isClanShop() ||
                                    entry.getValue().isServerShop())) {

                                if (entry.getValue().getSeller().equals(player.getUniqueId()))
                                    shopCount = shopCount + 1;

                            }

                        }

                    }

                    if (shopCount >= permNum) {

                        Logging.debug("Check", "atMaxShops", "Shop Count = " + shopCount + " Perm Limit = " + permNum);

                        returnValue = true;

                    }

                }

            }

        }

        return returnValue;

    }

    /**
     * True when the player's UUID is the shop's seller, or when the shop is a clan shop, the clan
     * dependency is present, and the player's clan tag equals the shop's, ignoring case. A shop
     * with no seller is never owned, even by a clan member.
     */
    private boolean ownsShop(Player player, Shop shop) {

        if(shop.getSellerOfflinePlayer() != null) {

            if (shop.getSellerOfflinePlayer().getUniqueId().equals(player.getUniqueId())) {

                return true;

            } else {

                if(shop.isClanShop() && bazaar.getDependencies().hasMyriadClans()) {

                    if(ClanTasks.getClanTagByUUID(player.getUniqueId()).equalsIgnoreCase(shop.getClanTag())) {

                        return true;

                    }

                }

            }

        }

        return false;

    }

}
