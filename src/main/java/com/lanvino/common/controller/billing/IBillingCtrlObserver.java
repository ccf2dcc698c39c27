/*
 * onBillingNotificationPending only signals; the notification itself is fetched with
 * IBillingCtrlActions.getPendingNotification.
 */
package com.lanvino.common.controller.billing;

/**
 * Told about the billing controller's state and the items purchased.
 */
public interface IBillingCtrlObserver {

	void onInitialisationFinished();

	void onItemPurchasedStateChange(EBillingItem item, boolean purchased);

	void onSubscriptionStateChanged();

	void onBillingNotificationPending();
}
