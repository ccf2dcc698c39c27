/*
 * Supplies a base activity that inflates a subclass layout, shows the coordinator screen chosen by
 * the subclass inside it, and forwards lifecycle, intent, key, permission and picture-in-picture
 * callbacks to its ScreenManager. onCreate first redirects to another activity when the resolved
 * intent names a different class, and then builds the UI. A bundle copied from the saved state
 * goes first to the coordinator's show call and then to the screen manager's start, and is dropped
 * after the first onStart. Stop and destroy work lives in doOnStopOperation and
 * doOnDestroyOperation, which the parent class runs at most once per cycle. The class also tracks
 * soft-keyboard open and close changes, needs a second back press to exit, and tints the status
 * bar, navigation bar and task entry from color settings.
 */
package com.lanvino.common.uiframework.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.lanvino.common.R;
import com.lanvino.common.analytics.Analytics;
import com.lanvino.common.analytics.BIAnalytics;
import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.controller.billing.BillingUtils;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.customelements.internal.views.undo.UndoActionHandler;
import com.lanvino.common.customelements.internal.views.undo.UndoActionView;
import com.lanvino.common.mdm.gd.GoodLibraryWrapper;
import com.lanvino.common.metrics.PerfLog;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.ModuleClassFinder;
import com.lanvino.common.modules.android.BackgroundOrForegroundState;
import com.lanvino.common.modules.android.EntryPointTracker;
import com.lanvino.common.observers.IPermissionObserver;
import com.lanvino.common.permission.IPermissionExplanationCallback;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.permission.PermissionsObservable;
import com.lanvino.common.uiframework.coloring.Coloring;
import com.lanvino.common.uiframework.presenters.PresenterManager;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.uiframework.screens.IScreenBranding;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.common.uiframework.screens.ScreenManager;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.LogUtils;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.Utils;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * <u><b>Activity</b></u><br>
 * An activity is a single, focused thing that the user can do. Almost all activities interact with the user, so the
 * Activity class takes care of creating a window for you in which you can place your UI with setContentView(View).
 */
@SuppressLint("Registered")
public abstract class AbstractActivity extends AbstractLifecycleActivity implements IPermissionExplanationCallback, IPermissionObserver {

    /**
     * Threshold in milliseconds under which we will finish the app if the BACK button is pressed multiple times
     */
    private static final int BACK_THRESHOLD = 3000;

    private static final String TAG = "AbstractActivity";
    /**
     * Weak reference, so a registered activity can still be garbage collected; getFocusedActivity
     * returns null once it has been cleared.
     */
    private static WeakReference<AbstractActivity> mFocusedActivity;
    /**
     * True when the converted intent names another activity class; onCreate then redirects, and
     * doOnDestroyOperation stops right after detaching the permission observer.
     */
    private boolean mWrongActivity;
    /**
     * Bundle built in onCreate and handed to the screen manager's onActivityStart; it is nulled
     * after the first onStart, so later starts pass null.
     */
    private Bundle mFrameworkBundle;

    /**
     * Last time, the back button was pressed. Used for calculating the time between back button presses. If the back
     * button is pressed twice within X time span, the application will exit. Otherwise it should go back in the
     * activity history stack
     */
    private long mLastBackPressTime = System.currentTimeMillis();

    /**
     * Handler of the undo action view of this activity
     */
    protected UndoActionHandler mUndoHandler;

    /** Container of the coordinator screen */
    private ViewGroup mCoordinatorContainer;

    /** The layout inflated in the #onCreate() phase */
    private ViewGroup mLayout;

    /**
     * Created with the instance, so getNewScreenManager never returns null; it receives every
     * lifecycle and input callback forwarded below.
     */
    private ScreenManager mScreenManager = new ScreenManager(this);

    /**
     * Filled by onStartOnWorkerThread on each start and cleared by onStopOnWorkerThread on each
     * stop.
     */
    private CompositeDisposable mStartStopWorkerThreadDisposables = new CompositeDisposable();

    /**
     * When set, onCreate skips the redirect to the activity named in the intent and builds this
     * activity's UI anyway.
     */
    public static boolean inTests;

    /**
     * Attached in onStart and removed in doOnStopOperation; on each layout pass it works out the
     * keyboard height and reports only changes between open and closed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        // Per-listener flag, so onSoftKeyboardOpen and onSoftKeyboardClosed are each sent once per
        // transition and not on every layout pass.
        private boolean isKeyboardVisible;

        @Override
        public void onGlobalLayout() {
            // In picture-in-picture the window shrinks, so the height check would misread the size
            // change as a keyboard; the check is skipped there.
            if (AndroidUtils.isInPictureInPictureMode(AbstractActivity.this)) {
                return;
            }

            final int keyboardHeight;

            // On Android 11 and later the IME inset bottom is the keyboard height; older versions
            // derive it from the visible display frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
                keyboardHeight = rootWindowInsets.getInsets(WindowInsets.Type.ime()).bottom;
            } else {
                final int statusBarHeight = AndroidUtils.getStatusBarHeight(AbstractActivity.this);
                final int navigationBarHeight = AndroidUtils.getNavigationBarHeight(AbstractActivity.this);
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Whatever the visible frame and system bars do not cover is taken as keyboard,
                // e.g. root 2400, status bar 80, nav bar 120, visible 1400 gives 800; with the
                // keyboard closed the visible frame is 2200 and the result is 0.
                keyboardHeight = mLayout.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + rect.height());
            }
            Log.d(TAG, "keyboardHeight: " + keyboardHeight);

            // A height of zero or less counts as closed; the open callback receives the measured
            // height.
            if (keyboardHeight <= 0) {
                if (isKeyboardVisible) {
                    getNewScreenManager().onSoftKeyboardClosed();
                    isKeyboardVisible = false;
                }
            } else {
                if (!isKeyboardVisible) {
                    getNewScreenManager().onSoftKeyboardOpen(keyboardHeight);
                    isKeyboardVisible = true;
                }
            }
        }
    };

    private PermissionsObservable getPermissionsObservable(){
        return BriaGraph.INSTANCE.getPermissionsObservable();
    }

    private PresenterManager getPresenterManager() {
        return BriaGraph.INSTANCE.getPresenterManager();
    }

    
    private String getName() {
    	return this.getClass().getSimpleName();
    }




    public ScreenManager getNewScreenManager() {
        return mScreenManager;
    }

    /**
     * Brings the internal {@link UndoActionHandler} to front
     * 
     * @return the handler, or null if there is none
     */
    public UndoActionHandler getUndoAction()
    {
        // Returns whatever bringToFront returns, or null when there is no handler.
        return this.mUndoHandler == null ? null : mUndoHandler.bringToFront();
    }

    protected void debug(String msg) 
	{
		// Logs only in debug mode; String.valueOf turns a null message into the text "null".
		if (ClientConfig.get().isDebugMode()) 
			Log.d(getName(), String.valueOf(msg));
	}
	
    public String refId()
	{
		// Hex form of the identity hash, used in log lines to tell instances of the same class
		// apart.
		return Integer.toHexString(this.hashCode());
	}

    /**
     * Layout for onCreate; it must contain the views activity_undo_action and
     * activity_container_main.
     */
    protected abstract int getLayoutResourceId();

    public abstract IScreenBranding getScreenBranding();

    /**
     * Called once in onCreate to choose the coordinator screen shown in the main container.
     */
    protected abstract IScreenEnum determineCoordinatorDescriptor();

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        ScreenManager screenManager = getNewScreenManager();
        // Ids missing from the activity's own hierarchy are looked up through the screen manager's
        // screens.
        if (view == null && screenManager != null)
            return screenManager.findViewById(id);
        else
            return view;
    }

    @Override
    @CallSuper
    public void onCreate(Bundle savedInstanceState) {
        Log.d(getName(), "onCreate() called on " + refId());
        super.onCreate(savedInstanceState);

        EntryPointTracker.INSTANCE.track("AbstractActivity");

        // No UI is built while the application shuts down; mLayout stays null, so onStart will
        // finish the activity.
        if (BriaGraph.application.isApplicationShuttingDown()) {
            Log.e(TAG, "onCreate: app is shutting down, finishing activity...");
            Toast.makeText(this, R.string.tStillExiting, Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }

        Log.d(getName(), "Intent is " + getIntent());

        // The resolver may point the intent at another activity; the ACTIVITY_NAME extra it
        // carries decides whether this class is the right target.
        Intent intent = BriaGraph.INSTANCE.getActivityResolver().convertIntent(getIntent(), savedInstanceState, this);
        mWrongActivity = !intent.getStringExtra("ACTIVITY_NAME").equals(this.getClass().getSimpleName());

        // Redirecting starts the named activity and finishes this one before any layout or screen
        // is created.
        if (!inTests && mWrongActivity){
            debug("Wrong activity, moving to " + intent.getStringExtra("ACTIVITY_NAME"));
            Log.d(TAG, "Starting activity: " + intent);
            startActivity(intent);
            finish();
            return;
        }

        PerfLog.Trace trace = PerfLog.INSTANCE.startTrace(getName() + "#onCreate");
        Intent thisIntent = getIntent();
        debug(getName() + "Intent is " + thisIntent + ", intent flags are " + Integer.toHexString(thisIntent.getFlags()) + ", intent action is " + thisIntent.getAction());


        GoodLibraryWrapper.startGdFragment(this);   

		// Inflate the XML layout
		mLayout = (ViewGroup) View.inflate(this, getLayoutResourceId(), null);

        // Obtain the undo view from the inflated (main) layout.
        mUndoHandler = new UndoActionHandler((UndoActionView)mLayout.findViewById(R.id.activity_undo_action));

		// Set the created layout
		setContentView(mLayout);

        // Screen Manager related implementation
        getNewScreenManager().setScreenBranding(getScreenBranding());
        // Branding is set before onActivityCreate so that the manager has it when it sets up
        // screens.
        getNewScreenManager().onActivityCreate(this, savedInstanceState);

        // With no saved state an empty bundle is used, so the screen manager always gets a
        // non-null bundle here.
        Bundle bundle = savedInstanceState == null ? new Bundle(1) : savedInstanceState;
        mFrameworkBundle = new Bundle(bundle);

        mCoordinatorContainer = mLayout.findViewById(R.id.activity_container_main);

        //Trigger displaying the first screen
        IScreenEnum descriptor = determineCoordinatorDescriptor();
        // The coordinator is shown synchronously into the main container, so it exists before the
        // launch intent is handled on the next line.
        getNewScreenManager().synchronousShow(descriptor, mCoordinatorContainer, null, mFrameworkBundle);

        mScreenManager.handleIntent(thisIntent);

		Analytics.send("activity_created", "device_type", AndroidUtils.Screen.isTablet(this) ? "tablet" : "phone");

        // Paired with detachObserver at the start of doOnDestroyOperation.
        PermissionHandler.attachObserver(this);

        trace.stop();
	}

    @Override
    @CallSuper
    protected void onStart() {
        Log.d(getName(), "onStart() called on " + refId());
        super.onStart();

        // mLayout is null when onCreate returned before inflating (shutting down or redirect) or
        // after doOnDestroyOperation ran, so the activity is finished instead.
        if (mLayout == null) {
            Log.e(TAG, "onStart: Something's wrong, missing layout.");
            finish();
            return;
        }

        PerfLog.Trace trace = PerfLog.INSTANCE.startTrace(getName() + "#onStart");

        // Tinting runs on every start, so color setting changes take effect when the activity
        // returns.
        recolorStatusBar(R.string.app_name, R.drawable.icon_alert_dialog);
        recolorNavigationBar();

        mLayout.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardListener);

        // The framework bundle reaches the manager only on this first start and is then dropped.
        getNewScreenManager().onActivityStart(this, mFrameworkBundle);
        mFrameworkBundle = null;

        // The subclass hook runs off the main thread and registers its subscriptions in the shared
        // disposable, which onStopOnWorkerThread clears.
        ThreadExecutors.scheduleWork(() -> onStartOnWorkerThread(mStartStopWorkerThreadDisposables));

        trace.stop();
    }

    @Override
    protected void onResume() {
        Log.d(getName(), "onResume() called on " + refId());
        super.onResume();

        PerfLog.Trace trace = PerfLog.INSTANCE.startTrace(getName() + "#onResume");

		// We set the last back press time to now so if the user performs a (single) press from some
		// other
		// activity, we don't act as if the back button was double pressed
		mLastBackPressTime = System.currentTimeMillis();

        // The back-press timer was reset to now just before this, so the threshold in
        // onBackPressed counts from the resume.
        getNewScreenManager().onActivityResume(this);

		Log.d(TAG, "onResume() finished");

        trace.stop();
	}

    /**
     * Called when the activity is restarted, instead of onStart(), when it has already been stopped and is then
     * started again
     */
    @Override
    @CallSuper
    protected void onRestart() {
        super.onRestart();
        Log.d(getName(), "onRestart() called on " + refId());
		
	}

    @Override
    @CallSuper
    protected void onPause() {
        super.onPause();
        Log.d(getName(), "onPause() called on " + refId());

        PerfLog.Trace trace = PerfLog.INSTANCE.startTrace(getName() + "#onPause");
        // Forwards the pause to the screen manager so the shown screens can pause as well.
        getNewScreenManager().onActivityPause(this);
        trace.stop();
	}

    /**
     * Runs from the parent's onStop, or later from a newer instance's onCreate if this instance's
     * stop was skipped.
     */
    @Override
    public void doOnStopOperation() {
		debug("doOnStopOperation() called on " + refId());

        PerfLog.Trace trace = PerfLog.INSTANCE.startTrace(getName() + "#onStop");

        // mLayout may be null when onCreate returned early or destroy work already ran.
        if (mLayout != null) {
            mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
        }

        // isFinishing tells the screen manager whether this stop comes before a final destroy.
        getNewScreenManager().onActivityStop(this, isFinishing());

        trace.stop();
	}

    /**
     * Called when the activity is no longer visible to the user, because another activity has been
     * resumed and is covering the old one. The activity is still alive (Android keeps track of all
     * the instance state of this Activity object) but it's no longer visible to the user
     */
    @Override
    @CallSuper
    protected void onStop() {
        Log.d(getName(), "onStop() called on " + refId());
        Analytics.send("lifecycle_normal_stop");

        // Clearing the subscriptions runs on a worker thread, so it may finish after onStop has
        // returned.
        ThreadExecutors.scheduleWork(this::onStopOnWorkerThread);

		super.onStop();
	}

    /**
     * Empty hook for subclasses; whatever they subscribe here should be added to the given
     * disposable so the stop hook disposes it.
     */
    protected void onStartOnWorkerThread(CompositeDisposable compositeDisposable) {

    }

    /**
     * Subclasses that override this must call super, or their start subscriptions stay alive.
     */
    protected void onStopOnWorkerThread() {
        mStartStopWorkerThreadDisposables.clear();
    }

    @Override
    public void doOnDestroyOperation() {
		debug("doOnDestroyOperation() called on " + refId());
		
        // Detaching happens before the redirect check, so a redirected instance is still removed
        // as a permission observer.
        PermissionHandler.detachObserver(this);

        // A redirected instance built no layout or screens, so there is nothing more to tear down.
        if (mWrongActivity) {
            debug("Not continuing with onDestroy()");
            return;
        }

		// Hide undo action (that is visible if the activity was destroyed while the action was active)
        if (null != mUndoHandler){
            mUndoHandler.onDestroy();
        }

        boolean isMigrationDone = getNewScreenManager() != null;
        if(isMigrationDone) {
            // New Screen Manager related implementation
            getNewScreenManager().onActivityDestroy(this, isFinishing());
            // The coordinator is hidden from its container before endLifecycle closes the manager.
            AbstractScreen coordinator = (AbstractScreen) getNewScreenManager().getCoordinator();
            if (coordinator != null){
                getNewScreenManager().synchronousHide(coordinator, mCoordinatorContainer);
            }

            getNewScreenManager().endLifecycle();

            // Clearing the layout makes a later onStart finish the activity, and doOnStopOperation
            // skips listener removal.
            mLayout = null;
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(getName(), "onDestroy() called on " + refId());

        Analytics.send("lifecycle_normal_destroy");

        super.onDestroy();
	}

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // super is not called, so the persistable bundle is never written.
        Log.i(TAG, "onSaveInstanceState: Ignoring persistent state save...");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        // super is not called, so nothing is restored from the persistable bundle.
        Log.i(TAG, "onRestoreInstanceState: Ignoring persistent state restore...");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // New Screen Manager related implementation
        getNewScreenManager().onActivitySavingState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Sets the app's class loader so that custom Parcelable values in the bundle can be
        // unmarshalled.
        savedInstanceState.setClassLoader(getClassLoader());  
        
        super.onRestoreInstanceState(savedInstanceState);
        
        // New Screen Manager related implementation
        getNewScreenManager().onActivityRestoringState(savedInstanceState);
	}

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("onActivityResult() called on " + refId() + ", requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
		
		super.onActivityResult(requestCode, resultCode, data);

        // New Screen Manager related implementation
        getNewScreenManager().onActivityResult(this, requestCode, resultCode, data);

        // The billing controller sees activity results only when billing is available.
        if(BillingUtils.isBillingAvailable()){
            BriaGraph.INSTANCE.getBillingCtrl().handleActivityResult(requestCode, resultCode, data);
        }

        // Tells permission observers to check again, e.g. after the user returns from a settings
        // screen.
        getPermissionsObservable().onActivityResult();
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		debug("onNewIntent() called on " + refId());
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls return this one.
		this.setIntent(intent);
        Log.i(TAG, "Incoming intent " + intent);
	
		mScreenManager.handleIntent(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
        Analytics.send("key_pressed", "keycode", String.valueOf(keyCode));


		debug("onKeyDown() called on " + refId());

		// BACK is not sent to the screen manager here; super handles it, and onBackPressed gives
		// screens their turn.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			debug("Not forwarding the BACK press, it's handled in #onBackPressed()");
			return super.onKeyDown(keyCode, event);
        } else {
            // Other keys go to the screen manager first, and reach super only if it does not
            // consume them.
            return mScreenManager.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
	}

    @Override
    public void onBackPressed() {

        Analytics.send("back_pressed");
        BIAnalytics.get().reportUIClick(getName());

        // Screens may consume BACK; then the exit logic below is skipped and the timer is not
        // updated.
        if (mScreenManager.onBackBackPressed()) {
            // "BACK" event has been handled by one of the handlers
            return;
        }

        // A press more than 3000 ms after the last press or resume only shows a toast; e.g. resume
        // at t=0, press at 5000 shows it, press at 6000 (1000 ms later) calls super.
        if (System.currentTimeMillis() - mLastBackPressTime > BACK_THRESHOLD) {
            Toast.makeText(AbstractActivity.this, getString(R.string.tPressAgainToExit), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }

        // Every unhandled press restarts the window, so presses 4000 ms apart always just toast.
        mLastBackPressTime = System.currentTimeMillis();
    }

	@Override
	public void onLowMemory() 
	{
		Log.d(getName(), "onLowMemory() called");
		
		super.onLowMemory();

        Analytics.send("memory_low");

		// Log memory related information
		LogUtils.logMemoryInfo(this);
		
		// Release as much memory as possible by notifying the presenter manager to clear up the
		// overhead
        Log.d(TAG, "Low memory.. clearing overhead");
        // Presenters free what memory they can after memory info has been logged.
        getPresenterManager().onLowMemory();
	}
	
	/**
	 * Saves the denied state of the requested permissions and forwards the results
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i(TAG, "Request code: " + requestCode + ", permissions: " + Arrays.toString(permissions) + ", grant results: " + Arrays.toString(grantResults));

        if (grantResults.length > 0) {
            // Walks both arrays only as far as the shorter one reaches, saving for each permission
            // whether it was denied.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                PermissionHandler.savePermissionSetting(this, permissions[i], grantResults[i] == PackageManager.PERMISSION_DENIED, Settings.get(getApplicationContext()));
            }
        }

        // Forward permission results to presenters
        getPresenterManager().onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // Forward permission results to new screens flow
        getNewScreenManager().onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The observable is told last, after presenters and screens have processed the results.
        getPermissionsObservable().onRequestPermissionsResult();
    }

    @Override
    public void explanationDialogCancelled(int requestCode) {
        // Both the presenter layer and the screen layer are told that the explanation dialog was
        // cancelled.
        getPresenterManager().explanationDialogCancelled(requestCode);

        getNewScreenManager().explanationDialogCancelled(requestCode);
    }

    // region ------------- PiP ---------------------

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        debug("onPictureInPictureModeChanged() called with: isInPictureInPictureMode = [" + isInPictureInPictureMode + "], newConfig = [" + newConfig + "]");
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        // Screens can rearrange their views for picture-in-picture; the keyboard listener ignores
        // layouts while this mode is on.
        getNewScreenManager().onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

        BIAnalytics.get().reportPiPModeChange(isInPictureInPictureMode);
    }

    @Override
    public boolean onPictureInPictureRequested() {
        Log.d(TAG, "onPictureInPictureRequested ");
        return super.onPictureInPictureRequested();
    }

    // endregion

    @Override
    protected void onUserLeaveHint() {
        debug("onUserLeaveHint");
        super.onUserLeaveHint();

        // Lets screens react when the user moves the app to the background, e.g. by entering
        // picture-in-picture.
        getNewScreenManager().onUserLeaveHint();
    }


    /**
     * Recolor the status bar on Android devices
     */
    public void recolorStatusBar(int titleResId, int iconResId) {
        Coloring xColoring = BriaGraph.INSTANCE.getColoring();

        // The call activity uses the call color and the wizard activity the brand default color;
        // classes are matched by simple name, and the wizard check comes last.
        ESetting setting = ESetting.ColorNavBar;
        if(this.getClass().getSimpleName().equals(ModuleClassFinder.instance.getCallActivityClass().getSimpleName())){
            setting = ESetting.ColorCallNavBar;
        }

        if(this.getClass().getSimpleName().equals(ModuleClassFinder.instance.getWizardActivityClass().getSimpleName())){
            setting = ESetting.ColorBrandDefault;
        }

        // The status bar gets a darkened shade of the chosen color, while the task entry below
        // uses the color itself.
        int darkColor = Coloring.darkenColor(Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(setting)));
        getWindow().setStatusBarColor(darkColor);

        String appName = getString(titleResId);
        int color = Coloring.decodeColor(BriaGraph.INSTANCE.getSettings().getStr(setting));

        ActivityManager.TaskDescription taskDesc;
        int contrastColor = Coloring.getContrastColor(color);

        // On Chromebooks the task entry gets only the name; Android 9 and later take an icon
        // resource, and older versions need a bitmap.
        if(Utils.System.isChromebook(getApplicationContext())) {
            taskDesc = new ActivityManager.TaskDescription(appName);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            taskDesc = new ActivityManager.TaskDescription(appName, iconResId, color);
        } else {

            Bitmap bm;
            // Raw images are decoded as they are; otherwise the drawable is tinted with the
            // contrast color of the setting, which requires colorDrawable to return a
            // BitmapDrawable.
            if(Settings.get(getApplicationContext()).getBool(ESetting.UseRawLogoImages)){
                bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), iconResId);
            } else {
                Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), iconResId);
                bm = ((BitmapDrawable)(xColoring.colorDrawable(drawable, contrastColor))).getBitmap();
            }
            taskDesc = new ActivityManager.TaskDescription(appName, bm, color);
        }

    this.setTaskDescription(taskDesc);
    }

    private void recolorNavigationBar() {
        // The navigation bar is tinted only when FeatureRecolorNavigationBar is on, using the same
        // color choice as the status bar.
        if(Settings.get(getApplicationContext()).getBool(ESetting.FeatureRecolorNavigationBar)) {
            ESetting setting = ESetting.ColorNavBar;
            if (this.getClass().getSimpleName().equals(ModuleClassFinder.instance.getCallActivityClass().getSimpleName())) {
                setting = ESetting.ColorCallNavBar;
            }

            if (this.getClass().getSimpleName().equals(ModuleClassFinder.instance.getWizardActivityClass().getSimpleName())) {
                setting = ESetting.ColorBrandDefault;
            }

            int darkColor = Coloring.darkenColor(Coloring.decodeColor(Settings.get(getApplicationContext()).getStr(setting)));
            getWindow().setNavigationBarColor(darkColor);
        }
    }


    public static void setFocusedActivity(AbstractActivity focusedActivity){
        // Static and shared by all instances; each call replaces the previous reference.
        mFocusedActivity = new WeakReference<>(focusedActivity);
    }

    public static AbstractActivity getFocusedActivity(){
        if(mFocusedActivity == null){
            return null;
        }

        AbstractActivity activity = mFocusedActivity.get();

        if(activity == null){
            return null;
        }

        Lifecycle.State state = activity.getLifecycle().getCurrentState();

        // A registered activity that is only created, or already destroyed, counts as not focused.
        if(state != Lifecycle.State.RESUMED && state != Lifecycle.State.STARTED){
            // Only a started or resumed activity counts as focused
            return null;
        }

        return activity;
    }

    /**
     * Forwards the permission request to the active coordinator screen, bringing this activity to front first if the
     * application is in the background.
     *
     * @param permission    Manifest permission that has to be requested
     * @param requestCode   Identifier for the originating permission request
     * @param rationale     Explanation shown for denied permissions
     */
    @Override
    public void onPermissionRequest(String permission, int requestCode, String rationale) {
        Log.d(getName(), "onPermissionRequest() called on " + refId());

        // In the background, REORDER_TO_FRONT brings an existing instance of this class forward so
        // the permission dialog can appear.
        if(BriaGraph.INSTANCE.getBackgroundOrForegroundObservable().getCurrentState() == BackgroundOrForegroundState.Background){
            Intent intent = new Intent(this, getClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

        // The coordinator does the actual request; when there is none, the request is dropped.
        AbstractScreen coordinator = (AbstractScreen) mScreenManager.getCoordinator();
        if(coordinator != null){
            coordinator.requestPermission(permission, requestCode, rationale);
        }
    }

}
