package com.syrero.bazaar.livedata;

import com.gmail.filoghost.holographicdisplays.api.Hologram;
import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.shop.Cooldown;
import com.syrero.bazaar.shop.CreatingShop;
import com.syrero.bazaar.shop.Shop;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.functions.WorldFunctions;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

public class Data {
	
	/**
	 * This is set when the class loads; loadLanguage reads it again before use.
	 */
	private static Bazaar plugin = Bazaar.instance();
	
	//
	//
	// Enabled
	//
	//
	
	/**
	 * Used to enable or disable the plugin
	 */
	private boolean enabled = true;
	public boolean isEnabled() {
		return this.enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	//
	//
	// Reload Flag
	//
	//
	
	/**
	 * Flags that a reload is in process.
	 */
	private boolean reloadFlag = false;
	public boolean getReloadFlag() {
		return this.reloadFlag;
	}
	public void setReloadFlag(boolean reloadFlag) {
		this.reloadFlag = reloadFlag;
	}
	
	//
	//
	// Locale
	//
	//
	
	/**
	 * Translation of locale strings
	 */
	private HashMap<String, String> locale = new HashMap<>();
	
	/**
	 * Loads all of the locale strings from the lang.yml file in the plugin folder
	 */
	public void loadLanguage() {
		Logging.dev("Bazaar", "loadLanguage()", ChatColor.GREEN + "<Start>");
		
		plugin = Bazaar.instance();
		if(plugin == null) {
			Logging.dev("Bazaar", "loadLanguage()", "plugin is null");
		}
		Logging.dev("Bazaar", "loadLanguage()", "Looking for Language file: " + plugin.getDataFolder() + "/lang.yml");
		File localeYML = new File(plugin.getDataFolder() + "/lang.yml");
		// On first run the bundled lang.yml is copied out without overwriting an existing file.
		if (!localeYML.exists()){
			Logging.debug("Bazaar", "loadLocale()", "Locale file not found - saving default");
			plugin.saveResource("lang.yml", false);
		}
		Logging.dev("Bazaar", "loadLanguage()", "Loading Language File");
        FileConfiguration localeConfig = YamlConfiguration.loadConfiguration(localeYML);
        // Only top-level keys are read. Null or blank values are logged and not cached.
        for (String localeCode : localeConfig.getConfigurationSection("").getKeys(false)) {
            String localeValue = localeConfig.getString(localeCode);
            if(localeValue != null) {
            	if(!localeValue.equalsIgnoreCase("")) {
            		// Entries are stored in the Data instance held by the plugin, which is not
            		// necessarily this one.
            		plugin.data().putLocale(localeCode, localeValue);
            	} else {
            		Logging.dev("Bazaar", "loadLanguage()", "Error: Language Code: " + localeCode + " Language Value: <blank>");
            	}
            } else {
        		Logging.dev("Bazaar", "loadLanguage()", "Error: Language Code: " + localeCode + " Language Value: <null>");
            }
        }
        Logging.dev("Bazaar", "loadLanguage()", ChatColor.RED + "<End>");
	}
	
	/**
	 * Set locale string
	 * @param code The locale code
	 * @param text The locale string from lang.yml
	 */
	public void putLocale(String code, String text) {
		this.locale.put(code, text);
	}
	
	/**
	 * Check if locale code has an entry in the cached locale
	 * @param code The locale code
	 * @return true if exists
	 */
	public boolean checkLocaleContainsCode(String code) {
		return this.locale.containsKey(code);
	}
	
	/**
	 * Get locale text from cache from locale code
	 * @param code Locale Code
	 * @return Locale Text
	 */
	public String getLocaleTextByCode(String code) {
		return this.locale.get(code);
	}
	
	/**
	 * Removes locale by code
	 * @param code Locale Code
	 */
	public void removeLocaleByCode(String code) {
		this.locale.remove(code);
	}
	
	/**
	 * Clears locale from the plugin cache
	 */
	public void clearLocale() {
		this.locale.clear();
	}
	
	//
	//
	// Shop Related
	//
	//
	
	/**
	 * Contains creating data
	 */
	private Map<UUID, CreatingShop> creating = new HashMap<>();
	
	/**
	 * Add to creating
	 * @param uuid UUID
	 * @param creatingShop Creating Shop Setup
	 */
	public void addCreating(UUID uuid, CreatingShop creatingShop) {
		// Any earlier setup for this player is replaced.
		this.creating.remove(uuid);
		this.creating.put(uuid, creatingShop);
	}

	/**
	 * Remove from creating
	 * @param uuid UUID
	 */
	public void removeCreating(UUID uuid) {
		this.creating.remove(uuid);
	}
	
	/**
	 * Get data in creating based on UUID
	 * @param uuid UUID
	 * @return Creating Shop Data
	 */
	public CreatingShop getCreating(UUID uuid) {
		return this.creating.get(uuid);
	}
	
	/**
	 * Check if player is in the creating list
	 * @param uuid UUID
	 * @return isCreating
	 */
	public boolean isCreating(UUID uuid) {
		return this.creating.containsKey(uuid);
	}
	
	//
	// Delete Shop Methods
	//
	
	/**
	 * This is used to put a player in the deleteShop wizard state
	 */
	private Set<UUID> delShops = new HashSet<>();
	
	/**
	 * Adds player to del shop state
	 * @param uuid Player uuid
	 */
	public void putDelShop(UUID uuid) {
		this.delShops.add(uuid);
	}
	
	/**
	 * Checks if player is in del shop state
	 * @param uuid Player uuid
	 * @return True if in state
	 */
	public boolean hasDelShop(UUID uuid) {
		return this.delShops.contains(uuid);
	}
	
	/**
	 * Removes player from del shop state
	 * @param uuid Player Uuid
	 */
	public void removeDelShop(UUID uuid) {
		if(this.delShops.contains(uuid)) {
			this.delShops.remove(uuid);
		}
	}
	
	//
	//
	// Shops
	//
	//
	
	private HashMap<Location, Shop> shops = new HashMap<>();

	/**
	 * Returns the live map, so changes made by callers alter the cache.
	 */
	public Map<Location, Shop> getShops()
    {
        return this.shops;
    }

	/**
	 * Keys are cut down to whole block coordinates with no yaw or pitch. For example, 10.7, 64.2,
	 * -3.5 becomes 10, 64, -4, so any point inside a block finds its shop.
	 */
	public void putShops(Location L, Shop S) {
		Location putLocation = new Location(L.getWorld(), L.getBlockX(), L.getBlockY(), L.getBlockZ());
		this.shops.put(putLocation, S);
	}

    public void removeShopLocation(Location L) {
    	Location remLocation = new Location(L.getWorld(), L.getBlockX(), L.getBlockY(), L.getBlockZ());
	    if(this.shops.containsKey(remLocation)) {
	        	Logging.debug("Data", "removeShopLocation", "Shop exists - removing");
	    	this.shops.remove(remLocation);
	    	if(this.shops.containsKey(remLocation)) {
	        		Logging.debug("Data", "removeShopLocation", "Shop still exists");
	        	
		    }
	    } else {
	        	Logging.debug("Data", "removeShopLocation", "Shop does not exist - removing");
	    }
    }

    /**
     * The location is used as given, so it only matches when the caller passes block coordinates
     * with zero yaw and pitch.
     */
    public boolean containsShopLocation(Location L) {
    	Logging.debug("Data", "containsShopLocation", "Checking if shop exists at " + WorldFunctions.simpleReadable(L));
        if(this.shops.containsKey(L)) {
	        	Logging.debug("Data", "containsShopLocation", "shops contains a shop at this location");
	        return true;
        }	
        Logging.debug("Data", "containsShopLocation", "shops does not contain a shop at this location");
        return false;
    }

    public void clearShops() {
        this.shops.clear();
    }
    
    /**
     * The location is normalised the same way as in putShops. Returns null when no shop is there.
     */
    public Shop getShopAtLocation(Location L) {
    	Location searchLocation = new Location(L.getWorld(), L.getBlockX(), L.getBlockY(), L.getBlockZ());
    	if(this.shops.containsKey(searchLocation)) {
    		return this.shops.get(searchLocation);
    	} else {
    		return null;
    	}
    }
    
    //
    // Locked Shops
    //

    private HashMap<Location, UUID> lockedShops = new HashMap<>();
    
    public Map<Location, UUID> getLockedShops() {
    	return this.lockedShops;
    }
    
    /**
     * Keys are exact Locations and are not normalised to the block.
     */
    public boolean isLockedShop(Location L) {
    	if(this.lockedShops.containsKey(L)) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * The lock expires after 60 ticks, which is 3 seconds at 20 ticks per second. Locking again
     * before then does not extend the lock, because the first task still removes the entry.
     */
    public void putLockedShop(Location L, UUID U) {
    	this.lockedShops.put(L, U);
    	Bukkit.getScheduler().runTaskLater(Bazaar.instance(), new Runnable() {
			@Override
			public void run() {				
				// Remove after 3 seconds
				Bazaar.instance().data().removeLockedShop(L);
			}
    	}, 60);
    }
    
    public void removeLockedShop(Location L) {
    	if(this.lockedShops.containsKey(L)) {
    		this.lockedShops.remove(L);
    	}
    }
    
    //
    // Cooldowns
    //
    
    private HashSet<Cooldown> cooldowns = new HashSet<>();
    
    /**
     * The delay is seconds * 20 ticks, so 5 seconds gives 100 ticks. hasCooldown also checks the
     * elapsed time, so expiry does not depend on this task alone.
     */
    public void putCooldown(final Location location, final UUID uuid, int seconds) {
    	// Add the cooldown to the set
    	Cooldown cooldown = new Cooldown(uuid, location, new Timestamp(System.currentTimeMillis()), seconds);
    	if(cooldowns == null) {
    		this.cooldowns = new HashSet<>();
    	}
    	this.cooldowns.add(cooldown);
    	// Schedule removal once the cooldown has run out
    	new BukkitRunnable() {
    		@Override
    		public void run() {
    			Logging.dev("Data", "putCooldown.Remove", "Removing cooldown");
    			Bazaar.instance().data().removeCooldown(uuid, location);
    		}
    	}.runTaskLater(Bazaar.instance(), (seconds * 20));
    }
    
    /**
     * Only the first entry for this player at this block is removed. The break also stops
     * iteration right after the removal, which avoids a ConcurrentModificationException.
     */
    public void removeCooldown(UUID uuid, Location location) {
    	for(Cooldown cooldown : cooldowns) {
    		if(cooldown.getUuid().equals(uuid)) {
    			if(cooldown.getLocation().getWorld().equals(location.getWorld())) {
    				if((cooldown.getLocation().getBlockX() == location.getBlockX()) && (cooldown.getLocation().getBlockY() == location.getBlockY()) && (cooldown.getLocation().getBlockZ() == location.getBlockZ())) {
    					this.cooldowns.remove(cooldown);
    					break;
    				}
    			}
    		} 
    	}
    }
    
    public boolean hasCooldown(UUID uuid, Location location) {
    	boolean returnValue = false;
    	if(cooldowns != null) {
	    	for(Cooldown cooldown : cooldowns) {
	    		if(cooldown.getUuid().equals(uuid)) {
	    			if(cooldown.getLocation().getWorld().equals(location.getWorld())) {
	    				if((cooldown.getLocation().getBlockX() == location.getBlockX()) && (cooldown.getLocation().getBlockY() == location.getBlockY()) && (cooldown.getLocation().getBlockZ() == location.getBlockZ())) {
	    					returnValue = true;
	    					// Elapsed time is cut to whole seconds. For example, 4999 ms becomes 4
	    					// s, so a 5 second cooldown is still active.
	    					long milliseconds = new Timestamp(System.currentTimeMillis()).getTime() - cooldown.getTimestamp().getTime();
	        				int seconds = (int) (milliseconds / 1000);
	        				// Lets check if it's still in cooldown
	        				if(seconds >= cooldown.getCooldownLength()) {
	        					// An expired entry is dropped here. The break below stops
	        					// iteration after the removal.
	        					this.cooldowns.remove(cooldown);
	        					returnValue = false;
	        				}
	    					break;
	    				}
	    			}
	    		} 
	    	}
    	}
    	return returnValue;
    }
    
    /**
     * Returns the live set.
     */
    public HashSet<Cooldown> getCooldowns() {
    	return this.cooldowns;
    }
    
    
    
    //
    // ItemStack Holograms
    //
    
    private HashMap<Location, Hologram> itemStackHolograms = new HashMap<>();
    
    /**
     * Keys are exact Locations and are not normalised to the block.
     */
    public void putItemStackHologram(Location L, Hologram H) {
    	this.itemStackHolograms.put(L, H);
    }
    
    public Hologram getItemStackHologram(Location L) {
    	if(this.itemStackHolograms.containsKey(L)) {
    		return this.itemStackHolograms.get(L);
    	} else {
    		return null;
    	}
    }
    
    public void removeItemStackHologram(Location L) {
    	this.itemStackHolograms.remove(L);
    }
    
    //
    // Textual Info Holograms
    //
	
    private HashMap<Location, Hologram> textHolograms = new HashMap<>();
    
    /**
     * Add a text hologram to the Collection
     * @param L Location of the hologram
     * @param H Hologram
     */
    public void putTextHologram(Location L, Hologram H) {
    	this.textHolograms.put(L, H);
    }
    
    public Hologram getTextHologram(Location L) {
    	if(this.textHolograms.containsKey(L)) {
    		return this.textHolograms.get(L);
    	} else {
    		return null;
    	}
    }
    
    public boolean hasTextHologram(Location L) {
    	return this.textHolograms.containsKey(L);
    }
    
    public void removeTextHologram(Location L) {
    	this.textHolograms.remove(L);
    }
	
}
