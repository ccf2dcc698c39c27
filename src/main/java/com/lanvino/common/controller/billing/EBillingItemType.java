/*
 * BillingItemInfo.getType tells which of these two kinds an item is.
 */
package com.lanvino.common.controller.billing;

/**
 * How an item is sold: bought once (managed) or subscribed to.
 */
public enum EBillingItemType {
	Managed,
	Subscription
}
