/*
 * purchase hands back an IBillingImpl.PurchaseResult, so callers see OK, NotReady or Fail
 * directly. isBillingSupported returns a boxed Boolean, so callers must check for null before
 * unboxing.
 */
package com.lanvino.common.controller.billing;

import android.app.Activity;
import android.content.Intent;

import com.lanvino.common.controller.billing.BillingNotification.EBillingNotificationType;

/**
 * The billing controller: what is purchased or subscribed, and purchases.
 */
public interface IBillingCtrlActions {

	boolean isPurchased(EBillingItem item);

	IBillingImpl.PurchaseResult purchase(EBillingItem item, Activity activity);

	/**
	 * @return whether the store supports billing, null while that is not known yet.
	 */
	Boolean isBillingSupported();

	BillingItemInfo getInfo(EBillingItem item);

	/**
	 * @return the oldest notification not shown yet (and removes it), or null.
	 */
	BillingNotification getPendingNotification();

	/**
	 * value switches the holding back of notifications of this type on (true) or off (false).
	 */
	void suppressNotifications(EBillingNotificationType type, boolean value);

	boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	boolean isSubscribed();

	boolean isSubscriptionLicensingEnabled();
}
