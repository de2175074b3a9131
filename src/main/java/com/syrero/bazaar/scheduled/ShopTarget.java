/*
 * For each shop and each online player in the same world, shows the shop's text hologram to a
 * player whose looked-at block, within five blocks, is the shop block, and hides it otherwise. Any
 * exception is logged per player and shop rather than stopping the loop.
 */
package com.syrero.bazaar.scheduled;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.holograms.Hologram;
import com.syrero.bazaar.shop.Shop;
import com.syrero.bazaar.util.Logging;

import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class ShopTarget {

	Bazaar bazaar;
	
	public ShopTarget(Bazaar bazaar) {
		this.bazaar = bazaar;
	}
	
	public void Run() {

		if (!bazaar.data().isEnabled()) {
    		return;
    	}

		if (bazaar.data().getShops() != null) {
			for (Map.Entry<Location, Shop> entry : bazaar.data().getShops().entrySet()) { 
    			
    			for (final Player player : Bukkit.getOnlinePlayers()) {
    				// Players in other worlds are skipped, so their hologram visibility for this
    				// shop is left as it was.
    				if(entry.getKey().getWorld().equals(player.getLocation().getWorld())) {
    				
    					try {
    	        			// A null material set means only air counts as transparent; the ray
    	        			// stops after five blocks.
    	        			Block b = player.getTargetBlock((Set<Material>)null, 5);
    	        			if (b != null) {
    		        			if(b.equals(entry.getKey().getBlock())) {
    		        				Hologram.showTextOnly(entry.getKey(),player);
    		        			} else {
    		        				Hologram.hideTextOnly(entry.getKey(),player);
    		        			}
    	        			}
        				} catch (IllegalStateException illegalEx) {
        					// After logging, the loop carries on with the next player and shop.
        					Logging.debug("ShopTarget", "Run()", "Unexpected Illegal State Error: " + illegalEx.getMessage());
        					Logging.dev("ShopTarget", "Run()", "Unexpected Illegal State Error: " + illegalEx.getMessage());
        				}  catch (Exception ex) {
        					Logging.debug("ShopTarget", "Run()", "Unexpected Error: " + ex.getMessage());
        					Logging.dev("ShopTarget", "Run()", "Unexpected Error: " + ex.getMessage());
        				}
    			
    				}
    			}
    		}
				
		}

	}
	
}
