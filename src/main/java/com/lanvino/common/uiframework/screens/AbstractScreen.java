/*
 * Base class for one screen: it inflates a view binding into a layout, owns a toolbar and menu,
 * and follows a screen lifecycle (onCreate, onStart, onResume, onPause, onSaveState, onStop,
 * onDestroy) whose allowed moves are checked by EScreenState.canTransitionTo. prepare must run
 * first, because it sets the managers, handler and layout that getActivity, post and the lifecycle
 * methods read. Dialogs are created by integer id through createDialog, tracked in mDialogs,
 * hidden and reopened around pause, resume, start and stop, and their ids are written to the saved
 * state so they can be shown again after re-creation. Screens exchange Bundles or objects by
 * descriptor through sendMessage and publishResult. Permission requests, recoloring and presenter
 * events arrive through observer interfaces that are subscribed in onStart and removed in onStop.
 */
package com.lanvino.common.uiframework.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.collection.ArraySet;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.R;
import com.lanvino.common.analytics.Analytics;
import com.lanvino.common.analytics.BIAnalytics;
import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.customelements.internal.views.Toolbar;
import com.lanvino.common.customelements.internal.views.undo.UndoActionHandler;
import com.lanvino.common.metrics.PerfLog;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.glide.GlideApp;
import com.lanvino.common.modules.glide.GlideRequests;
import com.lanvino.common.permission.IPermissionExplanationCallback;
import com.lanvino.common.permission.PermissionExplanationDialogBuilder;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.rx.GenericSignal;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.ui.CreateDialogThreadCheck;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.activities.EActivityState;
import com.lanvino.common.uiframework.branding.Branding;
import com.lanvino.common.uiframework.branding.ColorToolbarImpl;
import com.lanvino.common.uiframework.coloring.Coloring;
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog;
import com.lanvino.common.uiframework.helpers.UiStorage;
import com.lanvino.common.uiframework.popups.ScreenHolder;
import com.lanvino.common.uiframework.presenters.AbstractPresenter;
import com.lanvino.common.uiframework.presenters.IColorChangedObserver;
import com.lanvino.common.uiframework.presenters.IPresenterObserver;
import com.lanvino.common.uiframework.presenters.PresenterEvent;
import com.lanvino.common.uiframework.presenters.PresenterManager;
import com.lanvino.common.uireusable.ScreenPagerAdapter;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.OverlayStorageKey;
import com.lanvino.common.util.Preconditions;
import com.lanvino.common.util.StringUtils;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.kotlin.ListUtils;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.FlowableProcessor;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Generic over the presenter class it looks up and the view binding it inflates. A screen's
 * identity for equals, hashCode and toString is its name, which comes from the descriptor once
 * setDescriptor has run.
 */
public abstract class AbstractScreen<Presenter extends AbstractPresenter, Binding extends ViewBinding> implements
        IPresenterObserver,
        PopupMenu.OnMenuItemClickListener,
        View.OnClickListener,
        View.OnLongClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        IPermissionExplanationCallback,
        IColorChangedObserver {

    /**
     * Built-in dialog ids that createDialog handles itself. mDialogs is keyed by id, so a
     * subclass's own dialog ids must not collide with these three.
     */
    protected static final int DIALOG_SCREEN_FOR_RESULT = 0xddd001;
    /**
     * Bundle keys that carry the target screen and its UI type from showScreenForResult to
     * createDialog.
     */
    private static final String KEY_RESULT_SCREEN = "KEY_RESULT_SCREEN";
    private static final String KEY_RESULT_SCREEN_UI_TYPE = "KEY_RESULT_SCREEN_UI_TYPE";
    protected static final int DIALOG_PERMISSIONS_EXPLANATION = 0xddd002;
    protected static final int DIALOG_WIFI_WARNING = 0xddd003;

    /**
     * Static, so one timestamp is shared by every screen instance: the Wi-Fi warning is throttled
     * across all screens, not per screen.
     */
    private static long mPreviousShowTime;
    /**
     * Minimum gap, in milliseconds, between two Wi-Fi warnings. checkWiFiWarning compares against
     * it with a strict greater-than.
     */
    private static final int SHOW_WI_FI_WARNING_WINDOW = 5000; // millis

    private static final String TAG = "AbstractScreen";
    /**
     * Suffix appended to getName(), so several screens that write into the same save Bundle each
     * get their own toolbar-state entry.
     */
    private static final String KEY_TOOLBAR_STATE = "KEY_TOOLBAR_STATE";
    /**
     * Boolean read from the restore Bundle in onCreate and then removed from it, so it affects
     * only that one creation.
     */
    public static final String IGNORE_UP_BUTTON = "IGNORE_UP_BUTTON";
    /**
     * Inflation-type strings that inflateMenu hands to ScreenManager.inflateMenu. The no-argument
     * invalidateMenu() passes an empty string instead of either of them.
     */
    protected static final String MENU_INFLATION_NORMAL = "MENU_INFLATION_NORMAL";
    protected static final String MENU_INFLATION_UPDATE = "MENU_INFLATION_UPDATE";

    private Binding mViewBinding;
    protected ScreenManager mScreenManager;
    protected PresenterManager mPresenterManager;
    protected ViewGroup mLayout;
    protected String mName;
    protected IScreenEnum mDescriptor;
    protected Toolbar mToolbar;
    /**
     * Shared UI storage from the graph. save/restore go through it, and dialog parameters are
     * stored under getDialogPersistenceKey so showPersistentDialogs can find them after
     * re-creation.
     */
    protected UiStorage mCache = BriaGraph.INSTANCE.getUiStorage();
    protected Handler mHandler;
    protected PopupMenu mPopupMenu;
    /**
     * Set once in onCreate from the activity's screen size.
     */
    private boolean mTabletMode;
    private ScreenPagerAdapter mScreenHolderPager;
    private ScreenHolderDialog mScreenHolderDialog;
    protected IScreenEnum mParent;
    private boolean mIsStateRestored;
    protected boolean mIgnoreUpButton;
    /**
     * True from onSaveState until the next onPause. onCreate also overwrites it from the restore
     * Bundle's "KEY_SAVED_STATE" entry.
     */
    private boolean mHasSavedState;
    /**
     * When set, recolorAll is skipped in onStart and run in onResume instead.
     */
    private boolean mDelayedColoring;
    /**
     * Main-thread coroutine scope created in onCreate and cancelled in onDestroy. Using it before
     * onCreate or after onDestroy finds it null or cancelled.
     */
    protected CoroutineScope scope;

    /**
     * Subscriptions tied to the started period. onStop clears this set but does not dispose the
     * container, so it can be refilled on the next start.
     */
    protected CompositeDisposable mStartStopDisposables = new CompositeDisposable();
    /**
     * Handed to onStartOnWorkerThread and cleared by onStopOnWorkerThread, both on a worker thread
     * scheduled through ThreadExecutors.
     */
    private CompositeDisposable mStartStopWorkerThreadDisposables = new CompositeDisposable();

    /**
     * Maps view id to view for every view that prepare's tree walk collected. onDestroy empties
     * it, so getView returns null after destruction.
     */
    protected SparseArray<View> mInjectedViews = new SparseArray<View>();
    /**
     * Dialogs currently tracked by id, with at most one per id. Hidden dialogs stay in the map so
     * reopenDialogs can show them again.
     */
    protected SparseArray<Dialog> mDialogs = new SparseArray<Dialog>();
    /**
     * Every Runnable passed to post() is recorded here, so removeCallbacks() can unschedule all of
     * them at once in onDestroy.
     */
    protected Set<Runnable> mScheduledTasks = new ArraySet<>();

    /**
     * The ordinal comparisons in canTransitionTo depend on this constant order (NONE last).
     * Reordering the constants changes which transitions are allowed.
     */
    public enum EScreenState {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED, NONE;

        /**
         * Each target requires a valid source state (condition1) and is blocked (condition2) when
         * the activity is not finishing and its state is outside the set listed for that target. A
         * finishing activity lifts every activity-state restriction. Example: a RESUMED screen
         * asking for PAUSED while the activity is STOPPED and not finishing gives condition1 true
         * and condition2 true, so the result is false; with isFinishing true, condition2 is false
         * and the move is allowed.
         */
        public boolean canTransitionTo(EScreenState pTarget, EActivityState activityState, boolean isFinishing) {
            switch (pTarget) {
                case CREATED:
                    // Only NONE can become CREATED, and only when the activity is finishing or its
                    // state is not NONE.
                    boolean condition1 = this == NONE;
                    boolean condition2 = !isFinishing && activityState == EActivityState.NONE;
                    return condition1 && !condition2;
                case STARTED:
                    // Entering STARTED needs a CREATED or STOPPED screen and, unless the activity
                    // is finishing, an activity that is STARTED, RESUMED or PAUSED.
                    condition1 = this == STOPPED || this == CREATED;
                    condition2 = !isFinishing &&
                            (activityState != EActivityState.STARTED &&
                                    activityState != EActivityState.RESUMED &&
                                    activityState != EActivityState.PAUSED);
                    return condition1 && !condition2;
                case RESUMED:
                    // Entering RESUMED needs a STARTED or PAUSED screen and, unless the activity
                    // is finishing, a RESUMED activity.
                    condition1 = this == PAUSED || this == STARTED;
                    condition2 = !isFinishing && activityState != EActivityState.RESUMED;
                    return condition1 && !condition2;
                case PAUSED:
                    // The ordinal test below PAUSED excludes NONE, and CREATED is excluded
                    // explicitly, so only a STARTED or RESUMED screen can pause.
                    condition1 = this != CREATED && ordinal() < pTarget.ordinal();
                    condition2 = !isFinishing &&
                            (activityState != EActivityState.CREATED &&
                                    activityState != EActivityState.STARTED &&
                                    activityState != EActivityState.RESUMED &&
                                    activityState != EActivityState.PAUSED);
                    return condition1 && !condition2;
                case STOPPED:
                    // By the same ordinal rule, only a STARTED, RESUMED or PAUSED screen can stop.
                    // A CREATED screen that never started cannot go straight to STOPPED.
                    condition1 = this != CREATED && ordinal() < pTarget.ordinal();
                    condition2 = !isFinishing &&
                            (activityState != EActivityState.CREATED &&
                                    activityState != EActivityState.STARTED &&
                                    activityState != EActivityState.RESUMED &&
                                    activityState != EActivityState.PAUSED &&
                                    activityState != EActivityState.STOPPED);
                    return condition1 && !condition2;
                case DESTROYED:
                    // Every state before DESTROYED qualifies, CREATED included, while NONE (the
                    // last ordinal) does not. A screen that was never created therefore cannot be
                    // destroyed.
                    condition1 = ordinal() < pTarget.ordinal();
                    condition2 = !isFinishing &&
                            (activityState != EActivityState.CREATED &&
                                    activityState != EActivityState.STARTED &&
                                    activityState != EActivityState.RESUMED &&
                                    activityState != EActivityState.PAUSED &&
                                    activityState != EActivityState.STOPPED &&
                                    activityState != EActivityState.DESTROYED);
                    return condition1 && !condition2;
                default:
                    return false;
            }
        }
    }

    /**
     * Starts at NONE and changes only through setState. Nothing here enforces canTransitionTo, so
     * callers must check it themselves.
     */
    protected EScreenState mScreenState = EScreenState.NONE;

    protected AbstractScreen() {
    }

    private Branding getBranding() {
        return BriaGraph.INSTANCE.getBranding();
    }

    /**
     * Must run before onCreate and before any call that needs getActivity or mHandler. It stores
     * both managers, takes the handler from the screen manager, records the holder, inflates the
     * binding and collects the views that have ids. Because mName is null until setDescriptor
     * runs, the trace label then falls back to the class simple name.
     */
    public void prepare(ScreenManager pScreenManager, PresenterManager pPresenterManager, ScreenHolder pScreenHolder) {
        mScreenManager = pScreenManager;
        mPresenterManager = pPresenterManager;

        mHandler = mScreenManager.getHandler();

        // A null holder means a plain screen. Any holder that is neither a dialog nor a pager
        // adapter is rejected with an exception before inflation starts.
        if (pScreenHolder instanceof ScreenHolderDialog) {
            setScreenHolderDialog((ScreenHolderDialog) pScreenHolder);
        } else if (pScreenHolder instanceof ScreenPagerAdapter) {
            setScreenHolderPager((ScreenPagerAdapter) pScreenHolder);
        } else if (pScreenHolder != null) {
            throw new InvalidParameterException("You can't send any other types of objects but ScreenHolderDialog and ScreenPagerAdapter here.");
        }

        final PerfLog.Trace inflateTrace = PerfLog.INSTANCE.startTrace(getName() + "#inflate layout");
        // The binding root is cast to ViewGroup, so every layout used here must have a ViewGroup
        // root or this line throws ClassCastException.
        mLayout = (ViewGroup) (mViewBinding = inflateLayoutAndGetBinding(getActivity().getLayoutInflater())).getRoot();
        inflateTrace.stop();
        // May be null when the layout has no such view. The toolbar, menu, title and navigation
        // code all check for null and skip their work.
        mToolbar = mLayout.findViewById(R.id.screen_toolbar_left);

        // A fresh map each time, so views from an earlier prepare call are not kept.
        mInjectedViews = new SparseArray<>();
        getChildrenFlatted(mLayout, mInjectedViews);
    }

    /**
     * Depth-first walk that puts every child with a non-zero id into pOut. A container without an
     * id is neither stored nor descended into, so views nested inside it are not collected even
     * when they have ids. With duplicate ids, the view visited last replaces earlier ones.
     * Example: root > LinearLayout(id a) > TextView(id b) gives {a, b}, but root > FrameLayout(no
     * id) > Button(id c) gives nothing.
     */
    private void getChildrenFlatted(ViewGroup pViewGroup, SparseArray<View> pOut) {
        for (int i = 0; i < pViewGroup.getChildCount(); i++) {
            View v = pViewGroup.getChildAt(i);
            if (v.getId() != 0) {
                pOut.put(v.getId(), v);
                if (v instanceof ViewGroup) {
                    getChildrenFlatted((ViewGroup) v, pOut);
                }
            }
        }
    }

    public abstract Class<? extends Presenter> getPresenterClass();

    public abstract Binding inflateLayoutAndGetBinding(LayoutInflater inflater);

    protected abstract String getTitle();

    public abstract void onPresenterEvent(PresenterEvent pEvent);

    public Binding getBinding() {
        return mViewBinding;
    }

    public int getMenuId() {
        return -1;
    }

    /**
     * Throws IllegalStateException instead of returning null, both before prepare (no manager) and
     * when the manager no longer has an activity.
     */
    public AbstractActivity getActivity() {
        AbstractActivity activity = mScreenManager != null ? mScreenManager.getActivity() : null;
        if (activity == null) {
            throw new IllegalStateException("Activity reference is unavailable");
        }

        return activity;
    }

    /**
     * Subclasses extend recolorViews; onRecolorComplete runs after it, so it sees the fully
     * colored views.
     */
    protected void recolorAll() {
        recolorViews(getBranding());
        onRecolorComplete();
    }

    protected void recolorViews(Branding pBranding) {
        recolorToolbar();
    }

    /**
     * Looks only at the map built in prepare, so views added to the layout later, or nested under
     * id-less containers, return null.
     */
    protected View getView(int pId) {
        return mInjectedViews.get(pId);
    }

    /**
     * The ids come out in SparseArray key order, which is ascending, not layout order.
     */
    protected List<Integer> getInjectedViewIds() {
        List<Integer> result = new ArrayList<>(mInjectedViews.size());
        for (int i = 0; i < mInjectedViews.size(); i++) {
            result.add(mInjectedViews.keyAt(i));
        }
        return result;
    }

    protected List<View> getInjectedViews() {
        List<View> result = new ArrayList<>(mInjectedViews.size());
        for (int i = 0; i < mInjectedViews.size(); i++) {
            result.add(mInjectedViews.valueAt(i));
        }
        return result;
    }

    /**
     * Call super when overriding this, last.
     */
    protected void onRecolorComplete() {
        debug("Recoloring complete.");
    }

    protected void recolorMenuItems() {
        if (mToolbar != null) {
            recolorToolbar();
        }
    }

    protected void recolorToolbar() {
        if (mToolbar != null) {
            recolorToolbar(mToolbar);
        }
    }

    /**
     * Builds a new ColorToolbarImpl on every call from the current settings and coloring, so it
     * always applies the latest values, keyed on the ColorNavBar setting.
     */
    protected void recolorToolbar(androidx.appcompat.widget.Toolbar pTb) {
        Preconditions.checkNotNull(pTb, "Can't use a [null] toolbar");

        { // Handle toolbar elements
            ColorToolbarImpl toolbarColoring = new ColorToolbarImpl(getActivity(), BriaGraph.INSTANCE.getSettings(), BriaGraph.INSTANCE.getColoring());
            toolbarColoring.colorToolbar(pTb, ESetting.ColorNavBar, Optional.missing());
        }
    }

    /**
     * Any non-empty set triggers a full recolorAll; an empty set does nothing.
     */
    @Override
    public void onColorsChanged(Set<ESetting> pChangedSettings) {
        // we're interested in *any* setting changed, the effect on coloring
        // might be indirect with many settings.
        if (!pChangedSettings.isEmpty()) {
            recolorAll();
        }
    }

    /**
     * Destroyed screens only trip a debug crash. In other builds the lookup still goes ahead and
     * may return or create a presenter for this descriptor.
     */
    @SuppressWarnings("unchecked")
    public final Presenter getPresenter() {
        if (getState() == EScreenState.DESTROYED) {
            CrashInDebug.with(getName(), "Can't use presenter after being destroyed");
        }
        // The presenter manager keys presenters by class and screen descriptor. The unchecked cast
        // relies on getPresenterClass matching the Presenter type parameter.
        return (Presenter) mPresenterManager.getPresenter(getPresenterClass(), mDescriptor);
    }

    protected final boolean destroyPresenter() {
        return mPresenterManager.destroyPresenter(mDescriptor);
    }

    protected final ScreenManager getScreenManager() {
        return mScreenManager;
    }

    /**
     * The base handler only logs when a click arrives outside RESUMED. Subclasses that override it
     * can call super to keep that diagnostic.
     */
    @Override
    public void onClick(View v) {
        if (getState() != EScreenState.RESUMED) {
            Log.e(getName(), "Screen state is " + getState().name() + " but it's handing click events.. View = " + v.toString());
            Log.e(getName(), String.format("Screen is %s in multi-window mode", AndroidUtils.isInMultiWindowMode(getActivity()) ? "" : "not"));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (getState() != EScreenState.RESUMED) {
            Log.e(getName(), "Screen state is " + getState().name() + " but it's handing long-click events.. View = " + v.toString());
            Log.e(getName(), String.format("Screen is %s in multi-window mode", AndroidUtils.isInMultiWindowMode(getActivity()) ? "" : "not"));
        }
        return false;
    }

    // convenience
    public boolean onBackPressed(boolean pFromSystem) {
        for (int i = 0; i < mDialogs.size(); i++) {
            Dialog d = mDialogs.valueAt(i);
            if (d instanceof ScreenHolderDialog) {
                if (((ScreenHolderDialog) d).onBackPressed(pFromSystem)) {
                    return true;
                }
            }
        }

        // Reached only when no holder dialog consumed the press. A press outside RESUMED is
        // reported as a debug crash, and the method still returns false.
        if (getState() != EScreenState.RESUMED) {
            String msg = "Screen state is " + getState().name() + " but it's handing 'back' press!";
            CrashInDebug.with(getName(), msg);
        }

        return false;
    }

    // convenience
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    // convenience
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * pSender must not be null, because its name() is logged.
     */
    public void onNewMessage(Bundle pData, IScreenEnum pSender) {
        debug("Message sent to " + mName + " from " + pSender.name());
    }

    public void onNewMessageObject(Object pData, IScreenEnum pSender) {
        debug("Message sent to " + mName + " from " + pSender.name());
    }

    public void handleExplicitUserNavigation() {
    }

    protected void save(String pKey, Object pObject) {
        mCache.save(pKey, pObject);
    }

    protected Object restore(String pKey) {
        return mCache.restore(pKey);
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getName() {
        return mName != null ? mName : getClass().getSimpleName();
    }

    protected final ICoordinator getCoordinator() {
        return mScreenManager.getCoordinator();
    }

    public IScreenEnum getDescriptor() {
        return mDescriptor;
    }

    /**
     * Also sets mName, which equals() compares directly, so equality and hashing depend on this
     * having been called.
     */
    public void setDescriptor(IScreenEnum pDescriptor) {
        mDescriptor = pDescriptor;
        mName = pDescriptor.name();
    }

    public IScreenEnum getParent() {
        return mParent;
    }

    public void setParent(IScreenEnum pParent) {
        mParent = pParent;
    }

    public boolean isStateRestored() {
        return mIsStateRestored;
    }

    public void setStateRestored(boolean pState) {
        mIsStateRestored = pState;
    }

    /**
     * A screen inside a dialog counts as visible with no coordinator check. Otherwise it is
     * visible only when a coordinator exists and lists this descriptor.
     */
    public boolean isVisible() {
        if (isInsideDialog()) {
            // dialogs are visible by default, no need for a coordinator..
            return true;
        } else {
            if (getCoordinator() == null) {
                return false;
            }
            return getCoordinator().getVisibleScreens().contains(mDescriptor);
        }
    }

    /**
     * In debug builds the title shows the state, so every change except DESTROYED refreshes it;
     * the layout may already be torn down at DESTROYED.
     */
    public void setState(EScreenState pState) {
        mScreenState = pState;

        if (pState != EScreenState.DESTROYED && ClientConfig.get().isDebugMode()) {
            updateTitle();
        }
    }

    public EScreenState getState() {
        return mScreenState;
    }

    public UndoActionHandler getUndoAction() {
        return getActivity().getUndoAction();
    }

    public ViewGroup getLayout() {
        return mLayout;
    }

    protected void setDelayedColoring(boolean pFlag) {
        mDelayedColoring = pFlag;
    }

    /**
     * The recipient is resolved now. If it is not alive, the message is dropped with a warning. On
     * the main thread it is delivered synchronously; from any other thread it is posted to this
     * screen's handler, so it is cancelled if this screen's callbacks are removed first.
     */
    protected final void sendMessage(final Bundle pData, IScreenEnum pRecipient) {
        final AbstractScreen msgTarget = mScreenManager.getScreen(pRecipient);
        if (msgTarget != null) {
            // getDescriptor() runs inside the lambda, so the sender's descriptor is read when the
            // task runs, not when it is queued.
            Runnable task = () -> msgTarget.onNewMessage(pData, getDescriptor());
            if (AndroidUtils.isThisMainThread()) {
                task.run();
            } else {
                post(task);
            }
        } else {
            Log.w(mName, "Cannot send message to " + pRecipient.name() + ". Screen is not alive.");
        }
    }

    /**
     * Same delivery as sendMessage, but returns true once the message is delivered or queued and
     * false when the recipient is not alive.
     */
    protected final boolean sendMessageObject(final Object pData, IScreenEnum pRecipient) {
        final AbstractScreen msgTarget = mScreenManager.getScreen(pRecipient);
        if (msgTarget != null) {
            Runnable task = () -> msgTarget.onNewMessageObject(pData, getDescriptor());
            if (AndroidUtils.isThisMainThread()) {
                task.run();
            } else {
                post(task);
            }
            return true;
        } else {
            Log.w(mName, "Cannot send message to " + pRecipient.name() + ". Screen is not alive.");
            return false;
        }
    }

    /**
     * Looks the toolbar up lazily if prepare found none, and returns null before a layout exists.
     */
    public final Toolbar getToolbar() {
        if (mLayout == null) {
            return null;
        }
        if (mToolbar == null) {
            mToolbar = mLayout.findViewById(R.id.screen_toolbar_left);
        }
        return mToolbar;
    }

    protected Drawable recolorForToolbar(Drawable pIcon) {
        return BriaGraph.INSTANCE.getColoring().colorDrawable(pIcon, getToolbarIconColor());
    }

    /**
     * Decodes the presenter's toolbar color and picks a contrasting color, so icons stay legible
     * on that background. This needs a live presenter.
     */
    private int getToolbarIconColor() {
        return Coloring.getContrastColor(Coloring.decodeColor(getPresenter().getToolbarColor()));
    }

    /**
     * A null title becomes an empty string, and debug builds append the state. Example: title
     * "Calls" in RESUMED becomes "Calls [RESUMED]". The same text goes to the toolbar and, inside
     * a dialog, to the holder dialog's title.
     */
    protected final void updateTitle() {
        String titleStr = getTitle() != null ? getTitle() : "";

        if (ClientConfig.get().isDebugMode()) {
            titleStr += " [" + getState().name() + "]";
        }

        if (mToolbar != null) {
            mToolbar.setTitle(titleStr);
        }

        if (isInsideDialog()) {
            mScreenHolderDialog.setTitle(titleStr);
        }
    }

    /**
     * Does nothing without a toolbar. The items themselves come from ScreenManager.inflateMenu,
     * and clicks are routed back through ScreenManager.onMenuItemClick with this screen.
     */
    private void inflateMenu(String pInflationType) {
        if (mToolbar != null) {
            final Menu menu = mToolbar.getMenu();
            MenuInflater inflater = getActivity().getMenuInflater();
            mScreenManager.inflateMenu(inflater, menu, this, pInflationType);

            // An exception from a menu handler is reported as a debug crash, and the user sees a
            // "try again" toast. Returning true marks the click as consumed so it is not handled
            // again.
            mToolbar.setOnMenuItemClickListener(item -> {
                try {
                    return mScreenManager.onMenuItemClick(item, this);
                } catch (Exception e) {
                    CrashInDebug.with(getName(), e);
                    Toast.makeText(getActivity(), R.string.tSomethingWrongTryAgain, Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }
    }

    protected final Flowable<GenericSignal> getMenuUpdateFlowable() {
        return mMenuUpdateProcessor;
    }

    /**
     * BehaviorProcessor seeded with one signal, so a new subscriber gets a signal at once and then
     * one per updateMenuItems call. toSerialized delivers concurrent onNext calls one at a time.
     */
    private FlowableProcessor<GenericSignal> mMenuUpdateProcessor = BehaviorProcessor.createDefault(GenericSignal.INSTANCE).toSerialized();

    /**
     * Both arguments are ignored here; subclasses that override it to change the menu can call
     * super to keep signalling getMenuUpdateFlowable subscribers.
     */
    public void updateMenuItems(Menu pMenu, String pInflationType) {
        mMenuUpdateProcessor.onNext(GenericSignal.INSTANCE);
    }

    /**
     * Shows a close icon inside a dialog and a back arrow otherwise, recolored for the toolbar,
     * but only when there is a parent and the up button is not ignored. In every other case it
     * clears both the icon and the listener.
     */
    protected void updateUpNavigation() {
        if (mToolbar != null) {
            if (getParent() != null && !mIgnoreUpButton) {
                Drawable icon = AndroidUtils.getDrawable(getActivity(), isInsideDialog() ? R.drawable.ic_navigation_close : R.drawable.ic_arrow_back_48dp);
                mToolbar.setNavigationIcon(recolorForToolbar(icon));
                mToolbar.setNavigationOnClickListener(v -> onUpNavigationClicked(v));
            } else {
                mToolbar.setNavigationOnClickListener(null);
                mToolbar.setNavigationIcon(null);
            }
        }
    }

    /**
     * The analytics events are sent before any check, so they are recorded even when no transition
     * happens. Inside a dialog, up dismisses the holder dialog; otherwise the coordinator flows
     * up. Without a coordinator, or while the activity is finishing, nothing moves.
     */
    protected void onUpNavigationClicked(View v) {
        Analytics.send("up_pressed");
        BIAnalytics.get().reportUIClick(getName());

        if (getCoordinator() == null) {
            Log.e(getName(), "Coordinator is {null}. Cannot flow from here.", new Exception("Cannot transition screens"));
            return;
        }

        if (getActivity().isFinishing()) {
            Log.e(getName(), "Not transitioning, activity is finishing");
            return;
        }

        if (isInsideDialog()) {
            dismissScreenHolderDialog();
        } else {
            getCoordinator().flow(null).goUp();
        }
    }

    public void invalidateMenu() {
        invalidateMenu("");
    }

    /**
     * Clearing first matters because inflateMenu adds items to the existing menu; without the
     * clear, items would be duplicated.
     */
    public void invalidateMenu(String pInflationType) {
        if (mToolbar != null) {
            mToolbar.getMenu().clear();
        }
        inflateMenu(pInflationType);
    }

    /**
     * Posted to the handler and recorded in mScheduledTasks, so a pending rebuild is dropped if
     * onDestroy removes callbacks first.
     */
    public void postInvalidateMenu(String pInflationType) {
        post(() -> invalidateMenu(pInflationType));
    }

    /**
     * A menu with no visible items is not shown, and mPopupMenu keeps its earlier value. Only the
     * last shown popup is kept for dismissPopup.
     */
    protected void showPopupMenu(PopupMenu popup) {
        if (!popup.getMenu().hasVisibleItems())
            return;

        mPopupMenu = popup;
        mPopupMenu.show();
    }

    protected void dismissPopup() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
    }

    protected final boolean showDialog(int pDialogID) {
        return showDialog(pDialogID, null);
    }

    /**
     * Returns false when this id is already tracked or no dialog could be created. Otherwise it
     * stores the params for later restoration, tracks the dialog, shows it, sends an analytics
     * event and returns true.
     */
    protected final boolean showDialog(int pDialogID, Bundle pParams) {
        if (mDialogs.indexOfKey(pDialogID) >= 0) {
            debug("Dialog with id [" + pDialogID + "] already shown!");
            return false;
        }

        // Checked before any dialog is built, so a wrong-thread call is caught before createDialog
        // runs.
        CreateDialogThreadCheck.check();

        Dialog d = createDialog(pDialogID, pParams);
        if (d != null) {
            // Saving the params under the persistence key lets showPersistentDialogs rebuild the
            // dialog with the same arguments after re-creation. Null params are stored as null.
            save(getDialogPersistenceKey(pDialogID), pParams);
            // The dismiss listener removes the entry and clears the stored params, so the same id
            // can be shown again afterwards.
            d.setOnDismissListener(dialog -> onDialogDismissed(pDialogID, dialog));
            mDialogs.put(pDialogID, d);
            d.show();

            Bundle b = new Bundle(2);
            b.putString("screen_name", getName());
            b.putString("dialog_name", getDialogPersistenceKey(pDialogID));

            Analytics.send("dialog_open", b);
        } else {
            // Example: id 0x1F on screen SETTINGS gives "You forgot to create a dialog for ID 0x1F
            // in screen SETTINGS"; the hex digits are upper-cased using the current locale.
            String msg = "You forgot to create a dialog for ID 0x" + Integer.toHexString(pDialogID).toUpperCase(AndroidUtils.getCurrentLocale(getActivity())) + " in screen " + getDescriptor().name();
            CrashInDebug.with(getName(), msg);
            return false;
        }

        return true;
    }

    /**
     * The entry is removed even when the dialog was not showing, so a hidden dialog is also
     * dropped from tracking.
     */
    protected final void dismissDialog(int pDialogID) {
        Dialog dialog = mDialogs.get(pDialogID);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mDialogs.remove(pDialogID);
    }

    /**
     * Dismisses every tracked dialog that is showing and empties the map. Returns false if at
     * least one tracked dialog was null or already hidden.
     */
    private boolean dismissDialogs() {
        boolean result = true;
        for (int i = 0; i < mDialogs.size(); i++) {
            final int dialogID = mDialogs.keyAt(i);
            Dialog d = mDialogs.get(dialogID);
            if (d != null && d.isShowing()) {
                d.dismiss();
            } else {
                result = false;
            }
        }
        mDialogs.clear();
        return result;
    }

    /**
     * Showing dialogs are hidden but kept for reopenDialogs; dialogs that are not showing are
     * dropped from tracking. An exception from hide() becomes a debug crash instead of stopping
     * the loop.
     */
    private void hideDialogs() {
        List<Integer> associatedIds = new ArrayList<>();
        for (int i = 0; i < mDialogs.size(); i++) {
            final int dialogID = mDialogs.keyAt(i);
            Dialog d = mDialogs.get(dialogID);
            if (d != null && d.isShowing()) {
                try {
                    d.hide();
                } catch (Exception e) {
                    CrashInDebug.with(getName(), e);
                }
            } else {
                associatedIds.add(dialogID);
            }
        }

        // Ids are collected first and removed after the loop, because removing during the indexed
        // walk would shift later entries and skip some.
        for (Integer id : associatedIds) {
            mDialogs.remove(id);
        }
    }

    /**
     * Shows every tracked dialog again, which are the ones hideDialogs kept.
     */
    private void reopenDialogs() {
        for (int i = 0; i < mDialogs.size(); i++) {
            final int dialogID = mDialogs.keyAt(i);
            Dialog d = mDialogs.get(dialogID);
            if (d != null) {
                d.show();
            }
        }
    }

    /**
     * Subclasses override this for their own ids and can call super for the three built-in ones.
     * Unknown ids fall through to null, which showDialog reports as a missing dialog.
     */
    protected Dialog createDialog(int pDialogID, Bundle pParams) {
        Dialog builder = null;

        switch (pDialogID) {
            case DIALOG_SCREEN_FOR_RESULT:
                // showDialog already rejects a tracked id; this also rejects calls with no params,
                // since the target screen is read from them.
                if (mDialogs.get(pDialogID) != null || pParams == null) {
                    CrashInDebug.with(getName(), "Only one non-null dialog for result can be shown at a time from one screen");
                    return null;
                }
                IScreenEnum screenEnum = (IScreenEnum) pParams.getSerializable(KEY_RESULT_SCREEN);
                // -2 marks "no UI type given", which is what the showScreenForResult overloads
                // without a UI type produce, since they never put this key.
                int nUITypeRes = pParams.getInt(KEY_RESULT_SCREEN_UI_TYPE, -2);

                ScreenHolderDialog dialog;
                // With an explicit UI type, a holder dialog of that type is built and the target
                // screen is placed in it with the whole params Bundle. The result destination is
                // set to this screen so publishResult can find its way back.
                if (nUITypeRes != -2) {
                    dialog = ScreenHolderDialog.createDialog(getActivity(), nUITypeRes, false);
                    dialog.setResultDestination(mDescriptor);
                    return dialog.putScreen(screenEnum, pParams);
                }

                if (screenEnum == null) {
                    CrashInDebug.with(getName(), "You can't pass in a null screen enum to create a Dialog.");
                    return null;
                } else {
                    // Without a UI type, subclasses supply the dialog through
                    // createDialogForResult. The default returns null, which makes showDialog
                    // report a missing dialog.
                    dialog = createDialogForResult(screenEnum, pParams);
                    if (dialog != null) {
                        dialog.setResultDestination(mDescriptor);
                    }
                    return dialog;
                }
            case DIALOG_PERMISSIONS_EXPLANATION:
                if (mDialogs.get(pDialogID) == null && pParams != null) {
                    // The builder receives the Bundle that showPermissionsExplanationDialog fills,
                    // including the permissions, message and request code.
                    return PermissionExplanationDialogBuilder.INSTANCE.build(getActivity(), pParams);
                } else {
                    CrashInDebug.with(getName(), "Only one permission explanation dialog can be shown at a time.");
                    return null;
                }
            // A cancelable alert with the branded warning text and a single OK button that has no
            // action beyond closing.
            case DIALOG_WIFI_WARNING:
                builder = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.tNotConnectedToWiFi))
                        .setMessage(LocalString.getBrandedString(getActivity(), getString(R.string.tWiFiWarning)))
                        .setCancelable(true)
                        .setPositiveButton(R.string.tOk, null)
                        .create();
                break;
        }

        return builder;
    }

    /**
     * Returning null means this screen cannot host a screen-for-result without a UI type.
     */
    protected ScreenHolderDialog createDialogForResult(IScreenEnum pScreen, Bundle pParams) {
        return null;
    }

    /**
     * Packs both permission lists, the rationale and the request code into the keyed Bundle that
     * the permission explanation dialog builder reads.
     */
    private void showPermissionsExplanationDialog(String[] permissionsWithExplanation, String[] allDeniedPermissions, String message, int requestCode) {
        Bundle params = new Bundle();
        params.putStringArray("PERMISSIONS_TO_EXPLAIN", permissionsWithExplanation);
        params.putStringArray("PERMISSIONS_TO_REQUEST", allDeniedPermissions);
        params.putString("MESSAGE", message);
        params.putInt("REQUEST_CODE", requestCode);
        showDialog(DIALOG_PERMISSIONS_EXPLANATION, params);
    }

    @Override
    public void explanationDialogCancelled(int requestCode) {
        // Override to handle user's cancellation.
    }

    /**
     * Finds the entry by instance, not by id, then removes it and clears its stored params. The
     * analytics event is sent even when no tracked entry matched.
     */
    protected void onDialogDismissed(int pDialogID, DialogInterface pDialog) {
        for (int i = 0; i < mDialogs.size(); i++) {
            final int dialogID = mDialogs.keyAt(i);
            Dialog d = mDialogs.get(dialogID);
            if (d != null && d == pDialog) {
                mDialogs.remove(dialogID);
                // Clearing the stored params keeps a dismissed dialog from being rebuilt with
                // stale arguments by showPersistentDialogs.
                save(getDialogPersistenceKey(dialogID), null);
                Log.inDebug(TAG, "Removing dialog [" + pDialogID + "] " + d);
                break;
            }
        }

        Bundle b = new Bundle(2);
        b.putString("screen_name", getName());
        b.putString("dialog_name", getDialogPersistenceKey(pDialogID));

        Analytics.send("dialog_closed", b);
    }

    @Deprecated
    protected void showScreenForResult(IScreenEnum pScreenForResult, int pUiTypeRes) {
        showScreenForResult(pScreenForResult, pUiTypeRes, null);
    }

    /**
     * The request params are merged after the two reserved keys, so a request param with the same
     * key replaces the target screen or UI type.
     */
    protected void showScreenForResult(IScreenEnum pScreenForResult, int pUITypeId, Bundle pRequestParams) {
        Bundle merged = new Bundle(3);
        merged.putSerializable(KEY_RESULT_SCREEN, pScreenForResult);
        merged.putInt(KEY_RESULT_SCREEN_UI_TYPE, pUITypeId);
        if (pRequestParams != null) {
            merged.putAll(pRequestParams);
        }
        showDialog(DIALOG_SCREEN_FOR_RESULT, merged);
    }

    protected void showScreenForResult(IScreenEnum pScreenForResult) {
        showScreenForResult(pScreenForResult, null);
    }

    /**
     * No UI-type key is written, so createDialog takes the createDialogForResult path.
     */
    protected void showScreenForResult(IScreenEnum pScreenForResult, Bundle pRequestParams) {
        Bundle merged = new Bundle();
        merged.putSerializable(KEY_RESULT_SCREEN, pScreenForResult);
        if (pRequestParams != null) {
            merged.putAll(pRequestParams);
        }
        showDialog(DIALOG_SCREEN_FOR_RESULT, merged);
    }

    /**
     * Call this method when in a dialog to publish a result Bundle to the dialog's
     * result destination screen.
     */
    public final void publishResult(Bundle pResultBundle) {
        if (mScreenHolderDialog != null) {
            final IScreenEnum destination = mScreenHolderDialog.getResultDestination();
            if (destination == null) {
                CrashInDebug.with(getName(), "Check if you #shouldPublishResult() before this call");
                return;
            }

            final AbstractScreen screen = mScreenManager.getScreen(destination);
            if (screen != null) {
                Log.d(getName(), "Sending message to " + destination);
                // The descriptor is taken from the live screen found just above, so a destination
                // that is not alive is reported and nothing is sent.
                sendMessage(pResultBundle, screen.getDescriptor());
            } else {
                Log.fail(getName(), "Screen not found " + destination);
            }
        } else {
            Log.fail(getName(), "Can't publish, not in a dialog");
        }
    }

    /**
     * Works like {@link AbstractScreen#publishResult(Bundle)}, but dispatches any object instead of a Bundle.
     */
    protected final void publishResultObject(Object pResultObject) {
        if (mScreenHolderDialog != null) {
            final IScreenEnum destination = mScreenHolderDialog.getResultDestination();
            if (destination == null) {
                CrashInDebug.with(getName(), "Check if you #shouldPublishResult() before this call");
                return;
            }

            final AbstractScreen screen = mScreenManager.getScreen(destination);
            if (screen != null) {
                Log.d(getName(), "Sending message to " + destination);
                sendMessageObject(pResultObject, screen.getDescriptor());
            } else {
                Log.fail(getName(), "Screen not found " + destination);
            }
        } else {
            Log.fail(getName(), "Can't publish, not in a dialog");
        }
    }

    private void setScreenHolderDialog(ScreenHolderDialog pHolderDialog) {
        mScreenHolderDialog = pHolderDialog;
        updateTitle();
    }

    protected final ScreenHolderDialog getScreenHolderDialog() {
        return mScreenHolderDialog;
    }

    public boolean isInsideDialog() {
        return mScreenHolderDialog != null;
    }

    protected final boolean isInsideOfPopup() {
        return mScreenHolderDialog != null && mScreenHolderDialog.isPopupStyle();
    }

    protected final void dismissScreenHolderDialog() {
        if (isInsideDialog()) {
            if (mScreenHolderDialog.isShowing()) {
                mScreenHolderDialog.dismiss();
            }
        }
    }

    /**
     * The dismiss comes before publishing, but mScreenHolderDialog stays set, so
     * publishResultObject can still find the destination afterwards.
     */
    protected final void dismissWithObjectResult(Object pResult) {
        if (mScreenHolderDialog != null && mScreenHolderDialog.isShowing()) {
            mScreenHolderDialog.dismiss();
        }
        publishResultObject(pResult);
    }

    private void setScreenHolderPager(ScreenPagerAdapter pHolderPager) {
        mScreenHolderPager = pHolderPager;
    }

    public boolean isInsidePager() {
        return mScreenHolderPager != null;
    }

    protected final boolean isInTabletMode() {
        return mTabletMode;
    }

    protected void toastShort(int resId) {
        toastShort(getString(resId));
    }

    protected void toastShort(String msg) {
        Log.d(TAG, "Toasting: " + msg);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void toastLong(int resId) {
        toastLong(getString(resId));
    }

    protected void toastLong(String msg) {
        Log.d(TAG, "Toasting: " + msg);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    protected void showSnack(int resId) {
        Snackbar.make(mLayout, resId, Snackbar.LENGTH_SHORT).show();
    }

    protected void showSnack(String msg) {
        Snackbar.make(mLayout, msg, Snackbar.LENGTH_SHORT).show();
    }

    protected void debug(String pMsg) {
        if (ClientConfig.get().isDebugMode()) {
            Log.d(getName(), pMsg);
        }
    }

    protected boolean hasSavedState() {
        return mHasSavedState;
    }

    protected Resources getResources() {
        return getActivity().getResources();
    }

    protected String getString(int resId) {
        return getActivity().getString(resId);
    }

    protected String getString(int pResId, Object... pArgs) {
        return getActivity().getString(pResId, pArgs);
    }

    /**
     * The task is recorded so removeCallbacks() can cancel it. Returns the handler's own post
     * result.
     */
    protected boolean post(Runnable pTask) {
        mScheduledTasks.add(pTask);

        return mHandler.post(pTask);
    }

    public boolean post(Runnable pTask, int pDelay) {
        mScheduledTasks.add(pTask);
        return mHandler.postDelayed(pTask, pDelay);
    }

    protected void removeCallbacks() {
        for (Runnable task : mScheduledTasks) {
            mHandler.removeCallbacks(task);
        }
        mScheduledTasks.clear();
    }

    /**
     * Only unschedules the task from the handler; it stays in mScheduledTasks until
     * removeCallbacks() clears the set.
     */
    protected void removeCallbacks(Runnable pTask) {
        mHandler.removeCallbacks(pTask);
    }

    protected void dispose(Disposable pDisposable) {
        if (pDisposable != null) {
            pDisposable.dispose();
        }
    }

    /**
     * Any failure, such as no layout or no activity, is logged and reported as false instead of
     * thrown.
     */
    protected final boolean hideKeyboard() {
        Log.d(TAG, mName + " Hiding keyboard.");
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getLayout().getApplicationWindowToken(), 0);
            return true;
        } catch (Exception e) {
            Log.e(mName, "Hiding keyboard failed", e);
        }
        return false;
    }

    /**
     * If the activity-bound request throws (for example getActivity has no activity), the request
     * falls back to the application context, so image loading is no longer tied to this screen's
     * activity lifecycle.
     */
    protected GlideRequests getGlideSafe() {
        try {
            return GlideApp.with(getActivity());
        } catch (Exception e) {
            CrashInDebug.with(getName(), e);
            return GlideApp.with(BriaGraph.application);
        }
    }

    protected String getPersistenceKey() {
        return getName();
    }

    /**
     * Example: persistence key "SETTINGS" and dialog id 7 give "DIALOG_OWNER_SETTINGS-7"; the same
     * key is used to save, restore and clear that dialog's params.
     */
    protected String getDialogPersistenceKey(int pDialogID) {
        return "DIALOG_OWNER_" + getPersistenceKey() + "-" + pDialogID;
    }

    public void onActivityResult(Activity pCallerActivity, int pRequestCode, int pResultCode, Intent pData) {
        debug(String.format("Activity result! Activity = %s, requestCode = %s, resultCode = %s, data = %s", pCallerActivity, pRequestCode, pResultCode, pData));
    }

    public void onNewConfig(Bundle pConfig) {
        debug("Screen config changed: " + pConfig);
    }

    public void onPictureInPictureModeChanged(boolean pIsInPictureInPictureMode, Configuration pNewConfig) {
        // Do nothing, let derivatives handle.
    }

    /**
     * Sets up the coroutine scope, flags, menu and restored toolbar state, then posts the
     * restoration of persisted dialogs so it runs on the handler after onCreate returns.
     */
    public void onCreate(Bundle pRestoreBundle) {
        debug("Screen creating... Bundle is " + pRestoreBundle);
        scope = CoroutineScopeKt.MainScope();

        boolean isMultiWindowThing = mScreenManager.isMultiWindowState() || mScreenManager.wasMultiWindowState();
        // hasSavedState() is read before the Bundle value is applied a few lines below, so it
        // reflects the flag left by the previous onSaveState or onPause of this instance.
        if (hasSavedState() && isMultiWindowThing) {
            setDelayedColoring(true);
        }

        // A null restore Bundle leaves the up button shown and the saved-state flag false.
        mIgnoreUpButton = pRestoreBundle != null && pRestoreBundle.getBoolean(IGNORE_UP_BUTTON, false);
        mTabletMode = AndroidUtils.Screen.isTablet(getActivity());
        mHasSavedState = pRestoreBundle != null && pRestoreBundle.getBoolean("KEY_SAVED_STATE", false);

        final PerfLog.Trace trace = PerfLog.INSTANCE.startTrace(getName() + "#inflate menu");
        inflateMenu(MENU_INFLATION_NORMAL);
        trace.stop();

        if (mToolbar != null && pRestoreBundle != null && pRestoreBundle.containsKey(getName() + KEY_TOOLBAR_STATE)) {
            mToolbar.onRestoreInstanceState(pRestoreBundle.getParcelable(getName() + KEY_TOOLBAR_STATE));
        }
        if (pRestoreBundle != null) {
            // Removing the flag means a later creation from the same Bundle shows the up button
            // again.
            pRestoreBundle.remove(IGNORE_UP_BUTTON);
        }

        // The lambda captures the Bundle, so persisted dialogs see it after the IGNORE_UP_BUTTON
        // removal above.
        post(() -> showPersistentDialogs(pRestoreBundle));
    }

    /**
     * In multi-window mode dialogs come back at start, because onStop hid them; otherwise onResume
     * reopens them. Color and permission observers are subscribed here and removed in onStop, so
     * presenter requests reach only started screens.
     */
    public void onStart(Bundle pRestoreBundle) {
        debug("Screen starting... Bundle is " + pRestoreBundle);
        updateTitle();
        updateUpNavigation();

        if (AndroidUtils.isInMultiWindowMode(getActivity())) {
            reopenDialogs();
        }

        // With delayed coloring, recoloring happens in onResume instead
        if (!mDelayedColoring) {
            recolorAll();
        }

        getPresenter().subscribeColorObserver(this);
        getPresenter().subscribePermissionsRequestObserver(mPermissionsRequestObserver);

        // Runs the worker-thread start hook with the disposables that onStopOnWorkerThread clears.
        ThreadExecutors.scheduleWork(() -> {
            onStartOnWorkerThread(mStartStopWorkerThreadDisposables);
        });
    }

    public void onRestoreState(Bundle pSavedState) {
        debug("Screen restore requested with " + pSavedState);
    }

    /**
     * Coordinator screens are not reported as the current analytics screen; only ordinary screens
     * are.
     */
    public void onResume() {
        if (!(this instanceof ICoordinator)) {
            Analytics.setCurrentScreen(getName(), getClass().toString());
        }

        debug("Screen resuming...");
        if (mDelayedColoring) {
            recolorAll();
        }

        // Outside multi-window mode, the dialogs hidden in onPause are shown again here.
        if (!AndroidUtils.isInMultiWindowMode(getActivity())) {
            reopenDialogs();
        }
    }

    /**
     * Clears the saved-state flag, closes any popup and, outside multi-window mode, hides dialogs,
     * which stay visible in multi-window until onStop. The keyboard is hidden through the
     * foreground executor.
     */
    public void onPause(boolean pActivityFinishing) {
        debug("Screen pausing, activity is " + (pActivityFinishing ? "" : "not ") + "finishing...");

        mHasSavedState = false;

        dismissPopup();

        if (!AndroidUtils.isInMultiWindowMode(getActivity())) {
            hideDialogs();
        }

        // hide the keyboard on the foreground thread
        ThreadExecutors.scheduleForegroundWork(this::hideKeyboard);
    }

    /**
     * Besides the toolbar state and the flag, it appends this screen's open dialog ids so
     * showPersistentDialogs can show them again after re-creation.
     */
    public void onSaveState(Bundle pSaveState) {
        debug("Screen save requested with " + pSaveState);
        if (mToolbar != null) {
            pSaveState.putParcelable(getName() + KEY_TOOLBAR_STATE, mToolbar.onSaveInstanceState());
        }

        mHasSavedState = true;

        storePersistentDialogIds(pSaveState);
    }

    /**
     * Mirrors onStart: hides dialogs in multi-window mode, unsubscribes both presenter observers
     * and clears start/stop subscriptions. Worker-thread cleanup is scheduled rather than run
     * inline.
     */
    public void onStop(boolean pActivityFinishing) {
        debug("Screen stopping, activity is " + (pActivityFinishing ? "" : "not ") + "finishing...");

        if (AndroidUtils.isInMultiWindowMode(getActivity())) {
            hideDialogs();
        }

        getPresenter().unsubscribeColorObserver(this);
        getPresenter().unsubscribePermissionsRequestObserver(mPermissionsRequestObserver);

        // clear() disposes the current subscriptions but keeps the container usable for the next
        // onStart.
        mStartStopDisposables.clear();
        ThreadExecutors.scheduleWork(() -> onStopOnWorkerThread());
    }

    protected void onStartOnWorkerThread(CompositeDisposable pDisposables) {

    }

    /**
     * Overrides must call super, or the subscriptions added in onStartOnWorkerThread stay active
     * after stop.
     */
    protected void onStopOnWorkerThread() {
        mStartStopWorkerThreadDisposables.clear();
    }

    /**
     * Cancels the coroutine scope, unschedules every posted task, dismisses all dialogs and
     * detaches the menu listener. The order puts task removal before dialog dismissal.
     */
    public void onDestroy(boolean pActivityFinishing) {
        debug("Screen destroying, activity is " + (pActivityFinishing ? "" : "not ") + "finishing...");

        CoroutineScopeKt.cancel(scope, null);

        removeCallbacks();
        dismissDialogs();

        if (mToolbar != null) {
            mToolbar.setOnMenuItemClickListener(null);
        }

        // After this, getView and the injected-view lists come back empty.
        mInjectedViews.clear();
    }

    public void onUserLeaveHint() {
    }

    public void onSoftKeyboardOpen(int keyboardHeightInPx) {
    }

    public void onSoftKeyboardClosed() {
    }

    public boolean shouldStayUnderKeyboard() {
        return false;
    }

    /**
     * Hash of getName(), so it matches equals, which compares names, once setDescriptor has set
     * mName.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * A granted permission is also recorded through PermissionHandler.savePermissionSetting; a
     * denied one is returned without recording anything.
     */
    protected final boolean checkPermission(String pPermission) {
        boolean ret = PermissionHandler.checkPermission(getActivity(), pPermission);
        if (ret) { // Great, we know for a fact that the permission is granted.
            PermissionHandler.savePermissionSetting(getActivity(), pPermission, false, Settings.get(getActivity().getApplicationContext()));
        }

        return ret;
    }

    protected final boolean isPermissionNeverAskChecked(String pPermission) {
        return PermissionHandler.isPermissionNeverAskChecked(getActivity(), pPermission);
    }

    /**
     * Requests a single permission.
     *
     * @param message Rationale message that explains to the user why the permission is required.
     */
    public final void requestPermission(String pPermission, int pRequestCode, String message) {
        Set<String> permissions = new HashSet<>();
        permissions.add(pPermission);
        requestMultiplePermissions(permissions, pRequestCode, message);
    }

    /**
     * Stops on a destroyed activity or an empty request. checkMultiplePermissions narrows the set
     * to those still needed, and nothing happens if none are. If any still-needed permission calls
     * for a rationale, the explanation dialog carries both lists; otherwise the system request is
     * made directly. Example: {CAMERA, RECORD_AUDIO} with CAMERA granted and RECORD_AUDIO needing
     * a rationale opens the dialog with [RECORD_AUDIO] in both lists.
     */
    protected final void requestMultiplePermissions(Set<String> pPermissions, int pRequestCode, String pMessage) {

        if (getActivity().getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            CrashInDebug.with(getName(), "Activity is destroyed");
            return;
        }

        if (pPermissions == null || pPermissions.size() == 0) {
            CrashInDebug.with(getName(), "No permissions to request.");
            return;
        }

        Set<String> permissions = PermissionHandler.checkMultiplePermissions(getActivity(), pPermissions);
        if (permissions.isEmpty()) { // Great, all permissions in the group are already granted.
            return;
        }

        // The explanation path is taken if even one permission needs a rationale, and the dialog
        // then also requests the permissions that need none.
        List<String> permissionsWithExplanation = ListUtils.filter(permissions, permission -> ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission));
        if (!permissionsWithExplanation.isEmpty()) {
            showPermissionsExplanationDialog(permissionsWithExplanation.toArray(new String[permissionsWithExplanation.size()]),
                    permissions.toArray(new String[permissions.size()]),
                    pMessage,
                    pRequestCode);

        } else {
            //noinspection ToArrayCallWithZeroLengthArrayArgument
            ActivityCompat.requestPermissions(getActivity(), permissions.toArray(new String[permissions.size()]), pRequestCode);
        }

        Bundle b = new Bundle(2);
        b.putString("screen_name", getName());
        // Analytics lists the full requested set, including permissions that were already granted.
        b.putString("permission_name", StringUtils.join(", ", pPermissions.toArray(new String[0])));

        Analytics.send("permission_request", b);
    }

    /**
     * Only logs and reports the first permission, or "unknown" for an empty array. Subclasses
     * handle the actual grant results.
     */
    @Override
    public void onRequestPermissionsResult(int pRequestCode, String[] pPermissions, int[] pGrantResults) {
        Log.d(getName(), String.format("Permission result ready! RequestCode = %s, permissions = %s, grantResults = %s", pRequestCode, Arrays.toString(pPermissions), Arrays.toString(pGrantResults)));

        Bundle b = new Bundle(2);
        b.putString("screen_name", getName());
        b.putString("permission_name", pPermissions.length == 0
                ? "unknown"
                : pPermissions[0]);

        Analytics.send("permission_result", b);
    }

    /**
     * Two instances with the same mName are equal, whatever their class. mName must be set, since
     * it is dereferenced directly.
     */
    @Override
    public boolean equals(Object pO) {
        if (this == pO)
            return true;
        if (!(pO instanceof AbstractScreen))
            return false;
        AbstractScreen otherScreen = (AbstractScreen) pO;

        return mName.equals(otherScreen.mName);
    }

    // Forwards permission requests coming from the presenter to this screen
    private AbstractPresenter.IPermissionsRequestObserver mPermissionsRequestObserver = new AbstractPresenter.IPermissionsRequestObserver() {

        @Override
        public void requestOnePermission(String pPermission, int pRqid, String pExplanation) {
            requestPermission(pPermission, pRqid, pExplanation);
        }

        @Override
        public void requestMultiplePermissions(Set<String> pPermissions, int pRqid, String pExplanation) {
            // Qualified with AbstractScreen.this because an unqualified call would resolve to this
            // observer's own method of the same name and recurse.
            AbstractScreen.this.requestMultiplePermissions(pPermissions, pRqid, pExplanation);
        }
    };

    /**
     * The Bundle's list can hold entries from several screens sharing it; only those matching this
     * screen's persistence key are reopened.
     */
    private void showPersistentDialogs(Bundle restoredState) {
        ArrayList<OverlayStorageKey> persistedOverlays = restoredState != null
                ? restoredState.getParcelableArrayList(KEY_DIALOG_IDS)
                : null;

        if (persistedOverlays == null) {
            return;
        }

        String thiz = getPersistenceKey();
        for (OverlayStorageKey persistedOverlay : persistedOverlays) {
            String persister = persistedOverlay.getScreenPersistenceKey();
            int persistedOverlayId = persistedOverlay.getOverlayId();
            // Stored params, when present, are merged with the whole restore Bundle so the dialog
            // sees both. Without stored params, the restore Bundle itself is passed.
            if (thiz.equals(persister)) {
                Bundle parameters = (Bundle) restore(getDialogPersistenceKey(persistedOverlayId));
                if (parameters != null) {
                    parameters.putAll(restoredState);
                } else {
                    parameters = restoredState;
                }

                showDialog(persistedOverlayId, parameters);
            }
        }
    }

    protected static final String KEY_DIALOG_IDS = "KEY_DIALOG_IDS";

    /**
     * Appends to any list already in the Bundle, so screens sharing one save Bundle accumulate
     * their entries. Example: screen A with dialog 3 and then screen B with dialog 5 leave [(A,3),
     * (B,5)].
     */
    private void storePersistentDialogIds(Bundle saveState) {
        ArrayList<OverlayStorageKey> dialogPersistenceIds = saveState.getParcelableArrayList(KEY_DIALOG_IDS);
        if (dialogPersistenceIds == null) {
            dialogPersistenceIds = new ArrayList<>();
        }

        for (int i = 0, numOpenDialogs = mDialogs.size(); i < numOpenDialogs; ++i) {
            int dialogId = mDialogs.keyAt(i);
            dialogPersistenceIds.add(new OverlayStorageKey(getPersistenceKey(), dialogId));
        }

        saveState.putParcelableArrayList(KEY_DIALOG_IDS, dialogPersistenceIds);
    }

    /**
     * Shown only for Wi-Fi-only registration without Wi-Fi, and at most once per 5000 ms across
     * all screens. Example: shown at t=10000, a call at 14000 (gap 4000) is skipped and one at
     * 15001 (gap 5001) shows it. showDialog also rejects it while it is still open.
     */
    protected void checkWiFiWarning() {
        if (getPresenter().isWifiOnlyRegistration() && getPresenter().noWiFiConnectivity()) {
            long currentShowTime = new Date().getTime();
            if ((currentShowTime - mPreviousShowTime) > SHOW_WI_FI_WARNING_WINDOW) {
                mPreviousShowTime = currentShowTime;
                showDialog(DIALOG_WIFI_WARNING);
            }
        }
    }

    /**
     * Upon an error, we can't support continuing screen creation,
     * so this abandons the screen by flowing upwards or dismissing the dialog.
     */
    protected void abortScreenCreation() {
        // Posted so the abort runs after the current creation call returns, instead of tearing the
        // screen down mid-callback.
        post(() -> {
            if (isInsideDialog()) {
                dismissScreenHolderDialog();
            } else {
                getCoordinator().flow().goUp();
            }
        });
    }

    /**
     * Drops events when the activity or this screen is already destroyed, and otherwise forwards
     * to onPresenterEvent inside a performance trace named after the event type.
     */
    @Override
    public void onPresenterEvent2(PresenterEvent pEvent) {
        Log.inDebug(TAG, "Got event " + pEvent);
        if (getActivity().isDestroyed()) {
            CrashInDebug.with(getName(), "Got event, but activity is destroyed " + mName + " " + pEvent);
            return;
        }

        if (getState() == EScreenState.DESTROYED) {
            Log.w(TAG, "Got event " + pEvent + ", but screen " + getName() + " already destroyed.");
            return;
        }

        final PerfLog.Trace trace = PerfLog.INSTANCE.startTrace(getName() + "#" + pEvent.getType());
        onPresenterEvent(pEvent);
        trace.stop();
    }
}
