/*
 * Starts the app's components when the process is created and tears them all down when asked to.
 * onCreate registers the app's component classes and sets up logging, the clock and the Rx error
 * handler. It then runs afterGDIsAuthorized right away unless Utils.Build.isGoodDynamicsBuild is
 * true, in which case other code must call it later. afterGDIsAuthorized builds BriaGraph, crash
 * reporting, storage and the framework, and registers activity tracking. die is re-entrant: it
 * finishes activities, stops the service, destroys components off the main thread and may exit the
 * process, coordinating through mIsShuttingDown and the lifecycle callbacks.
 */
package com.lanvino.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;
import androidx.multidex.MultiDexApplication;

import com.lanvino.common.analytics.Analytics;
import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.controller.accounts.core.IAccountsShutdownReadyListener;
import com.lanvino.common.controller.gooddynamics.GoodEventHandler;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.debugging.StrictMode;
import com.lanvino.common.metrics.PerfLog;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.DevFlags;
import com.lanvino.common.modules.InitializerForSlowComponentsNeededEarly;
import com.lanvino.common.modules.ModuleClassFinder;
import com.lanvino.common.modules.android.IncomingCallWakeLock;
import com.lanvino.common.notification.NotificationStatus;
import com.lanvino.common.push.PushMessageHelper;
import com.lanvino.common.push.heartbeat.HeartbeatUtils;
import com.lanvino.common.rx.RxJavaDefaultExceptionHandlerKt;
import com.lanvino.common.startup.MainActivityDependencies;
import com.lanvino.common.suainterface.jni.NativeCrashHandler;
import com.lanvino.common.uiframework.activities.ActivityLifecycleCallbacksAdapter;
import com.lanvino.common.util.AndroidLog;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.AppClock;
import com.lanvino.common.util.BriaVoipServiceSemaphore;
import com.lanvino.common.util.CpcExceptionHandler;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.HoneywellUtils;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.LogConfigurator;
import com.lanvino.common.util.NativeCrashManager;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.Utils;
import com.lanvino.voip.receiver.NotificationActionReceiver;
import com.lanvino.voip.service.BriaVoipService;
import com.lanvino.voip.ui.call.CallActivity;
import com.lanvino.voip.ui.login.LoginActivity;
import com.lanvino.voip.ui.main.MainActivity;
import com.lanvino.voip.ui.ptt.PttActivity;
import com.lanvino.voip.ui.shared.SplashActivity;
import com.lanvino.voip.ui.wizard.WizardActivity;
import com.google.firebase.FirebaseApp;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;
import com.microsoft.appcenter.utils.async.AppCenterConsumer;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BriaApplication extends MultiDexApplication {
    private static final String TAG = "BriaApplication";
    /**
     * Assigned at the start of onCreate, so getInstance returns null only if it is called before
     * that.
     */
    private static BriaApplication mInstance;
    /**
     * Atomic because die sets it before moving to the main thread, while the lifecycle callback
     * and isApplicationShuttingDown read it. It is never reset to false.
     */
    private AtomicBoolean mIsShuttingDown = new AtomicBoolean(false);

    /**
     * Becomes true only after every step of afterGDIsAuthorized has run, so a later call returns
     * early instead of initializing twice.
     */
    private boolean briaAppInitComplete = false;
    /**
     * Lets the destroy phase of die run once, even though die is re-entered from the lifecycle
     * callback, the service observer and the thread hop.
     */
    private boolean mStartedDestroyingComponents = false;
    /**
     * The subscription that waits for the service to disappear. die disposes and replaces it each
     * time it asks the service to stop.
     */
    private Disposable mServiceLifecycleDisposable;

    /**
     * Handed to prepareShutdown in die. When the accounts report they are ready, it destroys
     * Settings and then exits the process.
     */
    private IAccountsShutdownReadyListener mAccountsShutdownReadyListener = new IAccountsShutdownReadyListener() {
        @Override
        public void onReadyToShutdown() {
            Log.d(TAG, "onReadyToShutdown - executing System.exit(0)");
            Settings.get(BriaApplication.this).destroy();
            System.exit(0);
        }
    };

    /**
     * Registered at the end of afterGDIsAuthorized. It keeps its own list of created activities so
     * that, during shutdown, the last onActivityDestroyed re-runs die.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new ActivityLifecycleCallbacksAdapter() {
        // Weak references keep this list from holding finished activities in memory. Cleared
        // entries are pruned on each destroy event.
        private List<WeakReference<Activity>> mLivingActivities = new ArrayList<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            mLivingActivities.add(new WeakReference<>(activity));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Walks backwards so remove(i) never shifts an index still to be visited. For [A,
            // cleared, B] with B destroyed: i=2 removes B, i=1 removes the cleared entry, and i=0
            // keeps A.
            for (int i = mLivingActivities.size() - 1; i >= 0; --i) {
                WeakReference<Activity> livingActivity = mLivingActivities.get(i);
                if (livingActivity.get() == null) {
                    mLivingActivities.remove(i);
                } else if (livingActivity.get() == activity) {
                    mLivingActivities.remove(i);
                }
            }

            // if this is last one while shutting down, kill everything else
            if (mIsShuttingDown.get() && mLivingActivities.isEmpty()) {
                Log.d(TAG, "onActivityDestroyed: Last activity - destroying components...");
                // Posted instead of called directly, so die runs on the main thread after this
                // destroy callback has returned.
                new Handler(Looper.getMainLooper()).post(BriaApplication.this::die);
            }
        }
    };

    @Override
    public void onCreate() {
        AndroidLog.d(TAG, "BriaApplication.onCreate [start]");
        PerfLog.Trace appOnCreateTrace = PerfLog.INSTANCE.startTrace("BriaApplication#onCreate");

        // Set before anything else, so getInstance returns this app to any code that runs in the
        // remaining steps.
        mInstance = this;
        // The app's own component classes, which common code starts through ModuleClassFinder
        // (the splash screen also shows the managed-build authorization).
        ModuleClassFinder.init(new ModuleClassFinder(SplashActivity.class, MainActivity.class, CallActivity.class,
                LoginActivity.class, WizardActivity.class, PttActivity.class, NotificationActionReceiver.class,
                SplashActivity.class, BriaVoipService.class));
        super.onCreate();

        IncomingCallWakeLock.INSTANCE.turnProcessorUpToEleven(this);

        LogConfigurator.INSTANCE.applyBuildConfigurationAndSettings(this);

        AppClock.start();

        // Installed before afterGDIsAuthorized, so any Rx chain built during initialization
        // already has the default handler.
        RxJavaDefaultExceptionHandlerKt.set();

        // When this is true, initialization stops here. isBriaAppInitComplete stays false until
        // some other caller invokes the public afterGDIsAuthorized.
        if (!Utils.Build.isGoodDynamicsBuild(this)) {
            afterGDIsAuthorized();
        }

        // Stopped after the inline initialization, so when afterGDIsAuthorized runs here the trace
        // covers it as well.
        appOnCreateTrace.stop();

        Log.d(TAG, "BriaApplication.onCreate [end]");
    }

    public static BriaApplication getInstance() {
        return mInstance;
    }

    public boolean isBriaAppInitComplete() {
        return briaAppInitComplete;
    }

    /**
     * May be called from onCreate or from outside. Only the first completed call does the work.
     */
    public void afterGDIsAuthorized() {
        Log.d(TAG, "afterGDIsAuthorized is called");

        if (briaAppInitComplete) {
            Log.d(TAG, "afterGDIsAuthorized is already called - do not initialize twice");
            return;
        }

        // Must come first, because Analytics.init and initializeCrashReporting read settings and
        // Crashlytics from BriaGraph.
        BriaGraph.INSTANCE.initialize(this);

        Analytics.init(this, BriaGraph.INSTANCE.getSettings());

        // Runs ahead of the remaining steps, so the handlers it installs are already in place
        // while they run.
        initializeCrashReporting();
        initializeStorage();
        DevFlags.setUp();

        StrictMode.INSTANCE.installForDebug();

        AndroidThreeTen.init(this);

        HeartbeatUtils.initialize(this);

        NotificationStatus.Companion.createChannel(this::getString, NotificationManagerCompat.from(this));

        InitializerForSlowComponentsNeededEarly.initialize();

        ClientConfig.get().init(this);

        initializeFramework();

        // Two trackers: die reads the graph's tracker to find activities to finish, while the
        // adapter's own list drives the re-run of die after the last one is destroyed.
        BriaGraph.INSTANCE.getLivingActivitiesTracker().track();
        registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        HoneywellUtils.initDeviceManager(this, 0);
        briaAppInitComplete = true;
        PushMessageHelper.saveExistingPushToken();
        Log.d(TAG, "afterGDIsAuthorized ended");
    }

    /**
     * The CPC handler is checked for a previous crash before anything else, but it is registered
     * only at the end, after Firebase, AppCenter and the native handler are set up.
     */
    private void initializeCrashReporting() {
        Log.d(TAG, "initializeCrashReporting [start]");
        final boolean isCpcCrashHandlerEnabled = Utils.Build.isCpcCrashHandlerEnabled(this);
        if (isCpcCrashHandlerEnabled) {
            CpcExceptionHandler.checkIfCrashed(this);
        }

        // getIdentifier returns 0 when no such resource exists, so both Crashlytics and Firebase
        // steps run only in builds that package a google_app_id string.
        final boolean isFirebaseAboutToStart = this.getResources().getIdentifier(
                "google_app_id",
                "string",
                this.getPackageName()) != 0;
        final boolean isNdkCrashHandlerEnabled = Utils.Build.isNdkCrashHandlerEnabled(this);
        if (isNdkCrashHandlerEnabled) {
            NativeCrashManager.initFromContext(this);
        }

        if (isFirebaseAboutToStart) {
            Log.d(TAG, "Initializing Crashlytics");
            BriaGraph.INSTANCE.getCrashlytics().sendPendingReports();
            CrashInDebug.INSTANCE.init(this, BriaGraph.INSTANCE.getCrashlytics());
        }

        if (isFirebaseAboutToStart) {
            Log.d(TAG, "Initializing Firebase");
            // PerfLog is told Firebase is usable only when the FeatureCrashlytics setting is on.
            // initializeApp below runs either way.
            if (BriaGraph.INSTANCE.getSettings().getBool(ESetting.FeatureCrashlytics)) {
                PerfLog.INSTANCE.firebaseIsOk();
            }
            // Initialization failures are logged and ignored.
            try {
                FirebaseApp.initializeApp(this);
            } catch (Exception e) {
                Log.d(TAG, "Firebase init failed", e);
            }
        }

        Utils.loadCPLibraries(this);

        // The isConfigured check keeps AppCenter from being started a second time.
        if (Utils.Build.isAppCenterEnabled(this) && !AppCenter.isConfigured()) {
            Log.d(TAG, "Initializing AppCenter crash manager");
            String appCenterId = getString(R.string.app_appcenter_id);
            Log.d(TAG, "appCenterId is set");
            AppCenter.setLogLevel(2);
            // Sends every report without asking the user, and attaches the app's crash description
            // as a text attachment named Android.log.
            Crashes.setListener(new AbstractCrashesListener() {
                @Override
                public boolean shouldAwaitUserConfirmation() {
                    return false;
                }

                @Override
                public boolean shouldProcess(ErrorReport errorReport) {
                    return true;
                }

                @Override
                public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
                    ErrorAttachmentLog errorAttachmentLog = ErrorAttachmentLog.attachmentWithText(
                            Utils.getCrashDescription(BriaApplication.this), "Android.log");
                    return Arrays.asList(errorAttachmentLog);
                }
            });
            AppCenter.start(this, appCenterId, null, Crashes.class);

            if (isNdkCrashHandlerEnabled) {
                // The minidump directory arrives asynchronously. The native handler is set up only
                // when a non-null path comes back.
                Crashes.getMinidumpDirectory().thenAccept(new AppCenterConsumer<String>() {
                    @Override
                    public void accept(String path) {
                        if (path != null) {
                            Log.d(TAG, "Initializing Breakpad crash manager");
                            NativeCrashHandler.setUpBreakpad(path);
                        }
                    }
                });
            }
        }

        if (isCpcCrashHandlerEnabled) {
            CpcExceptionHandler.register(this);
        }

        Log.d(TAG, "initializeCrashReporting [end]");
    }

    /**
     * The return values are discarded, so these calls matter only for what each getter does when
     * first called.
     */
    private void initializeStorage() {
        GoodEventHandler.get();
        Settings.get(this);
    }

    /**
     * Sets up the controllers and SIP stack first, then preloads what MainActivity needs.
     */
    private void initializeFramework() {
        ControllerAndSipStackInitializer.INSTANCE.initialize(this);
        MainActivityDependencies.INSTANCE.preload();
    }

    /**
     * Close the whole Application: finishes living Activities, stops the Service, destroys
     * components and exits the process when the accounts allow it. Runs on the main thread and
     * is re-run after Activities are destroyed or the Service is gone.
     */
    public void die() {
        Log.d(TAG, "BriaApplication.die [start]");
        // Set before the thread check, so the flag is visible at once even when this call is
        // re-queued onto the main thread.
        mIsShuttingDown.set(true);

        Log.i(TAG, "die: Called from " + Thread.currentThread().getName());
        if (!AndroidUtils.isThisMainThread()) {
            ThreadExecutors.scheduleForegroundWork(this::die);
            return;
        }

        // if any activity is running, finish them first - this method is re-run when the last
        // of them is destroyed.
        boolean atLeastOneActivityFinished = false;
        // Null or already-destroyed entries are reported through Log.fail and skipped. They do not
        // count as finished, so they cannot hold up shutdown.
        for (Activity activity : BriaGraph.INSTANCE.getLivingActivitiesTracker().getLivingActivities()) {
            if (activity == null || activity.isDestroyed()) {
                Log.fail(TAG, "die: Activity is not living in 'living activities' - " + activity);
                continue;
            }

            activity.finish();
            atLeastOneActivityFinished = true;
        }
        if (atLeastOneActivityFinished) {
            Log.i(TAG, "die: Finished some Activities, waiting for onDestroy() event");
            return;
        }
        Log.i(TAG, "die: No activities to finish, proceeding with shut down");

        // if service is running, stop it. Proceed with shutdown when it is killed.
        if (BriaVoipServiceSemaphore.INSTANCE.getServiceExists().getValue()) {
            Log.i(TAG, "die: Service is alive, killing service...");
            // An explicit intent with the COMMAND_SHUT_DOWN action, aimed at the service class
            // that was registered through ModuleClassFinder.
            Intent stopIntent = new Intent("COMMAND_SHUT_DOWN", null, BriaApplication.this, ModuleClassFinder.instance.getServiceClass());
            startService(stopIntent);

            // Disposes any earlier waiter first, so repeated calls leave only one subscription.
            dispose(mServiceLifecycleDisposable);
            // Once serviceExists emits false, die runs again on the main thread. This time it
            // finds the service gone and moves on to the destroy phase.
            mServiceLifecycleDisposable = BriaVoipServiceSemaphore.INSTANCE
                    .getServiceExists()
                    .filter(exists -> !exists)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(exists -> {
                        Log.i(TAG, "die: Service is now destroyed");
                        dispose(mServiceLifecycleDisposable);
                        die();
                    }, e -> CrashInDebug.with(TAG, e));
            return;
        }
        Log.i(TAG, "die: Service is dead, proceeding with shutdown");

        // Reached only on the main thread, so the plain boolean check-and-set cannot interleave
        // with another die call.
        if (mStartedDestroyingComponents) {
            Log.w(TAG, "die: Not proceeding with 'destroy'. Already destroying components.", new Exception());
            return;
        }
        mStartedDestroyingComponents = true;

        // If prepareShutdown returns false, this method does not exit. The listener's
        // onReadyToShutdown is then the remaining path to System.exit in this class.
        boolean killProcess = BriaGraph.INSTANCE.getAccounts().prepareShutdown(mAccountsShutdownReadyListener, false);

        // destroy components in the background
        Completable.fromAction(this::destroyFramework)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Log.i(TAG, "die: All components are now destroyed.");
                    Log.d(TAG, "BriaApplication.die [end]");

                    // Settings is destroyed before exiting, in the same order the accounts
                    // listener uses.
                    if (killProcess) {
                        Log.d(TAG, "die: Calling System.exit(0)");
                        Settings.get(BriaApplication.this).destroy();
                        System.exit(0);
                    }
                }, e -> CrashInDebug.with(TAG, e));
    }

    /**
     * Notifications are cancelled first and BriaGraph is shut down last, because the earlier steps
     * still fetch their handlers from the graph.
     */
    private void destroyFramework() {
        BriaGraph.INSTANCE.getNotificationsHandler().onShutdown(); // cancel notifications
        ControllerAndSipStackInitializer.INSTANCE.destroy();
        BriaGraph.INSTANCE.shutdown();
    }

    /**
     * Safe to call with null or with an already-disposed subscription, both of which die passes
     * in.
     */
    private void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Returns true from the first call to die onward, including while die is still waiting for
     * activities or the service.
     */
    public boolean isApplicationShuttingDown() {
        return mIsShuttingDown.get();
    }
}
