/* Stand-in for the HolographicDisplays API: who sees a hologram. */
package com.gmail.filoghost.holographicdisplays.api;

import org.bukkit.entity.Player;

public interface VisibilityManager {

	boolean isVisibleByDefault();

	void setVisibleByDefault(boolean visibleByDefault);

	void showTo(Player player);

	void hideTo(Player player);

	boolean isVisibleTo(Player player);
}
