/* Stand-in for the Vault plug-in: registers a map-backed economy and answers `eco set|show`. */
package net.milkbowl.vault;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import standin.ConsoleVerbs;

/**
 * Keeps balances itself, unlike Vault, which holds no money and only passes calls on to an
 * installed economy plug-in.
 */
public class Vault extends JavaPlugin implements ConsoleVerbs {

	private final Map<UUID, Double> balances = new HashMap<>();

	private final Economy economy = new Economy() {
		public double getBalance(OfflinePlayer player) {
			return balances.getOrDefault(player.getUniqueId(), 0.0);
		}

		public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
			double bal = getBalance(player);
			if (amount < 0) return new EconomyResponse(0, bal, ResponseType.FAILURE, "Cannot withdraw negative funds");
			if (bal < amount) return new EconomyResponse(0, bal, ResponseType.FAILURE, "Insufficient funds");
			balances.put(player.getUniqueId(), bal - amount);
			return new EconomyResponse(amount, bal - amount, ResponseType.SUCCESS, null);
		}

		public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
			double bal = getBalance(player);
			if (amount < 0) return new EconomyResponse(0, bal, ResponseType.FAILURE, "Cannot deposit negative funds");
			balances.put(player.getUniqueId(), bal + amount);
			return new EconomyResponse(amount, bal + amount, ResponseType.SUCCESS, null);
		}
	};

	@Override
	public void onEnable() {
		getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
	}

	@Override
	public boolean runVerb(String verb, String[] args, PrintStream out) {
		if (!verb.equals("eco")) return false;
		try {
			OfflinePlayer player = Bukkit.getOfflinePlayer(args[1]);
			if (args[0].equals("set")) balances.put(player.getUniqueId(), Double.parseDouble(args[2]));
			else if (!args[0].equals("show")) throw new IllegalArgumentException();
			out.println("[eco] " + args[1] + ": " + String.format(java.util.Locale.ROOT, "%.2f", economy.getBalance(player)));
		} catch (RuntimeException ex) {
			out.println("[eco] usage: eco set <player> <amount> | eco show <player>");
		}
		return true;
	}
}
