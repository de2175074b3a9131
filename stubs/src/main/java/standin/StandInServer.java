/* Stand-in server: worlds, players, permissions, commands and plug-ins behind Bukkit.getServer(); prints to the console's stream. */
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.permissions.Permissible;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {
	/** Stand-in plug-ins by name and main class, in load order. */
	static final String[][] STAND_INS = {
		{"Vault", "net.milkbowl.vault.Vault"},
		{"WorldGuard", "com.sk89q.worldguard.bukkit.WorldGuardPlugin"},
		{"HolographicDisplays", "com.gmail.filoghost.holographicdisplays.HolographicDisplays"},
		{"ProtocolLib", "com.comphenix.protocol.ProtocolLib"},
		{"Myriad", "work.torp.myriad.Myriad"},
		{"Domain", "work.torp.domain.Domain"},
	};

	private final File workDir;
	private final PrintStream out;
	private final Logger logger;
	private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
	private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
	private final Map<UUID, String> names = new HashMap<>();
	private final Set<UUID> ops = new HashSet<>();
	private final Map<UUID, Map<String, Boolean>> explicit = new HashMap<>();
	private final Map<String, Permission> permissions = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
	private final StandInPluginManager pluginManager = new StandInPluginManager(this);
	private final StandInServicesManager services = new StandInServicesManager();
	private final StandInScheduler scheduler = new StandInScheduler(this);
	private final StandInConsoleSender console = new StandInConsoleSender(this);

	/** Becomes Bukkit's server; every HandlerList in the JVM is emptied. */
	public StandInServer(File workDir, PrintStream out) {
		this.workDir = workDir;
		this.out = out;
		this.logger = newLogger("");
		// Only these two worlds ever exist; nothing here loads or creates others, as a Bukkit
		// server can.
		for (String w : new String[] {"world", "world_nether"}) worlds.put(w, new StandInWorld(this, w));
		HandlerList.unregisterAll();
		Bukkit.setServer(this);
	}

	public File workDir() { return workDir; }
	public PrintStream out() { return out; }

	/** One output line, colour codes stripped. */
	public void print(String line) { out.println(ChatColor.stripColor(line)); }

	/** Each line of text with the prefix. */
	public void say(String prefix, String text) {
		for (String line : String.valueOf(text).split("\n")) print(prefix + line);
	}

	/** [error] line for a failure (message of the cause), stack trace on stderr. */
	public void report(Throwable t, String context) {
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root) root = root.getCause();
		print("[error] " + context + ": " + (root.getMessage() == null ? root.toString() : root.getMessage()));
		t.printStackTrace();
	}

	Logger newLogger(String prefix) {
		Logger l = Logger.getAnonymousLogger();
		l.setUseParentHandlers(false);
		l.addHandler(new Handler() {
			@Override
			public void publish(LogRecord r) {
				String msg = new SimpleFormatter().formatMessage(r);
				say("[log] " + prefix, r.getThrown() == null ? msg : msg + ": " + r.getThrown());
			}

			@Override public void flush() {}
			@Override public void close() {}
		});
		return l;
	}

	static String num(double d) { return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d); }
	static String at(Location l) { return (l.getWorld() == null ? "null" : l.getWorld().getName()) + " " + num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ()); }
	static String at(Block b) { return b.getWorld().getName() + " " + b.getX() + " " + b.getY() + " " + b.getZ(); }

	public static UUID offlineUuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

	// ---- plug-ins

	/** The stand-in plug-ins not left out (a missing class is skipped with a line), then the jar's plug-in; all onLoad, then all onEnable. */
	public void loadPlugins(File pluginJar, Set<String> without) {
		Set<String> skip = new HashSet<>();
		for (String w : without) skip.add(w.toLowerCase());
		for (String[] s : STAND_INS) {
			if (skip.contains(s[0].toLowerCase())) continue;
			try {
				Class.forName(s[1], false, StandInServer.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				print("[server] stand-in plug-in " + s[0] + " not found (" + s[1] + "), skipped");
				continue;
			}
			construct(new PluginHandle(this, new PluginDescriptionFile(s[0], "stand-in", s[1]), null, StandInServer.class.getClassLoader()));
		}
		if (pluginJar != null) loadJar(pluginJar);
		List<JavaPlugin> all = new ArrayList<>(pluginManager.plugins());
		for (JavaPlugin p : all) {
			try {
				p.onLoad();
			} catch (Throwable t) {
				report(t, "Error occurred while loading " + p.getDescription().getFullName());
			}
		}
		// Every plug-in is enabled right after all onLoad calls, whatever plugin.yml's load
		// setting says, where Bukkit enables STARTUP plug-ins before the worlds and POSTWORLD ones
		// after them.
		for (JavaPlugin p : all) pluginManager.enablePlugin(p);
		List<String> enabled = new ArrayList<>();
		for (JavaPlugin p : all) if (p.isEnabled()) enabled.add(p.getName());
		print("[server] plug-ins enabled: " + String.join(", ", enabled));
	}

	private void loadJar(File jar) {
		try {
			PluginDescriptionFile d;
			try (java.util.jar.JarFile jf = new java.util.jar.JarFile(jar)) {
				java.util.zip.ZipEntry e = jf.getEntry("plugin.yml");
				if (e == null) throw new IllegalArgumentException("no plugin.yml in " + jar);
				try (InputStream in = jf.getInputStream(e)) {
					d = new PluginDescriptionFile(in);
				}
			}
			// Only depend entries are checked, and only against plug-ins loaded so far; softdepend
			// and loadbefore are not read.
			for (String dep : d.getDepend()) {
				if (pluginManager.getPlugin(dep) == null) {
					print("[server] Could not load " + d.getFullName() + ": unknown dependency " + dep);
					return;
				}
			}
			JarLoader loader = new JarLoader(jar.toURI().toURL(), StandInServer.class.getClassLoader());
			construct(new PluginHandle(this, d, jar, loader));
		} catch (Exception e) {
			report(e, "Could not load " + jar);
		}
	}

	private void construct(PluginHandle h) {
		try {
			h.construct();
		} catch (Throwable t) {
			report(t, "Could not construct " + h.description.getFullName());
			return;
		}
		pluginManager.add(h);
		for (Permission p : h.description.getPermissions()) permissions.putIfAbsent(p.getName().toLowerCase(), p);
		for (Map.Entry<String, Map<String, Object>> e : h.description.getCommands().entrySet()) registerCommand(h.plugin, e.getKey(), e.getValue());
	}

	private void registerCommand(Plugin plugin, String name, Map<String, Object> spec) {
		PluginCommand c = new Cmd(name, plugin);
		if (spec.get("description") != null) c.setDescription(spec.get("description").toString());
		if (spec.get("usage") != null) c.setUsage(spec.get("usage").toString());
		if (spec.get("permission") != null) c.setPermission(spec.get("permission").toString());
		if (spec.get("permission-message") != null) c.setPermissionMessage(spec.get("permission-message").toString());
		List<String> aliases = new ArrayList<>();
		Object a = spec.get("aliases");
		if (a instanceof List) for (Object o : (List<?>) a) aliases.add(o.toString());
		else if (a != null) aliases.add(a.toString());
		c.setAliases(aliases);
		commands.putIfAbsent(name.toLowerCase(), c);
		commands.putIfAbsent(plugin.getName().toLowerCase() + ":" + name.toLowerCase(), c);
		for (String alias : aliases) commands.putIfAbsent(alias.toLowerCase(), c);
	}

	private static final class Cmd extends PluginCommand {
		Cmd(String name, Plugin owner) { super(name, owner); }
	}

	/** Disables the plug-ins, last loaded first. */
	public void shutdown() {
		List<JavaPlugin> all = new ArrayList<>(pluginManager.plugins());
		Collections.reverse(all);
		for (JavaPlugin p : all) pluginManager.disablePlugin(p);
	}

	List<JavaPlugin> plugins() { return pluginManager.plugins(); }

	// ---- commands

	@Override
	public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
		PluginCommand c = getPluginCommand(parts[0]);
		// An unknown command returns false without a message to the sender, where Bukkit's server
		// sends its unknown-command line.
		if (c == null) return false;
		try {
			c.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		} catch (CommandException ex) {
			sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
			report(ex, ex.getMessage());
		}
		return true;
	}

	/** Completions for a command line ("/shop cr"); no space after the label completes the first argument. */
	public List<String> tabComplete(CommandSender sender, String commandLine) {
		String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ", -1);
		PluginCommand c = getPluginCommand(parts[0]);
		if (c == null) return Collections.emptyList();
		String[] args = parts.length == 1 ? new String[] {""} : Arrays.copyOfRange(parts, 1, parts.length);
		try {
			List<String> l = c.tabComplete(sender, parts[0], args);
			return l == null ? Collections.emptyList() : l;
		} catch (CommandException ex) {
			report(ex, ex.getMessage());
			return Collections.emptyList();
		}
	}

	// ---- players, operators, permissions

	public StandInPlayer join(String name) {
		UUID id = offlineUuid(name);
		if (online.containsKey(id)) throw new IllegalStateException(name + " is already online");
		StandInPlayer p = new StandInPlayer(this, name, id, worlds.get("world").getSpawnLocation());
		online.put(id, p);
		names.put(id, name);
		return p;
	}

	public StandInPlayer player(String name) {
		Player p = getPlayerExact(name);
		if (p == null) throw new IllegalArgumentException("unknown player: " + name);
		return (StandInPlayer) p;
	}

	boolean isOp(UUID id) { return ops.contains(id); }

	void setOp(UUID id, boolean op) {
		if (op) ops.add(id);
		else ops.remove(id);
	}

	/** Sets (value true/false) or, with null, clears an explicit permission. */
	public void setPermission(UUID id, String node, Boolean value) {
		Map<String, Boolean> m = explicit.computeIfAbsent(id, k -> new LinkedHashMap<>());
		if (value == null) m.remove(node.toLowerCase());
		else m.put(node.toLowerCase(), value);
	}

	/** plugin.yml defaults that hold for this player, then explicit nodes over them; children follow their parents. */
	Map<String, Boolean> effective(UUID id) {
		boolean op = isOp(id);
		Map<String, Boolean> m = new LinkedHashMap<>();
		for (Permission p : permissions.values()) if (p.getDefault().getValue(op)) grant(m, p.getName().toLowerCase(), true, 0);
		for (Map.Entry<String, Boolean> e : explicit.getOrDefault(id, Collections.emptyMap()).entrySet()) grant(m, e.getKey(), e.getValue(), 0);
		return m;
	}

	private void grant(Map<String, Boolean> m, String node, boolean value, int depth) {
		m.put(node, value);
		Permission p = permissions.get(node);
		if (p == null || depth > 16) return;
		for (Map.Entry<String, Boolean> c : p.getChildren().entrySet()) grant(m, c.getKey().toLowerCase(), c.getValue() == value, depth + 1);
	}

	/** Explicit or default value, else the node's plugin.yml default, else operators only. */
	boolean hasPermission(UUID id, String node) {
		String n = node.toLowerCase();
		Boolean v = effective(id).get(n);
		if (v != null) return v;
		Permission p = permissions.get(n);
		return p != null ? p.getDefault().getValue(isOp(id)) : isOp(id);
	}

	Set<PermissionAttachmentInfo> effectivePermissions(Permissible who, UUID id) {
		Set<PermissionAttachmentInfo> out = new LinkedHashSet<>();
		// The attachment is always null, also for nodes set through setPermission, where Bukkit
		// names the attachment that set a node.
		for (Map.Entry<String, Boolean> e : effective(id).entrySet()) out.add(new PermissionAttachmentInfo(who, e.getKey(), null, e.getValue()));
		return out;
	}

	// ---- Server

	public StandInWorld world(String name) {
		StandInWorld w = worlds.get(name);
		if (w == null) throw new IllegalArgumentException("unknown world: " + name);
		return w;
	}

	@Override public String getName() { return "StandIn"; }
	/**
	 * Always this fixed version, whatever API classes are on the class path.
	 */
	@Override public String getBukkitVersion() { return "1.16.5-R0.1-SNAPSHOT"; }
	/**
	 * A copy taken at call time, so later joins do not show in it, unlike Bukkit's live view of
	 * the online players.
	 */
	@Override public Collection<? extends Player> getOnlinePlayers() { return Collections.unmodifiableCollection(new ArrayList<>(online.values())); }
	@Override public Player getPlayer(UUID id) { return online.get(id); }

	@Override
	public Player getPlayerExact(String name) {
		for (StandInPlayer p : online.values()) if (p.getName().equalsIgnoreCase(name)) return p;
		return null;
	}

	@Override
	public OfflinePlayer getOfflinePlayer(UUID id) {
		Player p = getPlayer(id);
		return p != null ? p : new StandInOfflinePlayer(this, id, names.get(id));
	}

	@Override
	public OfflinePlayer getOfflinePlayer(String name) {
		Player p = getPlayerExact(name);
		return p != null ? p : new StandInOfflinePlayer(this, offlineUuid(name), name);
	}

	@Override public World getWorld(String name) { return worlds.get(name); }
	@Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }
	@Override public StandInConsoleSender getConsoleSender() { return console; }
	@Override public String getMotd() { return "A stand-in server"; }
	@Override public StandInPluginManager getPluginManager() { return pluginManager; }
	@Override public StandInServicesManager getServicesManager() { return services; }
	@Override public StandInScheduler getScheduler() { return scheduler; }
	/**
	 * Its records print as [log] lines on the given stream rather than going to a server console
	 * log.
	 */
	@Override public Logger getLogger() { return logger; }
}
