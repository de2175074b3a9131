/* Stand-in for the Domain API: flag checks; every flag is allowed unless denied. */
package work.torp.domain.api;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class FlagFunctions {

	private final Set<String> denied = new HashSet<>();

	public boolean flagAllowed(Player player, Location location, String flag) {
		return !denied.contains(flag.toUpperCase());
	}

	public void setDenied(String flag, boolean deny) {
		if (deny) denied.add(flag.toUpperCase());
		else denied.remove(flag.toUpperCase());
	}
}
