/*
 * create receives the Context, the settings reader and the IBillingImplListener that gets the
 * store's answers, so the other calls follow it and destroy ends its use. getInfo and purchase
 * answer synchronously, while the store's later answers arrive through the listener.
 */
package com.lanvino.common.controller.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;

/**
 * One store's billing: item details, purchases and the store's answers, reported to an
 * IBillingImplListener.
 */
public interface IBillingImpl {

	enum PurchaseResult {
		/** The purchase flow was started. */
		OK,
		/** Billing is not set up (yet). */
		NotReady,
		/** The purchase could not be started. */
		Fail
	}

	void create(Context context, ISettingsReader<ESetting> settings, IBillingImplListener listener);

	void destroy();

	/**
	 * @return details of the item as the store offers it, or null when unknown.
	 */
	BillingItemInfo getInfo(EBillingItem item);

	PurchaseResult purchase(EBillingItem item, Activity activity);

	/**
	 * Returns nothing; any outcome arrives through the listener given to create.
	 */
	void restoreTransactions();

	boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
