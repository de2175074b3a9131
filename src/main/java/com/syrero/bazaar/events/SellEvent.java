package com.syrero.bazaar.events;

import com.syrero.bazaar.shop.Shop;
import com.syrero.bazaar.util.Logging;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class SellEvent extends BaseEvents implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private String cancelReason;
    private boolean cancelled;


    /**
     * SellEvent event constructor
     *
     * @param player Player that is selling to the shop
     * @param chest Shop that the player interacted with
     */
    public SellEvent(Player player, Shop chest) {
        super(player, chest);

        if (this.cancelled) {
            Logging.debug("SellEvent", "Sell", "&4Exiting event - Event is cancelled");
        }
    }



    /**
     * The reason given for why the event cancelled (Optional)
     * @return Reason for event cancellation
     */
    public String getCancelReason() {
        // Null unless a listener set one; setting a reason does not cancel the event.
        return cancelReason;
    }

    /**
     * @param cancelReason Reason for event cancellation
     */
    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
