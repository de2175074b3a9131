/*
 * Charges a player the cost of creating a shop through the Dependencies Vault helpers, messages
 * the player about any failure, and returns a success flag with a reason text for the caller. The
 * flow runs player validation, then balancePlayer, then a cost comparison, then chargePlayer.
 */
package com.syrero.bazaar.livedata;

import com.syrero.bazaar.util.Locale;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.SendMessage;

import java.util.HashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class VaultTasks {
	
	/**
	 * returnText is empty on success and otherwise a fixed English reason for the caller, separate
	 * from the localized message already sent to the player.
	 */
	public static class VaultTaskResult {
		private boolean success;
		private String returnText;
		public VaultTaskResult(boolean success, String returnText) {
			super();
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
	 * costPlaceHolder supplies values for the <%...%> markers in the message templates. The null
	 * branch only logs, since there is no player to message.
	 */
	public static VaultTaskResult chargeForNewShop(OfflinePlayer offlinePlayer, Double cost) {
		HashMap<String, String> costPlaceHolder = new HashMap<String, String>();
		Player player;
		if (offlinePlayer == null) {
			costPlaceHolder.put("<%error%>", Locale.localeText("invalid_player", "Invalid Player", null));
			Logging.log("Create Shop", "Error creating shop - Invalid Player: " + offlinePlayer);
			return new VaultTaskResult(false, "Cancelled due to invalid player trying to create shop");
		} else {
			// Messages to the player need a Player, so the OfflinePlayer is cast here.
			player = (Player) offlinePlayer;
			if (player == null) {
				costPlaceHolder.put("<%error%>", Locale.localeText("invalid_player", "Invalid Player", null));
				SendMessage.toPlayer("shop_create_error_fail", "&cERROR &f- Unable to create shop. <%error%>", player, true, costPlaceHolder);
				Logging.log("Create Shop", "Error creating shop - Invalid Player: " + player.getUniqueId());
				return new VaultTaskResult(false, "Cancelled due to invalid player trying to create shop");
			}
		}
		Logging.dev("VaultTasks", "chargeForNewShop", "Player checks complete");

		Dependencies.BalanceResponse balanceResponse = Dependencies.balancePlayer(offlinePlayer);
		Logging.dev("VaultTasks", "chargeForNewShop", "Balance Check Status: " + balanceResponse.isSuccess());
		if (balanceResponse.isSuccess()) {
			
			Logging.dev("VaultTasks", "chargeForNewShop", "Balance Check OK - Balance: " + balanceResponse.getBalance());
			// Comparing here lets the player's message name both figures. For example, a balance
			// of 40.0 against a cost of 100.0 fills <%balance%> with 40.0 and <%cost%> with 100.0.
			// chargePlayer repeats the comparison before it withdraws.
			if (balanceResponse.getBalance() >= cost) {
				Dependencies.TransactionResponse chargeResponse = Dependencies.chargePlayer(offlinePlayer, cost);
				if (chargeResponse.isSuccess()) {
					// Vault task all ok
					return new VaultTaskResult(true, "");
				} else {
					costPlaceHolder.put("<%error%>", Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", costPlaceHolder));
					SendMessage.toPlayer("shop_create_error_fail", "&cERROR &f- Unable to create shop. <%error%>", player, true, costPlaceHolder);
					Logging.log("Create Shop", "Error creating shop - Error: " + chargeResponse.getErrorMessage() + " " + chargeResponse.getStackTrace());
					return new VaultTaskResult(false, "Cancelled due to unexpected error");
				}
			} else {
				costPlaceHolder.put("<%balance%>", balanceResponse.getBalance() + "");
				costPlaceHolder.put("<%cost%>", cost + "");
				// The insufficient funds text is localized with the balance and cost placeholders
				// already in the map, then stored as <%error%> for the outer
				// shop_create_error_fail message.
				costPlaceHolder.put("<%error%>", Locale.localeText("insufficient_funds_cost_bal", "Insufficient Funds.  Current balance: <%balance%> | Cost: <%cost%>", costPlaceHolder));
				SendMessage.toPlayer("shop_create_error_fail", "&cERROR &f- Unable to create shop. <%error%>", player, true, costPlaceHolder);
				return new VaultTaskResult(false, "Cancelled due to insufficient funds");
			}
		} else {
			// The player sees only the balance error text, while the stack trace goes to the log.
			costPlaceHolder.put("<%error%>", balanceResponse.getErrorMessage());
			SendMessage.toPlayer("shop_create_error_fail", "&cERROR &f- Unable to create shop. <%error%>", player, true, costPlaceHolder);
			Logging.log("Create Shop", "Error creating shop - Error: " + balanceResponse.getErrorMessage() + " " + balanceResponse.getStackTrace());
			return new VaultTaskResult(false, "Cancelled due to error charging player for shop");
		}
	}
}
