/*
 * Static SKU lookup, filled once in the static initializer with the monthly and annual
 * subscription SKUs.
 */
package com.lanvino.common.controller.billing.google3;

import com.lanvino.common.controller.billing.EBillingItem;
import com.lanvino.common.controller.billing.googleplay.GooglePlaySku;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the product ids (SKUs) of Google Play to the billing items.
 */
public class GoogleBilling3ItemMap {

	/**
	 * A plain HashMap is enough: it is written only during class initialization, which publishes
	 * it to every thread.
	 */
	private static final Map<String, EBillingItem> sItems = new HashMap<>();

	static {
		sItems.put(GooglePlaySku.MONTHLY, EBillingItem.SubscriptionLicenseMonthly);
		sItems.put(GooglePlaySku.ANNUAL, EBillingItem.SubscriptionLicenseAnnual);
	}

	/**
	 * @return the item sold under this SKU, or null for an unknown SKU.
	 */
	public static EBillingItem getItem(String sku) {
		return sItems.get(sku);
	}
}
