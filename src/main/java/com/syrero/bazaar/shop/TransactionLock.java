package com.syrero.bazaar.shop;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.util.Logging;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Static helpers over the plugin's shared lock store, which is keyed by shop location.
 */
public class TransactionLock {

	/**
	 * 
	 * Checks for a locked chest.  Chests can be locked to ensure no double transactions occur.
	 * 
	 * @param location location of the shop
	 * @return true if the shop is locked
	 */
	public static boolean check(Location location) {
		// A clone is passed, so the store cannot change the caller's Location.
		return Bazaar.instance().data().isLockedShop(location.clone());
	}
	
	/**
	 * 
	 * Sets the lock status of a chest.
	 * 
	 * @param shop shop to lock or unlock
	 * @param player player holding the lock
	 * @param lockStatus true to apply the lock, false to remove it
	 */
	public static void set(Shop shop, Player player, boolean lockStatus){
		if (lockStatus) {
			Logging.debug("TransactionLock", "set(Chest, Player, boolean)", "Applying transaction lock");
			// The lock records which player holds it. Unlocking removes it by location alone,
			// whoever holds it.
			Bazaar.instance().data().putLockedShop(shop.getLocation(), player.getUniqueId());
		} else {
			Logging.debug("TransactionLock", "set(Chest, Player, boolean)", "Removing transaction lock");
			Bazaar.instance().data().removeLockedShop(shop.getLocation());
		}
	}
	
}
