/*
 * Gives an empty body for every billing observer callback, so a subclass overrides only the events
 * it needs.
 */
package com.lanvino.common.controller.billing;

/**
 * 
 * Observer adapter for billing
 *
 */
public class BillingObserverAdapter implements IBillingCtrlObserver {
	@Override
	public void onInitialisationFinished() {}

	@Override
	public void onItemPurchasedStateChange(EBillingItem aItem, boolean aIsPurchased) {}

	@Override
	public void onSubscriptionStateChanged() {}

	@Override
	public void onBillingNotificationPending() {}
}
