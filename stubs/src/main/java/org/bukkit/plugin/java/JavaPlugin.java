/* Stand-in for the Bukkit API: the base class of plug-ins; the stand-in server sets it up (description, data folder, jar, class loader). */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginBase;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.PluginHandle;

public abstract class JavaPlugin extends PluginBase {
	private final PluginHandle handle;
	private FileConfiguration newConfig;

	public JavaPlugin() {
		handle = PluginHandle.take();
		if (handle == null) throw new IllegalStateException("JavaPlugin requires the stand-in server to load it");
		handle.plugin = this;
	}

	@Override
	public final File getDataFolder() { return handle.dataFolder; }

	@Override
	public final PluginDescriptionFile getDescription() { return handle.description; }

	@Override
	public final Server getServer() { return handle.server; }

	@Override
	public final boolean isEnabled() { return handle.enabled; }

	@Override
	public Logger getLogger() { return handle.logger; }

	@Override
	public FileConfiguration getConfig() {
		if (newConfig == null) reloadConfig();
		return newConfig;
	}

	@Override
	public void reloadConfig() {
		newConfig = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
		InputStream defaults = getResource("config.yml");
		if (defaults != null) newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
	}

	@Override
	public void saveDefaultConfig() {
		if (!new File(getDataFolder(), "config.yml").exists()) saveResource("config.yml", false);
	}

	@Override
	public void saveResource(String resourcePath, boolean replace) {
		if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
		resourcePath = resourcePath.replace('\\', '/');
		InputStream in = getResource(resourcePath);
		if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + handle.file);
		File out = new File(getDataFolder(), resourcePath);
		try (InputStream src = in) {
			if (out.exists() && !replace) {
				getLogger().log(Level.WARNING, "Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
				return;
			}
			out.getParentFile().mkdirs();
			Files.write(out.toPath(), src.readAllBytes());
		} catch (IOException ex) {
			getLogger().log(Level.SEVERE, "Could not save " + out.getName() + " to " + out + ": " + ex.getMessage());
		}
	}

	@Override
	public InputStream getResource(String filename) { return handle.resource(filename); }

	public PluginCommand getCommand(String name) {
		PluginCommand command = getServer().getPluginCommand(name.toLowerCase());
		// The plugin-prefixed name is tried only when the bare name is unregistered. Bukkit also
		// tries it when the bare name belongs to another plug-in, so in that case this returns
		// null.
		if (command == null) command = getServer().getPluginCommand(getDescription().getName().toLowerCase() + ":" + name.toLowerCase());
		return command != null && command.getPlugin() == this ? command : null;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }

	@Override
	public void onLoad() {}

	@Override
	public void onEnable() {}

	@Override
	public void onDisable() {}

	@Override
	public String toString() { return getDescription().getFullName(); }
}
