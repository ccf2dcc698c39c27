/*
 * Receives the answers of the IBillingImpl it was passed to in create;
 * onResetAllItemsPurchasedState covers every item in one call.
 */
package com.lanvino.common.controller.billing;

/**
 * Told by a store billing implementation what the store answered.
 */
public interface IBillingImplListener {

	void onInitialisationFinished();

	void onItemPurchasedStateChange(EBillingItem item, boolean isPurchased);

	void onResetAllItemsPurchasedState();

	void onBillingSupportedResult(boolean isSupported);

	void onBillingNotification(BillingNotification notification);
}
