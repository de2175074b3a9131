/*
 * Appends one human-readable line to a log file in the plugin's data folder for each buy or sell
 * at a shop. The folder and file are created on first use. The line holds the time, the player's
 * uncoloured display name and UUID, the action and price, the item and amount, the kind of shop,
 * and its location.
 */
package com.syrero.bazaar.shop;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.functions.StringFunctions;
import com.syrero.bazaar.util.functions.WorldFunctions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.entity.Player;

public class TransactionHistory {

	Bazaar bazaar;
	
	public TransactionHistory(Bazaar bazaar){
		this.bazaar = bazaar;
	}
	
	public void save(Player player, Shop shop, ShopAction shopAction){
		FileWriter fw;
		try {

			// CHECK Folder //
			File dataFolder = bazaar.getDataFolder();
			if(!dataFolder.exists()){
				dataFolder.mkdir();
			}
			// END CHECK //
		
			// GET FILE //
			File saveTo = new File(bazaar.getDataFolder(), "bazaar_transactions.log");
			if (!saveTo.exists()) {
				if(!saveTo.createNewFile()){
					Logging.debug("TransactionHistory", "save", "Unexpected Error saving file: " + saveTo.getName());
				}
			}
			
			// The second argument opens in append mode, so earlier entries in the log are kept.
			fw = new FileWriter(saveTo, true);
			PrintWriter pw = new PrintWriter(fw);

			String timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			// Any action other than BUY_FROM_SHOP or SELL_TO_SHOP leaves these defaults, giving an
			// empty verb and a cost of 0.0 in the line.
			String action = "";
			double cost = 0.0;
			String shopType = "";
			
			// ACTION //
			if(shopAction == ShopAction.BUY_FROM_SHOP){
				action = "bought";
				cost = shop.getBuyPrice();
			} else if(shopAction == ShopAction.SELL_TO_SHOP){
				action = "sold";
				cost = shop.getSellPrice();
			}
			// END ACTION //
			
			// SHOP TYPE //
			
			if(shop.playerShop() && !shop.isClanShop()){
				// If the seller's name is null, the owner part is left off and the line reads just
				// "player shop".
				if(shop.getSellerOfflinePlayer().getName() != null){
					shopType = "player shop belonging to " + shop.getSellerOfflinePlayer().getName() + " (" + shop.getSellerOfflinePlayer().getUniqueId() + ")";
				} else {
					shopType = "player shop";
				}
			}
			
			if(shop.isClanShop()){
				if(shop.getClanTag() != null){
					shopType = "clan shop belonging to " + shop.getClanTag();
				} else {
					shopType = "clan shop";
				}
			}
			
			// Each later check overwrites shopType, so server beats admin, admin beats clan, and
			// clan beats player; a shop matching none leaves it empty.
			if(shop.isAdminShop()){
				shopType = "admin shop";
			}
			
			if(shop.isServerShop()){
				shopType = "server shop";
			}
			// END SHOP TYPE //
			
			pw.println(timeStamp + " - "
					+ StringFunctions.stripColor(player.getDisplayName()) + " (" + player.getUniqueId() + ") " + action + " " + shop.getAmount() + "x " + shop.getItemName() + " for " + cost  + " at " + shopType
					+ " placed at " + WorldFunctions.simpleReadable(shop.getLocation()));
			pw.flush();
			pw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
