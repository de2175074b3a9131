/*
 * Stores each shop as its own YAML file in a "Shops" folder under the plugin's data folder, with
 * the file name derived from the shop's location. savePlayerShop writes a shop's fields and kind
 * flags, and removePlayerShop deletes its file. loadPlayerShops rebuilds the data store's shop
 * registry from every file: it raises the store's reload flag, clears the shops, checks each file
 * key by key, and lowers the flag when done. A file with any critical problem is logged and
 * skipped while the others still load; problems with optional keys only log a warning and keep a
 * default.
 */
package com.syrero.bazaar.storage.yaml;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.shop.Shop;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.functions.FileFunctions;
import com.syrero.bazaar.util.functions.ItemFunctions;
import com.syrero.bazaar.util.functions.WorldFunctions;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class FileAccess {

	Bazaar plugin;
	
	public FileAccess(Bazaar plugin){
		
		this.plugin = plugin;
		
	}
	
	private String getPlayerShopPath() {

		// The path ends with a separator so that a file name can be appended to it directly.
		return plugin.getDataFolder() + File.separator + "Shops" + File.separator;

	}

	private File getPlayerShopFile(Shop shop) {

		return new File(getPlayerShopPath() + FileFunctions.getFilenameFromLocation(shop.getLocation()));

	}
	
	public void savePlayerShop(Shop shop) {

		if (shop == null) {

			return;

		}

		File dataFile = getPlayerShopFile(shop);
		// Loading the existing file first keeps any keys this method does not write; a file that
		// does not exist yet starts as an empty configuration.
		FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);

		// Becomes false when a clan shop has no tag or a non-admin, non-server shop has no seller;
		// the value is written to the file, but loadPlayerShops below never reads it.
		boolean active = true;

		config.set("location", WorldFunctions.serializeSimple(shop.getLocation()));
		config.set("item_name", shop.getItemName());
		config.set("item_blob", shop.getItemText());
		config.set("item_desc", shop.getItemDescriptionLine());
		config.set("amount", shop.getAmount());
		config.set("buy_price", shop.getBuyPrice());
		config.set("sell_price", shop.getSellPrice());
		config.set("cooldown", shop.getCooldown());
		
		// Setting a key to null removes it from the YAML, so flags left from a shop's earlier kind
		// do not carry over into its new file.
		if(shop.isAdminShop()){
			config.set("owner", null);
			config.set("admin_shop", true);
			config.set("clan_shop", null);
			config.set("clan_tag", null);
			config.set("server_shop", null);
			
		} else if(shop.isClanShop()){
			config.set("admin_shop", null);
			config.set("server_shop", null);
			config.set("clan_shop", true);
			
			// A null or empty tag is saved as "" and marks the shop inactive; on load, "" is still
			// a string, so the clan flag survives with an empty tag.
			if(shop.getClanTag() != null){
				if(shop.getClanTag().length() > 0){
					config.set("clan_tag", shop.getClanTag());
				} else {
					config.set("clan_tag", "");
					active = false;
				}
			} else {
				config.set("clan_tag", "");
				active = false;
			}
			
		} else if(shop.isServerShop()){
			config.set("owner", null);
			config.set("admin_shop", null);
			config.set("clan_shop", null);
			config.set("clan_tag", null);
			config.set("server_shop", true);
		} else {
			config.set("admin_shop", null);
			config.set("clan_shop", null);
			config.set("clan_tag", null);
			config.set("server_shop", null);
		}
		
		// Clan and player shops both store an owner. A missing seller is written as "", which
		// loadPlayerShops then rejects because UUID.fromString("") throws, logging
		// CRIT_FA_LP_owner_002 and skipping the file.
		if(shop.isAdminShop() == false && shop.isServerShop() == false){
			if(shop.getSellerOfflinePlayer() != null){
				config.set("owner", shop.getSellerOfflinePlayer().getUniqueId().toString());
			} else {
				config.set("owner", "");
				active = false;
			}
		}
		
		config.set("active", active);

		try {

			config.save(dataFile);
			// The debug message is logged only when the saved file is non-empty.
			if (dataFile.length() > 0) {
				Logging.debug("FileAccess", "savePlayerShop(Chest)", dataFile.getName() + " saved");
			}

		} catch (IOException e) {

			Logging.error("FileAccess.savePlayerShop.001", "FileAccess", "savePlayerShop(Chest)", "Unexpected error saving shop: " + e.getMessage());

		}

	}
	
	public void removePlayerShop(Shop shop) {

		if(shop == null){
			
			return;
			
		}
		
		File dataFile = getPlayerShopFile(shop);

		// The boolean result of delete is ignored, and a shop without a file is a no-op.
		if(dataFile.exists()){
			try {
				dataFile.delete();
			} catch(Exception e){
				
			}
		}
		
	}
	
	public void loadPlayerShops() {

		// The flag is raised before the registry is cleared and lowered on both exits below.
		plugin.data().setReloadFlag(true);
		plugin.data().clearShops();

		File datadir = new File(getPlayerShopPath());
		// A missing folder means there are no shops, so the registry is left empty.
		if (!datadir.exists()) {

			plugin.data().setReloadFlag(false);
			return;

		}

		// Every entry in the folder is treated as a shop file and parsed as YAML.
		for (File dataFile : new File(getPlayerShopPath()).listFiles()) {

			// Critical failures only set this flag instead of skipping the file at once, so every
			// problem in a file is logged in a single pass.
			boolean stop = false;

			FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);

			// These starting values are what optional keys fall back to when they are missing or
			// have the wrong type: cooldown 1, an empty description, and all kind flags false.
			Location chestLocation = null;
			String chestItemName = "";
			String chestItemBlob = "";
			String chestItemDescriptionLine = "";
			int chestAmount = 0;
			double chestBuyPrice = 0.0;
			double chestSellPrice = 0.0;
			int chestCooldown = 1;
			UUID chestSeller = null;
			boolean chestAdminShop = false;
			boolean chestClanShop = false;
			String chestClanTag = "";
			boolean chestServerShop = false;
			
			if(config.contains("location")){
				
				if(config.isString("location")){
					
					String serializedLocation = config.getString("location");
					
					Location location = WorldFunctions.deserialize(serializedLocation);
					
					if(location != null){
						
						chestLocation = location;
						
					} else {
						
						Logging.error("CRIT_FA_LP_location_001", "FileAccess", "loadPlayers().location", "Location is malformed.  Location provided: " + serializedLocation + "| File: " + dataFile.getName());
						stop = true;
						
					}
					
				} else {
					
					Logging.error("CRIT_FA_LP_location_002", "FileAccess", "loadPlayers().location", "Location is not a string.  File: " + dataFile.getName());
					stop = true;
					
				}
				
			} else {
				
				Logging.error("CRIT_FA_LP_location_003", "FileAccess", "loadPlayers().location", "Location is missing.  File: " + dataFile.getName());
				stop = true;
				
			}
			
			if(config.contains("item_name")){
				
				if(config.isString("item_name")){

					chestItemName = config.getString("item_name");
					
				} else {
					
					Logging.error("CRIT_FA_LP_item_name_001", "FileAccess", "loadPlayers().item_name", "Item Name is not a string.  File: " + dataFile.getName());
					stop = true;
					
				}
				
			} else {
				
				Logging.error("CRIT_FA_LP_item_name_002", "FileAccess", "loadPlayers().item_name", "Item Name is missing.  File: " + dataFile.getName());
				stop = true;
				
			}
			
			if(config.contains("item_blob")){
				
				if(config.isString("item_blob")){

					chestItemBlob = config.getString("item_blob");
					
					// The blob is deserialized here only to check that it is valid; the stored
					// string, not the ItemStack, is what gets passed to Shop.
					ItemStack itemStack = ItemFunctions.deserializeItem(chestItemBlob);
					
					if(itemStack == null){
						
						Logging.error("CRIT_FA_LP_item_blob_001", "FileAccess", "loadPlayers().item_blob", "Malformed Item Blob.  File: " + dataFile.getName() + "\n" + "Item Blob:\n" + chestItemBlob);
						stop = true;
						
					}
					
				} else {
					
					Logging.error("CRIT_FA_LP_item_blob_002", "FileAccess", "loadPlayers().item_blob", "Item Blob is not a string.  File: " + dataFile.getName());
					stop = true;
					
				}
				
			} else {
				
				Logging.error("CRIT_FA_LP_item_blob_003", "FileAccess", "loadPlayers().item_name", "Item Blob is missing.  File: " + dataFile.getName());
				stop = true;
				
			}

			// item_desc is optional: if it is absent nothing is logged, and if it is not a string
			// a warning is logged and it stays empty.
			if(config.contains("item_desc")){

				if(config.isString("item_desc")){
					
					chestItemDescriptionLine = config.getString("item_desc");
					
				} else {
					
					Logging.error("WARN_FA_LP_item_name_001", "FileAccess", "loadPlayers().item_desc", "Item Description is not a string, skipping value.  File: " + dataFile.getName());
					
				}
				
			}
			
			if(config.contains("amount")){
				
				if(config.isInt("amount")){

					chestAmount = config.getInt("amount");
					
				} else {
					
					Logging.error("CRIT_FA_LP_amount_001", "FileAccess", "loadPlayers().amount", "Amount is not an integer.  File: " + dataFile.getName());
					stop = true;
					
				}
				
			} else {
				
				Logging.error("CRIT_FA_LP_amount_002", "FileAccess", "loadPlayers().amount", "Amount is missing.  File: " + dataFile.getName());
				stop = true;
				
			}
			
			if(config.contains("buy_price")){
				
				// isDouble needs a value that YAML read as a floating-point number, so a
				// hand-edited "buy_price: 5" loads as an integer and stops the file, while "5.0"
				// passes.
				if(config.isDouble("buy_price")){

					chestBuyPrice = config.getDouble("buy_price");
					
				} else {
					
					Logging.error("CRIT_FA_LP_buy_price_001", "FileAccess", "loadPlayers().buy_price", "Buy Price is not a double.  File: " + dataFile.getName());
					stop = true;
					
				}
				
			} else {
				
				Logging.error("CRIT_FA_LP_buy_price_002", "FileAccess", "loadPlayers().buy_price", "Buy Price is missing.  File: " + dataFile.getName());
				stop = true;
				
			}
			
			if(config.contains("sell_price")){
				
				if(config.isDouble("sell_price")){

					chestSellPrice = config.getDouble("sell_price");
					
				} else {
					
					Logging.error("CRIT_FA_LP_sell_price_001", "FileAccess", "loadPlayers().sell_price", "Sell Price is not a double.  File: " + dataFile.getName());
					stop = true;
					
				}
				
			} else {
				
				Logging.error("CRIT_FA_LP_sell_price_002", "FileAccess", "loadPlayers().sell_price", "Sell Price is missing.  File: " + dataFile.getName());
				stop = true;
				
			}
			
			if(config.contains("cooldown")){
				
				if(config.isInt("cooldown")){

					chestCooldown = config.getInt("cooldown");
					
				} else {
					
					Logging.error("WARN_FA_LP_cooldown_001", "FileAccess", "loadPlayers().cooldown", "Cooldown is not an integer, defaulting to 1.  File: " + dataFile.getName());
					
				}
				
			}
			
			if(config.contains("admin_shop")){
				
				if(config.isBoolean("admin_shop")){

					chestAdminShop = config.getBoolean("admin_shop");
					
				} else {
					
					Logging.error("WARN_FA_LP_admin_shop_001", "FileAccess", "loadPlayers().admin_shop", "Admin shop flag is not a boolean value, defaulting to false.  File: " + dataFile.getName());
					
				}
				
			}
			
			
			// Clan keys are read only for non-admin shops, which matches savePlayerShop clearing
			// them for admin shops.
			if(chestAdminShop == false){

				if(config.contains("clan_shop")){
					
					if(config.isBoolean("clan_shop")){

						chestClanShop = config.getBoolean("clan_shop");
						
						// A missing or non-string tag clears the clan flag instead of stopping, so
						// the shop loads as a plain player shop and then needs an owner.
						if(config.contains("clan_tag")){
							
							if(config.isString("clan_tag")){

								chestClanTag = config.getString("clan_tag");
								
							} else {
								
								Logging.error("WARN_FA_LP_clan_tag_001", "FileAccess", "loadPlayers().clan_tag", "Clan Tag is not a string. Removing Clan Shop Flag  File: " + dataFile.getName());
								chestClanShop = false;
								
							}
							
						} else {
							
							Logging.error("WARN_FA_LP_clan_tag_002", "FileAccess", "loadPlayers().clan_Tag", "Clan Tag is missing. Removing Clan Shop Flag  File: " + dataFile.getName());
							chestClanShop = false;
							
						}
						
					} else {
						
						Logging.error("WARN_FA_LP_clan_shop_001", "FileAccess", "loadPlayers().clan_shop", "Clan shop flag is not a boolean value, defaulting to false.  File: " + dataFile.getName());
						
					}
					
				}
				
			}
			
			if(config.contains("server_shop")){
				
				if(config.isBoolean("server_shop")){

					chestServerShop = config.getBoolean("server_shop");
					
				} else {
					
					Logging.error("WARN_FA_LP_server_shop_001", "FileAccess", "loadPlayers().server_shop", "Server shop flag is not a boolean value, defaulting to false.  File: " + dataFile.getName());
					
				}
				
			}
			
			// An owner is required for every shop that is not an admin or server shop, clan shops
			// included; any failure in this block stops the file.
			if(chestAdminShop == false && chestServerShop == false){
			
				if(config.contains("owner")){
					
					if(config.isString("owner")){
						
						String owner = config.getString("owner");
						
						// A malformed or empty owner value is treated as missing
						UUID ownerUUID;
						try{
							ownerUUID = UUID.fromString(owner);
						} catch(IllegalArgumentException ex){
							ownerUUID = null;
						}
						
						if(ownerUUID != null){
							
							OfflinePlayer ownerOfflinePlayer = Bukkit.getOfflinePlayer(ownerUUID);
							
							if(ownerOfflinePlayer != null){
								
								chestSeller = ownerOfflinePlayer.getUniqueId();
								
							} else {
								
								Logging.error("CRIT_FA_LP_owner_001", "FileAccess", "loadPlayers().owner", "Invalid Player.  Owner with UUID: " + owner + " does not exist on this server | File: " + dataFile.getName());
								stop = true;
								
							}
							
						} else {
							
							Logging.error("CRIT_FA_LP_owner_002", "FileAccess", "loadPlayers().owner", "Malformed Owner value.  Owner provided: " + owner + " | File: " + dataFile.getName());
							stop = true;
							
						}
						
					} else {
						
						Logging.error("CRIT_FA_LP_owner_003", "FileAccess", "loadPlayers().owner", "Owner is not a string.  File: " + dataFile.getName());
						stop = true;
						
					}
					
				} else {
					
					Logging.error("CRIT_FA_LP_owner_004", "FileAccess", "loadPlayers().owner", "Owner is missing.  File: " + dataFile.getName());
					stop = true;
					
				}
				
			}
			
			// REVIEW VARIABLES //
			
			if(chestAdminShop == false && chestClanShop == false && chestServerShop == false){
				// For a plain player shop the seller must be set before a Shop is built.
				if(chestSeller == null){
					stop = true;
				}
			}
			
			// END REVIEW //
			
			if(stop == false){
				
				// chestLocation is non-null here because every location failure set stop. A
				// location whose world is null gets its own error and is skipped.
				if(chestLocation.getWorld() != null){

					// Exceptions from the Shop constructor or the store are caught per file, so
					// one bad shop does not end the loop.
					try{
						
						Shop chest = new Shop(chestLocation, chestLocation.getWorld().getName(), chestItemName, chestItemBlob, chestItemDescriptionLine, chestAmount, chestBuyPrice, chestSellPrice, chestCooldown, chestSeller, chestAdminShop, chestClanShop, chestClanTag, chestServerShop);
						

						// The registry is keyed by location, so a later file with an equal
						// location is passed to putShops under the same key.
						plugin.data().putShops(chestLocation, chest);

					} catch(Exception ex){

						Logging.error("CRIT_FA_LP_003", "FileAccess", "loadPlayers()", "Unable to add player shop.  File: " + dataFile.getName() + " - Unexpected error: " + ex.getMessage());

					}

				} else {

					Logging.error("CRIT_FA_LP_002", "FileAccess", "loadPlayers()", "Unable to add player shop.  File: " + dataFile.getName() + " - Invalid world");

				}
				
			} else {
				
				Logging.error("CRIT_FA_LP_001", "FileAccess", "loadPlayers()", "Unable to add player shop.  File: " + dataFile.getName());
				
			}

		}

		// Reset after the loop. The early return for a missing folder resets it too.
		plugin.data().setReloadFlag(false);
		
	}
}
