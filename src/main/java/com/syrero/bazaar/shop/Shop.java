/*
 * Represents one placed shop at a block location: its item, trade quantity, buy and sell prices,
 * owner and kind. It also builds the floating text shown above the shop. The constructor validates
 * inputs and deserializes the item from its stored text. When that succeeds, it calls
 * buildHologramText, which assembles the lines, positions the hologram and recreates it through
 * Hologram. getLocation re-resolves the world by name, and inventory reads the container at that
 * location.
 */
package com.syrero.bazaar.shop;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.holograms.Hologram;
import com.syrero.bazaar.util.Locale;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.functions.InventoryFunctions;
import com.syrero.bazaar.util.functions.ItemFunctions;
import com.syrero.bazaar.util.functions.NumberFunctions;
import com.syrero.bazaar.util.functions.StringFunctions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class Shop {

	/**
	 * The block the shop sits on; holograms are created relative to it.
	 */
	private Location location;
	/**
	 * Kept separately so getLocation can look the world up by name and return null while it is not
	 * loaded.
	 */
	private String worldName;
	/**
	 * Set by buildHologramText to the block centre plus a height that grows with the number of
	 * lines.
	 */
	private Location hologramLocation;
	/**
	 * Replaced with a new list on every buildHologramText call.
	 */
	private ArrayList<String> lines;
	private String itemName;
	private String itemText;
	private String itemDescriptionLine;
	private int amount;
	private double buyPrice, sellPrice;
	private int cooldown;
	private UUID seller;
	private boolean adminShop;
	private boolean clanShop;
	private String clanTag;
	private boolean serverShop;
	/**
	 * Deserialized from itemText, with its amount set to the trade quantity; stays null if
	 * deserialization fails.
	 */
	private ItemStack itemStack;
	
	public Shop(Location location,String worldName, String itemName,String itemText, String itemDescriptionLine, int amount, double buyPrice, double sellPrice, int cooldown, UUID seller, boolean adminShop, boolean clanShop, String clanTag, boolean serverShop) {

		Logging.debug("Shop","Constructor","Initializing shop");
		
		// Any early return leaves every field at its default of null, zero or false, giving a shop
		// with no location or item.
		if(location == null) {
			return;
		}

		// At least one price must reach 1. For example, buy 0.5 with sell 0 is rejected, while buy
		// 0 with sell 1 is kept.
		if (buyPrice < 1 && sellPrice < 1) {
			return;
		}

		if (amount < 1) {
			return;
		}
		
		this.location = location;
		this.worldName = worldName;
		this.itemName = itemName;
		this.itemText = itemText;
		this.itemDescriptionLine = itemDescriptionLine;
		this.amount = amount;
		this.buyPrice = buyPrice;
		this.sellPrice = sellPrice;
		this.cooldown = cooldown;
		this.seller = seller;
		this.adminShop = adminShop;
		this.clanShop = clanShop;
		this.clanTag = clanTag;
		this.serverShop = serverShop;

		// The stack is stored and the hologram drawn only when the text deserializes; otherwise
		// itemStack stays null.
		ItemStack itemStack = ItemFunctions.deserializeItem(itemText);
		if (itemStack != null) {
			itemStack.setAmount(amount);
			this.itemStack = itemStack;
			// Passing true spawns the item icon as well as the text.
			buildHologramText(true);
		} else {
			Logging.debug("Shop","Constructor","Itemstack is null");
		}

	}
	
	/**
	 * Rebuilds the lines in a fixed order: kind labels, out-of-stock notice, item name, optional
	 * enchantment line, price line. The icon is drawn only when createIcon is true, so the text
	 * can be refreshed without respawning the icon. It needs non-null itemStack and location.
	 */
	public void buildHologramText(boolean createIcon) {
		
		lines = new ArrayList<String>();
		
		if (adminShop) {
			lines.add(Locale.localeText("admin_shop", "&5Admin Shop", null));
		}

		if (clanShop) {
			lines.add(Locale.colorToString("&3" + this.clanTag));
		}

		if (serverShop) {
			lines.add(Locale.localeText("server_shop", "&5Server Shop", null));
		}

		String itemNameLine = "";
		String enchantLine = "";

		// Prefixes the item name with the count, e.g. "16x " for an amount of 16, then passes the
		// result through capitalizeString.
		itemNameLine = StringFunctions.capitalizeString("" + amount + "x " + ItemFunctions.itemNameFromItemStackClean(itemStack));

		if (itemStack.getEnchantments() != null && itemStack.getEnchantments().size() > 0) {

			HashMap<String,String> placeHolder = new HashMap<String,String>();
			placeHolder.put("<%enchants%>","" + itemStack.getEnchantments().size());

			// Several enchantments show only a count, e.g. 3 gives "3 Enchantments" by default. A
			// single one is named with its level in Roman numerals.
			if (itemStack.getEnchantments().size() > 1) {
				enchantLine = Locale.localeText("enchant_count", "&e<%enchants%> Enchantments", placeHolder);
			} else {
				for (Map.Entry<Enchantment, Integer> enchantment : itemStack.getEnchantments().entrySet()) {
					// A namespaced key such as minecraft:fire_aspect becomes "fire aspect" before
					// capitalizing.
					String enchantmentName = StringFunctions.capitalizeString(enchantment.getKey().getKey().toString().replace("_", " ").replace("minecraft:", ""));
					int enchantmentLevel = enchantment.getValue();
					enchantLine = Locale.colorToString("&e" + enchantmentName+ " " + NumberFunctions.numberToRoman(enchantmentLevel));
					placeHolder.put("<%enchantment_name%>", enchantLine);
					break;
				}
				// The built name fills <%enchantment_name%> in the single-enchantment template,
				// whose default only adds the colour code.
				enchantLine = Locale.localeText("enchant_single", "&e<%enchantment_name%>", placeHolder);
			}

		}

		// check for enchanted book shop
		if (itemStack.getItemMeta() instanceof EnchantmentStorageMeta) {
			// Stored enchantments replace any line built from applied ones above. A single stored
			// enchantment is named directly, without the localized single template.
			EnchantmentStorageMeta esm = (EnchantmentStorageMeta) itemStack.getItemMeta();
			if(esm.hasStoredEnchants()) {
				if (esm.getStoredEnchants().size() == 1) {
					for (Map.Entry<Enchantment, Integer> enchantment : esm.getStoredEnchants().entrySet()) {
						String enchantmentName = StringFunctions.capitalizeString(enchantment.getKey().getKey().toString().replace("_", " ").replace("minecraft:", ""));
						int enchantmentLevel = enchantment.getValue();
						enchantLine = Locale.colorToString("&e" + enchantmentName + " " + NumberFunctions.numberToRoman(enchantmentLevel));
						break;
					}
				} else {
					HashMap<String,String> placeHolder = new HashMap<String,String>();
					placeHolder.put("<%enchants%>","" + esm.getStoredEnchants().size());
					enchantLine = Locale.localeText("enchant_count", "&e<%enchants%> Enchantments", placeHolder);
				}
			}
		}

		// Admin and server shops are never marked out of stock. Other shops check whether the
		// container at the shop location still holds the trade quantity.
		if (Bazaar.instance().config().displayOutOfStock() && !adminShop && !serverShop) {

			if (!InventoryFunctions.checkAvailableQuantity(InventoryFunctions.getInventoryFromLocation(this.getLocation()), itemStack, this.getAmount())) {
				Logging.debug("Shop","buildHologramText()","Shop is out of stock");
				// Added after the kind labels and before the item and price lines.
				lines.add(Locale.localeText("out_of_stock", "&4Out of Stock", null));
			}
			
		}
		
		String priceLine = "";
		
		HashMap<String,String> placeHolder = new HashMap<String,String>();
		
		placeHolder.put("<%currency_symbol%>",Bazaar.instance().config().currencySymbol());
		
		String buyText = Locale.localeText("buy", "&c\u24b7 <%currency_symbol%>", placeHolder);
		String sellText = Locale.localeText("sell", "&a\u24c8 <%currency_symbol%>", placeHolder);

		if (buyPrice > 0) {
			String buyPriceString = "" + buyPrice;
			// Whole prices drop their decimals and use locale grouping, e.g. 1500.0 becomes
			// "1,500" in an English locale. Fractional prices keep Double's text, e.g. 2.5 stays
			// "2.5".
			if (buyPrice % 1 == 0) {
				NumberFormat nf=NumberFormat.getNumberInstance();
				nf.setMaximumFractionDigits(0);
			     buyPriceString = nf.format(buyPrice);
			}
			priceLine = buyText + buyPriceString;
		}
		
		if (sellPrice > 0) {
			String sellPriceString = "" + sellPrice;
			// The separator appears only when both prices are shown; a price of zero or less omits
			// its half of the line.
			if (buyPrice > 0) {
				priceLine = priceLine + Locale.colorToString("&f | ");
			}
			if (sellPrice % 1 == 0) {
				NumberFormat nf=NumberFormat.getNumberInstance();
				nf.setMaximumFractionDigits(0);
			     sellPriceString = nf.format(sellPrice);
			}
			priceLine = priceLine + sellText + sellPriceString;
		}
		
		lines.add(itemNameLine);

		if (!enchantLine.equals("")) {
			lines.add(enchantLine);
		}

		lines.add(priceLine);

		// Set the hologram
    	double height = 1.5; // height above block
    	Block block = location.clone().getBlock();
    	if (block.getType().equals(Material.BARREL)) {
    		height = height + 0.2; // little bit higher for barrels
    	}

		// Each line adds 0.3. For example, four lines on a barrel give 1.5 + 0.2 + 1.2 = 2.9 above
		// the block.
		if (lines != null) {
			height = height + (lines.size() * 0.30);
		}

		// The 0.5 offsets on x and z centre the position over the block.
		this.hologramLocation = location.clone().add(0.5,height,0.5);
		
		// Create the hologram
		Logging.debug("Shop","Constructor","Creating shop hologram");
    	// Clears the hologram at the computed position before new ones are created from the block
    	// location.
    	Hologram.remove(hologramLocation);
    	
    	if (createIcon) {
    		Hologram.createItemOnly(location, itemStack);
    	}
    	
    	Hologram.createTextOnly(location, lines);

	}
	
	public ItemStack getItemStack() {
		return this.itemStack;
	}
	
	public Location getLocation() {
		// Returns a copy, or null when the world named by worldName is not loaded. If the stored
		// location's world has no name, the copy is rebuilt in the looked-up world at block
		// coordinates.
		Location returnLocation = this.location.clone();
		if (returnLocation != null) {
			World world = Bukkit.getWorld(this.worldName);
			if(world == null) {
				return null;
			}
			if (this.location.getWorld().getName() == null) {
				returnLocation = new Location(world,this.location.getBlockX(),this.location.getBlockY(),this.location.getBlockZ());
			}
		}
		return returnLocation;
	}
	
	public void setLocation(Location location) {
		// Keeps worldName in step with the new location's world; a null location leaves the old
		// worldName.
		this.location = location;
		if (location != null) {
			this.worldName = location.getWorld().getName(); 
		}
	}
	
	public String getWorldName() {
		return worldName;
	}
	
	public void setWorldName(String worldName) {
		this.worldName = worldName;
	}
	
	public Location getHologramLocation() {
		return hologramLocation;
	}
	
	public void setHologramLocation(Location hologramLocation) {
		this.hologramLocation = hologramLocation;
	}
	
	public ArrayList<String> getLines() {
		return lines;
	}
	
	public void setLines(ArrayList<String> lines) {
		this.lines = lines;
	}

	public String getItemName() {
		return itemName;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public String getItemText() {
		return itemText;
	}
	
	public void setItemText(String itemText) {
		this.itemText = itemText;
	}

	public String getItemDescriptionLine() {
		return itemDescriptionLine;
	}
	
	public void setItemDescriptionLine(String itemDescriptionLine) {
		this.itemDescriptionLine = itemDescriptionLine;
	}
	
	public int getAmount() {
		return amount;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
	
	public double getBuyPrice() {
		return buyPrice;
	}
	
	public void setBuyPrice(double buyPrice) {
		this.buyPrice = buyPrice;
	}
	
	public double getSellPrice() {
		return sellPrice;
	}
	
	public void setSellPrice(double sellPrice) {
		this.sellPrice = sellPrice;
	}
	
	public int getCooldown() {
		return cooldown;
	}
	
	public void setCooldown(int cooldown) {
		this.cooldown = cooldown;
	}
	
	public UUID getSeller() {
		return seller;
	}
	
	public void setSeller(UUID seller) {
		this.seller = seller;
	}
	
	public OfflinePlayer getSellerOfflinePlayer() {
		// Server shops trade through the configured server account. Otherwise the seller UUID is
		// resolved, and null is returned when there is no seller.
		if (this.serverShop) {
			return Bazaar.instance().config().serverAccount(); 
		} else if (seller != null) {
			return Bukkit.getOfflinePlayer(seller);
		} else {
			return null;
		}
	}
	
	public boolean isAdminShop() {
		return adminShop;
	}
	
	public void setAdminShop(boolean adminShop) {
		this.adminShop = adminShop;
	}

	public boolean isClanShop() {
		return clanShop;
	}
	
	public void setClanShop(boolean clanShop) {
		this.clanShop = clanShop;
	}
	
	public String getClanTag() {
		return clanTag;
	}
	
	public void setClanTag(String clanTag) {
		this.clanTag = clanTag;
	}
	
	public boolean isServerShop() {
		return serverShop;
	}
	
	public void setServerShop(boolean serverShop) {
		this.serverShop = serverShop;
	}
	
	public boolean playerShop() {
		// Unlike CreatingShop.playerShop, this counts clan shops as player shops.
		if(!this.adminShop && !this.serverShop) {
			return true;
		}
		return false;
	}
	
	public Inventory inventory() {
		// Uses getLocation, so an unloaded world passes a null location to the lookup.
		return InventoryFunctions.getInventoryFromLocation(this.getLocation());
	}
	
}
