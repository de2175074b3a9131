/*
 * Click kinds a player can make, split by sneaking.
 */
package com.syrero.bazaar.shop;

public enum PlayerAction {
	
	LEFT_CLICK,
	LEFT_CLICK_SNEAK,
	RIGHT_CLICK,
	RIGHT_CLICK_SNEAK
	
}
