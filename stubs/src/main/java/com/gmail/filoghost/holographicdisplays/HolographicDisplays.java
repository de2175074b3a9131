/* Stand-in for the HolographicDisplays plug-in: owns the live holograms, lists them with `holograms`. */
package com.gmail.filoghost.holographicdisplays;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import com.gmail.filoghost.holographicdisplays.api.line.HologramLine;
import com.gmail.filoghost.holographicdisplays.api.line.ItemLine;
import com.gmail.filoghost.holographicdisplays.api.line.TextLine;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.ConsoleVerbs;

public class HolographicDisplays extends JavaPlugin implements ConsoleVerbs {

	public HolographicDisplays() {
		SimpleHologram.clearAll();
	}

	private static String num(double d) {
		return String.valueOf(Math.round(d * 100) / 100.0);
	}

	@Override
	public boolean runVerb(String verb, String[] args, PrintStream out) {
		// Answers the test console's "holograms" verb with one line per live hologram, listing its
		// lines and who sees it. The real plug-in has no such verb.
		if (!verb.equals("holograms")) return false;
		List<SimpleHologram> holograms = SimpleHologram.live();
		if (holograms.isEmpty()) out.println("[hologram] none");
		for (SimpleHologram hologram : holograms) {
			Location loc = hologram.getLocation();
			List<String> parts = new ArrayList<>();
			for (int i = 0; i < hologram.size(); i++) {
				HologramLine line = hologram.getLine(i);
				if (line instanceof TextLine) parts.add("\"" + ChatColor.stripColor(((TextLine) line).getText()) + "\"");
				else parts.add("item " + ((ItemLine) line).getItemStack().getType());
			}
			String viewers;
			List<String> names = new ArrayList<>();
			boolean everyone = hologram.isVisibleByDefault();
			for (Player player : Bukkit.getOnlinePlayers()) {
				if (hologram.isVisibleTo(player)) names.add(player.getName());
				else everyone = false;
			}
			viewers = everyone ? "everyone" : names.isEmpty() ? "nobody" : String.join(", ", names);
			parts.add("visible to: " + viewers);
			out.println("[hologram] " + loc.getWorld().getName() + " " + num(loc.getX()) + " " + num(loc.getY()) + " " + num(loc.getZ())
					+ ": " + String.join(" | ", parts));
		}
		return true;
	}
}
