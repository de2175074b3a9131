package com.syrero.bazaar.events;

import com.syrero.bazaar.shop.Shop;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/*
 * Abstract event methods shared by shop interaction events such as {@link SellEvent}.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseEvents extends Event {
    // Shared by subclasses that declare no list of their own; SellEvent declares a separate field.
    private static final HandlerList handlers = new HandlerList();
    // Only chest and player have getters in this class.
    private Shop chest;
    private Player player;
    private Location location;
    private String itemText;
    private int amount;
    private double buyPrice;
    private double sellPrice;
    private int cooldown;
    private boolean adminShop;
    private boolean clanShop;


    /**
     * BaseEvents event constructor
     *
     * @param player Player that is interacting with the shop
     * @param chest Shop that the player interacted with
     */
    public BaseEvents(Player player, Shop chest) {
        // Location, item text, amounts, prices and flags stay at their defaults (null, 0, false)
        // for events built this way.
        this.player = player;
        this.chest = chest;
    }


    /**
     * BaseEvents event constructor
     *
     * @param player Player that is interacting with the shop
     * @param location Location of the shop
     * @param itemText Items sold at the location
     * @param amount Amount of items
     * @param buyPrice Buying price
     * @param sellPrice Selling price
     * @param cooldown Cooldown placed between this shops interactions
     * @param adminShop True if a shop for the admin; false otherwise.
     * @param clanShop True if a shop for a clan; false otherwise.
     */
    public BaseEvents(Player player, Location location, String itemText, int amount, double buyPrice, double sellPrice, int cooldown, boolean adminShop, boolean clanShop) {
        // The shop is not set here, so getChest returns null for events built with this
        // constructor.
        this.player = player;
        this.location = location;
        this.itemText = itemText;
        this.amount = amount;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.cooldown = cooldown;
        this.adminShop = adminShop;
        this.clanShop = clanShop;
    }

    /**
     * Get the shop struct that the player interacted with
     * @return The shop
     */
    public Shop getChest() {
        return chest;
    }


    /**
     * Get the player that is interacting with the shop
     * @return the player
     */
    public Player getPlayer() {
        return player;
    }


    // Static lookup Bukkit uses to register listeners; it matches getHandlers.
    public static HandlerList getHandlerList() {
        return handlers;
    }


    public HandlerList getHandlers() {
        return handlers;
    }
}
