/*
 * Runs in-app billing for the app. It picks a store-specific IBillingImpl, keeps purchased items
 * as a comma-separated setting, and turns purchase-state callbacks from that implementation into
 * feature settings, observer events and license-driven account updates. The constructor only
 * subscribes to foreground events; onStartCtrl must run before the other calls, because it fetches
 * the settings, license and accounts controllers from BriaGraph, loads the stored state and
 * creates the implementation. The implementation reports back through the IBillingImplListener
 * methods, and onInitialisationFinished is what lets purchases and foreground restores go through.
 * Notifications that are not suppressed are queued and observers poll them with
 * getPendingNotification.
 */
package com.lanvino.common.controller.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvino.common.analytics.Analytics;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.billing.BillingNotification.EBillingNotificationType;
import com.lanvino.common.controller.billing.playbillinglibrary.GooglePlayBilling;
import com.lanvino.common.controller.coordinatedevents.CoordinatedEventType;
import com.lanvino.common.controller.license.ILicenseCtrlActions;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.android.BackgroundOrForegroundState;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * 
 * Billing controller
 *
 */
public class BillingCtrl implements IBillingCtrlActions, IBillingImplListener {
	private final static String TAG = "BillingCtrl";
	/**
	 * The two subscription items: isSubscribed checks only these, and subscription state events
	 * are fired only for them.
	 */
	private final static EnumSet<EBillingItem> mSubscriptionItems = EnumSet.of(
			EBillingItem.SubscriptionLicenseAnnual, EBillingItem.SubscriptionLicenseMonthly);
	
    private final Context mContext;
	private Settings mSettingsCtrl;
	private SyncObservableDelegate<IBillingCtrlObserver> mObservers = new SyncObservableDelegate<IBillingCtrlObserver>();
	private IBillingImpl mBillingImpl;
	/**
	 * Boxed so that null means not yet known; it is set false in onStartCtrl for builds with no
	 * billing, and otherwise only by onBillingSupportedResult.
	 */
	private Boolean mIsBillingSupported;
	/**
	 * Set true only by onInitialisationFinished; until then purchase returns NotReady and
	 * foreground restores are skipped.
	 */
	private boolean mIsInitialisationFinished;
	/**
	 * In-memory copy of the BillingPurchasedItems setting; every add or remove that changes it
	 * writes it back through savePurchasedItems.
	 */
	private List<EBillingItem> mPurchasedItems = new ArrayList<EBillingItem>();
	/**
	 * Flag per notification type, where true makes sendNotification drop notifications of that
	 * type; it is loaded in onStartCtrl and saved after each change.
	 */
	private Map<EBillingNotificationType, Boolean> mSuppressedNotifications;
	/**
	 * First-in, first-out queue that sendNotification appends to and getPendingNotification drains
	 * one entry per call.
	 */
	private List<BillingNotification> mPendingNotifications = new ArrayList<BillingNotification>();
	private final Disposable mBackgroundOrForegroundObservableDisposable;

	// Todo: remove dependencies to other controllers
	private ILicenseCtrlActions mLicenseCtrl;
	private IAccounts mAccountsCtrl;

	public BillingCtrl(Context aContext) {
		mContext = aContext;
		// Held until destroy. Events are observed on the main thread, any state other than
		// Background counts as foreground, and stream errors go to CrashInDebug.
		mBackgroundOrForegroundObservableDisposable = BriaGraph.INSTANCE.getBackgroundOrForegroundObservable().getObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						// onNext:
						state -> {
							if (state != BackgroundOrForegroundState.Background) {
								onAppInForeground();
							}
						},

						// onError:
						error -> CrashInDebug.with(TAG, error));
	}

	private Context getContext() {
		return mContext;
	}

	/**
	 * Loose CTRL dependency, using BriaGraph instead.
	 */
	public void onStartCtrl() {
		// Settings must be assigned before the two load calls below, which read from it;
		// loadSuppressedNotifications has no null check.
		mSettingsCtrl = BriaGraph.INSTANCE.getSettings();
		mLicenseCtrl = BriaGraph.INSTANCE.getLicenseController();
		mAccountsCtrl = BriaGraph.INSTANCE.getAccounts();
		loadPurchasedItems();
		loadSuppressedNotifications();

		mBillingImpl = createBillingImpl();

		// With no billing in the build the implementation is the dummy, which never reports
		// support, so the flag is settled here.
		if(BillingUtils.getBillingType(getContext()) == EBillingType.None) {
			mIsBillingSupported = false;
		}

		// Passes this controller as listener; support, initialisation completion and purchase
		// state all come back through the callbacks further down.
		mBillingImpl.create(getContext(), mSettingsCtrl, this);
	}

	/**
	 * Requires onStartCtrl to have run first, since mBillingImpl is created there.
	 */
	public void destroy() {
		mBillingImpl.destroy();
		if (mBackgroundOrForegroundObservableDisposable != null) {
			mBackgroundOrForegroundObservableDisposable.dispose();
		}
	}

	private void onAppInForeground() {
		Log.d(TAG, "onAppInForeground - initialisation finished: " + mIsInitialisationFinished);
		if (mIsInitialisationFinished) {
			// Re-syncs purchases with the store each time the app comes back to the foreground,
			// but only after initialisation has finished.
			mBillingImpl.restoreTransactions();
		}
	}

	private void loadPurchasedItems() {
		// Cleared first so a reload replaces the list instead of appending to it; without settings
		// the list stays empty.
		mPurchasedItems.clear();
		if (mSettingsCtrl == null) {
			Log.e(TAG, "loadPurchasedItems - Settings not initialized.");
			return;
		}

		String items = mSettingsCtrl.getStr(ESetting.BillingPurchasedItems);
		Log.d(TAG, "loadPurchasedItems: " + items);
		// Null and the "_null_" value both count as no stored items.
		if(items != null && !items.equals("_null_")) {
			// Example: "G729Codec,,Foo" yields only G729Codec, since the empty segment is skipped
			// and valueOf throws for "Foo", which is logged and dropped.
			String [] itemsAsStrs = items.split(",");
			for(int i = 0; i < itemsAsStrs.length; i++) {
				if(!TextUtils.isEmpty(itemsAsStrs[i])) {
					EBillingItem item;
					try {
						item = EBillingItem.valueOf(itemsAsStrs[i]);
					} catch (IllegalArgumentException e) {
						item = null;
					}
					if(item == null) {
						Log.e(TAG, "loadPurchasedItems - Invalid item: " + itemsAsStrs[i]);
					} else {
						mPurchasedItems.add(item);
					}
				}
			}
		}
	}
	
	private void savePurchasedItems() {
		if (mSettingsCtrl == null) {
			Log.d(TAG, "savePurchasedItems - Settings not initialized.");
			return;
		}

		// Joins the enum names with commas, so [G729Codec, VideoFeature] becomes
		// "G729Codec,VideoFeature" and an empty list stores "".
		String items = "";
		for(int i = 0; i < mPurchasedItems.size(); i++) {
			if(i > 0) {
				items += ",";
			}
			items += mPurchasedItems.get(i).name();
		}
		Log.d(TAG, "savePurchasedItems: " + items);
		mSettingsCtrl.set(ESetting.BillingPurchasedItems, items);
	}
	
	private void addPurchadedItem(EBillingItem aItem) {
		Log.d(TAG, "addPurchadedItem: " + aItem);
		// Duplicates are ignored, and settings are written only when the list actually changes.
		if(!mPurchasedItems.contains(aItem)) {
			mPurchasedItems.add(aItem);
			savePurchasedItems();
		}
	}

	private void removePurchasedItem(EBillingItem aItem) {
		Log.d(TAG, "removePurchasedItem: " + aItem);
		if(mPurchasedItems.contains(aItem)) {
			mPurchasedItems.remove(aItem);
			savePurchasedItems();
		}
	}

	private void loadSuppressedNotifications() {
		mSuppressedNotifications = mSettingsCtrl.getMap(ESetting.BillingSuppressedNotifications, EBillingNotificationType.class, Boolean.class);
		if(mSuppressedNotifications == null) {
			mSuppressedNotifications = new EnumMap<EBillingNotificationType, Boolean>(EBillingNotificationType.class);
		}
	}

	private void saveSuppressedNotifications() {
		mSettingsCtrl.set(ESetting.BillingSuppressedNotifications, mSuppressedNotifications);
	}

	/**
	 * A missing flag counts as not suppressed; otherwise the notification is queued and observers
	 * are told that one is pending.
	 */
	private void sendNotification(BillingNotification aNotification) {
		// check whether the notification is suppressed
		Boolean isSuppressed = mSuppressedNotifications.get(aNotification.getNotificationType());
		if (isSuppressed != null && isSuppressed) {
			return;
		}

		mPendingNotifications.add(aNotification);
		fireOnBillingNotificationPending();
	}

	public IBillingImpl getBillingImpl() {
		return mBillingImpl;
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.billing.IBillingCtrlActions#isPurchased(com.lanvino.common.controller.billing.EBillingItem)
	 */
	@Override
	public boolean isPurchased(EBillingItem aItem) {
		// A true auto-buy setting counts as purchased whatever the stored list says; subscription
		// items have no auto-buy setting, so only the list decides for them.
		if(aItem.getAutoBuySetting() != null && mSettingsCtrl.getBool(aItem.getAutoBuySetting())) {
			// autobuy enabled on server side
			return true;
		}

		return mPurchasedItems.contains(aItem);
	}
	
	@Override
	public IBillingImpl.PurchaseResult purchase(EBillingItem aItem, Activity aActivity) {
		// Also covers the dummy implementation, which never finishes initialisation, so its own
		// purchase is not reached from here.
		if (!mIsInitialisationFinished) {
			Analytics.SubscriptionFlow.ctrlNotReady();
			return IBillingImpl.PurchaseResult.NotReady;
		}
		return mBillingImpl.purchase(aItem, aActivity);
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.billing.IBillingCtrlActions#isBillingSupported()
	 */
	@Override
	public Boolean isBillingSupported() {
		if(BillingUtils.getBillingType(getContext()) == EBillingType.None) {
			// Billing is not included in this build
			return false;
		}
		// Each call made while support is known to be false queues a fresh notification unless its
		// type is suppressed. While the result is still unknown the method returns null.
		if (mIsBillingSupported != null && !mIsBillingSupported) {
			// insert errors for not supported devices
			if (BillingUtils.getBillingType(getContext()) == EBillingType.Google) {
				sendNotification(new BillingNotification(
						EBillingNotificationType.GoogleBillingNotSupported,
						-1,
						null));
			} else if (BillingUtils.getBillingType(getContext()) == EBillingType.Amazon) {
				sendNotification(new BillingNotification(
						EBillingNotificationType.AmazonBillingNotSupported,
						-1,
						null));
			}
		}
		return mIsBillingSupported;
	}

	public boolean isInitialisationFinished() {
		return mIsInitialisationFinished;
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.billing.IBillingCtrlActions#getInfo(com.lanvino.common.controller.billing.EBillingItem)
	 */
	@Override
	public BillingItemInfo getInfo(EBillingItem aItem) {
		return mBillingImpl.getInfo(aItem);
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.billing.IBillingCtrlActions#getPendingNotification()
	 */
	@Override
	public BillingNotification getPendingNotification() {
		// Returns the oldest queued notification and removes it, or null when the queue is empty.
		if(!mPendingNotifications.isEmpty()) {
			BillingNotification notification = mPendingNotifications.get(0);
			mPendingNotifications.remove(0);
			return notification;
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.billing.IBillingCtrlActions#suppressNotifications(com.lanvino.common.controller.billing.BillingNotification.EBillingNotificationType, boolean)
	 */
	@Override
	public void suppressNotifications(EBillingNotificationType aType, boolean aValue) {
		mSuppressedNotifications.put(aType, aValue);
		saveSuppressedNotifications();
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.billing.IBillingCtrlActions#handleActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		return mBillingImpl.handleActivityResult(aRequestCode, aResultCode, aData);
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.billing.IBillingCtrlActions#isSubscribed()
	 */
	@Override
	public boolean isSubscribed() {
		// True if any of the subscription items counts as purchased, auto-buy included.
		for(EBillingItem item : mSubscriptionItems) {
			if(isPurchased(item)) {
				return true;
			}
		}

		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.billing.IBillingCtrlActions#isSubscriptionLicensingEnabled()
	 */
	@Override
	public boolean isSubscriptionLicensingEnabled() {
		// isBillingAvailable reads the type cached by BillingUtils.getBillingType, which
		// onStartCtrl has already triggered.
		return BillingUtils.isBillingAvailable() && mSettingsCtrl.getBool(ESetting.FeatureSubscriptionLicensing);
	}

	/**
	 * Unblocks purchase and foreground restores, then tells observers.
	 */
	@Override
	public void onInitialisationFinished() {
		Log.d(TAG, "onInitialisationFinished");
		mIsInitialisationFinished = true;
		fireOnInitialisationFinished();
	}

	@Override
	public void onItemPurchasedStateChange(EBillingItem aItem, boolean aIsPurchased) {
		// A true auto-buy setting forces the state to purchased, so a store report of not
		// purchased cannot remove an auto-bought item.
		boolean isPurchased = aIsPurchased;
		// Auto-buy settings
		if(aItem.getAutoBuySetting() != null && mSettingsCtrl.getBool(aItem.getAutoBuySetting())) {
			isPurchased = true;
		}
		
		// Subscription
		boolean wasLicensed = mLicenseCtrl.isLicensed();
		
		// Update settings
		Settings.Transaction trans;
		// License state is captured above, before any change, so it can be compared afterwards.
		// Nothing happens when the reported state matches isPurchased, which also covers
		// auto-bought items. Example: VideoFeature is not in the list and has no auto-buy, and the
		// store reports true, so H264, VP8 and VideoEnabled are set true in one transaction, the
		// item is added and saved, and observers are told.
		if(isPurchased != isPurchased(aItem)) {
			if(aItem == EBillingItem.G729Codec) {
				trans = mSettingsCtrl.startTransaction();
				trans.set(ESetting.G729Cell, isPurchased);
				trans.set(ESetting.G729Wifi, isPurchased);
				trans.commitUpdates();
				
				Log.d(TAG, "onBillingItemPurchasedStateChange - G729 codec settings updated. Purchased: " + isPurchased);
			} else if(aItem == EBillingItem.IMPSFeature) {
				trans = mSettingsCtrl.startTransaction();
				trans.set(ESetting.ImPresence, isPurchased);
				trans.set(ESetting.Sms, isPurchased);
				trans.commitUpdates();
				
				Log.d(TAG, "onBillingItemPurchasedStateChange - IMPS settings updated. Purchased: " + isPurchased);
			} else if (aItem == EBillingItem.VideoFeature) {
				trans = mSettingsCtrl.startTransaction();
				trans.set(ESetting.H264, isPurchased);
				trans.set(ESetting.VP8, isPurchased);
				trans.set(ESetting.VideoEnabled, isPurchased);
				trans.commitUpdates();

				Log.d(TAG, "onBillingItemPurchasedStateChange - video codec settings updated. Purchased: " + isPurchased);
			} else if(aItem == EBillingItem.AMRWBCodec) {
				trans = mSettingsCtrl.startTransaction();
				trans.set(ESetting.AMRWBCell, isPurchased);
				trans.set(ESetting.AMRWBWifi, isPurchased);
				trans.commitUpdates();

				Log.d(TAG, "onBillingItemPurchasedStateChange - AMR-WB codec settings updated. Purchased: " + isPurchased);
			}

			// Items with no branch above, such as BroadWorksFeature and the subscriptions, only
			// update the purchased list.
			if(isPurchased) {
				addPurchadedItem(aItem);
			} else {
				removePurchasedItem(aItem);
			}

			fireOnBillingItemPurchasedStateChange(aItem, isPurchased);
			
			// The subscription event fires only when licensing is enabled, the item is a
			// subscription, and the license state differs from the one captured before the list
			// update.
			if(isSubscriptionLicensingEnabled() && mSubscriptionItems.contains(aItem)) {
				if(wasLicensed != mLicenseCtrl.isLicensed()) {
					fireOnSubscriptionStateChanged();
					
					// Store info that user was licensed
					if(mLicenseCtrl.isLicensed()) {
						// Only ever set to true here; this class never clears it.
						mSettingsCtrl.set(ESetting.BillingWasSubscribed, true);
					}
				}
			}
		}
	}
	
	@Override
	public void onResetAllItemsPurchasedState() {
		// Loops over the enum values instead of mPurchasedItems, because
		// onItemPurchasedStateChange removes entries from that list. Auto-bought items stay, since
		// isPurchased remains true for them.
		for (EBillingItem item : EBillingItem.values()) {
			if(mPurchasedItems.contains(item)) {
				onItemPurchasedStateChange(item, false);
			}
		}
		savePurchasedItems();
	}

	@Override
	public void onBillingSupportedResult(boolean aIsSupported) {
		// Only stores the result; any notice for unsupported devices is queued later, when
		// isBillingSupported is called.
		mIsBillingSupported = aIsSupported;
		Log.d(TAG, "onBillingSupportedResult(supported = " + aIsSupported);
	}

	@Override
	public void onBillingNotification(BillingNotification aNotification) {
		sendNotification(aNotification);
	}

	void fireOnInitialisationFinished() {
		notifyObserver(new INotificationAction<IBillingCtrlObserver>() {
			@Override
			public void execute(IBillingCtrlObserver aObserver) {
				aObserver.onInitialisationFinished();
			}
		});
	}

	void fireOnBillingItemPurchasedStateChange(final EBillingItem aItem, final boolean aIsPurchased) {
		notifyObserver(new INotificationAction<IBillingCtrlObserver>() {
			@Override
			public void execute(IBillingCtrlObserver aObserver) {
				aObserver.onItemPurchasedStateChange(aItem, aIsPurchased);
			}
		});
	}

	void fireOnBillingNotificationPending() {
		notifyObserver(new INotificationAction<IBillingCtrlObserver>() {
			@Override
			public void execute(IBillingCtrlObserver aObserver) {
				aObserver.onBillingNotificationPending();
			}
		});
	}

	void fireOnSubscriptionStateChanged() {
		notifyObserver(new INotificationAction<IBillingCtrlObserver>() {
			@Override
			public void execute(IBillingCtrlObserver aObserver) {
				aObserver.onSubscriptionStateChanged();
			}
		});
		// Besides local observers, the change is published as a coordinated event.
		BriaGraph.INSTANCE.getCoordinatedEventAggregatorPublishSide()
						  .sendCoordinatedEvent(CoordinatedEventType.COORDINATED_SUBSCRIPTION_STATE_CHANGED, null);

		// Disable all accounts when no longer licensed,
		// else clear the errors of disabled accounts
		if (!mLicenseCtrl.isLicensed()) {
			// Losing the license disables every account; when licensed, disabled accounts just
			// have their errors cleared.
			mAccountsCtrl.disableAllAccounts();
		} else {
			for (Account a : mAccountsCtrl.getAccounts()) {
				if (!a.isEnabled()) {
					a.setError(null);
				}
			}
		}
	}

	/**
	 * Amazon is logged as unsupported and, like a build with no billing, gets the dummy
	 * implementation.
	 */
	private IBillingImpl createBillingImpl() {
		EBillingType type = BillingUtils.getBillingType(getContext());
		if(type == EBillingType.Google) {
			return new GooglePlayBilling();
		}else if (type == EBillingType.Amazon) {
			Log.e(TAG, "createBillingImpl - Amazon billing is not supported");
			return new DummyBillingImpl();
		} else {
			// Billing is not supported in this build
			return new DummyBillingImpl();
		}
	}

	private void notifyObserver(INotificationAction<IBillingCtrlObserver> aAction) {
		mObservers.notifyObservers(aAction);
	}

	public IObservable<IBillingCtrlObserver> getObservable() {
		return mObservers;
	}

	// => Dummy implementation used when billing is not available
	private static class DummyBillingImpl implements IBillingImpl {
		/**
		 * Its create does nothing and it never calls the listener, so initialisation never
		 * finishes and support stays as onStartCtrl left it (null for an Amazon build).
		 */
		@Override
		public void create(Context aContext, ISettingsReader<ESetting> aSettings,
						   IBillingImplListener aListener) {}
		@Override
		public void destroy() {}
		@Override
		public BillingItemInfo getInfo(EBillingItem aItem) { return null; }
		@Override
		public PurchaseResult purchase(EBillingItem aItem, Activity aActivity) {
			Log.i(TAG, "purchase: billing is not included in this build");
			return PurchaseResult.NotReady;
		}
		@Override
		public void restoreTransactions() {}
		@Override
		public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData) {
			return false;
		}
	}
}
