/*
 * Shop operations: creating each kind, buying, selling, removing.
 */
package com.syrero.bazaar.shop;

public enum ShopAction {

	CREATE_PLAYER_SHOP,
	CREATE_ADMIN_SHOP,
	CREATE_SERVER_SHOP,
	CREATE_CLAN_SHOP,
	BUY_FROM_SHOP,
	SELL_TO_SHOP,
	REMOVE_SHOP
	
}
