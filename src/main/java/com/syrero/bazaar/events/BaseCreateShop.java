package com.syrero.bazaar.events;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseCreateShop extends Event {
    // Subclasses that declare no list of their own, such as CreateShopEvent, have their listeners
    // registered on this one list.
    private static final HandlerList handlers = new HandlerList();
    private Player player;
    private Location location;
    private String itemText;
    private int amount;
    private double buyPrice;
    private double sellPrice;
    private int cooldown;
    private boolean adminShop;
    private boolean clanShop;
    private boolean serverShop;


    /**
     * CreateShop event constructor
     *
     * @param player Player that is creating the shop
     * @param location Location of the shop
     * @param itemText Items sold at the location
     * @param amount Amount of items
     * @param buyPrice Buying price
     * @param sellPrice Selling price
     * @param cooldown Cooldown placed between this shops interactions
     * @param adminShop True if a shop for the admin; false otherwise.
     * @param clanShop True if a shop for a clan; false otherwise.
     * @param serverShop True if a shop for the server; false otherwise.
     */
    public BaseCreateShop(
            Player player, Location location,
            String itemText, int amount,
            double buyPrice, double sellPrice,
            int cooldown, boolean adminShop,
            boolean clanShop, boolean serverShop)
    {
        /* Shop attributes */
        this.player = player;
        // Nothing is checked here: null locations, zero amounts and negative prices are stored as
        // given.
        this.location = location;
        this.itemText = itemText;
        this.amount = amount;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.cooldown = cooldown;
        this.adminShop = adminShop;
        this.clanShop = clanShop;
        this.serverShop = serverShop;
    }


    /**
     * Get the player that is creating the shop
     * @return the player
     */
    public Player getPlayer() {
        return player;
    }


    /**
     * Get the location of the shop
     * @return the location of the shop
     */
    public Location getLocation() {
        return location;
    }


    /**
     * Get the items sold at the location
     * @return Items sold at the location
     */
    public String getItemText() {
        return itemText;
    }


    /**
     * Get the amount of item to be sold
     * @return Amount of items
     */
    public int getAmount() {
        return amount;
    }


    /**
     * Get the buying price of the item
     * @return Buying price
     */
    public double getBuyPrice() {
        return buyPrice;
    }


    /**
     * Get the selling price of the item
     * @return Selling price
     */
    public double getSellPrice() {
        return sellPrice;
    }


    /**
     * Get the cooldown placed between this shops interactions
     * @return The cooldown
     */
    public int getCooldown() {
        return cooldown;
    }


    /**
     * Get if the shop is set to the admin shop
     * @return True if it is the admin shop; false otherwise.
     */
    public boolean isAdminShop() {
        return adminShop;
    }

    
    // True if the shop belongs to a clan; false otherwise.
    public boolean isClanShop() {
        return clanShop;
    }


    /**
     * Get if the shop is set to the server
     * @return True if it is a server shop; false otherwise.
     */
    public boolean isServerShop() {
        return serverShop;
    }


    // Static lookup Bukkit uses to register listeners; it must return the same list as
    // getHandlers.
    public static HandlerList getHandlerList() {
        return handlers;
    }


    // Used when the event is called; it must return the same list as getHandlerList, or listeners
    // would not receive it.
    public HandlerList getHandlers() {
        return handlers;
    }
}
