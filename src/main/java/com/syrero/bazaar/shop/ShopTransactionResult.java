/*
 * Trade outcome: success, too few items, no room, or error.
 */
package com.syrero.bazaar.shop;

public enum ShopTransactionResult {
	SUCCESS,
	INSUFFICIENT_QTY,
	INSUFFICIENT_SPACE,
	ERROR
}
