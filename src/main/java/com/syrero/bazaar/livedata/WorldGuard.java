package com.syrero.bazaar.livedata;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.functions.WorldFunctions;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Static helpers around WorldGuard. The four flag fields stay null until registerFlags() assigns
 * them. Each method returns only some of the WorldGuardResult values, and callers must treat ERROR
 * separately from DENY and NOT_IN_REGION.
 */
public class WorldGuard implements Listener {
	
	//Boolean flags
	public static StateFlag CREATE_SHOP;
	public static StateFlag USE_ADMIN_SHOP;
	public static StateFlag USE_PLAYER_SHOP;
	public static StateFlag USE_CLAN_SHOP;

	//Store result of the test
	public static enum WorldGuardResult {
		ALLOW,					//Action is allowed in the region the player is in
		DENY,					//Action is not allowed in the region the player is in
		IN_REGION,				//Player is in a region
		PLAYER_IN_BYPASS,		//Player is in a WorldGuard bypass mode
		NOT_IN_BYPASS,			//Player is not in a WorldGuard bypass mode
		NOT_IN_REGION,			//Player is not in a region
		ERROR					//Unexpected error has occurred
	}
	
	/**
	 * This method reads the configuration settings for custom flags for 
	 * WorldGuard and registers these options with WorldGuard
	 */
	public static void registerFlags() {
		try {
			// Without WorldGuard all four flags stay null, and allowed() then returns ERROR for
			// them.
			if (Bazaar.instance().getDependencies().hasWorldGuard()) {
				String createShopFlagName = Bazaar.instance().config().wgCreateShopFlag();
				String useAdminShopFlagName = Bazaar.instance().config().wgUseAdminShopFlag();
				String usePlayerShopFlagName = Bazaar.instance().config().wgUsePlayerShopFlag();
				String useClanShopFlagName = Bazaar.instance().config().wgUseClanShopFlag();
				
				boolean createShopFlagValue = Bazaar.instance().config().wgCreateShopValue();
				boolean useAdminShopValue = Bazaar.instance().config().wgUseAdminShopValue();
				boolean useShopFlagValue = Bazaar.instance().config().wgUsePlayerShopValue();
				boolean useClanShopValue = Bazaar.instance().config().wgUseClanShopValue();
			
				com.sk89q.worldguard.WorldGuard worldGuard = Bazaar.instance().getDependencies().getWorldGuard();
				FlagRegistry registry = worldGuard.getFlagRegistry();
				//Create shop flag
				try {
					// The config boolean is passed as the flag's default. Each flag has its own
					// try, so a conflict on one does not stop the others from registering.
					StateFlag flagCreateShop = new StateFlag(createShopFlagName, createShopFlagValue);
					registry.register(flagCreateShop);
					CREATE_SHOP = flagCreateShop;
				} catch (FlagConflictException e) {
					// A conflict means a flag with this name is already in WorldGuard's registry,
					// for example from an earlier load. Reusing that instance keeps the field
					// equal to the flag WorldGuard evaluates. If the existing flag is not a
					// StateFlag, the field keeps its previous value, which is null on first load.
					Flag<?> existingCreateShop = registry.get(createShopFlagName);
					if (existingCreateShop instanceof StateFlag) {
						CREATE_SHOP = (StateFlag) existingCreateShop;
					} else {
						Logging.error("001", "WorldGuard", "registerFlags", "Unexpected error registering CREATE_SHOP flag - " + e.getMessage());
					}
				}
				//Use admin shop flag
				try {
					StateFlag flagUseAdminShop = new StateFlag(useAdminShopFlagName, useAdminShopValue);
					registry.register(flagUseAdminShop);
					USE_ADMIN_SHOP = flagUseAdminShop;
				} catch (FlagConflictException e) {
					Flag<?> existingUseAdminShop = registry.get(useAdminShopFlagName);
					if (existingUseAdminShop instanceof StateFlag) {
						USE_ADMIN_SHOP = (StateFlag) existingUseAdminShop;
					} else {
						Logging.error("002", "WorldGuard", "registerFlags", "Unexpected error registering USE_ADMIN_SHOP flag - " + e.getMessage());
					}
				}
				//Use player shop flag
				try {
					StateFlag flagUsePlayerShop = new StateFlag(usePlayerShopFlagName, useShopFlagValue);
					registry.register(flagUsePlayerShop);
					USE_PLAYER_SHOP = flagUsePlayerShop;
				} catch (FlagConflictException e) {
					Flag<?> existingUsePlayerShop = registry.get(usePlayerShopFlagName);
					if (existingUsePlayerShop instanceof StateFlag) {
						USE_PLAYER_SHOP = (StateFlag) existingUsePlayerShop;
					} else {
						Logging.error("003", "WorldGuard", "registerFlags", "Unexpected error registering USE_PLAYER_SHOP flag - " + e.getMessage());
					}
				}
				//Use clan shop flag
				try {
					StateFlag flagUseClanShop = new StateFlag(useClanShopFlagName, useClanShopValue);
					registry.register(flagUseClanShop);
					USE_CLAN_SHOP = flagUseClanShop;
				} catch (FlagConflictException e) {
					Flag<?> existingUseClanShop = registry.get(useClanShopFlagName);
					if (existingUseClanShop instanceof StateFlag) {
						USE_CLAN_SHOP = (StateFlag) existingUseClanShop;
					} else {
						Logging.error("004", "WorldGuard", "registerFlags", "Unexpected error registering USE_CLAN_SHOP flag - " + e.getMessage());
					}
				}
			}
		} catch (Exception ex) {
			// WorldGuard rejects new flags once its registry is locked at startup, so a late call
			// ends here with only a log entry and null fields.
			Logging.error("005", "WorldGuard", "registerFlags", "Unexpected error registering flags - " + ex.getMessage());
		}
	}

	/**
	 * Check whether an online player is in WorldGuard bypass mode
	 * @param player is the player that is being tested
	 * @return WorldGuardResult
	 */
	public static WorldGuardResult inBypass(Player player){
		
		Logging.debug("WorldGuard", "inBypass", "Started");

		//Quick sanity checks on parameters
		if (player == null) {
			Logging.error("001", "WorldGuard", "inBypass", "Invalid parameters - player is null");
			return WorldGuardResult.ERROR;
		}
		
		com.sk89q.worldguard.WorldGuard worldGuard = Bazaar.instance().getDependencies().getWorldGuard();
		// The world comes from the player's current location. A location without a world throws
		// NullPointerException here instead of returning ERROR.
		LocalPlayer wgPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		// Get the WorldEdit world frm the Bukkit world
		// We should be able to assume the player is in a safe world
		World wgWorld = BukkitAdapter.adapt(Objects.requireNonNull(player.getLocation().getWorld()));

		//Check if player is in bypass
		Logging.debug("WorldGuard", "inBypass", "Checking if " + player.getName() + " is in bypass");
		// Bypass is checked per world, so the same player can be in bypass in one world and not in
		// another.
		if (worldGuard.getPlatform().getSessionManager().hasBypass(wgPlayer, wgWorld)) {
			Logging.debug("WorldGuard", "inBypass", player.getName() + " is in bypass mode");
			return WorldGuardResult.PLAYER_IN_BYPASS;
		} else {
			Logging.debug("WorldGuard", "inBypass", player.getName() + " is not in bypass mode");
			return WorldGuardResult.NOT_IN_BYPASS;
		}
	}

	/**
	 * Check whether an online player is allowed to perform a selected action in 
	 * the current region that the player is in
	 * @param player is the player to test
	 * @param location is the location to test
	 * @param flag is the WorldGuard flag to test
	 * @return WorldGuardResult of the test
	 */
	public static WorldGuardResult allowed(Player player, Location location, StateFlag flag){
		
		Logging.debug("WorldGuard", "allowed", "Started");
		
		//Quick sanity checks on parameters
		if (player == null) {
			Logging.error("001", "WorldGuard", "allowed", "Invalid parameters - player is null");
			return WorldGuardResult.ERROR;
		}
		if (location == null) {
			Logging.error("002", "WorldGuard", "allowed", "Invalid parameters - location is null");
			return WorldGuardResult.ERROR;
		}
		if (flag == null) {
			Logging.error("003", "WorldGuard", "allowed", "Invalid parameters - flag is null");
			return WorldGuardResult.ERROR;
		}
		
		Logging.debug("WorldGuard", "allowed()","Started - Player: " + player.getName() + " Location: " + WorldFunctions.simpleReadable(location) + " Flag: " + flag.getName());
		// This method has no try. If the location has no world, requireNonNull below throws
		// NullPointerException to the caller instead of returning ERROR.
		LocalPlayer wgPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
		//Get a world that we expect to be safe
		World wgWorld = BukkitAdapter.adapt(Objects.requireNonNull(location.getWorld()));
		com.sk89q.worldedit.util.Location wgLocation = BukkitAdapter.adapt(location);
		com.sk89q.worldguard.WorldGuard worldGuard = Bazaar.instance().getDependencies().getWorldGuard();
		com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(player.getLocation());
		RegionContainer container = worldGuard.getPlatform().getRegionContainer();
		RegionQuery query = container.createQuery();
		// Regions are looked up at the player's own position, while testState below uses the
		// location argument. When the two differ, NOT_IN_REGION describes where the player stands,
		// not the tested location.
		ApplicableRegionSet regionSet = query.getApplicableRegions(loc);
		Logging.debug("WorldGuard", "allowed()","Number of regions " + player.getName() + " is in: " + regionSet.size());
		// This check runs before the bypass check, so a player outside every region gets
		// NOT_IN_REGION even in bypass mode.
		if (regionSet.size() == 0) {
			//Player is not in any region
			Logging.debug("WorldGuard", "allowed()", player.getName() + " is not in a WorldGuard region");
			return WorldGuardResult.NOT_IN_REGION;
		} else {
			// Used only for the debug line. Each id is followed by "; ".
			String regions = "";
			for (ProtectedRegion region : regionSet){
				regions += region.getId() + "; ";
			}
			Logging.debug("WorldGuard", "allowed()","Regions " + player.getName() + " is in: " + regions);
		}

		//Catch any players that are in bypass
		Logging.debug("WorldGuard", "allowed()", "Checking if " + player.getName() + " is in bypass");
		if (worldGuard.getPlatform().getSessionManager().hasBypass(wgPlayer, wgWorld)) {
			//If a player is in bypass, then no testing is required
			Logging.debug("WorldGuard", "allowed()", player.getName() + " is in bypass mode");
			return WorldGuardResult.PLAYER_IN_BYPASS;
		} else {
			Logging.debug("WorldGuard", "allowed()",player.getName() + " is not in bypass mode");
		}

		//Catch players that don't have permissions
		Logging.debug("WorldGuard", "allowed()", "Checking status of " + flag.getName() + " for " + player.getName());
		// testState is false both when a region denies the flag and when nothing allows it, so
		// DENY covers both cases.
		if (query.testState(wgLocation, wgPlayer, flag)) {
			Logging.debug("WorldGuard", "allowed()", "Flag status of " + flag.getName() + " for " + player.getName() + " is ALLOW");
			return WorldGuardResult.ALLOW;
		} else {
			Logging.debug("WorldGuard", "allowed()", "Flag status of " + flag.getName() + " for " + player.getName() + " is NOT ALLOW, so is either DENY or not set");
			return WorldGuardResult.DENY;
		}
	}

	/**
	 * Check whether an online player is in a region
	 * @param player is the player to test
	 * @return WorldGuardResult indicating if the player is in a region
	 */
	public static WorldGuardResult inRegion(Player player){

		Logging.debug("WorldGuard", "inRegion", "Started");

		//Quick sanity checks on parameters
		if (player == null) {
			Logging.error("001", "WorldGuard", "inRegion", "Invalid parameters - player is null");
			return WorldGuardResult.ERROR;
		}

		// Any exception from the lookup is logged and turned into ERROR.
		try {
			com.sk89q.worldguard.WorldGuard worldGuard = Bazaar.instance().getDependencies().getWorldGuard();
			com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(player.getLocation());
			RegionContainer container = worldGuard.getPlatform().getRegionContainer();
			RegionQuery query = container.createQuery();
			ApplicableRegionSet regionSet = query.getApplicableRegions(loc);

			if (regionSet.size() > 0) {
				return WorldGuardResult.IN_REGION;
			} else {
				return WorldGuardResult.NOT_IN_REGION;
			}

		} catch (Exception ex) {
			Logging.error("002", "WorldGuard", "inRegion", "Unexpected Error - " + ex.getMessage());
			return WorldGuardResult.ERROR;
		}
	}

	/**
	 * Check whether an online player is in a region
	 * @param player is the player to test
	 * @return WorldGuardResult indicating if the player is in a region
	 */
	public static WorldGuardResult inRegion(Player player, String region){

		Logging.debug("WorldGuard", "inRegion", "Started");

		//Quick sanity checks on parameters
		if (player == null) {
			Logging.error("001", "WorldGuard", "inRegion", "Invalid parameters - player is null");
			return WorldGuardResult.ERROR;
		}
		if (region.equalsIgnoreCase("")) {
			Logging.error("002", "WorldGuard", "inRegion", "Invalid parameters - region is blank");
			return WorldGuardResult.ERROR;
		}

		try {
			com.sk89q.worldguard.WorldGuard worldGuard = Bazaar.instance().getDependencies().getWorldGuard();
			com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(player.getLocation());
			RegionContainer container = worldGuard.getPlatform().getRegionContainer();
			RegionQuery query = container.createQuery();
			ApplicableRegionSet regionSet = query.getApplicableRegions(loc);

			if (regionSet.size() > 0) {
				for (ProtectedRegion cRegion : regionSet){
					// Region ids are compared ignoring case. The first match returns at once.
					if (cRegion.getId().equalsIgnoreCase(region)) {
						return WorldGuardResult.IN_REGION;
					}
				}
			}

			return WorldGuardResult.NOT_IN_REGION;

		} catch (Exception ex) {
			Logging.error("003", "WorldGuard", "inRegion", "Unexpected Error - " + ex.getMessage());
			return WorldGuardResult.ERROR;
		}
	}

	/**
	 * Check whether an online player is in a region
	 * @param player is the player to test
	 * @return WorldGuardResult indicating if the player is in a region
	 */
	public static WorldGuardResult inRegion(Player player, List<String> regions){

		Logging.debug("WorldGuard", "inRegion", "Started");

		//Quick sanity checks on parameters
		if (player == null) {
			Logging.error("001", "WorldGuard", "inRegion", "Invalid parameters - player is null");
			return WorldGuardResult.ERROR;
		}
		if (regions == null) {
			Logging.error("002", "WorldGuard", "inRegion", "Invalid parameters - region list is null");
			return WorldGuardResult.ERROR;
		}
		// An empty list counts as invalid input and gives ERROR, not NOT_IN_REGION.
		if (regions.size()==0) {
			Logging.error("003", "WorldGuard", "inRegion", "Invalid parameters - region list is blank");
			return WorldGuardResult.ERROR;
		}

		try {
			com.sk89q.worldguard.WorldGuard worldGuard = Bazaar.instance().getDependencies().getWorldGuard();
			com.sk89q.worldedit.util.Location loc = BukkitAdapter.adapt(player.getLocation());
			RegionContainer container = worldGuard.getPlatform().getRegionContainer();
			RegionQuery query = container.createQuery();
			ApplicableRegionSet regionSet = query.getApplicableRegions(loc);

			if (regionSet.size() > 0) {
				for (ProtectedRegion cRegion : regionSet){
					// One match between any listed name and any region at the player's position
					// gives IN_REGION. Order and duplicates in the list do not change the result.
					for (String region : regions) {
						if (cRegion.getId().equalsIgnoreCase(region)) {
							return WorldGuardResult.IN_REGION;
						}
					}
				}
			}

			return WorldGuardResult.NOT_IN_REGION;

		} catch (Exception ex) {
			Logging.error("004", "WorldGuard", "inRegion", "Unexpected Error - " + ex.getMessage());
			return WorldGuardResult.ERROR;
		}
	}
}
