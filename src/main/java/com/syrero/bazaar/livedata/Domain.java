/*
 * Asks the Domain plugin whether a flag is allowed for a player at a location, and denies whenever
 * the check itself fails.
 */
package com.syrero.bazaar.livedata;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.util.Logging;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class Domain {

	public static boolean allowed(Player player, Location location, String flag) {
		
		try {
			work.torp.domain.Domain domain = Bazaar.instance().getDependencies().getDomain();
			// Any exception, including a null handle when Domain was never hooked, is logged as
			// error 001 and treated as denied.
			if(!domain.getAPI().flagFunctions().flagAllowed(player, location, flag)) {
				return false;
			}
		} catch (Exception ex) {
			Logging.error("001", "Domain", "allowed", "Unexpected error checking Domain API");
			return false;
		}
		return true;

	}
	
}
