/*
 * Checks the app's market license through the licensing library and decides whether the app may
 * keep running. The constructor reads the cached verdict from the server-managed policy, then
 * starts an asynchronous check whose callback updates the shared licensed flag, a failure counter
 * kept in settings, and a condition variable that isLicensed waits on. Denials and errors below
 * the failure threshold schedule Refresh on the main looper after the recheck interval. A denial
 * that reaches the threshold notifies attached observers through onDontAllow. shutDown releases
 * the checker when the app is destroyed.
 */
package com.lanvino.common.controller.license.aml;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.lanvino.common.controller.license.ILicenseCtrlActions;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;

/**
 * Class for checking the app license with the Android Market Server.
 * 
 * Use {@link #isLicensed()} to get the license state.
 */
public class AmlLicenseContoller implements ILicenseCtrlActions {

    /**
     * Fallback Base64 public key handed to LicenseChecker when the PublicKey setting is empty.
     */
    public static final String BASE64_PUBLIC_KEY_BRIA = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtN3gT+crWXoczxt1Mr/T" +
			"kohVjvbJefVGvExIVSDLYSNne0jJ/qH7BUytntwJn3MUFZimGiw2exF/eacas7Hy" +
			"XAQI+0exw/QWFvdzHzN7DSTEWp7jUcMbKzhiwYdyeMLC/Uyw//otrEhWmshZcG4B" +
			"VM1owbDKEIUKPA3LYVQC/U1YjFR/Bl9AuNPzn+X6+XtnNFycgY47va0GdMfUEOP9" +
			"EgZG+EuhlJ6nj3bYlr3ZgS1RQOsD9zeQusO+482BQpU5icOhc2Yzvgy+XmiVQpcm" +
			"VSJQ9laz/iClPsFwX9lb2Tu56Wv5AGGWgXj2v8fzpia+KjhZFpXv5XQR13drylou" +
			"xwIDAQAB";
	
    // Placeholder salt for the license cache obfuscator.
    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

    private static final String LOG_TAG = "AmlLicenseContoller"; // CHECKSTYLE IGNORE (member name)
    
    private LicenseChecker licenseChecker = null;
    private AmlLicenseCheckerCallback licenseCheckerCallback = null;
    /**
     * Starts true so a free market app, which never runs a check, reads as licensed; for market
     * apps it is overwritten by the cached policy verdict and then by each allow or dontAllow
     * callback.
     */
    private boolean licensed = true;
    private Context mContext;
    /**
     * Opened once the first license result is known, either a cached allow or any callback, so
     * isLicensed stops blocking; only the constructor ever closes it.
     */
    private ConditionVariable firstCallback = new ConditionVariable();
    private ISettings<ESetting> mSettings;
    /**
     * Bound to the main looper, so scheduled rechecks run there whichever thread delivered the
     * callback.
     */
    private Handler mRecheckHandler = new Handler(Looper.getMainLooper());
    private Runnable mRecheckRunnable = new Runnable() {
        
        @Override
        public void run() {
            Refresh();
            
        }
    };
    
    /**
     * True when the CHECK_LICENSE permission is not granted; every license method then
     * short-circuits, and licenseChecker and licenseCheckerCallback stay null.
     */
    private boolean mIsFreeMarketApplication;
    
    public AmlLicenseContoller(Context context, IAmlLicenceObserver amlLicenseObserver, ISettings<ESetting> settings) {
        mContext = context;
        mSettings = settings;
        // If com.android.vending.CHECK_LICENSE permission is not granted then this is a Free Market Application.
        mIsFreeMarketApplication = mContext.checkCallingOrSelfPermission("com.android.vending.CHECK_LICENSE") != 0;
        Log.d(LOG_TAG, "Constructor - free market application: " + mIsFreeMarketApplication);

        if (!mIsFreeMarketApplication) { // this is a market app - we want be licensed
            int mMaxFailures = mSettings.getInt(ESetting.MarketLicenseFailuresTreshold);
            int mRecheckInterval = mSettings.getInt(ESetting.MarketLicenseFailuresRecheckInterval);
            // Caps the stored threshold at 12 and the interval at 7200 seconds, writing the capped
            // values back so the callbacks read them too; a stored interval of 10800 becomes 7200.
            if (mMaxFailures > 12) {
                mMaxFailures = 12; // maximum treshold is 12
                mSettings.set(ESetting.MarketLicenseFailuresTreshold, mMaxFailures);
            }
            if (mRecheckInterval > 60*60*2) {
                mRecheckInterval = 60*60*2; // maximum recheck interval is 2 hours
                mSettings.set(ESetting.MarketLicenseFailuresRecheckInterval, mRecheckInterval);
            }
            
            String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A non-empty PublicKey setting overrides BASE64_PUBLIC_KEY_BRIA.
            String base64PublicKey = mSettings != null && !mSettings.getStr(ESetting.PublicKey).equals("") ? mSettings.getStr(ESetting.PublicKey) : BASE64_PUBLIC_KEY_BRIA;
            ServerManagedPolicyWrapper serverManagedPolicyWrapper = new ServerManagedPolicyWrapper(mContext, new AESObfuscator(SALT, mContext.getPackageName(), deviceId));
            // Test If application is licensed
            licensed = serverManagedPolicyWrapper.allowAccess();
            Log.d(LOG_TAG, "Constructor - package:" + mContext.getPackageName() + " licensed:" + licensed);
            // With a cached allow the gate opens at once, so isLicensed answers without waiting
            // for the network check; otherwise it stays closed until the first callback.
            firstCallback.close();
            if (licensed)
            {
                firstCallback.open();
            }
            // The checker gets the same policy wrapper, so server responses update the cache that
            // allowAccess read above.
            licenseChecker = new LicenseChecker(context, serverManagedPolicyWrapper, base64PublicKey);
            // Construct the LicenseCheckerCallback. The library calls this when done.
            licenseCheckerCallback = new AmlLicenseCheckerCallback();
            // The observer is only notified when denials reach the failure threshold.
            licenseCheckerCallback.getObservable().attachWeakObserver(amlLicenseObserver);
            // Starts the asynchronous check; the result arrives in AmlLicenseCheckerCallback.
            licenseChecker.checkAccess(licenseCheckerCallback);
        }

    }

    /**
     * Should be called from app's onDestroy to make sure there are no resources left allocated in memory.
     */
    public void shutDown() {
        // licenseChecker is null for free market apps, so nothing is released then.
        if (licenseChecker != null)
            licenseChecker.onDestroy();
    }
    
    /**
     * Blocks the caller for up to 2000 ms waiting for the first result. On timeout, licensed still
     * holds the cached false verdict and the failure count decides the answer.
     */
    @Override
    public boolean isLicensed() {
        if (mIsFreeMarketApplication) {
            return true; // this is free market app, we don't need to be licensed
        }

        // wait up to 2 seconds for the first license result
        firstCallback.block(2000);

        if (!licensed) { // application is not licensed
            // Tolerates failures below the threshold. With a threshold of 3 and one recorded
            // failure, an unlicensed app still gets true; at 3 failures it gets false.
            if (mSettings.getInt(ESetting.MarketLicenseFailures) < mSettings.getInt(ESetting.MarketLicenseFailuresTreshold)) {
                // keep the app from exiting
                Log.d(LOG_TAG, "isLicensed() - not licensed but stil in failures treshold.");
                return true;
            }
        }
        // otherwise return licensed status
        return licensed;
    }
    
    /**
     * Also run by mRecheckRunnable. It removes any pending recheck first, so a manual refresh and
     * a scheduled one do not both start checks.
     */
    public void Refresh() {
        if (!mIsFreeMarketApplication) { // this is a market app
            // remove existing handler and runnable if present
            mRecheckHandler.removeCallbacks(mRecheckRunnable);
            licenseChecker.checkAccess(licenseCheckerCallback);

        }
    }
    
    /**
     * Inner class for getting callback from the License checker library.
     * Handle the result.
     */
    private class AmlLicenseCheckerCallback implements LicenseCheckerCallback, IObservable<IAmlLicenceObserver> {
        /**
         * Shadows the outer LOG_TAG, so callback logs carry their own tag.
         */
        private static final String LOG_TAG = "AmlLicenseCheckerCallback";
        
        
        /**
         * Resetting the failure count means a later failure starts counting from one again.
         */
        @Override
        /**
         * allow() callback is used by the Google license check library to indicate that the application is properly licensed
         * 
         */
        public void allow() {
            licensed = true;
            mSettings.set(ESetting.MarketLicenseFailures, 0);
            firstCallback.open();
            Log.d(LOG_TAG, "allow { licenced = true }");
        }
        
        /**
         * Takes a threshold of 3 as an example. The first two denials each post a recheck after
         * the interval, converted from seconds to milliseconds. The third fires onDontAllow, and
         * no further retry is scheduled.
         */
        @Override
        /**
         * dontAllow() callback is used by the Google license check library to indicate that the application should not be allowed to run.
         */
        public void dontAllow() {
            licensed = false;
            mSettings.set(ESetting.MarketLicenseFailures, mSettings.getInt(ESetting.MarketLicenseFailures)+1);
            
            
            // Opened before the threshold test, so a blocked isLicensed wakes even on a denial.
            firstCallback.open();
            if (mSettings.getInt(ESetting.MarketLicenseFailures) < mSettings.getInt(ESetting.MarketLicenseFailuresTreshold))
            {
                // keep trying...
                mRecheckHandler.postDelayed(mRecheckRunnable, mSettings.getInt(ESetting.MarketLicenseFailuresRecheckInterval)*1000);
                Log.d(LOG_TAG, "dontAllow - recheck scheduled in " + mSettings.getInt(ESetting.MarketLicenseFailuresRecheckInterval) + " seconds.");

            } else {
                fireOnDontAllow();
            }
            Log.d(LOG_TAG, "dontAllow { licenced = false }");
        }
        
        /**
         * Counts an error as a failure and retries like a denial. It leaves licensed unchanged and
         * never notifies observers, even at the threshold.
         */
        @Override
        /**
         * applicationError() callback is used by the Google license check library to indicate that an application error has occurred.
         * @param errorCode
         */
        public void applicationError(ApplicationErrorCode errorCode) {
            // remember application error and reschedule another check
            mSettings.set(ESetting.MarketLicenseFailures, mSettings.getInt(ESetting.MarketLicenseFailures)+1);
            firstCallback.open();

            if (mSettings.getInt(ESetting.MarketLicenseFailures) < mSettings.getInt(ESetting.MarketLicenseFailuresTreshold))
            {
                mRecheckHandler.postDelayed(mRecheckRunnable, mSettings.getInt(ESetting.MarketLicenseFailuresRecheckInterval)*1000);
                Log.d(LOG_TAG, "applicationError - recheck scheduled in " + mSettings.getInt(ESetting.MarketLicenseFailuresRecheckInterval) + " seconds.");
            }
            
            // The switch only logs the error code; it does not change the retry decision made
            // above.
            switch (errorCode) {
                case CHECK_IN_PROGRESS:
                    Log.d(LOG_TAG, "applicationError: CHECK_IN_PROGRESS (A previous check request is already in progress. Only one check is allowed at a time.)");
                    break;

                case INVALID_PACKAGE_NAME:
                    Log.d(LOG_TAG, "applicationError: INVALID_PACKAGE_NAME (Package is not installed.)");
                    break;
                
                case INVALID_PUBLIC_KEY:
                    Log.d(LOG_TAG, "applicationError: INVALID_PUBLIC_KEY (Supplied public key is invalid.)");
                    break;
                    
                case MISSING_PERMISSION:
                    Log.d(LOG_TAG, "applicationError: MISSING_PERMISSION (App must request com.android.vending.CHECK_LICENSE permission.)");
                    break;
                    
                case NON_MATCHING_UID:
                    Log.d(LOG_TAG, "applicationError: NON_MATCHING_UID (Requested for a package that is not the current app.)");
                    break;
                    
                case NOT_MARKET_MANAGED:
                    Log.d(LOG_TAG, "applicationError: NOT_MARKET_MANAGED (Market does not know about the package.)");
                    break;
                default:
                    Log.d(LOG_TAG, "applicationError: " + "Unknown application error code." + ")");
                    break;
                
            }   
            
        }
        
        /**
         * Runs onDontAllow on each observer attached to the delegate.
         */
        private void fireOnDontAllow() {
            notifyObserver(new INotificationAction<IAmlLicenceObserver>() {

                @Override
                public void execute(IAmlLicenceObserver aObserver) {
                    aObserver.onDontAllow();
                }
            });
        }
        
        /**
         * Holds the observers; attach, detach and notify all go through it.
         */
        protected SyncObservableDelegate<IAmlLicenceObserver> m_observableAdapter = new SyncObservableDelegate<IAmlLicenceObserver>();

        @Override
        public void attachWeakObserver(IAmlLicenceObserver aObserver) {
            m_observableAdapter.attachWeakObserver(aObserver);
        }

        @Override
        public void detachObserver(IAmlLicenceObserver aObserver) {
            m_observableAdapter.detachObserver(aObserver);
        }

        private void notifyObserver(INotificationAction<IAmlLicenceObserver> aAction) {
            m_observableAdapter.notifyObservers(aAction);
        }

        /**
         * Returns the callback itself, so the outer class attaches observers through the
         * IObservable interface.
         */
        public IObservable<IAmlLicenceObserver> getObservable() {
            return this;
        }
    }

    /**
     * Feature checks are not handled by this controller; every feature reports false here and in
     * isFeatureAvailable.
     */
    @Override
    public boolean checkFeature(EFeature aFeature) {
        return false;
    }

    @Override
    public boolean isFeatureAvailable(EFeature aFeature) {
        return false;
    }

}
