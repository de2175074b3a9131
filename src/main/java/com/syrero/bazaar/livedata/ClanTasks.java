/*
 * Wraps the Myriad clans API so money can be taken from or added to a clan wallet, with clans
 * found by their tag. Each funds method first resolves the Clan through getClanFromTag, changes
 * its cash locally and saves it with updateClan. The outcome is reported as a
 * ClanTransactionResult, whose text is empty on success and a localized or API message on failure.
 * The API handle is fetched from the plugin's dependencies on every call, and nothing is cached
 * between calls.
 */
package com.syrero.bazaar.livedata;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.util.Locale;
import com.syrero.bazaar.util.Logging;

import java.util.UUID;

import work.torp.myriad.Myriad;
import work.torp.myriad.api.response.ClanResponse;
import work.torp.myriad.api.response.StringResponse;
import work.torp.myriad.api.response.VoidResponse;
import work.torp.myriad.clan.Clan;

public class ClanTasks {
	
	/**
	 * returnText is empty on success and holds the message to report when success is false.
	 */
	public static class ClanTransactionResult {
		private boolean success;
		private String returnText;
		public ClanTransactionResult(boolean success, String returnText) {
			this.success = success;
			this.returnText = returnText;
		}
		public boolean isSuccess() {
			return success;
		}
		public String getReturnText() {
			return returnText;
		}
	}
	
	/**
	 * Returns an empty string instead of null when the API reports the request as unsuccessful.
	 */
	public static String getClanTagByUUID(UUID uuid) {
		Logging.debug("ClanTasks", "getClanTagByUUID", "UUID: " + uuid);
		Myriad myriad = Bazaar.instance().getDependencies().getMyriadClans();
		StringResponse stringResponse = myriad.getAPI().getPlayersClanTag(uuid);
		if(stringResponse.isSuccess()) {
			Logging.debug("ClanTasks", "getClanTagByUUID", "Request was successful");
			return stringResponse.getValue();
		} else {
			Logging.debug("ClanTasks", "getClanTagByUUID", "Request was unsuccessful");
			return "";
		}
	}
	
	/**
	 * Folds every failure case (null response, unsuccessful response, or no clan in it) into null,
	 * which the other methods treat as an invalid clan.
	 */
	public static Clan getClanFromTag(String clanTag) {
		Myriad myriad = Bazaar.instance().getDependencies().getMyriadClans();
		ClanResponse clanResponse = myriad.getAPI().getClan(clanTag);
		if(clanResponse != null) {
			if(clanResponse.isSuccess()) {
				if(clanResponse.getClan() != null) {
					return clanResponse.getClan();
				} else {
					return null;
				}
			} else{
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Only reads the balance and reserves nothing; withdrawFundsFromClan repeats the same
	 * comparison itself.
	 */
	public static boolean sufficientFundsAvailable(String clanTag, Double amount) {
		boolean returnValue = false;
		Clan clan = getClanFromTag(clanTag);
		if(clan != null) {
			if(clan.getCash() >= amount) {
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	/**
	 * -1.0 marks a tag that resolves to no clan.
	 */
	public static double balanceClan(String clanTag) {
		Clan clan = getClanFromTag(clanTag);
		if(clan != null) {
			return clan.getCash();
		}
		return -1.0;
	}
	
	public static ClanTransactionResult withdrawFundsFromClan(String clanTag, Double amount) {
		Clan clan = getClanFromTag(clanTag);
		if(clan != null) {
			Myriad myriad = Bazaar.instance().getDependencies().getMyriadClans();
			// Equal amounts pass: cash 50 and amount 50 leaves 0, while amount 50.01 is refused
			// with the insufficient-funds text.
			if(clan.getCash() >= amount) {
				clan.setCash(clan.getCash() - amount);
				// The new balance reaches the clan store only through updateClan, and its failure
				// details become the result text.
				VoidResponse withdrawResponse = myriad.getAPI().updateClan(clan);
				if(withdrawResponse.isSuccess()) {
					return new ClanTransactionResult(true, "");
				} else {
					return new ClanTransactionResult(false, withdrawResponse.getDetails());
				}
			} else {
				return new ClanTransactionResult(false, Locale.localeText("insufficient_clan_funds", "Insufficient funds in clan wallet", null));
			}
		} else {
			return new ClanTransactionResult(false, Locale.localeText("invalid_clan", "Invalid Clan", null));
		}
	}
	
	public static ClanTransactionResult addFundsToClan(String clanTag, Double amount) {
		Clan clan = getClanFromTag(clanTag);
		if(clan != null) {
			Myriad myriad = Bazaar.instance().getDependencies().getMyriadClans();
			// No balance or sign check here: cash 100 plus amount 25 is saved as 125.
			clan.setCash(clan.getCash() + amount);
			VoidResponse payResponse = myriad.getAPI().updateClan(clan);
			if(payResponse.isSuccess()) {
				return new ClanTransactionResult(true, "");
			} else {
				// Failure text comes from getReturnMessage here, while the withdrawal path uses
				// getDetails.
				return new ClanTransactionResult(false, payResponse.getReturnMessage());
			}
		} else {
			return new ClanTransactionResult(false, Locale.localeText("invalid_clan", "Invalid Clan", null));
		}
	}
	
}
