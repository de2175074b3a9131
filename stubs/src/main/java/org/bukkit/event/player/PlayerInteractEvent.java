/* Stand-in for the Bukkit API: a player clicks (a block); cancelled means the clicked block is not used. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
	private static final HandlerList handlers = new HandlerList();
	protected ItemStack item;
	protected Action action;
	protected Block blockClicked;
	protected BlockFace blockFace;
	private Result useClickedBlock;
	private final EquipmentSlot hand;

	public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace) {
		this(who, action, item, clickedBlock, clickedFace, EquipmentSlot.HAND);
	}

	public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clickedBlock, BlockFace clickedFace, EquipmentSlot hand) {
		super(who);
		this.action = action;
		this.item = item;
		this.blockClicked = clickedBlock;
		this.blockFace = clickedFace;
		this.hand = hand;
		this.useClickedBlock = clickedBlock == null ? Result.DENY : Result.ALLOW;
	}

	public Action getAction() { return action; }
	public ItemStack getItem() { return item; }
	public Block getClickedBlock() { return blockClicked; }
	public BlockFace getBlockFace() { return blockFace; }
	public EquipmentSlot getHand() { return hand; }
	public Result useInteractedBlock() { return useClickedBlock; }
	public void setUseInteractedBlock(Result useInteractedBlock) { this.useClickedBlock = useInteractedBlock; }

	@Override
	public boolean isCancelled() { return useClickedBlock == Result.DENY; }

	/** Cancelling denies the use of the clicked block; un-cancelling turns a denial back into the default. */
	@Override
	public void setCancelled(boolean cancel) {
		// Only the block result is set; Bukkit's setCancelled also denies or restores a separate
		// item-in-hand result that this stub does not have.
		if (cancel) useClickedBlock = Result.DENY;
		else if (useClickedBlock == Result.DENY) useClickedBlock = Result.DEFAULT;
	}

	@Override
	public HandlerList getHandlers() { return handlers; }
	public static HandlerList getHandlerList() { return handlers; }
}
