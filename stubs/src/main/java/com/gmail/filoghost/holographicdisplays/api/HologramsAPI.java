/* Stand-in for the HolographicDisplays API: creates holograms and lists a plug-in's live ones. */
package com.gmail.filoghost.holographicdisplays.api;

import java.util.ArrayList;
import java.util.Collection;

import com.gmail.filoghost.holographicdisplays.SimpleHologram;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;

public class HologramsAPI {

	/**
	 * Works on any thread; HolographicDisplays rejects hologram creation off the main thread.
	 */
	public static Hologram createHologram(Plugin plugin, Location source) {
		return new SimpleHologram(plugin, source);
	}

	public static Collection<Hologram> getHolograms(Plugin plugin) {
		Collection<Hologram> holograms = new ArrayList<>();
		for (SimpleHologram hologram : SimpleHologram.live()) {
			if (hologram.getPlugin() == plugin) holograms.add(hologram);
		}
		return holograms;
	}
}
