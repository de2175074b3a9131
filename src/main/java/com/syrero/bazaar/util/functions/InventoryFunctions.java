/*
 * Static inventory helpers for a Bukkit shop plugin. They test and fill a player's storage slots,
 * resolve a chest or barrel block to its container inventory, count matching items, place sold
 * items into a shop container, and take stock out of one. Item identity is decided throughout by
 * cloning a stack, setting the clone to one item and comparing the strings from
 * ItemFunctions.serializeItem, so stack size never affects a match. sellItemToShopCheck and
 * sellItemToShop run the same slot-by-slot placement plan, and only sellItemToShop writes that
 * plan back. takeItemFromShop likewise computes its removals and applies them only when checkOnly
 * is false.
 */
package com.syrero.bazaar.util.functions;

import com.syrero.bazaar.shop.Shop;
import com.syrero.bazaar.shop.ShopTransactionResult;
import com.syrero.bazaar.util.Locale;
import com.syrero.bazaar.util.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Holds only static methods and small result or holder types, with no state of its own, so every
 * call reads the inventory it is given or looks up at that moment.
 */
public class InventoryFunctions {
    
    /**
     * Simulates placing the whole stack without changing anything. It first counts how much fits
     * on top of matching partial stacks, then treats any empty slot as enough for whatever
     * remains. Example: a stack of 20 and a slot holding 60 of 64 leaves 16 to place; one empty
     * slot then makes the answer true.
     */
    public static boolean hasFreeSpace(Player player, ItemStack itemStack) {
        int amount = itemStack.getAmount();
        Inventory inventory = player.getInventory();
        for (ItemStack inventoryItem : inventory.getStorageContents()) {
            if (inventoryItem != null) {
                // A stack of type AIR ends the scan, so no slot after it is topped up, while null
                // slots are just skipped.
                if (inventoryItem.getType() == Material.AIR) {
                    break;
                }
                // The cheap material and room checks come first, so only a plausible slot pays for
                // the two serializations below.
                if (inventoryItem.getMaxStackSize() > 1 && inventoryItem.getType() == itemStack.getType() && inventoryItem.getAmount() < inventoryItem.getMaxStackSize()) {

                    // One-item clones are compared so that the differing counts of the two stacks
                    // cannot make their serialized forms differ, and the inventory stack itself is
                    // left untouched.
                    ItemStack singleInventoryItem = inventoryItem.clone();
                    singleInventoryItem.setAmount(1);
                    ItemStack singleItemStack = itemStack.clone();
                    singleItemStack.setAmount(1);
                    
                    if (ItemFunctions.serializeItem(singleInventoryItem).equals(ItemFunctions.serializeItem(singleItemStack))) {

                        // Example: a slot holding 60 of a 64-stack has 4 free; an amount of 3 fits
                        // entirely and ends the loop, while 10 leaves 6 still to place.
                        int freeSpace = inventoryItem.getMaxStackSize() - inventoryItem.getAmount();
                        if (freeSpace >= amount) {
                            amount = 0;
                            break;
                        }
                        amount -= freeSpace;
                    }
                }
            }
        }
        if (amount > 0) {
            // firstEmptySlot returns -1 when the inventory has no empty slot.
            int freeSlot = firstEmptySlot(player);
            if (freeSlot >= 0) {
                amount = 0;
            }
        }
        
        if (amount > 0) {
            return false;
        }    
        return true;
       
    }
    
    /**
     * Performs the same walk as hasFreeSpace, but sets the new amounts on matching partial stacks
     * returned by getStorageContents. Any remainder then goes into the first empty slot, or is
     * dropped at the player's feet when there is none.
     */
    public static void addItemsToPlayerInventory(Player player, ItemStack itemStack) {
        int amount = itemStack.getAmount();
        Inventory inventory = player.getInventory();
        for (ItemStack inventoryItem : inventory.getStorageContents()) {
            if (inventoryItem != null) {
                if (inventoryItem.getType() == Material.AIR) {
                    break;
                }
                if (inventoryItem.getMaxStackSize() > 1 && inventoryItem.getType() == itemStack.getType() && inventoryItem.getAmount() < inventoryItem.getMaxStackSize()) {

                    ItemStack singleInventoryItem = inventoryItem.clone();
                    singleInventoryItem.setAmount(1);
                    ItemStack singleItemStack = itemStack.clone();
                    singleItemStack.setAmount(1);
                    
                    if (ItemFunctions.serializeItem(singleInventoryItem).equals(ItemFunctions.serializeItem(singleItemStack))) {

                        int freeSpace = inventoryItem.getMaxStackSize() - inventoryItem.getAmount();
                        if (freeSpace >= amount) {
                            // This partial stack takes everything that is left, so the loop stops
                            // here.
                            inventoryItem.setAmount(inventoryItem.getAmount() + amount);
                            amount = 0;
                            break;
                        }
                        // The stack is filled to its maximum, and only the free space is deducted
                        // from what is still to place.
                        inventoryItem.setAmount(inventoryItem.getMaxStackSize());
                        amount -= freeSpace;
                    }
                }
            }
        }
        if (amount > 0) {
            int freeSlot = firstEmptySlot(player);
            // This changes the caller's own ItemStack to the leftover amount before placing or
            // dropping it. A caller that reuses the stack afterwards sees the reduced count.
            itemStack.setAmount(amount);
            if (freeSlot >= 0) {
                inventory.setItem(freeSlot, itemStack);
            }
            else {
                // With no empty slot, the leftover is dropped into the world at the player's
                // location, so a call to this method never fails to hand over the items.
                player.getWorld().dropItemNaturally(player.getLocation(), itemStack);
            }
        }
    }
    
    /**
     * Returns the index of the first empty slot in the player's inventory, or -1 when the player
     * is null or no slot is empty.
     */
    public static int firstEmptySlot(Player player) {
        int slot = -1;
        if (player != null && player.getPlayer().getInventory().firstEmpty() >= 0) {
            slot = player.getPlayer().getInventory().firstEmpty();
        }
        return slot;
    }
    
    /**
     * Only blocks of material CHEST or BARREL pass, so any other block, including other container
     * types, yields null. Null also comes back for a null location, or when the block state is
     * neither a Chest nor a Barrel.
     */
    public static Inventory getInventoryFromLocation(Location location) {
        if (location != null) {
            Block block = location.getBlock();
            
            if (!block.getType().equals(Material.CHEST) && !block.getType().equals(Material.BARREL)) {
                Logging.debug("InventoryFunctions", "getInventoryFromLocation", Locale.colorToString("Location is not a chest or barrel"));
                return null;
            }
            
            // The inventory is read through the block state, because the Block itself exposes no
            // inventory.
            BlockState shopState = block.getState();
            Inventory inventory = null;
            if (shopState instanceof Chest) {
                Logging.dev("InventoryFunctions", "getInventoryFromLocation", Locale.colorToString("Shop state is Chest"));
                Chest chestState = (Chest) shopState;
                inventory = chestState.getInventory();
                // For one half of a double chest, the holder of the DoubleChestInventory is the
                // DoubleChest, whose inventory spans both halves. Callers therefore see every slot
                // of the pair.
                if (inventory instanceof DoubleChestInventory) {
                    Logging.dev("InventoryFunctions", "getInventoryFromLocation", Locale.colorToString("Shop state inventory is DoubleChestInventory"));
                    DoubleChest doubleChest = (DoubleChest) inventory.getHolder();
                    inventory = doubleChest.getInventory();
                }
            }
            if (shopState instanceof Barrel) {
                Logging.dev("InventoryFunctions", "getInventoryFromLocation", Locale.colorToString("Shop state is Barrel"));
                Barrel barrelState = (Barrel) shopState;
                inventory = barrelState.getInventory();
            }
            return inventory;
            
        }
        else {
            Logging.dev("InventoryFunctions", "getInventoryFromLocation", Locale.colorToString("Location is null"));
            return null;
        }
    }    
    
    
    /**
     * Sums the amounts of all stacks that serialize the same as the given item at amount one.
     * Every distinct item in the inventory is totalled first, and the requested one is then looked
     * up. Example: matching stacks of 64, 64 and 10 give 138. An item that is absent gives 0, and
     * so do a null inventory or a null item.
     */
    public static int getAvailableQuantity(Inventory inventory, ItemStack itemStack) {
        Logging.debug("InventoryFunctions", "getAvailableQuantity()", Locale.colorToString("&lgetAvailableQuantity started"));
        
        if (inventory == null) {
            return 0;
        }
        if (itemStack == null) {
            return 0;
        }
        
        // Quantities keyed by the hash of the serialized single item
        Map<Integer, Integer> itemMap = new HashMap<>();
        
        // getContents covers every slot, and empty slots come back as null, which the loop skips.
        ItemStack[] items = inventory.getContents();
        if (items != null) {
            for (ItemStack item : items) {
                if (item != null) {
                    if (item.getType() != Material.AIR) {
                        Logging.debug("InventoryFunctions", "getAvailableQuantity()", Locale.colorToString("&lLooping through inventory:\n"+item.getType().name() + " x" + item.getAmount()));
                        // check items are the same
                        ItemStack currentItem = item.clone();
                        // The amount is forced to one so that stacks of the same item with
                        // different counts serialize alike and land on one key.
                        currentItem.setAmount(1);
                        String itemBlob = ItemFunctions.serializeItem(currentItem);
                        int itemHashcode = itemBlob.hashCode();
                        // A new key starts at zero, and each matching stack then adds its own
                        // amount to the running total.
                        if (!itemMap.containsKey(itemHashcode)) {
                            itemMap.put(itemHashcode, 0);
                        }
                        int existingInventory = itemMap.get(itemHashcode);

                        itemMap.put(itemHashcode, existingInventory + item.getAmount());
                        
                    }
                }
            }
        }
        else {
            Logging.debug("InventoryFunctions","getAvailableQuantity()", Locale.colorToString("&cInventory returned null"));
        }
        
        // The requested item is reduced to one unit and hashed the same way, so that its key lines
        // up with the totals built above.
        ItemStack lookupItem = itemStack.clone();
        lookupItem.setAmount(1);
        String itemBlob = ItemFunctions.serializeItem(lookupItem);
        int itemHashcode = itemBlob.hashCode();
        int returnQuantity = 0;
        
        if (itemMap.containsKey(itemHashcode)) {
            returnQuantity = itemMap.get(itemHashcode);
        }
        
        return returnQuantity;
    }
    
    /**
     * Returns true when the counted quantity meets or exceeds required, so a required value of
     * zero or less always passes.
     */
    public static boolean checkAvailableQuantity(Inventory inventory, ItemStack itemStack, int required) {

        if (getAvailableQuantity(inventory, itemStack) >= required) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Plans where sellingAmount units of the item would go in the shop container and reports
     * whether all of them fit, without changing the inventory. The planning loop is the same as in
     * sellItemToShop, so both methods reach the same verdict for the same container contents. Any
     * failure returns a SellResult with a localized message, and success carries an empty message.
     */
    public static SellResult sellItemToShopCheck(Location shopLocation, ItemStack sellingItemStack, int sellingAmount) {
        Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&a<Start>"));
        if (shopLocation != null) {
            Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&aShop Location: " + WorldFunctions.simpleReadable(shopLocation)));
            if (sellingItemStack != null) {
                Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&aItem Stack to sell to shop: " + sellingItemStack.getType().name()));
                Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&aItem Stack amount to sell to shop: " + sellingAmount));
                ItemStack singleSellingItem = sellingItemStack.clone();
                singleSellingItem.setAmount(1);
                // The serialized one-unit selling item is the identity against which every slot is
                // matched below.
                String sellingItemStackString = ItemFunctions.serializeItem(singleSellingItem);
                Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&aSelling item string blob: &r" + sellingItemStackString));

                Block block = shopLocation.getBlock();
                Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&6Block at location: " + block.getType().name()));
                // Only CHEST and BARREL materials can hold a shop. Any other block is reported to
                // the player as an unexpected error.
                if (!block.getType().equals(Material.CHEST) && !block.getType().equals(Material.BARREL)) {
                    Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&cUnexpected error - Shop location is not a Chest or Barrel"));
                    return new SellResult(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null));
                }

                BlockState shopState = block.getState();
                Inventory inventory = null;
                if (shopState instanceof Chest) {
                    Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("Shop state is Chest"));
                    Chest chestState = (Chest) shopState;
                    inventory = chestState.getInventory();
                    if (inventory instanceof DoubleChestInventory) {
                        Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("Shop state inventory is DoubleChestInventory"));
                        DoubleChest doubleChest = (DoubleChest) inventory.getHolder();
                        inventory = doubleChest.getInventory();
                    }
                }
                if (shopState instanceof Barrel) {
                    Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("Shop state is Barrel"));
                    Barrel barrelState = (Barrel) shopState;
                    inventory = barrelState.getInventory();
                }

                // The inventory stays null when the block material passed but its state is neither
                // a Chest nor a Barrel.
                if (inventory == null) {
                    Logging.log("InventoryFunctions.sellItemToShopCheck", Locale.colorToString("&cUnexpected error - Inventory returned null"));
                    return new SellResult(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null));
                }

                // Loop through existing items and check there is enough inventory space left in the shop
                List<ItemStack> newItems = new ArrayList<>();
                ItemStack[] items = inventory.getContents();

                if (items != null) {
                    Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&ainventory items array is not null"));

                    int itemsArrayPosition = 0;
                    // Each slot is handled in getContents order and adds exactly one entry to
                    // newItems. Matching partial stacks are topped up from the remaining amount,
                    // empty slots receive fresh stacks, and all other slots are copied as they
                    // stand.
                    for (ItemStack itemStack : items) {

                        ItemStack clonedItem = null;
                        int clonedAmt = 1;

                        // An empty slot takes what is left of the selling amount, up to one full stack
                        if (itemStack == null) {
                            // The slot is planned with at most the maximum stack size. Whatever is
                            // left goes on to later slots, since this slot is then full.
                            itemStack = sellingItemStack.clone();
                            // Once sellingAmount has reached zero, later empty slots get an amount
                            // of zero here, and the zero check further down turns them into AIR.
                            itemStack.setAmount(Math.min(sellingAmount, itemStack.getMaxStackSize()));
                            sellingAmount -= itemStack.getAmount();
                        }

                        clonedItem = itemStack.clone();
                        clonedItem.setAmount(1);

                        String clonedString = ItemFunctions.serializeItem(clonedItem);
                        // clonedAmt carries the slot's planned amount; the clone was set to one
                        // only to produce the serialized comparison string.
                        clonedAmt = itemStack.getAmount();

                        // When nothing is left to place, the remaining slots are copied unchanged.
                        // itemsArrayPosition advances only inside this branch and serves only the
                        // log messages.
                        if (sellingAmount > 0) {
                            Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&r Item to sell is > 0"));
                            if (sellingItemStackString.equals(clonedString)) {
                                Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rItem is same as selling item"));
                                // Full stacks are passed over, and so are non-stackable items,
                                // whose single item already equals their maximum stack size of
                                // one.
                                if (clonedAmt != clonedItem.getMaxStackSize()) {
                                    Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rItem is not max stack size.  Amount = " + clonedAmt + " | Max Stack Size: " + clonedItem.getMaxStackSize()));

                                    int freeSpaceInSlot = clonedItem.getMaxStackSize() - clonedAmt;
                                    Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rFree space in slot: " + freeSpaceInSlot));

                                    // Example: a slot holding 50 of 64 has 14 free. Selling 10
                                    // plans 60 and leaves 0, while selling 20 plans 64 and leaves
                                    // 6 for later slots.
                                    if (freeSpaceInSlot >= sellingAmount) {
                                        Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rFree space in slot is enough to take all of the selling item"));
                                        clonedAmt += sellingAmount;
                                        // Set sellingAmount to 0 to show all of the selling item have been placed in the inventory list
                                        sellingAmount = 0;
                                    } else {
                                        Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rFree space in slot is not enough to take all of the selling item"));
                                        clonedAmt = clonedAmt + freeSpaceInSlot;
                                        sellingAmount = sellingAmount - freeSpaceInSlot;
                                    }

                                    Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rNew selling amount: " + sellingAmount));
                                } else {
                                    Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rSlot already has max stack size"));
                                }
                            }
                            itemsArrayPosition++;

                        }
                        Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&rAdd clonedItem to list.  Type: " + clonedItem.getType().name() + " Amount: " + clonedAmt));

                        // The planned amount is restored onto the one-unit clone before it is
                        // kept.
                        clonedItem.setAmount(clonedAmt);
                        // A zero amount comes only from an empty slot planned after everything was
                        // placed, and it is recorded as AIR so that the slot stays empty.
                        if (clonedAmt == 0) {
                            Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&rChanging 0 count item to AIR"));
                            clonedItem = new ItemStack(Material.AIR);
                        }
                        newItems.add(clonedItem);

                    }

                    // If we have some leftover amount, then we have reached the end of the inventory and not been able to fit all the selling items in, so exit
                    if (sellingAmount < 1) {
                        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&aAll the selling item was placed in the item slots"));
                        return new SellResult(true, "");

                    } else {
                        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&cInsufficient space for selling item"));
                        return new SellResult(false, Locale.localeText("sell_to_shop_insufficient_space", "&cUnable to sell to shop - Insufficient space left in shop", null));
                    }
                } else {
                    Logging.log("InventoryFunctions.sellItemToShop", Locale.colorToString("&cUnexpected error - Items array returned null"));
                    return new SellResult(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null));
                }

            } else {
                Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&cItem Stack to sell to shop is null - Exiting"));
                return new SellResult(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null));
            }
        } else {
            Logging.dev("InventoryFunctions", "sellItemToShopCheck", Locale.colorToString("&cShop Location is null - Exiting"));
            return new SellResult(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null));

        }

    }
    
    /**
     * Runs the same placement plan as sellItemToShopCheck, and when everything fits, clears the
     * container and writes the planned slots back. When space is insufficient, or any earlier
     * check fails, the inventory is left as it was. Callers that want only the verdict should use
     * sellItemToShopCheck.
     */
    public static SellResult sellItemToShop(Location shopLocation, ItemStack sellingItemStack, int sellingAmount) {
        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&a<Start>"));
        if (shopLocation != null) {
            Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&aShop Location: " + WorldFunctions.simpleFancyReadable(shopLocation)));
            if (sellingItemStack != null) {
                Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&aItem Stack to sell to shop: " + sellingItemStack.getType().name()));
                Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&aItem Stack amount to sell to shop: " + sellingAmount));
                // The one-unit serialized selling item is the identity against which every slot is
                // matched.
                ItemStack singleSellingItem = sellingItemStack.clone();
                singleSellingItem.setAmount(1);
                String sellingItemStackString = ItemFunctions.serializeItem(singleSellingItem);
                Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&aSelling item string blob: &r" + sellingItemStackString));
                
                Block block = shopLocation.getBlock();
                Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&6Block at location: " + block.getType().name()));
                // Non-container blocks fail here, before any inventory is read.
                if (!block.getType().equals(Material.CHEST) && !block.getType().equals(Material.BARREL)) {
                    Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&cUnexpected error - Shop location is not a Chest or Barrel"));
                    return new SellResult(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null));
                }
                
                BlockState shopState = block.getState();
                Inventory inventory = null;
                if (shopState instanceof Chest) {
                    Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("Shop state is Chest"));
                    Chest chestState = (Chest) shopState;
                    inventory = chestState.getInventory();
                    if (inventory instanceof DoubleChestInventory) {
                        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("Shop state inventory is DoubleChestInventory"));
                        DoubleChest doubleChest = (DoubleChest) inventory.getHolder();
                        inventory = doubleChest.getInventory();
                    }
                }
                if (shopState instanceof Barrel) {
                    Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("Shop state is Barrel"));
                    Barrel barrelState = (Barrel) shopState;
                    inventory = barrelState.getInventory();
                }
                
                // The inventory stays null when the block material passed but its state is neither
                // a Chest nor a Barrel.
                if (inventory == null) {
                    Logging.log("InventoryFunctions.sellItemToShop", Locale.colorToString("&cUnexpected error - Inventory returned null"));
                    return new SellResult(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null));
                }
                
                // Loop through existing items and check there is enough inventory space left in the shop
                List<ItemStack> newItems = new ArrayList<>();
                ItemStack[] items = inventory.getContents();
                
                if (items != null) {
                    Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&ainventory items array is not null"));
                    
                    int itemsArrayPosition = 0;
                    // Builds one planned entry per slot, in getContents order, exactly as in
                    // sellItemToShopCheck, so that list position equals slot index when the plan
                    // is written back.
                    for (ItemStack itemStack : items) {

                        ItemStack clonedItem = null;
                        int clonedAmt = 1;
                        
                        // An empty slot takes what is left of the selling amount, up to one full stack
                        if (itemStack == null) {
                            // An empty slot receives at most one full stack of the selling item,
                            // and the planned amount is deducted right away.
                            itemStack = sellingItemStack.clone();
                            itemStack.setAmount(Math.min(sellingAmount, itemStack.getMaxStackSize()));
                            sellingAmount -= itemStack.getAmount();
                        }
                        
                        clonedItem = itemStack.clone();
                        clonedItem.setAmount(1);

                        
                        String clonedString = ItemFunctions.serializeItem(clonedItem);
                        clonedAmt = itemStack.getAmount();

                        // Once nothing remains to place, later slots are copied as they are. The
                        // position counter serves only the logs.
                        if (sellingAmount > 0) {
                            Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&r Item to sell is > 0"));
                            if (sellingItemStackString.equals(clonedString)) {
                                Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rItem is same as selling item"));
                                if (clonedAmt != clonedItem.getMaxStackSize()) {
                                    Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rItem is not max stack size.  Amount = " + clonedAmt + " | Max Stack Size: " + clonedItem.getMaxStackSize()));

                                    int freeSpaceInSlot = clonedItem.getMaxStackSize() - clonedAmt;
                                    Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rFree space in slot: " + freeSpaceInSlot));

                                    // Example: a slot at 50 of 64 with 10 to sell becomes 60 and
                                    // ends the placing, while 20 to sell fills it to 64 and
                                    // carries 6 forward.
                                    if (freeSpaceInSlot >= sellingAmount) {
                                        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rFree space in slot is enough to take all of the selling item"));
                                        clonedAmt += sellingAmount;
                                        // Set sellingAmount to 0 to show all of the selling item have been placed in the inventory list
                                        sellingAmount = 0;
                                    } else {
                                        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rFree space in slot is not enough to take all of the selling item"));
                                        clonedAmt = clonedAmt + freeSpaceInSlot;
                                        sellingAmount = sellingAmount - freeSpaceInSlot;
                                    }

                                    Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rNew selling amount: " + sellingAmount));
                                } else {
                                    Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&bPosition: " + itemsArrayPosition + "|&rSlot already has max stack size"));
                                }
                            }
                            itemsArrayPosition++;
                            
                        }
                        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&rAdd clonedItem to list.  Type: " + clonedItem.getType().name() + " Amount: " + clonedAmt));
                        
                        
                        // The planned amount replaces the one-unit amount that was used for the
                        // serialized comparison.
                        clonedItem.setAmount(clonedAmt);
                        // Empty slots planned after the sale was fully placed have an amount of
                        // zero and are written back as AIR.
                        if (clonedAmt == 0) {
                            Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&rChanging 0 count item to AIR"));
                            clonedItem = new ItemStack(Material.AIR);
                        }
                        
                        newItems.add(clonedItem);
                        

                    }
                    
                    // If we have some leftover amount, then we have reached the end of the inventory and not been able to fit all the selling items in, so exit
                    if (sellingAmount < 1) {
                        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&aAll the selling item was placed in the item slots"));
                        
                        // The list is copied into an array only after it is known that the whole
                        // amount fits, so a partial plan is never applied.
                        ItemStack[] newItemsArray = newItems.toArray(new ItemStack[newItems.size()]);

                        // The container is cleared and then rebuilt slot by slot from the plan.
                        // Every slot is rewritten, including the ones whose contents did not
                        // change.
                        inventory.clear();
                        if (inventory instanceof Chest) {
                            Chest chestState = (Chest) shopState;
                            chestState.getInventory().clear();
                        }
                        if (inventory instanceof DoubleChestInventory) {
                        }
                        if (shopState instanceof Barrel) {
                            Barrel barrelState = (Barrel) shopState;
                            inventory = barrelState.getInventory();
                        }
                        
                        
                        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&bLooping through updated inventory"));
                        int itemArrayPosition = 0;
                        // Array index equals slot index, because the planning loop added exactly
                        // one entry per slot in getContents order. A null entry would leave its
                        // slot empty after the clear.
                        for (ItemStack itemStackNew : newItemsArray) {
                            if (itemStackNew != null) {
                                Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&bPosition: " + itemArrayPosition + "|&rItem: " + itemStackNew.getType().name() + " Amount: " + itemStackNew.getAmount()));
                                inventory.setItem(itemArrayPosition, itemStackNew);
                            }
                            itemArrayPosition++;
                        }
                        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&aInventory update completed successfully"));
                        return new SellResult(true, "");
                        
                    }
                    else {
                        // The container was not touched on this path, so an insufficient-space
                        // result leaves the shop unchanged.
                        Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&cInsufficient space for selling item"));
                        return new SellResult(false, Locale.localeText("sell_to_shop_insufficient_space", "&cUnable to sell to shop - Insuffficient space left in shop", null));
                    }
                }
                else {
                    Logging.log("InventoryFunctions.sellItemToShop", Locale.colorToString("&cUnexpected error - Items array returned null"));
                    return new SellResult(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null));
                }
                
                
                
            }
            else {
                Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&cItem Stack to sell to shop is null - Exiting"));
                return new SellResult(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null));
            }
        }
        else {
            Logging.dev("InventoryFunctions", "sellItemToShop", Locale.colorToString("&cShop Location is null - Exiting"));
            return new SellResult(false, Locale.localeText("unexpected_error", "&cUnexpected error.  Please contact an admin for help", null));
            
        }
    }
    
    
    /**
     * Removes the shop's configured amount of its item from the shop's inventory. It first
     * collects every slot whose stack matches the shop item regardless of count, and fails with
     * INSUFFICIENT_QTY when the total is below shop.getAmount(). With checkOnly true, the same
     * removal is worked out and nothing is written. Any exception becomes an ERROR result carrying
     * its message.
     */
    public static InventoryTransactionResult takeItemFromShop(Shop shop, boolean checkOnly) {

        try {
            if (shop == null) {
                return new InventoryTransactionResult(ShopTransactionResult.ERROR, "Shop is null");
            }

            Inventory inventory = shop.inventory();
            if (inventory == null) {
                return new InventoryTransactionResult(ShopTransactionResult.ERROR, "Unable to get shop inventory");
            }

            List<InventoryItems> newItems = new ArrayList<>();
            ItemStack[] items = inventory.getContents();
            // currentSlot advances for every slot, empty or not, so each recorded index matches
            // the slot's position in getContents.
            int currentSlot = 0;

            if (items != null) {
                for (ItemStack itemStack : items) {
                    if (itemStack == null) {
                        currentSlot++;
                        continue;
                    } else {
                        // The shop's item is compared ignoring quantity, and a clone of the slot's
                        // stack is kept, so later amount changes work on a snapshot.
                        if (compareItems(itemStack, shop.getItemStack(), true)) {
                            newItems.add(new InventoryItems(currentSlot, itemStack.clone()));
                        }
                        currentSlot++;
                    }
                }
            }

            int runningCount = 0;
            for (InventoryItems inventoryItem : newItems) {
                runningCount += inventoryItem.item().getAmount();
            }

            int remaining = shop.getAmount();
            // The insufficient-stock check runs before any slot is written, so a failing call
            // leaves the inventory unchanged even when checkOnly is false.
            if (runningCount < shop.getAmount()) {
                return new InventoryTransactionResult(ShopTransactionResult.INSUFFICIENT_QTY, "Insufficient stock");
            }

            // If not check only, take stock from shop
            for (InventoryItems inventoryItem : newItems) {

                if (remaining > 0) {
                    if (remaining > inventoryItem.item.getAmount()) {
                        if (!checkOnly) {
                            // Setting AIR empties the slot, because this whole stack is used up.
                            inventory.setItem(inventoryItem.slot(), new ItemStack(Material.AIR, 1));
                        }
                        remaining -= inventoryItem.item.getAmount();
                    } else if (remaining == inventoryItem.item.getAmount()) {
                        if (!checkOnly) {
                            inventory.setItem(inventoryItem.slot(), new ItemStack(Material.AIR, 1));
                        }
                        remaining = 0;
                    } else if (remaining < inventoryItem.item.getAmount()) {
                        // Only part of this stack is needed, so the slot keeps the stack's amount
                        // minus what remains to take.
                        ItemStack newAmountItem = inventoryItem.item().clone();
                        newAmountItem.setAmount(newAmountItem.getAmount() - remaining);
                        if (!checkOnly) {
                            inventory.setItem(inventoryItem.slot(), newAmountItem);
                        }
                        remaining = 0;
                    }
                }
            }

            // Update the block state.
            Block block = shop.getLocation().getBlock();
            BlockState blockState = block.getState();
            blockState.update();
        } catch (Exception ex) {
            return new InventoryTransactionResult(ShopTransactionResult.ERROR, "Unexpected Error - " + ex.getMessage());
        }

        // Both modes report SUCCESS, and only the message shows whether stock was actually
        // removed.
        if (checkOnly) {
            return new InventoryTransactionResult(ShopTransactionResult.SUCCESS, "Sufficient stock available");
        } else {
            return new InventoryTransactionResult(ShopTransactionResult.SUCCESS, "Stock taken from shop");
        }
        
    }
    
    /**
     * Both stacks are cloned first, so neither argument may be null, and the callers' stacks keep
     * their amounts. With ignoreQuantity set, both clones are reduced to one unit so that only the
     * item's serialized identity is compared. Without it, equal items with different counts do not
     * match.
     */
    public static boolean compareItems(ItemStack item1, ItemStack item2, boolean ignoreQuantity) {
        ItemStack itemStack1 = item1.clone();
        ItemStack itemStack2 = item2.clone();
        if (ignoreQuantity) {
            itemStack1.setAmount(1);
            itemStack2.setAmount(1);
        }
        String item1Blob = ItemFunctions.serializeItem(itemStack1);
        String item2Blob = ItemFunctions.serializeItem(itemStack2);
        
        if (item1Blob.equals(item2Blob)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Pairs a slot index with a snapshot of that slot's stack, so that takeItemFromShop can count
     * matching stock first and write changes back to the same slots afterwards.
     */
    private static class InventoryItems {
        /**
         * Index into the array returned by getContents.
         */
        private int slot;
        /**
         * A clone of the slot's stack taken while scanning; changing it does not change the
         * inventory.
         */
        private ItemStack item;

        public InventoryItems(int slot, ItemStack item) {
            this.slot = slot;
            this.item = item;
        }
        
        public int slot() {
            return slot;
        }
        
        public ItemStack item() {
            return item;
        }
        
        public void item(ItemStack item) {
            this.item = item;
        }
        
    }
    
    /**
     * Outcome of a sale into a shop. The sell methods in this class set an empty message on
     * success and a localized error text on failure.
     */
    public static class SellResult {
        /**
         * True only when the whole selling amount fits, or was placed, in the shop container.
         */
        private boolean success;
        private String returnMessage;
        
        public SellResult(boolean success, String returnMessage) {
            this.success = success;
            this.returnMessage = returnMessage;
        }
        
        public boolean isSuccess() {
            return success;
        }
        
        public String getReturnMessage() {
            return returnMessage;
        }
        
    }
    
    /**
     * Outcome of taking stock from a shop: an ShopTransactionResult value plus a human-readable
     * message, which on ERROR includes the exception text.
     */
    public static class InventoryTransactionResult {
        private ShopTransactionResult transactionResult;
        private String returnMessage;
        
        public InventoryTransactionResult(ShopTransactionResult transactionResult, String returnMessage) {
            this.transactionResult = transactionResult;
            this.returnMessage = returnMessage;
        }
        
        public ShopTransactionResult transactionResult() {
            return transactionResult;
        }
        
        public String getReturnMessage() {
            return returnMessage;
        }
        
    }
    
    /**
     * Success flag and message pair, with the same shape as SellResult.
     */
    public static class BuyResult {
        private boolean success;
        private String returnMessage;
        
        public BuyResult(boolean success, String returnMessage) {
            this.success = success;
            this.returnMessage = returnMessage;
        }
        
        public boolean isSuccess() {
            return success;
        }
        
        public String getReturnMessage() {
            return returnMessage;
        }
        
    }
    
}
