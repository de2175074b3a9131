/*
 * Runs the shop subcommands for a CommandSender, sharing state through the plugin's Data store.
 * create and remove are for players only, and each blocks while the other is pending. Each one
 * records a pending action keyed by the player's UUID, then schedules a task that drops that entry
 * after shopEditTimeout seconds if it is still there. debug, reload and version need the ADMIN
 * permission from players, but the console is always allowed. Messages go through SendMessage with
 * a locale key, a default text and optional placeholder values.
 */
package com.syrero.bazaar.commands;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.holograms.Hologram;
import com.syrero.bazaar.livedata.ClanTasks;
import com.syrero.bazaar.shop.CreatingShop;
import com.syrero.bazaar.storage.yaml.FileAccess;
import com.syrero.bazaar.util.BazaarConfig;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.Perms;
import com.syrero.bazaar.util.SendMessage;
import com.syrero.bazaar.util.functions.NumberFunctions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The plugin is passed to the constructor, yet several methods still call Bazaar.instance(); after
 * onLoad both give the same object.
 */
public class CommandFunctions {

	//========================================
	// Variables
	//========================================
	Bazaar bazaar;

	//========================================
	// Constructor
	//========================================
	public CommandFunctions(Bazaar bazaar) { this.bazaar = bazaar; }

	//========================================
	// CMD Functions
	//========================================
	public void cancel(CommandSender sender) {
		// The message is sent first. Then both the pending create entry and the pending delete
		// entry are removed, with no check that either existed.
		if (sender instanceof Player) {
			Player player = (Player)sender;

			SendMessage.toSender("cancel_existing_actions","&aCancelling any existing create/remove actions",sender,true,null);

			//Clear any shop creation or removal
			bazaar.data().removeCreating(player.getUniqueId());

			bazaar.data().removeDelShop(player.getUniqueId());

		} else {

			SendMessage.toSender("shop_no_console","&cERROR &f- Command must be run by an in-game player",sender,true,null);

		}//if-else
	}//cancel

	public void create(CommandSender sender,Map<Integer,String> arguments) {
		if (sender instanceof Player) {

			Player player = (Player)sender;

			// Defaults used when the matching flag is absent, for example a cooldown of 1 when no
			// -c: argument is given.
			int amount = 0;
			double buy = 0.00D;
			double sell = 0.00D;
			int cooldown = 1;
			boolean admin = false;
			boolean server = false;
			boolean clan = false;
			String clanTag = "";

			//Make sure we are not already creating something
			if(bazaar.data().isCreating(player.getUniqueId())) {
				SendMessage.toSender("shop_create_duplicate","&cERROR &f- You are already creating a shop.  Complete that or wait for it to timeout",sender,true, null);
				return;
			}//if

			//Make sure we are not removing a shop
			if(Bazaar.instance().data().hasDelShop(player.getUniqueId())) {
				SendMessage.toSender("shop_create_remove","&cERROR &f- Unable to create a shop while removing a shop.  Complete the removal or wait for it to timeout and then try again",sender,true, null);
				return;
			}//if

			//Make sure we are holding a valid item
			if (player.getInventory().getItemInMainHand() != null) {
				Logging.debug("ShopCommand","Create","Item in hand: " + player.getInventory().getItemInMainHand().getType().name());
				if(player.getInventory().getItemInMainHand().getType().equals(Material.AIR)) {
					SendMessage.toPlayer("shop_create_no_item","&cERROR &f- You must have an item in hand to create the shop",player,true,null);
					return;
				}//if
			} else {
				return;
			}//if-else

			//Get the item
			ItemStack shopItem = player.getInventory().getItemInMainHand().clone();
			shopItem.setAmount(1);

			//Make sure we have an amount
			if(!arguments.containsKey(1)) {
				SendMessage.toPlayer("shop_create_invalid","&cERROR &f- Invalid command parameters",player,true,null);
				SendMessage.toPlayer("shop_create_usage","&lUsage: &r&5/shop create &d<amount> <buy> <sell> &6-c:<cooldown> (optional) -admin (optional) -clan (optional) -server (optional)",player,true,null);
				SendMessage.toPlayer("shop_create_example","&lExample: &r&5/shop create &d1 100 50 -c:3 &r- Would create a store that players can buy 1 item for 100 or sell 1 item for 50 with a 3 second cooldown",player,true,null);
				return;
			}//if

			//Get the amount to buy/sell
			amount = NumberFunctions.stringToInt(arguments.get(1),-1);

			//Make sure we have a minumum of 1
			if(amount < 1) {
				SendMessage.toPlayer("shop_create_min_amt","&cERROR &f- You must allow at least 1 item",player,true,null);
				return;
			}//if

			//Make sure we don't exceed the maximum stack size
			if(amount > shopItem.getMaxStackSize()) {
				HashMap<String,String> placeHolder = new HashMap<>();
				placeHolder.put("<%maxamount%>","" + shopItem.getMaxStackSize());
				SendMessage.toPlayer("shop_create_invalid_amt","&cERROR &f- Maximum amount allowed for this item is <%maxamount%> (maximum stack size)",player,true,placeHolder);
				return;
			}//if

			//Make sure we have a buy price
			if(!arguments.containsKey(2)) {
				SendMessage.toPlayer("shop_create_invalid","&cERROR &f- Invalid command parameters",player,true,null);
				SendMessage.toPlayer("shop_create_usage","&lUsage: &r&5/shop create &d<amount> <buy> <sell> &6-c:<cooldown> (optional) -admin (optional) -clan (optional) -server (optional)",player,true,null);
				SendMessage.toPlayer("shop_create_example","&lExample: &r&5/shop create &d1 100 50 -c:3 &r- Would create a store that players can buy 1 item for 100 or sell 1 item for 50 with a 3 second cooldown",player,true,null);
				return;
			}//if
			buy = NumberFunctions.stringToDouble(arguments.get(2),-1.00D);
			// Zero is accepted, so a shop can give items away or buy them for nothing; only
			// negative values, including the -1 default, are rejected.
			if(buy < 0) {
				SendMessage.toPlayer("shop_create_min_buy","&cERROR &f- Buy price cannot be negative",player,true,null);
				return;
			}//if

			//Make sure we have a sell price
			if(!arguments.containsKey(3)) {
				SendMessage.toPlayer("shop_create_invalid","&cERROR &f- Invalid command parameters",player,true,null);
				SendMessage.toPlayer("shop_create_usage","&lUsage: &r&5/shop create &d<amount> <buy> <sell> &6-c:<cooldown> (optional) -admin (optional) -clan (optional) -server (optional)",player,true,null);
				SendMessage.toPlayer("shop_create_example","&lExample: &r&5/shop create &d1 100 50 -c:3 &r- Would create a store that players can buy 1 item for 100 or sell 1 item for 50 with a 3 second cooldown",player,true,null);
				return;
			}//if
			sell = NumberFunctions.stringToDouble(arguments.get(3),-1.00D);
			if(sell < 0) {
				SendMessage.toPlayer("shop_create_min_sell","&cERROR &f- Sell price cannot be negative",player,true,null);
				return;
			}//if

			// Every argument is scanned, including the amount and prices, so flags can come in any
			// order. -admin, -server and -clan must match exactly, but -c: is matched in any case
			// and anywhere in the value, and the last one wins, for example "-C:5" gives a
			// cooldown of 5. Without Myriad Clans, -clan is silently ignored.
			for (Map.Entry<Integer, String> entry : arguments.entrySet()) {
				switch (entry.getValue()) {
					case "-admin":
						admin = true;
						break;
					case "-server":
						server = true;
						break;
					case "-clan":
						if(bazaar.getDependencies().hasMyriadClans()) {
							clanTag = ClanTasks.getClanTagByUUID(player.getUniqueId());
							clan = true;
						}//if
						break;
					default:
						if (entry.getValue().toLowerCase().contains("-c:")) {
							String coolDownString = entry.getValue().toLowerCase().replace("-c:","");
							cooldown = NumberFunctions.stringToInt(coolDownString,-1);
						}//if
						break;
				}//switch
			}//for

			//Can't be both Admin/Server and clan
			if((admin || server) && clan) {
				SendMessage.toPlayer("shop_create_admin_clan","&cERROR &f- A shop cannot be both an Admin/Server shop and a Clan shop",player,true, null);
				return;
			}

			//Can't be both an admin and a server shop
			if(admin && server) {
				SendMessage.toPlayer("shop_create_admin_server","&cERROR &f- A shop cannot be both an Admin & Server shop",player,true, null);
				return;
			}

			//Create a new CreatingShop object and store it on the bazaar objects
			CreatingShop creatingShop = new CreatingShop(shopItem, amount, buy, sell, admin, server, clanTag, cooldown);
			bazaar.data().addCreating(player.getUniqueId(), creatingShop);

			final Player timedPlayer = player;

			//Start a timer to remove this object if it is not completed and abort creation
			Bukkit.getScheduler().runTaskLater(Bazaar.instance(), new Runnable() {
				@Override
				public void run() {
					//If player has not completed creation and the existing CreatingShop object still exists then remove
					if(Bazaar.instance().data().isCreating(timedPlayer.getUniqueId())) {
						Bazaar.instance().data().removeCreating(timedPlayer.getUniqueId());
						SendMessage.toPlayer("shop_create_timeout","&cShop create timed out &f- Please run &d/shop create &fto try again",timedPlayer,true,null);
					}//if
				}//run
			}, Bazaar.instance().config().shopEditTimeout() * 20);

			//Message the player instructions
			HashMap<String,String> placeHolder = new HashMap<>();
			placeHolder.put("<%timeout%>", "" + Bazaar.instance().config().shopEditTimeout());
			SendMessage.toPlayer("shop_create_instructions","&aRight click a chest/barrel within the next <%timeout%> seconds to create the shop",player,true,placeHolder);

		} else {
			SendMessage.toSender("shop_no_console","&cERROR &f- Command must be run by an in-game player",sender,true, null);
		}//if-else
	}//create

	/**
	 * Console senders skip the permission check. The state shown is read back after the toggle, so
	 * it reports the new mode.
	 */
	public void debug(CommandSender sender) {
		boolean hasPerm = true;

		if (sender instanceof Player) {
			Player player = (Player)sender;

			//Must be admin
			if(!Perms.hasPermission(player, Perms.Type.ADMIN)) { hasPerm = false; }

		}//if

		if(hasPerm) {

			//Toggle debug
			bazaar.config().toggleDebugLog();
			if(bazaar.config().debugLog()) {
				SendMessage.toSender("debug_on","Debug mode is &aON&r",sender,true,null);
			} else {
				SendMessage.toSender("debug_off","Debug mode is &cOFF&r",sender,true,null);
			}

		} else {

			SendMessage.toSender("shop_no_perm","&cERROR &f- You do not have permission to run that command",sender,true,null);

		}//if-else
	}//debug

	/**
	 * Players only see lines their permissions allow, while the console gets every line.
	 */
	public void help(CommandSender sender) {
		if (sender instanceof Player) {
			Player player = (Player) sender;

			if(Perms.hasPermission(player, Perms.Type.CREATE)) {
				SendMessage.toSender("shop_help_create","&lCreate a shop: &r&5/shop create &d<amount> <buy> <sell> &6-c:<cooldown> (optional) -admin (optional) -clan (optional)",sender,true, null);
			}

			if(Perms.hasPermission(player, Perms.Type.REMOVE)) {
				SendMessage.toSender("shop_help_remove","&lRemove a shop: &r&5/shop remove", sender,true, null);
			}

			if(Perms.hasPermission(player, Perms.Type.ADMIN)) {
				SendMessage.toSender("shop_help_debug","&lToggle debug mode: &r/shop debug", sender,true, null);
				SendMessage.toSender("shop_help_reload","&lReload the shops: &r&5/shop reload", sender,true, null);
				SendMessage.toSender("shop_help_version","&lGet the version: &r&5/shop version", sender,true, null);
			}//if

		} else {
			SendMessage.toSender("shop_help_create","&lCreate a shop: &r&5/shop create &d<amount> <buy> <sell> &6-c:<cooldown> (optional) -admin (optional) -clan (optional)",sender,true, null);
			SendMessage.toSender("shop_help_remove","&lRemove a shop: &r&5/shop remove", sender,true, null);
			SendMessage.toSender("shop_help_debug","&lToggle debug mode: &r/shop debug", sender,true, null);
			SendMessage.toSender("shop_help_reload","&lReload the shops: &r&5/shop reload", sender,true, null);
			SendMessage.toSender("shop_help_version","&lGet the version: &r&5/shop version", sender,true, null);
		}//if-else
	}//help

	/**
	 * Order of steps: holograms are cleared, the in-memory shop map is emptied, and the config
	 * file is reread. A new BazaarConfig is then built so config() reflects the file, and shops
	 * are loaded again from disk.
	 */
	public void reload(CommandSender sender) {
		boolean hasPerm = true;

		if (sender instanceof Player) {
			Player player = (Player)sender;

			//Must be admin
			if(!Perms.hasPermission(player, Perms.Type.ADMIN)) { hasPerm = false; }

		}//if

		if(hasPerm) {

			Logging.log("Reload","Reloading..");

			//Remove all holograms
			Logging.log("Reload","Clearing holograms");
			Hologram.clear();

			//Rebuild the bazaar
			bazaar.data().clearShops();

			Logging.log("Reload","Reloading config file");
			Bazaar.instance().reloadConfig();
			Bazaar.instance().config(new BazaarConfig(bazaar));

			//Load the shop data
			Logging.log("Reload","Reloading shop data");

			//Load the shops from disk
			FileAccess fileAccess = new FileAccess(bazaar);
			fileAccess.loadPlayerShops();

			SendMessage.toSender("reload_complete","&aReload complete",sender,true, null);

		} else {

			SendMessage.toSender("shop_no_perm","&cERROR &f- You do not have permission to run that command",sender,true,null);

		}//if-else
	}//reload

	/**
	 * Needs the REMOVE permission and fails if a removal or a creation is already pending for the
	 * player.
	 */
	public void remove(CommandSender sender) {
		if (sender instanceof Player) {

			Player player = (Player)sender;

			//Make sure they have remove perms
			if(Perms.hasPermission(player, Perms.Type.REMOVE)) {
				Logging.debug("ShopCommand","remove","Player has REMOVE permission");

				//Make sure we are not already removing a shop
				if(bazaar.data().hasDelShop(player.getUniqueId())) {
					SendMessage.toPlayer("shop_remove_duplicate","&cERROR &f- You are already removing a shop.  Complete that or wait for it to timeout",player,true, null);
					return;
				}//if

				//Make sure we are not creating a shop
				if(bazaar.data().isCreating(player.getUniqueId())) {
					SendMessage.toPlayer("shop_remove_create","&cERROR &f- Unable to remove a shop while creating a shop.  Finish creating the shop or wait for it to timeout and then try again",player,true, null);
					return;
				}//if

				Logging.debug("ShopCommand","remove","Adding DelChest object");
				
				// Marks the player as choosing a shop to delete; the instructions say to
				// right-click the shop to remove.
				Bazaar.instance().data().putDelShop(player.getUniqueId());
				
				Logging.debug("ShopCommand","remove","Starting timed task to remove DelChest object");
								
				final Player timedPlayer = player;
	
				//Start a timer to remove this object if it is not completed and abort removal
				Bukkit.getScheduler().runTaskLater(Bazaar.instance(), new Runnable() {
					@Override
					public void run() {
						//If player has not completed removal and the pending removal still exists then remove it
						if(bazaar.data().hasDelShop(timedPlayer.getUniqueId())) {
							Logging.debug("ShopCommand","remove","Removing DelChest object");
								bazaar.data().removeDelShop(timedPlayer.getUniqueId());
							SendMessage.toPlayer("shop_remove_timeout","&cShop remove timed out &f- Please run &d/shop remove &fto try again",timedPlayer,true, null);
						}//if
					}//run
				}, bazaar.config().shopEditTimeout() * 20L);
				
				Logging.debug("ShopCommand","remove","Sending Remove instructions");
								
				HashMap<String,String> placeHolder = new HashMap<>();
				placeHolder.put("<%timeout%>","" + Bazaar.instance().config().shopEditTimeout());
				SendMessage.toPlayer("shop_remove_instructions","&aRight click a Bazaar shop within the next <%timeout%> seconds to remove it.  &cWarning: This action cannot be undone.",player,true,placeHolder);
			} else {
				SendMessage.toPlayer("shop_no_perm","&cERROR &f- You do not have permission to run that command",player,true,null);
			}//if-else
		} else {
			SendMessage.toSender("shop_no_console","&cERROR &f- Command must be run by an in-game player",sender,true,null);
		}//if-else
	}//remove

	/**
	 * Console senders always get the version. Players need ADMIN, and both name and version are
	 * filled in as placeholders.
	 */
	public void version(CommandSender sender) {
		boolean hasPerm = true;

		if (sender instanceof Player) {
			Player player = (Player)sender;

			//Must be admin
			if(!Perms.hasPermission(player, Perms.Type.ADMIN)) { hasPerm = false; }

		}//if

		if(hasPerm) {

			HashMap<String,String> versionParam = new HashMap<>();
			versionParam.put("<%name%>",Bazaar.displayName);
			versionParam.put("<%ver%>",Bazaar.instance().getDescription().getVersion());
			SendMessage.toSender("shop_version","<%name%> - Version <%ver%>",sender,true,versionParam);

		} else {

			SendMessage.toSender("shop_no_perm","&cERROR &f- You do not have permission to run that command",sender,true,null);

		}//if-else
	}//version
}//CommandFunctions
