/* Stand-in for the HolographicDisplays API: a hologram of text and item lines at a place. */
package com.gmail.filoghost.holographicdisplays.api;

import com.gmail.filoghost.holographicdisplays.api.line.HologramLine;
import com.gmail.filoghost.holographicdisplays.api.line.ItemLine;
import com.gmail.filoghost.holographicdisplays.api.line.TextLine;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public interface Hologram {

	TextLine appendTextLine(String text);

	ItemLine appendItemLine(ItemStack itemStack);

	HologramLine getLine(int index);

	int size();

	Location getLocation();

	VisibilityManager getVisibilityManager();

	void delete();

	boolean isDeleted();
}
