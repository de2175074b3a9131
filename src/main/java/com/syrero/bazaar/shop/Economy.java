/*
 * Wraps player and clan money operations. Each response is turned into a boolean or a plain
 * balance, and each transaction outcome is logged at debug level. Player calls go through
 * Dependencies with an OfflinePlayer, while clan calls go through ClanTasks keyed by clan tag. The
 * two report methods format a balance to two decimals and send it with the configured currency
 * symbol.
 */
package com.syrero.bazaar.shop;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.livedata.ClanTasks;
import com.syrero.bazaar.livedata.Dependencies;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.SendMessage;
import com.syrero.bazaar.util.functions.NumberFunctions;

import java.util.HashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Economy {

	// Player funds
	
	public static boolean playerHasFunds(OfflinePlayer offlinePlayer,double amount) {
	
		// A failed balance lookup counts as not enough funds. Equality passes, e.g. a balance of
		// 10.00 against an amount of 10.00 returns true.
		Dependencies.BalanceResponse balCheck = Dependencies.balancePlayer(offlinePlayer);
  
		if (balCheck.isSuccess()) {
			return (balCheck.getBalance() >= amount);
		} else {
			return false;
		}
	}

	public static boolean withdrawFunds(OfflinePlayer offlinePlayer,double amount) {
		
		Dependencies.TransactionResponse chargeTransactionResponse = Dependencies.chargePlayer(offlinePlayer,amount);
  
		// Success comes from the charge response alone. On failure, the dependency's error message
		// is logged with the UUID and amount, and false is returned so the caller can stop the
		// trade.
		if (chargeTransactionResponse.isSuccess()) {
			Logging.debug("Economy", "withdrawFunds", "Funds withdrawn successfully\nOfflinePlayer UUID: " + offlinePlayer.getUniqueId() + "\nAmount: " + amount);
			return true;
		}
		else {
			Logging.debug("Economy", "withdrawFunds", "&eUnexpected error withdrawing funds:\n" +
					"OfflinePlayer UUID: " + offlinePlayer.getUniqueId() + "\n" + "Amount: " + amount + "\n" +
					"Error: " + chargeTransactionResponse.getErrorMessage());
			return false;
		}
	
	}

	public static boolean depositFunds(OfflinePlayer offlinePlayer,double amount) {

		// Pays the player through the dependency; the outcome is logged the same way as a
		// withdrawal.
		Dependencies.TransactionResponse chargeTransactionResponse = Dependencies.payPlayer(offlinePlayer,amount);
  
		if (chargeTransactionResponse.isSuccess()) {
			Logging.debug("Economy", "depositFunds", "Funds deposited successfully\nOfflinePlayer UUID: " + offlinePlayer.getUniqueId() + "\nAmount: " + amount);
			return true;
		}
		else {
			Logging.debug("Economy", "depositFunds", "&eUnexpected error depositing funds:\n" +
					"OfflinePlayer UUID: " + offlinePlayer.getUniqueId() + "\n" + "Amount: " + amount + "\n" +
					"Error: " + chargeTransactionResponse.getErrorMessage());
			return false;
		}
	
	}

	public static double getBalance(OfflinePlayer offlinePlayer) {
	
		Dependencies.BalanceResponse balCheck = Dependencies.balancePlayer(offlinePlayer);
  
		if (balCheck.isSuccess()) {
			return balCheck.getBalance();
		
		} else {
			// A failed lookup returns 0.00, the same value an empty account gives.
			return 0.00;
		}
	}

	/**
	 * The player receives the message, while offlinePlayer is whose balance is read, so the two
	 * may differ.
	 */
	public static void reportBalance(Player player, OfflinePlayer offlinePlayer) {
		
		HashMap<String,String> placeHolder = new HashMap<String,String>();
		
		placeHolder.put("<%currencysymbol%>", Bazaar.instance().config().currencySymbol());
		// The balance is formatted to two decimal places before it replaces the placeholder.
		placeHolder.put("<%balance%>", "" + NumberFunctions.doubleTo2DecimalPlaceString(getBalance(offlinePlayer)));
  
		SendMessage.toPlayer("balance", "&aBalance: <%currencysymbol%><%balance%>", player, true, placeHolder);
		
	}
	
	// Clan funds
	
	public static boolean clanHasFunds(String clanTag, double amount) {
		// Delegates wholly to ClanTasks; there is no separate success flag to check here.
		return ClanTasks.sufficientFundsAvailable(clanTag,amount);
	}
	
	public static boolean withdrawClanFunds(String clanTag, double amount) {
		
		ClanTasks.ClanTransactionResult chargeClanTransactionResult = ClanTasks.withdrawFundsFromClan(clanTag,amount);
  
		// Clan results carry getReturnText instead of an error message, and that text is logged on
		// failure.
		if (chargeClanTransactionResult.isSuccess()) {
			Logging.debug("Economy", "withdrawClanFunds", "Clan funds withdrawn successfully\nClan tag: " + clanTag + "\nAmount: " + amount);
			return true;
		}
		else {
			Logging.debug("Economy", "withdrawClanFunds", "&eUnexpected error withdrawing clan funds:\n" +
					"Clan tag: " + clanTag + "\n" + "Amount: " + amount + "\n" +
					"Error: " + chargeClanTransactionResult.getReturnText());
			return false;
		}
	
	}

	public static boolean depositClanFunds(String clanTag, double amount) {

		// Adds funds to the clan through ClanTasks; the outcome is logged like a clan withdrawal.
		ClanTasks.ClanTransactionResult payClanTransactionResult = ClanTasks.addFundsToClan(clanTag,amount);
  
		if (payClanTransactionResult.isSuccess()) {
			Logging.debug("Economy", "depositClanFunds", "Clan funds deposited successfully\nClan tag: " + clanTag + "\nAmount: " + amount);
			return true;
		}
		else {
			Logging.debug("Economy", "depositClanFunds", "&eUnexpected error depositing clan funds:\n" +
					"Clan tag: " + clanTag + "\n" + "Amount: " + amount + "\n" +
					"Error: " + payClanTransactionResult.getReturnText());
			return false;
		}
	
	}

	public static double getClanBalance(String clanTag) {
		// Returns whatever ClanTasks reports, with no fallback value for a failed lookup.
		return ClanTasks.balanceClan(clanTag);
	}
	
	public static void reportClanBalance(Player player, String clanTag) {
		
		HashMap<String,String> placeHolder = new HashMap<String,String>();
		
		placeHolder.put("<%currencysymbol%>", Bazaar.instance().config().currencySymbol());
		// Reads the clan balance straight from ClanTasks, the same source getClanBalance uses.
		placeHolder.put("<%balance%>", "" + NumberFunctions.doubleTo2DecimalPlaceString(ClanTasks.balanceClan(clanTag)));
		
		SendMessage.toPlayer("clan_balance", "&aClan Balance: <%currencysymbol%><%balance%>", player, true, placeHolder);
		
	}

}
