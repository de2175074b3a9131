/*
 * Tracks which optional server plugins (ProtocolLib, Vault, Myriad, Domain, WorldGuard) were
 * found, keeps handles to them, and wraps Vault balance, deposit and withdraw calls. Each hook
 * method looks the plugin up by name in the Bukkit plugin manager, then stores the handle and sets
 * a presence flag that its has method later reads, so the hook must run before those getters
 * return anything but null or false. The static Vault helpers fetch the Economy through
 * Bazaar.instance().getDependencies(), so setupEconomy must have succeeded on that instance first.
 * Economy failures come back as response objects rather than thrown exceptions.
 */
package com.syrero.bazaar.livedata;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.util.Locale;
import com.syrero.bazaar.util.Logging;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import java.util.Arrays;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;

import work.torp.myriad.Myriad;

public class Dependencies {
	
	/* ProtocolLib - Hook and has functions */
	private boolean protocolLibExists = false;
	
	public boolean hasProtocolLib() {
		return protocolLibExists;
	}
	
	/**
	 * Set only when hookProtocolLib succeeds and stays null otherwise.
	 */
	private ProtocolManager protocolManager;
	
	/**
	 * Returns true only when a plugin named ProtocolLib is loaded and its protocol manager can be
	 * fetched. An exception from ProtocolLibrary yields false and leaves the flag unset, so a
	 * later call can try again.
	 */
	public boolean hookProtocolLib() {
		Plugin plug = Bazaar.instance().getServer().getPluginManager().getPlugin("ProtocolLib");
		if (plug!=null) {
			try {
				protocolManager = ProtocolLibrary.getProtocolManager();
				protocolLibExists = true;
				return true;
			} catch (Exception ex) {
				return false;
			}
			
		} else {
			return false;
		}
	}
	
	/* Vault / Economy - Hook and functions */
	private Economy econ = null;
	/**
	 * setupEconomy never changes this flag; only setVault does, so callers must record the outcome
	 * of setupEconomy themselves.
	 */
	private boolean vaultExists = false;
	
	public boolean hasVault() {
		return vaultExists;
	}
	
	public void setVault(boolean vault) {
		vaultExists = vault;
	}
	
	/**
	 * Succeeds only when the Vault plugin is present and some plugin has registered an Economy
	 * service with Bukkit's ServicesManager. The provider is kept in econ for the static helpers,
	 * and any exception is logged at debug level and reported as false.
	 */
	public boolean setupEconomy() {
        // Check if Vault is installed/enabled first - just in case
        try {
        	if (Bazaar.instance().getServer().getPluginManager().getPlugin("Vault") == null) {
                return false;
            }
	        RegisteredServiceProvider<Economy> rsp = Bazaar.instance().getServer().getServicesManager().getRegistration(Economy.class);
	        if (rsp == null) {
	            return false;
	        }
	        econ = rsp.getProvider();
	        if (econ!=null) {
	        	return true;
	        } else {
	        	return false;
	        }
        } catch (Exception ex) {
        	Logging.debug("Bazaar", "setupEconomy", "Unexpected Error - " + ex.getMessage());
        	return false;
        }
	}
	
	public Economy getEconomy() {
		return econ;
	}
	
	/* Vault calls */
	
	public static class BalanceResponse {
		/**
		 * On failure the balance is 0.00 and errorMessage holds localized text. stackTrace is
		 * empty for a null player and holds the exception's frames when an exception was caught.
		 */
		private double balance;
		private boolean success;
		private String errorMessage;
		private String stackTrace;
		public double getBalance() {
			return balance;
		}
		public void setBalance(double balance) {
			this.balance = balance;
		}
		public boolean isSuccess() {
			return success;
		}
		public void setSuccess(boolean success) {
			this.success = success;
		}
		public String getErrorMessage() {
			return errorMessage;
		}
		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
		public String getStackTrace() {
			return stackTrace;
		}
		public void setStackTrace(String stackTrace) {
			this.stackTrace = stackTrace;
		}	
	}
	
	/**
	 * Shared result of payPlayer and chargePlayer. newBalance is read back from the economy after
	 * the call, or is 0.00 when the player is null or an exception was caught.
	 */
	public static class TransactionResponse {
		private boolean success;
		private String errorMessage;
		private String stackTrace;
		private double newBalance;
		
		public TransactionResponse(boolean success, String errorMessage, String stackTrace, double newBalance) {
			super();
			this.success = success;
			this.errorMessage = errorMessage;
			this.stackTrace = stackTrace;
			this.newBalance = newBalance;
		}
		public boolean isSuccess() {
			return success;
		}
		public String getErrorMessage() {
			return errorMessage;
		}
		public String getStackTrace() {
			return stackTrace;
		}
		public double getNewBalance() {
			return newBalance;
		}

	}
	
	/**
	 * Reads the player's balance from the hooked Economy. A null player gives a failed response
	 * with the invalid_player text. Any exception during the lookup or the call gives a failed
	 * response with the unexpected_error text and the stack frames.
	 */
	public static BalanceResponse balancePlayer(OfflinePlayer offlinePlayer) {
		Logging.dev("Dependencies", "balancePlayer", "Starting balance check");
		BalanceResponse balanceResponse = new BalanceResponse();
		try {
			if (offlinePlayer!=null) {
				Economy economy = Bazaar.instance().getDependencies().getEconomy();
				if (economy==null) {
					Logging.dev("Dependencies", "balancePlayer", "economy is returning null");
				} else {
					Logging.dev("Dependencies", "balancePlayer", "economy is not null");
				}
				
				// Success is set before the balance is read; if getBalance throws, the catch
				// resets it to false.
				balanceResponse.setSuccess(true);
				balanceResponse.setBalance(economy.getBalance(offlinePlayer));
			} else {
				balanceResponse.setBalance(0.00);
				balanceResponse.setSuccess(false);
				balanceResponse.setErrorMessage(Locale.localeText("invalid_player", "Invalid Player", null));
				balanceResponse.setStackTrace("");
			}
			
		} catch (Exception ex) {
			balanceResponse.setBalance(0.00);
			balanceResponse.setSuccess(false);
			balanceResponse.setErrorMessage(Locale.localeText("unexpected_error", "Unexpected Error", null));
			balanceResponse.setStackTrace(Arrays.toString(ex.getStackTrace()));
		}
		return balanceResponse;
	}
	
	/**
	 * Deposits amount into the player's account and reports the balance read back afterwards. When
	 * the deposit fails, errorMessage carries the localized unexpected_error text and the
	 * economy's own reason goes into the stackTrace slot.
	 */
	public static TransactionResponse payPlayer(OfflinePlayer offlinePlayer, double amount) {
		Logging.dev("Dependencies", "payPlayer", "Starting balance check");
		try {
			if (offlinePlayer!=null) {
				Economy economy = Bazaar.instance().getDependencies().getEconomy();
				if (economy==null) {
					Logging.dev("Dependencies", "payPlayer", "economy is returning null");
				} else {
					Logging.dev("Dependencies", "payPlayer", "economy is not null");
				}

				EconomyResponse r = economy.depositPlayer(offlinePlayer, amount);
				if(r.transactionSuccess()) {
					return new TransactionResponse(true, "", "", economy.getBalance(offlinePlayer));
				} else {
					return new TransactionResponse(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null), r.errorMessage, economy.getBalance(offlinePlayer));
				} 	
			} else {
				return new TransactionResponse(false, Locale.localeText("invalid_player", "Invalid Player", null),"", 0.00);
			}

		} catch (Exception ex) {
			return new TransactionResponse(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null), ex.getMessage(), 0.00);
		}
	}
	
	/**
	 * Withdraws only when the current balance covers amount. For example, a balance of 50.0
	 * against an amount of 50.0 passes, while 49.99 returns insufficient_funds with the unchanged
	 * balance. A provider failure puts its reason in the stackTrace slot, and an exception puts
	 * its message there and reports 0.00.
	 */
	public static TransactionResponse chargePlayer(OfflinePlayer offlinePlayer, double amount) {
		Logging.dev("Dependencies", "chargePlayer", "Starting balance check");
		try {
			if (offlinePlayer!=null) {
				Economy economy = Bazaar.instance().getDependencies().getEconomy();
				if (economy==null) {
					Logging.dev("Dependencies", "chargePlayer", "economy is returning null");
				} else {
					Logging.dev("Dependencies", "chargePlayer", "economy is not null");
				}
				
				if(economy.getBalance(offlinePlayer) >= amount) {
					EconomyResponse r = economy.withdrawPlayer(offlinePlayer, amount);
					if(r.transactionSuccess()) {
						return new TransactionResponse(true, "", "", economy.getBalance(offlinePlayer));
					} else {
						return new TransactionResponse(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null), r.errorMessage, economy.getBalance(offlinePlayer));
					} 
				} else {
					return new TransactionResponse(false, Locale.localeText("insufficient_funds", "Insufficient funds", null),"", economy.getBalance(offlinePlayer));
				}
			} else {
				return new TransactionResponse(false, Locale.localeText("invalid_player", "Invalid Player", null),"", 0.00);
			}

		} catch (Exception ex) {
			return new TransactionResponse(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null), ex.getMessage(), 0.00);
		}
	}
	
	/* MyriadClans - Hook and functions */
	private boolean hasMyriadClans = false;
	private Myriad mc;

	/**
	 * Casts the plugin named Myriad to the Myriad class. The handle and flag are set together, so
	 * getMyriadClans is non-null whenever hasMyriadClans is true.
	 */
	public boolean hookMyriadClans() {
		Plugin plug = Bazaar.instance().getServer().getPluginManager().getPlugin("Myriad");
		if (plug!=null) {
			mc = (Myriad)plug;
			hasMyriadClans = true;
			return true;
		} else {
			return false;
		}
		
	}
	
	public Myriad getMyriadClans() {
		return mc; 
	}
	
	public boolean hasMyriadClans() {
		return hasMyriadClans;
	}

	/* Domain - Hook and functions */
	private boolean hasDomain = false;
	private work.torp.domain.Domain domain;
	
	/**
	 * Follows the same pattern as the other hooks, for the plugin named Domain.
	 */
	public boolean hookDomain() {
		Plugin plug = Bazaar.instance().getServer().getPluginManager().getPlugin("Domain");
		if (plug!=null) {
			domain = (work.torp.domain.Domain) plug;
			hasDomain = true;
			return true;
		} else {
			return false;
		}
	}
	
	public work.torp.domain.Domain getDomain() {
		return domain; 
	}
	
	/**
	 * Reports Domain as available only when domain protection is on in config and the hook
	 * succeeded, so turning the config off disables Domain checks without unhooking.
	 */
	public boolean hasDomain() {
		if (Bazaar.instance().config().domainProtection()==true) {
			return hasDomain;
		} else {
			return false;
		}
	}
	
	/* WorldGuard - Hook and functions */
	private boolean hasWorldGuard = false;
	private WorldGuardPlugin worldGuard;

	/**
	 * Stores the plugin named WorldGuard cast to WorldGuardPlugin and marks it hooked.
	 */
	public boolean hookWorldGuard() {
		Plugin plug = Bazaar.instance().getServer().getPluginManager().getPlugin("WorldGuard");
		if (plug!=null) {
			worldGuard = (WorldGuardPlugin) plug;
			hasWorldGuard = true;
			return true;
		} else {
			return false;
		}
	}
	
	public WorldGuardPlugin getWorldGuardPlugin() {
		return worldGuard;
	}
	
	/**
	 * Returns WorldGuard's static singleton rather than the stored plugin handle, so it does not
	 * depend on hookWorldGuard having run.
	 */
	public com.sk89q.worldguard.WorldGuard getWorldGuard() {
		return com.sk89q.worldguard.WorldGuard.getInstance();
	}
	
	/**
	 * Gated on the worldguardProtection config in the same way hasDomain is gated on domain
	 * protection.
	 */
	public boolean hasWorldGuard() {
		if (Bazaar.instance().config().worldguardProtection()==true) {
			return hasWorldGuard;
		} else {
			return false;
		}
	}
	
	/**
	 * For callers that need the raw hook state, for example to use the plugin handle even when
	 * worldguardProtection is off.
	 */
	public boolean hasWorldGuardIgnoreConfig() {
		return hasWorldGuard;
	}
	
}
