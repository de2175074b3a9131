/* Stand-in for HolographicDisplays' internals (no real API type): a live hologram with its lines and viewers. */
package com.gmail.filoghost.holographicdisplays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.gmail.filoghost.holographicdisplays.api.VisibilityManager;
import com.gmail.filoghost.holographicdisplays.api.line.HologramLine;
import com.gmail.filoghost.holographicdisplays.api.line.ItemLine;
import com.gmail.filoghost.holographicdisplays.api.line.TextLine;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class SimpleHologram implements Hologram, VisibilityManager {

	private static final List<SimpleHologram> LIVE = new ArrayList<>();

	private final Plugin plugin;
	private final Location location;
	private final List<HologramLine> lines = new ArrayList<>();
	private final Map<UUID, Boolean> shown = new HashMap<>();
	private boolean visibleByDefault = true;
	private boolean deleted;

	public SimpleHologram(Plugin plugin, Location location) {
		this.plugin = plugin;
		this.location = location.clone();
		LIVE.add(this);
	}

	static void clearAll() {
		LIVE.clear();
	}

	public static List<SimpleHologram> live() {
		return new ArrayList<>(LIVE);
	}

	public Plugin getPlugin() { return plugin; }

	public TextLine appendTextLine(String text) {
		// The line's text is fixed once it is appended, because this TextLine has only getText. In
		// the HolographicDisplays API, a text line can also be changed later with setText.
		TextLine line = () -> text;
		lines.add(line);
		return line;
	}

	public ItemLine appendItemLine(ItemStack itemStack) {
		ItemStack item = itemStack.clone();
		ItemLine line = () -> item;
		lines.add(line);
		return line;
	}

	public HologramLine getLine(int index) { return lines.get(index); }

	public int size() { return lines.size(); }

	public Location getLocation() { return location.clone(); }

	public VisibilityManager getVisibilityManager() { return this; }

	public void delete() {
		deleted = true;
		LIVE.remove(this);
	}

	public boolean isDeleted() { return deleted; }

	public boolean isVisibleByDefault() { return visibleByDefault; }

	public void setVisibleByDefault(boolean visibleByDefault) { this.visibleByDefault = visibleByDefault; }

	public void showTo(Player player) { shown.put(player.getUniqueId(), true); }

	public void hideTo(Player player) { shown.put(player.getUniqueId(), false); }

	public boolean isVisibleTo(Player player) { return shown.getOrDefault(player.getUniqueId(), visibleByDefault); }
}
