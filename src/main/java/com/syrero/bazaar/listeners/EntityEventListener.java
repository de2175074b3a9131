/*
 * Keeps shop containers standing through entity explosions by taking their blocks out of the
 * explosion's block list.
 */
package com.syrero.bazaar.listeners;

import com.syrero.bazaar.Bazaar;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

public class EntityEventListener implements Listener {

    /**
     * Explosions leave blocks that hold a registered shop standing.
     */
    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        // Each block is looked up by its own location, so the rest of the blast still breaks.
        event.blockList().removeIf(block -> Bazaar.instance().data().getShopAtLocation(block.getLocation()) != null);
    }

}
