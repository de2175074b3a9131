/*
 * Holds a shop's settings before it is placed: item, quantity, prices, shop kind, clan tag and
 * cooldown. The clan kind is derived from the tag.
 */
package com.syrero.bazaar.shop;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CreatingShop {

	private ItemStack itemStack = new ItemStack(Material.AIR,1);
	private int amount = 0;
	private double buyPrice = 0;
	private double sellPrice = 0;
	private boolean adminShop = false;
	private boolean serverShop = false;
	private boolean clanShop = false;
	private String clanTag = "";
	private int cooldown = 0;
	
	public CreatingShop(ItemStack itemStack,int amount,double buyPrice,double sellPrice,boolean adminShop, boolean serverShop, String clanTag, int cooldown) {
		this.itemStack = itemStack;
		this.amount = amount;
		this.buyPrice = buyPrice;
		this.sellPrice = sellPrice;
		this.adminShop = adminShop;
		this.serverShop = serverShop;
		// A non-empty tag marks a clan shop; an empty tag leaves clanShop false and clanTag at "".
		// The tag must not be null.
		if (!clanTag.equalsIgnoreCase("")) {
			this.clanShop = true;
			this.clanTag = clanTag; 
		}
		this.cooldown = cooldown;
	}

	public ItemStack itemStack() {
		return itemStack;
	}
	
	public int amount() {
		return amount;
	}

	public double buyPrice() {
		return buyPrice;
	}
	
	public double sellPrice() {
		return sellPrice;
	}
	
	public boolean adminShop() {
		return adminShop;
	}
	
	public boolean serverShop() {
		return serverShop;
	}
	
	public boolean clanShop() {
		return clanShop;
	}
	
	/**
	 * True only when none of the three kinds is set, so a clan shop is not a player shop here.
	 */
	public boolean playerShop() {
		if(!adminShop && !serverShop && !clanShop) {
			return true;
		}
		return false;
	}
	
	public String clanTag() {
		return clanTag;
	}
	
	public int cooldown() {
		return cooldown;
	}
	
	public ItemStack finalItem() {
		// The copy is set to one unit, e.g. a 64-stack gives a single item, and the stored stack
		// keeps its amount.
		ItemStack finalItem = itemStack.clone();
		finalItem.setAmount(1);
		return finalItem;
	}
}
