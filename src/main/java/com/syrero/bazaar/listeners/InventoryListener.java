/*
 * Guards shop containers when an inventory opens. onInventoryOpen gathers the one or two container
 * halves, looks up a shop at each half's location, and asks mayOpen whether the opener is allowed.
 * The first refused half cancels the whole open.
 */
package com.syrero.bazaar.listeners;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.livedata.ClanTasks;
import com.syrero.bazaar.shop.Shop;
import com.syrero.bazaar.util.Perms;

import org.bukkit.Location;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;

public class InventoryListener implements Listener {

    /**
     * Only a shop's owner (for a clan shop, also its clan's members) and bazaar.admin may open its
     * container; admin and server shops open for bazaar.admin only. A double chest is checked on
     * both halves.
     */
    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        Inventory inventory = event.getInventory();
        // A double chest spans two blocks, so each half is checked at its own location; a shop on
        // either half is enough to block the open.
        Inventory[] parts = inventory instanceof DoubleChestInventory
                ? new Inventory[] {((DoubleChestInventory) inventory).getLeftSide(), ((DoubleChestInventory) inventory).getRightSide()}
                : new Inventory[] {inventory};
        for (Inventory part : parts) {
            Location location = part.getLocation();
            // An inventory with no block location is treated as holding no shop.
            Shop shop = location == null ? null : Bazaar.instance().data().getShopAtLocation(location);
            if (shop != null && !mayOpen(event.getPlayer(), shop)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    private boolean mayOpen(HumanEntity human, Shop shop) {
        // Admin permission is checked first, so it opens every kind of shop; a non-player opener
        // skips this check.
        if (human instanceof Player && Perms.hasPermission((Player) human, Perms.Type.ADMIN)) {
            return true;
        }
        // Non-player shops end here for anyone without admin.
        if (!shop.playerShop()) {
            return false;
        }
        if (human.getUniqueId().equals(shop.getSeller())) {
            return true;
        }
        // The clan tag is looked up only for a clan shop while the clan dependency is present, and
        // it is compared to the shop's tag ignoring case.
        return shop.isClanShop() && Bazaar.instance().getDependencies().hasMyriadClans()
                && ClanTasks.getClanTagByUUID(human.getUniqueId()).equalsIgnoreCase(shop.getClanTag());
    }

}
