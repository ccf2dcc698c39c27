/*
 * Decides whether the app counts as licensed and runs an SDK license validation, reporting
 * failures to attached observers. onStartCtrl must run first: it fetches settings, accounts,
 * billing and provisioning and subscribes to network changes. onStackManagerInitialized then
 * supplies the licensing API, after which validateSdkLicense can run. Validation starts from stack
 * initialization when accounts exist, from switchStorage, or from a registration channel entering
 * Registering; the mSdkLicenseChecked and mSdkLicenseCheckInProgress flags stop repeats until a
 * provisioning user change clears the checked flag. The SDK answers through the CpLicensingHandler
 * callbacks, which reset the flags and, for some failure statuses, notify observers.
 */
package com.lanvino.common.controller.license;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.os.UserManagerCompat;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.AccountsChangeInfo;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.IAccountsChangeObserver;
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver;
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.billing.BillingCtrl;
import com.lanvino.common.controller.billing.BillingUtils;
import com.lanvino.common.controller.billing.IBillingCtrlActions;
import com.lanvino.common.controller.license.aml.AmlLicenseContoller;
import com.lanvino.common.controller.license.aml.IAmlLicenceObserver;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.license.features.FeatureManager;
import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.provisioning.core.IProvisioningObserver;
import com.lanvino.common.controller.provisioning.core.Provisioning;
import com.lanvino.common.controller.provisioning.core.ProvisioningError;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.lanvino.common.util.Utils;
import com.lanvino.common.util.device.Device;
import com.rendator.sdk.CpLicensing;
import com.rendator.sdk.CpLicensingApi;
import com.rendator.sdk.handler.CpLicensingHandler;
import com.rendator.sdk.pb.Licensing;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Registered as an accounts and provisioning observer in onStartCtrl and as a licensing handler in
 * onStackManagerInitialized, and passed as the observer argument to the AmlLicenseContoller it
 * creates.
 */
public class LicenseController
        implements ILicenseCtrlActions, CpLicensingHandler, IAccountsChangeObserver, IAccountsStateObserver, IProvisioningObserver, IAmlLicenceObserver
{
    private static final String LOG_TAG = "LicenseController";

    /**
     * Receives the license-not-allowed and SDK validation failure notifications; callers attach
     * through getObservable.
     */
    private SyncObservableDelegate<ILicenseCtrlObserver> mObservers =
            new SyncObservableDelegate<ILicenseCtrlObserver>();


    private IAccounts mAccountsCtrl;


    /**
     * Set when validateSdkLicense begins a check and cleared by onValidateLicensesSuccess,
     * onValidateLicensesFailure and onError; while set, further validation calls return early.
     */
    private boolean mSdkLicenseCheckInProgress;
    /**
     * Set by the success and failure callbacks so validation is not repeated;
     * onProvisioningStateChanged clears it when the logged-in user changes or on a guest-access
     * logout. onError leaves it untouched, so a later trigger can retry.
     */
    private boolean mSdkLicenseChecked;
    /**
     * Last provisioning username seen while logged in, compared in onProvisioningStateChanged to
     * detect a user change.
     */
    private String mUser;

    private final Context mContext;
    private Settings mSettingsCtrl;

    /**
     * Network event subscription made in onStartCtrl and disposed in destroy.
     */
    private Disposable networkDisposable;

    private IBillingCtrlActions mBillingController;

    private FeatureManager mFeatureManager;

    /**
     * Created on first use by getAmlLicenseCtrl; other code should go through that getter so the
     * instance exists.
     */
    private AmlLicenseContoller mAilLicenseController;

    /**
     * Null until onStackManagerInitialized runs; validateSdkLicense and switchStorage check for
     * null before using it.
     */
    private CpLicensingApi mLicensingApi;

    private final Device mDevice;

    /**
     * Held weakly so this controller does not keep the stack manager alive; null until
     * onStackManagerInitialized.
     */
    private WeakReference<SipStackManager> mStackManagerRef;

    private NetworkStateReceiver mNetworkStateReceiver;
    /**
     * Network type seen by the previous event, used to detect a change from NONE to any connected
     * type.
     */
    private NetworkStateReceiver.ENetworkType mConnType;

    /**
     * Stores only the context and device; all other collaborators are fetched in onStartCtrl, so
     * most methods rely on that call having happened.
     */
    public LicenseController(Context context, Device device)
    {
        mContext = context;
        mDevice = device;
    }

    private Provisioning getProvisioning()
    {
        return BriaGraph.INSTANCE.getProvisioning();
    }

    /**
     * Returns null both when the stack manager was never set (logged as an error) and when the
     * weak referent has been collected (not logged).
     */
    private SipStackManager getStackManager()
    {
        if(mStackManagerRef != null)
        {
            return mStackManagerRef.get();
        }
        else
        {
            Log.e(LOG_TAG, "getStackManager: method invocation after the app is destroyed, check your callbacks on " + Thread.currentThread().getName());
            return null;
        }
    }

    private Context getContext()
    {
        return mContext;
    }

    /**
     * Collaborators are fetched before the FeatureManager and AML controller are built, since both
     * take mSettingsCtrl and the billing controller as inputs.
     */
    public void onStartCtrl() {
        mSettingsCtrl = BriaGraph.INSTANCE.getSettings();
        mAccountsCtrl = BriaGraph.INSTANCE.getAccounts();
        mBillingController = BriaGraph.INSTANCE.getBillingCtrl();
        mFeatureManager = new FeatureManager(mSettingsCtrl, (BillingCtrl) mBillingController, getContext());
        mAccountsCtrl.attachStateObserver(this);
        mAccountsCtrl.attachChangeObserver(this);
        getProvisioning().attachObserver(this);

        mNetworkStateReceiver = BriaGraph.INSTANCE.getNetworkStateReceiver();
        // The event stream is subscribed on the io scheduler and observed on the main thread, so
        // the refresh check and the mConnType update run on the main thread. A refresh happens
        // only for the eAndroidMarket base type, when the previous type was NONE, the new one is
        // not, and the AML license is not yet granted.
        networkDisposable = mNetworkStateReceiver.getNetworkEventFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // refresh the market license once connectivity comes back
                    if (LicenseUtil.getAppBaseLicenseType(getContext()) == EBaseLicenseType.eAndroidMarket && mConnType == NetworkStateReceiver.ENetworkType.NONE && event.getNetworkType() != NetworkStateReceiver.ENetworkType.NONE && !getAmlLicenseCtrl().isLicensed()) {
                        getAmlLicenseCtrl().Refresh();
                    }
                    mConnType = event.getNetworkType();
                });
        // Seeds the previous network type from the current connection so the first event has a
        // value to compare; until then mConnType is null and the NONE check cannot match.
        mConnType = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();
    }

    /**
     * Creates the controller lazily with mSettingsCtrl, so calling this before onStartCtrl would
     * hand it a null settings object.
     */
    private AmlLicenseContoller getAmlLicenseCtrl()
    {
        if(mAilLicenseController == null)
        {
            mAilLicenseController = new AmlLicenseContoller(getContext(), this, mSettingsCtrl);
        }
        return mAilLicenseController;
    }





    /**
     * The first stack manager is kept unless its weak referent is gone. Validation runs here only
     * if accounts already exist; otherwise it waits for onChannelStateChanged to see a Registering
     * channel.
     */
    public void onStackManagerInitialized(SipStackManager sipStackManager)
    {
        if(mStackManagerRef == null || mStackManagerRef.get() == null)
        {
            mStackManagerRef = new WeakReference<>(sipStackManager);
        }
        mLicensingApi = CpLicensingApi.get(sipStackManager.getSipPhone());
        mLicensingApi.addHandler(this);

        if(!mAccountsCtrl.getAccounts().isEmpty())
            validateSdkLicense();
    }

    /**
     * Undoes onStartCtrl and onStackManagerInitialized. The AML controller is checked directly
     * rather than via getAmlLicenseCtrl so destroy does not create one just to shut it down.
     */
    public void destroy()
    {
        if(mAilLicenseController != null)
            mAilLicenseController.shutDown();
        if(networkDisposable != null)
            networkDisposable.dispose();
        mAccountsCtrl.detachStateObserver(this);
        mAccountsCtrl.detachChangeObserver(this);
        getProvisioning().detachObserver(this);
        mFeatureManager.destroy();

        // The licensing handler is removed only while the weakly held stack manager is still
        // reachable; otherwise getStackManager logs an error and removal is skipped.
        if (getStackManager() != null)
        {
            mLicensingApi.removeHandler(this);
        }
    }

    /**
     * Requests validation once the licensing API exists; validateSdkLicense still returns early if
     * a check has already completed or is in progress.
     */
    public void switchStorage(boolean encrypted)
    {
        if(mLicensingApi != null) {
            validateSdkLicense();
        }
    }

    @Override
    public void onAccountsChanged(AccountsChangeInfo change)
    {
    }

	/**
	 * Free and Trial builds are always licensed. For eAndroidMarket the AML result decides, and
	 * when subscription licensing is enabled an active subscription is also required: AML licensed
	 * but not subscribed gives false.
	 */
	@Override
	public boolean isLicensed()
	{
		EBaseLicenseType baseLicenseType = LicenseUtil.getAppBaseLicenseType(getContext());
		switch(baseLicenseType)
		{
			case eFree:
			case eTrial: return true;
			case eAndroidMarket:
			{
				Log.d(LOG_TAG, baseLicenseType.getLicenseTypeString() + " version, licensed = " + getAmlLicenseCtrl().isLicensed());
                if (isSubscriptionLicensingEnabled())
                    return getAmlLicenseCtrl().isLicensed() && mBillingController.isSubscribed();
                else
                    return getAmlLicenseCtrl().isLicensed();
			}
			default:
			{
				Log.e(LOG_TAG, "Invalid base license type!");
				return false;
			}
		}
	}

    @Override
    public boolean checkFeature(EFeature feature) {
        return mFeatureManager.check(feature);
    }

    @Override
    public boolean isFeatureAvailable(EFeature feature) {
        return mFeatureManager.isAvailable(feature);
    }


    /**
     * Both conditions must hold: billing support present and the FeatureSubscriptionLicensing
     * setting turned on.
     */
    public boolean isSubscriptionLicensingEnabled() {
        return BillingUtils.isBillingAvailable() &&
                Settings.get(getContext()).getBool(ESetting.FeatureSubscriptionLicensing);
    }


    /**
     * Forwards to every attached observer through notifyObserver.
     */
    void fireOnRequestedLicenseNotAllowed()
    {
        notifyObserver(new INotificationAction<ILicenseCtrlObserver>() {

            @Override
            public void execute(ILicenseCtrlObserver observer)
            {
                observer.onLicenseNotAllowed();
            }
        });
    }

    private void fireOnSdkLicenseValidateFailure(final String title, final String message) {
        notifyObserver(
                new INotificationAction<ILicenseCtrlObserver>() {
                    @Override
                    public void execute(ILicenseCtrlObserver observer) {
                        observer.onSdkLicenseValidateFailure(title, message);
                    }
                });
    }

    /**
     * AML callback for a refused license, passed on to observers as onLicenseNotAllowed.
     */
    @Override
    public void onDontAllow()
    {
        fireOnRequestedLicenseNotAllowed();
    }

    @Override
    public void onAllow()
    {
    }

    /**
     * After a check has completed this returns at once; before that, the first channel entering
     * Registering triggers validation, and the in-progress flag absorbs further channels of the
     * same round.
     */
    @Override
    public void onChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId id, IRegistrationChannelState state)
    {

        if(mSdkLicenseChecked)
            return;

        if(state.getState() == ERegistrationState.Registering)
        {
            //do license check only once
            validateSdkLicense();
        }
    }

    @Override
    public void onStateChanged(Account account, ERegistrationState newState)
    {
    }

    /**
     * Logging in as a different username clears the checked flag so the next trigger validates for
     * the new user. With guest access enabled, logging out also clears the stored user and the
     * flag, so getLtsKey then supplies the guest key.
     */
    @Override
    public void onProvisioningStateChanged()
    {
        if(getProvisioning().getLoginState() == EProvisioningState.LoggedIn) {
            String newUser = mSettingsCtrl.getStr(ESetting.ProvisioningUsername);
            if (!TextUtils.equals(newUser, mUser)) {
                mUser = newUser;
                mSdkLicenseChecked = false;
            }
        } else if(getProvisioning().getLoginState() == EProvisioningState.LoggedOut
                && BriaGraph.INSTANCE.getSettings().getBool(ESetting.FeatureCollabGuestAccess) ) {
            mUser = null;
            mSdkLicenseChecked = false;
        }

    }

    @Override
    public void onProvisioningError(ProvisioningError error)
    {
    }

    /**
     * Marks the check done; no observer is notified on success.
     */
    @Override
    public void onValidateLicensesSuccess(CpLicensing pLicensing,
            Licensing.LicensingEvents.ValidateLicensesSuccessEvent pEvent) {
        Log.d(LOG_TAG, "Validate SDK Licenses - onValidateLicensesSuccess");
        mSdkLicenseChecked = true;
        mSdkLicenseCheckInProgress = false;
    }

    @Override
    public void onValidateLicensesFailure(CpLicensing pLicensing,
            Licensing.LicensingEvents.ValidateLicensesFailureEvent pEvent) {
        // A negative code becomes the text "no error code"; a code of 42 becomes "42".
        String errorCode = pEvent.getErrorCode() > -1 ? "" + pEvent.getErrorCode() : "no error code";
        Log.d(LOG_TAG, "Validate SDK Licenses - onValidateLicensesFailure " + errorCode);
        mSdkLicenseChecked = true;
        mSdkLicenseCheckInProgress = false;

        // Only statuses 0 to 5 and 12 are reported to the user
        if (pEvent.getStatus() > -1 && (pEvent.getStatus() < 6 || pEvent.getStatus() == 12)) {
            // A status of 3 reaches observers, while a status of 8 is only logged. The message
            // joins the no-longer-valid text, the code and, on a new line, the contact text.
            fireOnSdkLicenseValidateFailure(
                    getContext().getString(R.string.tLicenseErrorTitle),
                    getContext().getString(R.string.tLicenseNoLongerValid) + ": " + errorCode + "\n"
                            + getContext().getString(R.string.tContactServiceProvider));
        }
    }

    /**
     * Clears only the in-progress flag, leaving mSdkLicenseChecked false so a later trigger can
     * validate again.
     */
    @Override
    public void onError(CpLicensing pLicensing, Licensing.LicensingEvents.ErrorEvent pEvent) {
        String errorString = pEvent.getErrorText() != null ? pEvent.getErrorText() : "no error text";
        mSdkLicenseCheckInProgress = false;
        Log.d(LOG_TAG, "Validate SDK Licenses - onError: " + errorString);
    }


    /**
     * Guards run in order: no licensing API, already checked, then already in progress; each
     * returns without a request.
     */
    private void validateSdkLicense() {
        Log.d(LOG_TAG, "validateSdkLicense");
        if (mLicensingApi == null) {
            Log.e(LOG_TAG, "validateSdkLicense - SDK not initialized");
            return;
        }
        if (mSdkLicenseChecked) {
            Log.d(LOG_TAG, "validateSdkLicense - license checked already");
            return;
        }
        if (mSdkLicenseCheckInProgress) {
            Log.d(LOG_TAG, "validateSdkLicense - license check in progress...");
            return;
        }

        mSdkLicenseCheckInProgress = true;

        Log.d(LOG_TAG, "validateSdkLicense");
        // The key depends on provisioning state: guest key when logged out, production key
        // otherwise.
        String ltsKey = getLtsKey();

        if (TextUtils.isEmpty(ltsKey)) {
            Log.d(LOG_TAG, "validateSdkLicense - license key not defined, skipping");
            return;
        }

        // A new licensing instance is created for each validation request.
        CpLicensing pLicensing = mLicensingApi.CreateLicensing();

        Licensing.LicensingApi.LicensingClientSettings settings = new Licensing.LicensingApi.LicensingClientSettings();
        settings.setClientVersion(Utils.Build.getFullVersion(getContext()));
        settings.setLicenseUrl(mSettingsCtrl.getStr(ESetting.CpLicenseServerUrl));
        settings.addLicenseKeys(ltsKey);
        // Each account adds one AccountInfo; user name u and domain d give the user value
        // "sip:u@d".
        for (Account acc : mAccountsCtrl.getAccounts()) {
            Licensing.LicensingApi.AccountInfo accountInfo = new Licensing.LicensingApi.AccountInfo();
            accountInfo.setDefaultAccount(mAccountsCtrl.isPrimaryAccount(acc));
            accountInfo.setEnabled(acc.isEnabled());
            // A fixed locale makes the upper-cased type independent of the device's default
            // locale.
            accountInfo.setType(acc.getType().toString().toUpperCase(Locale.CANADA));
            accountInfo.setUser("sip:" + acc.getStr(EAccountSetting.UserName) + "@" + acc.getStr(EAccountSetting.Domain));
            settings.addAccounts(accountInfo);
        }

        // before the user unlocks the device only device-protected storage is available
        File dataDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !UserManagerCompat.isUserUnlocked(getContext())) {
            Context deviceContext = getContext().createDeviceProtectedStorageContext();
            dataDir = Factories.getIOFactory().newFile(deviceContext.getFilesDir(), "LtsCache");
        } else {
            dataDir = Factories.getIOFactory().newFile(getContext().getFilesDir(), "LtsCache");
        }
        // A failed mkdirs is only logged; the path is still handed to the SDK.
        if (!dataDir.exists() && !dataDir.mkdirs()) {
            Log.e(LOG_TAG, "Unable to create directory: " + dataDir.getAbsolutePath());
        }
        settings.setLicenseDocumentLocation(dataDir.getAbsolutePath());

        settings.setBrand(mSettingsCtrl.getStr(ESetting.BaseLicenseBrand));

        String user = mSettingsCtrl.getStr(ESetting.ProvisioningUsername);
        // An empty or null username is sent as an empty string.
        settings.setUser(TextUtils.isEmpty(user) ? "" : user);

        // A firmware version f on API level 33 gives "Android f (API Level 33)".
        settings.setOsVersion("Android " + mDevice.getFirmwareVersion() + " (API Level " + Build.VERSION.SDK_INT + ")");

        // Settings must be applied before ValidateLicenses; the outcome comes back through the
        // handler callbacks above.
        pLicensing.ApplySettings(settings);
        pLicensing.ValidateLicenses();
    }

    /**
     * The guest key is used only in the LoggedOut state; every other login state uses the
     * production key.
     */
    private String getLtsKey() {
        if (BriaGraph.INSTANCE.getProvisioning().getLoginState() == EProvisioningState.LoggedOut)
            return mSettingsCtrl.getStr(ESetting.LtsGuestAccessKey);
        else
            return mSettingsCtrl.getStr(ESetting.LtsProductionKey);
    }


    /**
     * Shortcut for iterating through the attached observers and calling the appropriate command (Command DP).
     * @param notificationAction
     */
    private void notifyObserver(INotificationAction<ILicenseCtrlObserver> notificationAction)
    {
        mObservers.notifyObservers(notificationAction);
    }

    /**
     * Returns an observable of this controller.
     */
    public IObservable<ILicenseCtrlObserver> getObservable()
    {
        return mObservers;
    }

}
