package com.syrero.bazaar.events;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Cancellable shop-creation event. It has no handler list of its own, so its listeners sit on the
 * list in BaseCreateShop. A listener that cancels may also leave a reason.
 */
public final class CreateShopEvent extends BaseCreateShop implements Cancellable {
    private String cancelReason;
    private boolean cancelled;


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
    public CreateShopEvent(
            Player player, Location location,
            String itemText, int amount,
            double buyPrice, double sellPrice,
            int cooldown, boolean adminShop,
            boolean clanShop, boolean serverShop)
    {
        super(player,
                location,
                itemText,
                amount, 
                buyPrice,
                sellPrice, 
                cooldown,
                adminShop,
                clanShop, 
                serverShop);
    }


    /**
     * The reason given for why the event cancelled (Optional)
     * @return Reason for event cancellation
     */
    public String getCancelReason() {
        // Null unless a listener set one, including when the event was cancelled without a reason.
        return cancelReason;
    }

    /**
     * @param cancelReason Reason for event cancellation
     */
    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    /* Cancellable */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }


    @Override
    public void setCancelled(boolean cancel) {
        // Only the flag changes; a reason set earlier stays when the event is uncancelled.
        this.cancelled = cancel;
    }

}
