package com.syrero.bazaar.events;

import com.syrero.bazaar.shop.Shop;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class RemoveShopEvent extends BaseEvents implements Cancellable {
    private String cancelReason;
    private boolean cancelled;


    /**
     * RemoveShopEvent event constructor
     *
     * @param player Player that is removing the shop
     * @param chest Shop that the player interacted with
     */
    public RemoveShopEvent(Player player, Shop chest) {
        super(player, chest);
    }



    /**
     * The reason given for why the event cancelled (Optional)
     * @return Reason for event cancellation
     */
    public String getCancelReason() {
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
