/*
 * Starts the shop plugin and holds its shared state: the Data store of shops and pending player
 * actions, the BazaarConfig and the Dependencies hooks, all reached through the static instance().
 * onLoad runs first; it sets the instance, writes the default config if absent, builds the config
 * and registers WorldGuard flags. onEnable loads locale strings and commands, then checks for an
 * economy. When the data store is enabled, it hooks the optional plugins, schedules shop loading
 * for the next tick, registers listeners and starts the repeating cleanup and shop-target tasks.
 */
package com.syrero.bazaar;

import com.syrero.bazaar.commands.ShopCommand;
import com.syrero.bazaar.listeners.BlockBreakListener;
import com.syrero.bazaar.listeners.EntityEventListener;
import com.syrero.bazaar.listeners.InventoryListener;
import com.syrero.bazaar.listeners.PlayerInteractListener;
import com.syrero.bazaar.livedata.Data;
import com.syrero.bazaar.livedata.Dependencies;
import com.syrero.bazaar.livedata.WorldGuard;
import com.syrero.bazaar.scheduled.Cleanup;
import com.syrero.bazaar.scheduled.ShopTarget;
import com.syrero.bazaar.shop.Shop;
import com.syrero.bazaar.storage.yaml.FileAccess;
import com.syrero.bazaar.util.BazaarConfig;
import com.syrero.bazaar.util.Locale;
import com.syrero.bazaar.util.Logging;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Bazaar extends JavaPlugin {

	public static final String displayName = "Bazaar";
	public static final String internalName = "bazaar";
	/**
	 * Assigned only in onLoad, so it is null until the server loads the plugin.
	 */
	private static Bazaar instance;
	private BazaarConfig config;

	public static Bazaar instance() {
		return instance;
	}

	/**
	 * Package-private field returned by data(); it is the one store that commands, listeners and
	 * scheduled tasks share.
	 */
	Data data = new Data();
	public BazaarConfig config() {
		return config;
	}
	public void config(BazaarConfig config) {
		this.config = config;
	}
	public Data data() {
		return data;
	}

	private Dependencies dependencies = new Dependencies();
	public Dependencies getDependencies() {
		return dependencies;
	}

	/**
	 * The bazaar command is always bound, while shop can be turned off in config; each gets its
	 * own ShopCommand. getCommand returns null for a name missing from plugin.yml, and the catch
	 * logs that instead of failing the enable.
	 */
	private void loadCommands() {
		Logging.debug(Bazaar.class.getSimpleName(),"loadCommands","Loading Commands");
		try {
			if(!config.disableShopCommand()) {
				getCommand("shop").setExecutor(new ShopCommand());
			}
			getCommand("bazaar").setExecutor(new ShopCommand());
		}
		catch (Exception ex) {
			Logging.error("Main.loadCommands.002", Bazaar.class.getSimpleName(), "loadCommands()", "Unexpected error getting commands. " + ex.getMessage());
		}//try catch
	}//loadCommands

	private void loadEventListeners() {
		Logging.debug(Bazaar.class.getSimpleName(),"loadEventListeners()","Starting Event Listeners");
		try {
			//Register the listeners
			Bukkit.getPluginManager().registerEvents(new BlockBreakListener(), this);
			Bukkit.getPluginManager().registerEvents(new EntityEventListener(), this);
			Bukkit.getPluginManager().registerEvents(new PlayerInteractListener(), this);
			Bukkit.getPluginManager().registerEvents(new InventoryListener(), this);
		} catch (Exception ex) {
			Logging.log("Load Event Listeners", "Unexpected Error - " + ex.getMessage());
		}//try catch
	}//loadEventListeners()

	/**
	 * Runs a new Cleanup on the main thread at once (delay 0), then every 600 ticks, which is 30
	 * seconds at 20 ticks per second.
	 */
	private void startCleanup() {
		try {
			//Start the cleanup task
			BukkitTask task = new BukkitRunnable() {
				public void run() {
					Cleanup cleanup = new Cleanup(Bazaar.instance());
					cleanup.Run();
				}

			}.runTaskTimer(this, 0L, 600L);
			Logging.debug(Bazaar.class.getSimpleName(),"startCleanup","startCleanup running with id " + task.getTaskId());
		} catch(Exception ex) {
			Logging.debug(Bazaar.class.getSimpleName(),"startCleanup","Unexpected Error - " + ex.getMessage());
		}
	}//startCleanup()

	/**
	 * Every 20 ticks, which is once a second at normal tick rate, a fresh ShopTarget runs;
	 * onEnable starts this only when ProtocolLib is hooked.
	 */
	private void startShopTarget() {
		try {
			//Start the shop target task
			BukkitTask task = new BukkitRunnable() {
				public void run() {
					ShopTarget shopTarget = new ShopTarget(Bazaar.instance());
					shopTarget.Run();
				}

			}.runTaskTimer(this, 0L, 20L);
			Logging.debug(Bazaar.class.getSimpleName(),"startShopTarget","startShopTarget running with id " + task.getTaskId());
		} catch(Exception ex) {
			Logging.debug(Bazaar.class.getSimpleName(),"startShopTarget","Unexpected Error - " + ex.getMessage());
		}
	}//startShopTarget()

	@Override
	public void onLoad() {
		// Set before anything else so that code run from here on can call Bazaar.instance().
		instance = this;
		//Make sure the config file is present
		saveDefaultConfig();
		// Built after saveDefaultConfig so the config file exists when it is read.
		config = new BazaarConfig(this);
		// Flags are registered during onLoad because WorldGuard only accepts new flags before it
		// enables.
		if(dependencies.hookWorldGuard()) {
			Logging.log(Bazaar.class.getSimpleName(), "&aWorldGuard dependency found");
			WorldGuard.registerFlags();
		} else {
			Logging.log(Bazaar.class.getSimpleName(), "&cWorldGuard dependency not found");
		}
	}

	@Override
	public void onEnable() {
		Logging.log(">", ChatColor.AQUA + "=========================================" + ChatColor.GOLD + " [<]");
		Logging.log("", ChatColor.AQUA + "               " + displayName + " - " + this.getDescription().getVersion() + ChatColor.GOLD + "             ");
		Logging.log(">", ChatColor.AQUA + "=========================================" + ChatColor.GOLD + " [<]");
		//Load all of the locale strings
		data.loadLanguage();
		this.loadCommands();
		// Disable plugin if needed
		if (!dependencies.setupEconomy()) {
			Logging.log("BAZAAR ERROR", Locale.colorToString("&cDISABLING PLUGIN &r- Vault & Economy plugin are &cREQUIRED&r for Bazaar use"));
			data().setEnabled(false);
			dependencies.setVault(false);
		} else {
			Logging.log(Bazaar.class.getSimpleName(), "Vault dependency found");
			dependencies.setVault(true);
		}//if-else
		if (data.isEnabled()) {
			//Load the Domain dependency
			if(dependencies.hookDomain()) {
				Logging.log(Bazaar.class.getSimpleName(), "&aDomain dependency found");
			} else {
				Logging.debug(Bazaar.class.getSimpleName(), "onEnable", "&cMyriad Clans dependency not found - Clan shops will not function.  Install Myriad Clans to enable this functionality");
			}

			//Load the Myriad Clans dependency
			if(dependencies.hookMyriadClans()) {
				Logging.log(Bazaar.class.getSimpleName(), "&aMyriad Clans dependency found");
			} else {
				Logging.debug(Bazaar.class.getSimpleName(), "onEnable", "&cMyriad Clans dependency not found - Clan shops will not function.  Install Myriad Clans to enable this functionality");
			}

			//Load the ProtocolLib dependency
			if(dependencies.hookProtocolLib()) {
				Logging.log(Bazaar.class.getSimpleName(), "&aProtocolLib dependency found");
			} else {
				Logging.log(Bazaar.class.getSimpleName(), "&cProtocolLib dependency not found - Shop holograms will always show.  Install ProtocolLib to have them only show when targeted");
			}

			//If we found WorldGuard then register the listener
			if(dependencies.hasWorldGuard()) {
				Logging.log(Bazaar.class.getSimpleName(), "&aRegistering WorldGuard listener");
				Bukkit.getPluginManager().registerEvents(new WorldGuard(), this);
			}

			//Delay the loading of shop data one tick
			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run() {
					//Save shops already in memory, otherwise load them from disk
					FileAccess fileAccess = new FileAccess(Bazaar.instance());
					boolean loadFile = true;
					for(Map.Entry<Location, Shop> chestEntry : data.getShops().entrySet()) {
						fileAccess.savePlayerShop(chestEntry.getValue());
						loadFile = false;
					}
					if(loadFile) {
						fileAccess.loadPlayerShops();
					}
				}
			});

			//Setup the event listeners
			loadEventListeners();

			//Start cleanup
			startCleanup();

			//If we have Protocol lib then start up the hologram stuff
			if(dependencies.hasProtocolLib()) {
				startShopTarget();
			}
		}//if enabled
	}//onEnable

	@Override
	public void onDisable(){

	}//onDisable
}//Bazaar
