/*
 * Routes player clicks on shop blocks to ShopManager in two passes over the same
 * PlayerInteractEvent. At LOWEST priority, when the WorldGuard dependency is present, a click on a
 * registered shop block is cancelled. At HIGHEST priority the click becomes a PlayerAction and
 * goes to ShopManager.click. Both handlers do nothing while the shared data store reports the
 * plugin disabled. Both find the shop through Data.getShopAtLocation, which matches on block
 * coordinates.
 */
package com.syrero.bazaar.listeners;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.shop.PlayerAction;
import com.syrero.bazaar.shop.Shop;
import com.syrero.bazaar.shop.ShopManager;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.functions.WorldFunctions;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractListener implements Listener {

	/**
	 * Runs before handlers at later priorities, so they see the event already cancelled; the click
	 * itself is not handled here.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
    public void onInteractLow(PlayerInteractEvent event) {
    	if(!Bazaar.instance().data().isEnabled()) {
    		return;
    	}
        if (Bazaar.instance().getDependencies().hasWorldGuard()) {
        	if(event.getClickedBlock() != null) {
        		if (WorldFunctions.isShopBlock(event.getClickedBlock())) {
        			Shop chest = Bazaar.instance().data().getShopAtLocation(event.getClickedBlock().getLocation());
        			if (chest != null) {
        				// This does not stop onInteract below: its annotation leaves
        				// ignoreCancelled unset, so it still receives the cancelled event.
        				event.setCancelled(true);
        			}
        		}
        	}
        }
    }

	@EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
    	if(!Bazaar.instance().data().isEnabled()) {
    		return;
    	}
        if (event.getClickedBlock() != null) {
        	Logging.debug("PlayerInteractListener", "onInteract", "On Click" + "\n&c==================================================================&r" + "\n&lPlayer: &r" + event.getPlayer().getDisplayName() + "\n&lAction: &r" + event.getAction().name() + "\n&lBlock Type: &r" + event.getClickedBlock().getType().name() + "\n&c==================================================================");
        	if (WorldFunctions.isShopBlock(event.getClickedBlock())) {
                // Null when no shop is registered at this block, and it is passed to click as it
                // is.
                Shop shop = Bazaar.instance().data().getShopAtLocation(event.getClickedBlock().getLocation());
                ShopManager shopManager = new ShopManager(Bazaar.instance());
                // The event fires once per hand, so keeping only the main hand stops one click
                // being handled twice.
                if (event.getHand() == EquipmentSlot.HAND) {
                    // Sneaking picks the _SNEAK variant, e.g. a right click while crouching
                    // becomes RIGHT_CLICK_SNEAK; physical and air actions fall to default and are
                    // ignored.
                    switch (event.getAction()) {

                        case LEFT_CLICK_BLOCK: {
                            if (event.getPlayer().isSneaking()) {
                            		shopManager.click(event.getPlayer(), event.getClickedBlock(), shop, PlayerAction.LEFT_CLICK_SNEAK);
                            } else {
                            		shopManager.click(event.getPlayer(), event.getClickedBlock(), shop, PlayerAction.LEFT_CLICK);
                            }
                            break;
                        }
                        case RIGHT_CLICK_BLOCK: {
                            if (event.getPlayer().isSneaking()) {
                            		shopManager.click(event.getPlayer(), event.getClickedBlock(), shop, PlayerAction.RIGHT_CLICK_SNEAK);
                            } else {
                            		shopManager.click(event.getPlayer(), event.getClickedBlock(), shop, PlayerAction.RIGHT_CLICK);
                            }
                            break;
                        }
                        default: {
                            break;
                        }

                    }

                }


            }
        }
    }

}
