package com.syrero.bazaar.listeners;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.util.SendMessage;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class BlockBreakListener implements Listener {

    /**
     * A block that holds a registered shop can't be broken; the shop must be removed first.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (Bazaar.instance().data().getShopAtLocation(event.getBlock().getLocation()) != null) {
            event.setCancelled(true);
            SendMessage.toPlayer("shop_break_deny", "&cThis container is a Bazaar shop &f- Use &d/shop remove &fto remove the shop first", event.getPlayer(), true, null);
        }
    }

}
