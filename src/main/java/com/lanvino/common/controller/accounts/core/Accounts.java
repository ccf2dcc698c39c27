/*
 * Keeps the single process-wide account registry: it merges accounts read and written through
 * AccountsStorage with in-memory temporary accounts, and drives each account's registration
 * manager through create, update, enable, disable, delete, background and shutdown steps.
 * initRegistration must run before stored accounts start registering; accounts created earlier get
 * their registration there. Changes reach observers in two ways: account-list changes are posted
 * to the main thread, and channel-state changes are delivered on the caller's thread. Settings
 * changes, push messages and app background/foreground changes arrive through subscriptions made
 * in the constructor and in initRegistration, and each is routed to the matching accounts'
 * registration managers.
 */
package com.lanvino.common.controller.accounts.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.filters.AccountsFilter;
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilter;
import com.lanvino.common.controller.accounts.core.filters.IAccountsFilterWithTemporaryAccounts;
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.accounts.core.registration.channels.RegistrationChannelFactory;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.AccountTemplate;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.PushMessageDispatcher;
import com.lanvino.common.modules.android.BackgroundOrForegroundState;
import com.lanvino.common.push.PushMessageHelper;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.internal.SetUtils;
import com.rendator.sdk.android.SipPhoneAndroid;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Accounts implements IAccounts {
	private final static String TAG = "Accounts";
	private final static boolean VERBOSE_LOGGING = true;

	/**
	 * Used to post state and change notifications so that observers always run on the main looper,
	 * whatever thread raised the event.
	 */
	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created lazily by get() and cleared by destroy(), so a later get() builds a fresh registry.
	 */
	private static Accounts Instance;
	private static final Object InitializerLock = new Object();
	private WeakReference<Context> mContextRef;
	private WeakReference<SipPhoneAndroid> mSipPhoneAndroidRef;
	private WeakReference<ILicenseChecker> mLicenseCheckerRef;
	private AccountsStorage mStorage;
	/**
	 * Temporary accounts live only in this list and never go through mStorage; their ids count
	 * down from Integer.MAX_VALUE (see createTemporaryAccount).
	 */
	private List<Account> mTemporaryAccounts;
	private AccountsStateObservers mStateObservers;
	private AccountsChangeObservers mChangeObservers;
	/**
	 * Set by prepareShutdown when accounts are not yet ready; notified once and cleared in
	 * mAccountObserver.onChannelStateChanged when every manager reports ready.
	 */
	private IAccountsShutdownReadyListener mShutdownReadyListener;
	/**
	 * Passed to each account's initRegistration, so accounts created later start in the current
	 * background or foreground mode.
	 */
	private boolean mIsAppInBackground;
	private final Disposable mBackgroundOrForegroundObservableDisposable;

	private Accounts(Context applicationContext) {
		if (VERBOSE_LOGGING) AccountsLog.d(TAG, "ctor [start]");

		// Only the application context is kept, and only weakly, so the registry never pins an
		// Activity.
		mContextRef = new WeakReference<Context>(applicationContext.getApplicationContext());
		mStorage = new AccountsStorage(Settings.get(applicationContext), applicationContext, () -> true);
		mTemporaryAccounts = new ArrayList<Account>();
		mStateObservers = new AccountsStateObservers();
		mChangeObservers = new AccountsChangeObservers();

		// The observer is kept in a field, so it lives as long as this object while Settings holds
		// it weakly; it listens to account settings plus the global registration-channel settings.
		Settings.get(applicationContext).attachWeakObserver(mSettingsObserver, SetUtils.union(mStorage.getAccountSettings(), RegistrationChannelFactory.getGlobalSettings()));

		// Requests a push token right away when push is enabled and none is stored yet.
		fetchPushToken();

		mBackgroundOrForegroundObservableDisposable = BriaGraph.INSTANCE.getBackgroundOrForegroundObservable().getObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(backgroundOrForegroundState -> {
					if (backgroundOrForegroundState == BackgroundOrForegroundState.Background) {
						onAppInBackground();
					} else {
						onAppInForeground();
					}
				}, e -> {
					// Errors on the background/foreground stream are rethrown rather than
					// swallowed.
					throw new RuntimeException(e);
				});
		if (VERBOSE_LOGGING) AccountsLog.d(TAG, "ctor [end]");
	}

	/**
	 * Double-checked creation under InitializerLock, so concurrent first calls build only one
	 * instance; later calls return it whatever context they pass.
	 */
	public static IAccounts get(Context applicationContext) {

		if (Instance == null) {
			synchronized (InitializerLock) {
				if (Instance == null) {
					Instance = new Accounts(applicationContext);
				}
			}
		}

		return Instance;
	}

	/**
	 * licenseChecker must be non-null, because it is dereferenced at once. Both it and sipPhone
	 * are kept weakly, so the caller must hold them.
	 */
	public void initRegistration(SipPhoneAndroid sipPhone, ILicenseChecker licenseChecker, boolean isAppInBackground) {
		if (VERBOSE_LOGGING) AccountsLog.d(TAG, "initRegistration [start]");

		mSipPhoneAndroidRef = new WeakReference<SipPhoneAndroid>(sipPhone);
		mLicenseCheckerRef = new WeakReference<ILicenseChecker>(licenseChecker);
		mStorage.setLicenseChecker(licenseChecker);
		mIsAppInBackground = isAppInBackground;

		// When unlicensed, accounts are re-read from storage first, and observers hear about any
		// difference before registration starts.
		if (!mLicenseCheckerRef.get().isLicensed()) {
			AccountsChangeInfo info = mStorage.readAccounts();
			if (info.hasChanges()) fireOnAccountsChanged(info);
		}

		// Covers stored and temporary accounts, including any created before this call, which were
		// skipped then because mSipPhoneAndroidRef was still null.
		for (Account account : getAllAccounts()) {
			account.initRegistration(sipPhone, mAccountObserver, mIsAppInBackground);
			account.getRegistrationManager().onCreate();
		}

		// Push messages are handled on a new thread, not the main thread; see processPushMessage.
		mPushMessageDisposable = PushMessageDispatcher.INSTANCE.getObservable()
				.observeOn(Schedulers.newThread())
				.subscribe(bundle -> processPushMessage(bundle));
		if (VERBOSE_LOGGING) AccountsLog.d(TAG, "initRegistration [end]");
	}

	public void destroy() {
		if (VERBOSE_LOGGING) AccountsLog.d(TAG, "destroy [start]");
		// Clears the singleton only if it still points at this instance, so a newer instance is
		// not dropped by accident.
		synchronized (InitializerLock) {
			if (Instance == this) {
				Instance = null;
			}
		}

		if (mPushMessageDisposable != null && !mPushMessageDisposable.isDisposed()) {
			mPushMessageDisposable.dispose();
		}

		Settings.get(mContextRef.get()).detachObserver(mSettingsObserver);
		// Managers are asked to shut down only if some account is not already ready; if all are
		// ready there is nothing to stop.
		if (!isReadyToShutdown()) {
			for (Account account : getAllAccounts()) {
				if (account.getRegistrationManager() != null) {
					account.getRegistrationManager().onShutdown();
				}
			}
		}

		if (mBackgroundOrForegroundObservableDisposable != null) {
			mBackgroundOrForegroundObservableDisposable.dispose();
		}
		if (VERBOSE_LOGGING) AccountsLog.d(TAG, "destroy [end]");
	}

	/**
	 * Records the mode for accounts created later, then tells every existing registration manager.
	 */
	private void onAppInBackground() {
		mIsAppInBackground = true;
		for (Account account : getAllAccounts()) {
			if (account.getRegistrationManager() != null) {
				account.getRegistrationManager().onAppInBackground();
			}
		}
	}

	private void onAppInForeground() {
		mIsAppInBackground = false;
		for (Account account : getAllAccounts()) {
			if (account.getRegistrationManager() != null) {
				account.getRegistrationManager().onAppInForeground();
			}
		}
	}

	/**
	 * Client-managed push sends the message to the one enabled SIP account whose PushAccountUUID
	 * matches the bundle's "accountUUID", and stops at the first match. Otherwise only "gcmInvite"
	 * events are handled, and they go to every enabled SIP account. Example: with client
	 * management on and accountUUID "x", an account whose PushAccountUUID is "x" gets
	 * onPushMessage; with no match, only a warning is logged.
	 */
	private void processPushMessage(Bundle bundle) {
		AccountsLog.d(TAG, "processPushMessage - contents: " + bundle.toString());
		if (Settings.get(mContextRef.get()).getBool(ESetting.PushAccountsManagedByClient)) {
			String accountUUID = bundle.getString("accountUUID");
			if (!TextUtils.isEmpty(accountUUID)) {
				String event = bundle.getString("event");
				for (Account account : getAllAccounts(AccountsFilter.ENABLED_SIP)) {
					if (accountUUID.equals(account.getStr(EAccountSetting.PushAccountUUID))) {
						account.getRegistrationManager().onPushMessage(bundle);
						return;
					}
				}
				AccountsLog.w(TAG, "processPushMessage - account not found for UUID: " + accountUUID);
			} else {
				AccountsLog.w(TAG, "processPushMessage - account UUID not present in push message data");
			}
		} else {
			String event = bundle.getString("event");
			if (event != null && "gcmInvite".equals(event)) {
				for (Account account : getAllAccounts(AccountsFilter.ENABLED_SIP)) {
					account.getRegistrationManager().onPushMessage(bundle);
				}
			}
		}
	}

	/**
	 * Stored accounts first, then temporary ones; every filter-free loop over "all accounts" here
	 * goes through this method.
	 */
	private List<Account> getAllAccounts() {
		List<Account> accounts = mStorage.getAccounts();
		accounts.addAll(mTemporaryAccounts);
		return accounts;
	}

	/**
	 * Applies the filter to both sources: storage filters its own accounts, and each temporary
	 * account is tested with filter.pass.
	 */
	private List<Account> getAllAccounts(IAccountsFilter filter) {
		List<Account> accounts = mStorage.getAccounts(filter);
		for (Account temporaryAccount : mTemporaryAccounts) {
			if (filter.pass(temporaryAccount)) {
				accounts.add(temporaryAccount);
			}
		}
		return accounts;
	}

	/**
	 * The observer call is queued on the main thread, so it runs after this method returns.
	 */
	private void fireOnStateChanged(Account account, ERegistrationState newState) {
		try {
			mMainThreadHandler.post(() -> mStateObservers.onStateChanged(account, newState));
		} catch (Exception e) {
			AccountsLog.logAccountInfo(TAG, account, mContextRef.get());
			AccountsLog.e(TAG, "Fatal exception in onStateChanged observer - account: " + account.getStr(EAccountSetting.AccountName) + ", state: " + newState.name(), e);
			throw e;
		}
	}

	/**
	 * Unlike the other notifiers, this calls observers on the current thread before returning.
	 */
	private void fireOnChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId id, IRegistrationChannelState newState) {
		try {
			mStateObservers.onChannelStateChanged(account, id, newState);
		} catch (Exception e) {
			AccountsLog.e(TAG, "Fatal exception in onChannelStateChanged observer - account: " + account.getStr(EAccountSetting.AccountName) + ", channel: " + id.toString() + ", state: " + newState.getName(), e);
			AccountsLog.logAccountInfo(TAG, account, mContextRef.get());
			throw e;
		}
	}

	/**
	 * Changes are logged before the post, then the observers are called on the main thread.
	 */
	private void fireOnAccountsChanged(AccountsChangeInfo info) {
		info.logChanges();
		try {
			mMainThreadHandler.post(() -> mChangeObservers.onAccountsChanged(info));
		} catch (Exception e) {
			AccountsLog.e(TAG, "Fatal exception in onAccountsChanged observer", e);
			info.logChanges();
			for (Account account : getAccounts()) {
				AccountsLog.logAccountInfo(TAG, account, mContextRef.get());
			}
			throw e;
		}
	}

	@Override
	public Account getAccount(int id) {
		// Ids below getMaxAccounts() belong to storage. Any other id is searched for among
		// temporary accounts, and null is returned if none matches.
		if (id < mStorage.getMaxAccounts())
			return mStorage.getAccount(id);

		for (Account temporaryAccount : mTemporaryAccounts) {
			if (temporaryAccount.getId() == id)
				return temporaryAccount;
		}
		return null;
	}

	@Override
	public Account getAccount(String identifier) {
		Account account = mStorage.getAccount(identifier);
		if (account == null) {
			for (Account temporaryAccount : mTemporaryAccounts) {
				if (temporaryAccount.getIdentifier().equals(identifier))
					return temporaryAccount;
			}
		}
		return account;
	}

	@Deprecated
	@Override
	public Account getAccountByNickname(String nickname) {
		Account account = mStorage.getAccountByNickname(nickname);
		if (account == null) {
			for (Account temporaryAccount : mTemporaryAccounts) {
				if (temporaryAccount.getNickname().equals(nickname))
					return temporaryAccount;
			}
		}
		return account;
	}

	@Override
	public Account getPrimaryAccount() {
		return mStorage.getPrimaryAccount();
	}

	@Override
	public boolean isPrimaryAccount(Account account) {
		// Compares ids, not references; returns false when there is no primary account.
		return mStorage.getPrimaryAccount() != null && account.getId() == mStorage.getPrimaryAccount().getId();
	}

	@Override
	public void setPrimaryAccount(Account account) {
		// Temporary accounts and the FeatureDisableChangeDefaultAccount setting both block the
		// change, with only an error log.
		if (account.isTemporary()) {
			AccountsLog.e(TAG, "setPrimaryAccount() - temporary account can't be set as primary.");
			return;
		} else if (Settings.get(mContextRef.get()).getBool(ESetting.FeatureDisableChangeDefaultAccount)) {
			AccountsLog.e(TAG, "setPrimaryAccount() - changing of primary account is disabled.");
			return;
		}

		Account oldPrimaryAccount = mStorage.getPrimaryAccount();
		mStorage.setPrimaryAccount(account);

		// Reference comparison: observers are told only if storage now reports a different primary
		// object than before.
		if (mStorage.getPrimaryAccount() != oldPrimaryAccount) {
			AccountsChangeInfo info = new AccountsChangeInfo();
			info.primaryAccountChanged = true;
			fireOnAccountsChanged(info);
		}
	}

	@Override
	public List<Account> getAccounts() {
		return mStorage.getAccounts();
	}

	@Override
	public List<Account> getAccounts(IAccountsFilter filter) {
		// Temporary accounts are included only when the filter implements
		// IAccountsFilterWithTemporaryAccounts.
		if (filter instanceof IAccountsFilterWithTemporaryAccounts) {
			return getAllAccounts(filter);
		}

		return mStorage.getAccounts(filter);
	}

	@Override
	public Account getAccount(IAccountsFilter filter) {
		// Returns the first account in getAccounts(filter) order, or null when none passes.
		List<Account> result = getAccounts(filter);
		if (result.isEmpty()) {
			return null;
		} else {
			return result.get(0);
		}
	}

	public CreateAccountResult createAccount(AccountTemplate template) {
		AccountsChangeInfo info = mStorage.createAccount(template);
		CreateAccountResult result = new CreateAccountResult(info.addedAccounts.get(0), info.error);

		if (!info.hasError()) {
			Account account = info.getAddedAccounts().get(0);
			// Registration starts only if initRegistration has already supplied a phone; otherwise
			// initRegistration picks the account up later.
			if (mSipPhoneAndroidRef != null) {
				account.initRegistration(mSipPhoneAndroidRef.get(), mAccountObserver, mIsAppInBackground);
				account.getRegistrationManager().onCreate();
			}

			fireOnAccountsChanged(info);
		}

		return result;
	}

	@Override
	public CreateAccountResult createTemporaryAccount(AccountTemplate template) {
		AccountsChangeInfo info = new AccountsChangeInfo();

		// Takes one less than the lowest temporary id in use, starting from Integer.MAX_VALUE.
		// Example: with no temporaries the id is MAX_VALUE; with ids MAX_VALUE and MAX_VALUE-1 it
		// becomes MAX_VALUE-2.
		int tempId = Integer.MAX_VALUE;
		for (Account temporaryAccount : mTemporaryAccounts) {
			if (tempId >= temporaryAccount.getId())
				tempId = temporaryAccount.getId() - 1;
		}

		Account account = new Account(mContextRef.get(), template);
		account.getData().set(EAccountSetting.Id, tempId);
		mTemporaryAccounts.add(account);

		if (!info.hasError()) {
			if (mSipPhoneAndroidRef != null) {
				account.initRegistration(mSipPhoneAndroidRef.get(), mAccountObserver, mIsAppInBackground);
				account.getRegistrationManager().onCreate();
			}

			info.addedAccounts.add(account);
			fireOnAccountsChanged(info);
		}

		return new CreateAccountResult(account, info.error);
	}

	@Override
	public void updateAccount(Account account, AccountData.Transaction data) {
		AccountsChangeInfo info;
		if (account.isTemporary()) {
			info = new AccountsChangeInfo();

			// A temporary account can only be updated by a transaction carrying its own Id;
			// otherwise an AccountNotFound error is reported.
			if (account.getId() != data.getInt(EAccountSetting.Id)) {
				info.error = new AccountError(EAccountError.AccountNotFound, IAccountError.EAccountErrorSource.ActionUpdate);
			} else {
				Set<EAccountSetting> changedSettings = data.applyUpdates();
				if (!changedSettings.isEmpty())
					info.updatedAccounts.put(account, changedSettings);
			}

		} else {
			info = mStorage.updateAccount(account, data, IAccountError.EAccountErrorSource.ActionUpdate);
		}

		if (info.hasError()) {
			AccountsLog.e(TAG, "updateAccount - error: " + info.error.getMessage(mContextRef.get(), account.getData()));
		} else if (info.hasUpdatedAccounts()) {
			// A healthy or enabled account gets onUpdate with just its changed settings; an
			// account that has an internal error and is disabled gets onDisable instead.
			if (!account.hasErrorInternal() || account.getBool(EAccountSetting.Enabled)) {
				Set<EAccountSetting> changedSettings = info.getChangedSettings(account);
				if (account.getRegistrationManager() != null) {
					account.getRegistrationManager().onUpdate(changedSettings);
				}
			} else {
				if (account.getRegistrationManager() != null) {
					account.getRegistrationManager().onDisable();
				}
			}

			fireOnAccountsChanged(info);
		} else {
			AccountsLog.d(TAG, "updateAccount - no changes");
		}
	}

	@Override
	public void deleteAccount(Account account) {
		AccountsChangeInfo info;
		if (account.isTemporary()) {
			info = new AccountsChangeInfo();

			// Matches by identifier, and i-- keeps the index correct after each removal, so
			// duplicates are all removed.
			for (int i = 0; i < mTemporaryAccounts.size(); i++) {
				if (mTemporaryAccounts.get(i).getIdentifier().equals(account.getIdentifier())) {
					mTemporaryAccounts.remove(i);
					i--;
				}
			}

			info.removedAccounts.add(account);

		} else {
			info = mStorage.deleteAccount(account);
		}

		if (info.hasError()) {
			AccountsLog.e(TAG, "deleteAccount - error: " + info.error.getMessage(mContextRef.get(), account.getData()));

			// The error is stored on the account and pushed as a state change, so observers of
			// that account can show it.
			account.setError(info.error);
			fireOnStateChanged(account, account.getState());
		} else if (info.hasRemovedAccounts()) {
			if (account.getRegistrationManager() != null) {
				account.getRegistrationManager().onDelete();
			}

			fireOnAccountsChanged(info);
		}
	}

	@Override
	public void enableAccount(Account account) {
		// Enabling is a one-setting transaction; temporary accounts apply it in memory, stored
		// ones through storage with ActionEnable as the error source.
		AccountData.Transaction transaction = account.getData().getTransaction();
		transaction.set(EAccountSetting.Enabled, true);

		AccountsChangeInfo info;
		if (account.isTemporary()) {
			info = new AccountsChangeInfo();

			Set<EAccountSetting> changedSettings = transaction.applyUpdates();
			if (!changedSettings.isEmpty())
				info.updatedAccounts.put(account, changedSettings);
		} else {
			info = mStorage.updateAccount(account, transaction, IAccountError.EAccountErrorSource.ActionEnable);
		}

		if (info.hasError()) {
			AccountsLog.e(TAG, "enableAccount - error: " + info.error.getMessage(mContextRef.get(), account.getData()));

			account.setError(info.error);
			fireOnStateChanged(account, account.getState());
		} else if (account.hasErrorInternal()) {
			// There's a permanent error, so account is not considered 'enabled'
			fireOnStateChanged(account, account.getState());
		} else if (account.getBool(EAccountSetting.Enabled) && account.getRegistrationManager() != null) {
			account.getRegistrationManager().onEnable();
		}

		// Observers are notified in every case, even if the update failed or changed nothing.
		fireOnAccountsChanged(info);
	}

	@Override
	public void disableAccount(Account account) {
		AccountData.Transaction transaction = account.getData().getTransaction();
		transaction.set(EAccountSetting.Enabled, false);

		AccountsChangeInfo info;
		if (account.isTemporary()) {
			info = new AccountsChangeInfo();

			Set<EAccountSetting> changedSettings = transaction.applyUpdates();
			if (!changedSettings.isEmpty())
				info.updatedAccounts.put(account, changedSettings);
		} else {
			info = mStorage.updateAccount(account, transaction, IAccountError.EAccountErrorSource.ActionDisable);
		}

		// On failure only a log is written here; no error is set on the account.
		if (info.hasError()) {
			AccountsLog.e(TAG, "disableAccount - error: " + info.error.getMessage(mContextRef.get(), account.getData()));
		} else if (account.hasErrorInternal()) {
			// There's a permanent error, so account is not considered 'enabled'
			fireOnStateChanged(account, account.getState());
		} else if (!account.getBool(EAccountSetting.Enabled) && account.getRegistrationManager() != null) {
			account.getRegistrationManager().onDisable();
		}

		fireOnAccountsChanged(info);
	}

	@Override
	public void enableAllAccounts() {
		// Each account is handled separately, so observers get one change notification per
		// account.
		for (Account account : getAllAccounts()) {
			enableAccount(account);
		}
	}

	@Override
	public void disableAllAccounts() {
		for (Account account : getAllAccounts()) {
			disableAccount(account);
		}
	}

	@Override
	public void attachStateObserver(IAccountsStateObserver observer) {
		mStateObservers.attachObserver(observer);
	}

	@Override
	public void detachStateObserver(IAccountsStateObserver observer) {
		mStateObservers.detachObserver(observer);
	}

	@Override
	public void attachChangeObserver(IAccountsChangeObserver observer) {
		mChangeObservers.attachObserver(observer);
	}

	@Override
	public void detachChangeObserver(IAccountsChangeObserver observer) {
		mChangeObservers.detachObserver(observer);
	}

	@Override
	public boolean prepareShutdown(IAccountsShutdownReadyListener mShutdownReadyListener, boolean allwaysCallListener) {
		boolean isReadyToShutdown = isReadyToShutdown();
		AccountsLog.d(TAG, "prepareShutdown - ready: " + isReadyToShutdown);
		if (isReadyToShutdown) {
			if (allwaysCallListener)
				mShutdownReadyListener.onReadyToShutdown();
		} else if (this.mShutdownReadyListener != null) {
			this.mShutdownReadyListener = mShutdownReadyListener;
		} else {
			this.mShutdownReadyListener = mShutdownReadyListener;
			for (Account account : getAllAccounts()) {
				if (account.getRegistrationManager() != null) {
					account.getRegistrationManager().onShutdown();
				}
			}
		}
		return isReadyToShutdown;
	}

	/**
	 * True when each account that has a registration manager reports ready, including when there
	 * are none; it stops at the first account that is not ready.
	 */
	private boolean isReadyToShutdown() {
		boolean isReadyToShutdown = true;
		for (Account account : getAllAccounts()) {
			if (account.getRegistrationManager() == null) continue;

			isReadyToShutdown = account.getRegistrationManager().isReadyToShutdown();
			AccountsLog.d(TAG, "isReadyToShutdown - " + account.getStr(EAccountSetting.AccountName) + ": " + isReadyToShutdown);
			if (!isReadyToShutdown)
				break;
		}
		return isReadyToShutdown;
	}

	/**
	 * Receives callbacks from every account's registration manager; the same instance is passed to
	 * each initRegistration.
	 */
	private IAccountObserver mAccountObserver = new IAccountObserver() {

		@Override
		public void onUpdateRequested(Account account, Set<EAccountSetting> changedSettings) {

			// The account's current data is written to storage before observers hear of any
			// change.
			mStorage.updateAccountInternal(account);

			// Null or empty change sets still persist, but they are not announced.
			if (changedSettings != null && !changedSettings.isEmpty()) {
				AccountsChangeInfo info = new AccountsChangeInfo();
				info.updatedAccounts.put(account, changedSettings);
				fireOnAccountsChanged(info);
			}
		}

		@Override
		public void onStateChanged(Account account, ERegistrationState newState) {
			fireOnStateChanged(account, newState);
		}

		@Override
		public void onChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId id, IRegistrationChannelState state) {

			// Persisted before notification, so observers read stored data that matches the new
			// channel state.
			mStorage.updateAccountInternal(account);

			fireOnChannelStateChanged(account, id, state);

			// Locks the observer instance so that, when several channels report at once, only one
			// thread notifies the listener, clears it and calls destroy().
			synchronized (this) {
				if (mShutdownReadyListener != null && isReadyToShutdown()) {
					AccountsLog.d(TAG, "onChannelStateChanged - Ready for shutdown");
					mShutdownReadyListener.onReadyToShutdown();
					mShutdownReadyListener = null;
					destroy();
				}
			}

			// With the Phytter balance feature, points are fetched when the SIP channel registers
			// and cleared to "" for any other SIP state.
			if (BriaGraph.INSTANCE.getAccountBalanceModule() != null &&
					BriaGraph.INSTANCE.getAccountBalanceModule().isPhytterFeature() &&
					state.getChannel() == ERegistrationChannel.Sip) {
				if (state.getState() == ERegistrationState.Registered) {
					updateAccountPoints(account);
				} else {
					AccountData.Transaction transaction = account.getData().getTransaction();
					transaction.set(EAccountSetting.Points, "");
					AccountsChangeInfo info = mStorage.updateAccount(account, transaction, IAccountError.EAccountErrorSource.ActionUpdate);

					fireOnAccountsChanged(info);
				}
			}
		}

	};

	/**
	 * Held in a field because Settings keeps it only weakly (see the constructor).
	 */
	private ISettingsObserver mSettingsObserver = new ISettingsObserver() {

		@Override
		public void onSettingsChanged(Set<ESetting> changedSettings) {
			if (changedSettings.contains(ESetting.PushAccountsManagedByClient)) {
				fetchPushToken();
			}

			AccountsChangeInfo accountsInfo = null;
			// Accounts are re-read only when an account setting changed. Added accounts start
			// registration if a phone is known, removed ones get onDelete, and updated ones get
			// onUpdate plus onEnable or onDisable when Enabled is among their changes.
			if (mStorage.isAccountSettingChanged(changedSettings)){
				accountsInfo = mStorage.readAccounts();

				if (accountsInfo.hasChanges()) {
					if (accountsInfo.hasAddedAccounts()) {
						for (Account account : accountsInfo.getAddedAccounts()) {
							if (mSipPhoneAndroidRef != null) {
								account.initRegistration(mSipPhoneAndroidRef.get(), mAccountObserver, mIsAppInBackground);
								account.getRegistrationManager().onCreate();
							}
						}
					}

					if (accountsInfo.hasRemovedAccounts()) {
						for (Account account : accountsInfo.getRemovedAccounts()) {
							if (account.getRegistrationManager() != null) {
								account.getRegistrationManager().onDelete();
							}
						}
					}

					if (accountsInfo.hasUpdatedAccounts()) {
						for (Account account : accountsInfo.getUpdatedAccounts()) {
							if (account.getRegistrationManager() != null) {
								account.getRegistrationManager().onUpdate(accountsInfo.getChangedSettings(account));

								if (accountsInfo.getChangedSettings(account).contains(EAccountSetting.Enabled)) {
									if (account.isEnabled()) {
										account.getRegistrationManager().onEnable();
									} else {
										account.getRegistrationManager().onDisable();
									}
								}
							}
						}
					}

					fireOnAccountsChanged(accountsInfo);
				}
			}

			// After a re-read only the updated accounts (plus temporaries) are told about the raw
			// setting change; without a re-read every stored and temporary account is told.
			List<Account> accounts = accountsInfo != null ? accountsInfo.getUpdatedAccounts() : mStorage.getAccounts();
			accounts.addAll(mTemporaryAccounts);

			for (Account account : accounts) {
				if (account.getRegistrationManager() != null) {
					account.getRegistrationManager().onSettingsChanged(changedSettings);
				}
			}
		}
	};

	private Disposable mPushMessageDisposable;
	private Disposable mTokenFetchDisposable;

	/**
	 * Does nothing when push is off or a token is already saved; any fetch still running is
	 * disposed before a new one starts.
	 */
	private void fetchPushToken() {
		if (!Settings.get(mContextRef.get()).getBool(ESetting.FeaturePush)) return;

		if (TextUtils.isEmpty(PushMessageHelper.getPushToken(mContextRef.get()))) {
			if (mTokenFetchDisposable != null && !mTokenFetchDisposable.isDisposed()) {
				mTokenFetchDisposable.dispose();
			}
			// From the main thread the fetch is moved to the io scheduler; from other threads it
			// runs on the caller's thread. In both cases the token is saved on the main thread and
			// failures are only logged.
			if (AndroidUtils.isThisMainThread()) {
				mTokenFetchDisposable = PushMessageHelper.fetchPushToken(mContextRef.get())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeOn(Schedulers.io())
						.subscribe(token -> {
							PushMessageHelper.savePushToken(mContextRef.get(), token);
						}, e -> AccountsLog.w(TAG, "fetchPushToken - failed: " + e));
			} else {
				mTokenFetchDisposable = PushMessageHelper.fetchPushToken(mContextRef.get())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(token -> {
							PushMessageHelper.savePushToken(mContextRef.get(), token);
						}, e -> AccountsLog.w(TAG, "fetchPushToken - failed: " + e));
			}
		}
	}

	/**
	 * Does nothing without a balance module or without the Phytter feature; otherwise each value
	 * emitted is stored as the account's Points and announced as an account change.
	 */
	public void updateAccountPoints(Account account) {
		if (BriaGraph.INSTANCE.getAccountBalanceModule() == null) {
			return;
		}
		if (BriaGraph.INSTANCE.getAccountBalanceModule().isPhytterFeature()) {
			BriaGraph.INSTANCE.getAccountBalanceModule().getPhytterObservable(account).subscribe(s -> {
				AccountData.Transaction transaction = account.getData().getTransaction();
				transaction.set(EAccountSetting.Points, s);
				AccountsChangeInfo info = mStorage.updateAccount(account, transaction, IAccountError.EAccountErrorSource.ActionUpdate);

				fireOnAccountsChanged(info);
			}, e -> AccountsLog.w(TAG, "updateAccountPoints - failed: " + e));
		}
	}
}
