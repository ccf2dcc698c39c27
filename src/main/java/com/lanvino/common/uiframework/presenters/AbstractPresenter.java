/*
 * Base class for screen presenters. It keeps three weakly referenced observer lists: screen
 * observers for presenter events, color observers for theme settings, and permission observers
 * that show permission prompts. onCreate builds a coroutine scope and registers for the color
 * settings, and onDestroy unregisters and cancels that scope, so the two bracket a presenter's
 * life. subscribe and unsubscribe keep a counter whose moves to one and to zero call onSubscribe
 * and onUnsubscribe. Callbacks are delivered through the foreground executor, and permission
 * answers are reduced to one granted flag that is passed to the permission helper from mLazy.
 */
package com.lanvino.common.uiframework.presenters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.core.app.ActivityCompat;

import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.permission.IPermissionExplanationCallback;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.kotlin.ListUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class AbstractPresenter implements ActivityCompat.OnRequestPermissionsResultCallback, IPermissionExplanationCallback {

    public interface IPermissionsRequestObserver {

        void requestOnePermission(String permission, int requestCode, String dialogText);

        void requestMultiplePermissions(Set<String> permissions, int requestCode, String dialogText);

    }

    /**
     * Settings whose changes are forwarded to color observers; being public and static, subclasses
     * can reuse the set.
     */
    public final static Set<ESetting> ColorSettings = EnumSet.of(
            ESetting.ColorBrandDefault,
            ESetting.ColorBrandTint,
            ESetting.ColorSelection,
            ESetting.ColorTabBar,
            ESetting.ColorTabBarSelection,
            ESetting.ColorNavBar,
            ESetting.ColorCallNavBar,
            ESetting.ColorAuxNavBar,
            ESetting.ColorSearchBar,
            ESetting.ColorSegControl,
            ESetting.ColorTabNormal,
            ESetting.ColorTabSelected,
            ESetting.ColorPhoneCall,
            ESetting.ColorPhoneNumberBackground,
            ESetting.ColorPhoneNumberText,
            ESetting.ColorPhoneBackground,
            ESetting.ColorPhoneBackgroundExt,
            ESetting.ColorPhoneBackgroundDividers,
            ESetting.ColorPhoneText,
            ESetting.ColorPhoneSelection,
            ESetting.ColorCallKeypadBackground,
            ESetting.ColorCallText,
            ESetting.ColorCallBackground,
            ESetting.ColorAboutText,
            ESetting.ColorCallSelection,
            ESetting.ColorTabIcon,
            ESetting.ColorFilterIcon,
            ESetting.ColorBlack,
            ESetting.ColorWhite,
            ESetting.ColorTransparent,
            ESetting.ColorHangup,
            ESetting.UseRawLogoImages);

    //========== instance data ==========//

    protected CopyOnWriteArrayList<WeakReference<IPresenterObserver>> mObservers = new CopyOnWriteArrayList<>();
    /**
     * Entries whose referent has been collected stay in these lists until an unsubscribe pass
     * prunes them; delivery loops skip them.
     */
    protected CopyOnWriteArrayList<WeakReference<IColorChangedObserver>> mColorObservers = new CopyOnWriteArrayList<>();
    /**
     * Null until onCreate and cancelled in onDestroy, so coroutines launched from it belong
     * between those two calls.
     */
    protected CoroutineScope scope;
    private CopyOnWriteArrayList<WeakReference<IPermissionsRequestObserver>> mPermissionsRequestObservers = new CopyOnWriteArrayList<>();
    private final Set<ESetting> mObservedSettings = ColorSettings;
    private final String mName;
    /**
     * Settings callbacks are re-posted to the foreground executor. The copy-on-write list is
     * iterated over a snapshot, so an observer can unsubscribe during delivery without breaking
     * the loop.
     */
    private ISettingsObserver mControllerColorChangeObserver = new ISettingsObserver() {
        @Override
        public void onSettingsChanged(Set<ESetting> changed) {
            post(() -> {
                for (WeakReference<IColorChangedObserver> ref : mColorObservers) {
                    IColorChangedObserver observer = ref.get();
                    if (observer != null) {
                        observer.onColorsChanged(changed);
                    }
                }
            });
        }
    };

    /**
     * Supplies the permission helper used by both permission callbacks below.
     */
    protected AbstractPresenterLazies mLazy = new AbstractPresenterLazies(this);
    /**
     * Counts subscribe calls minus unsubscribe calls, not live references. Subscribing A and then
     * B gives 2, and onSubscribe runs once, when the count reaches 1. Unsubscribing A leaves 1;
     * unsubscribing B reaches 0 and calls onUnsubscribe.
     */
    private int subscribeCount = 0;

    //========== construction and destruction ==========//

    protected AbstractPresenter() {
        // getClass returns the runtime subclass, so log lines carry the concrete presenter's name.
        mName = getClass().getSimpleName();
    }

    public void onAppShuttingDown() {
        debug("onAppShuttingDown() called");
        // Only the first observer still alive is unsubscribed, which lowers subscribeCount by one.
        // With a single subscriber this reaches zero and fires onUnsubscribe.
        final IPresenterObserver firstObserver = ListUtils.firstOrNull(
                ListUtils.map(mObservers, ref -> ref.get()),
                observer -> observer != null
        );

        if (firstObserver != null) {
            unsubscribe(firstObserver);
        }
    }

    //========== creation and destruction ==========//

    public void onCreate() {
        debug("onCreate() called");
        // SupervisorJob keeps one failed child coroutine from cancelling the others. The work runs
        // on Dispatchers.Default, not the main thread.
        scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(SupervisorKt.SupervisorJob(null)));
        //attach weak observers
        getSettings().attachWeakObserver(mControllerColorChangeObserver, mObservedSettings);
    }

    public void onDestroy() {
        debug("onDestroy() called");
        getSettings().detachObserver(mControllerColorChangeObserver);
        mControllerColorChangeObserver = null;

        CoroutineScopeKt.cancel(scope, null);
    }

    protected void debug(final String str) {
        // Unlike firePresenterEvent, which always logs, these messages appear only in debug mode.
        if (ClientConfig.get().isDebugMode()) {
            Log.d(mName, str);
        }
    }
    //========== public methods ==========//

    public Resources getResources() {
        return getContext().getResources();
    }

    public String getString(int resourceId) {
        return getContext().getString(resourceId);
    }

    public String getString(int resourceId, Object... formatArgs) {
        return getContext().getString(resourceId, formatArgs);
    }

    /**
     * register observer for color change. Weak reference is used to hold observer.
     *
     * @param observer observer to add
     */
    public void subscribeColorObserver(IColorChangedObserver observer) {
        debug("Subscribing color change observer " + observer.getClass().getSimpleName());
        mColorObservers.add(new WeakReference<>(observer));
    }

    public void unsubscribeColorObserver(IColorChangedObserver observer) {
        debug("Unsubscribing color change observer " + observer.getClass().getSimpleName());

        // Removing at i shifts later entries left, so i-- makes the next pass re-check the same
        // slot; without it an adjacent match would be skipped.
        for (int i = 0; i < mColorObservers.size(); i++) {
            //Remove all null weak references + specified
            final IColorChangedObserver unsubscribedObserver = mColorObservers.get(i).get();
            if (unsubscribedObserver == null || unsubscribedObserver == observer) {
                mColorObservers.remove(i);
                i--;
            }
        }
    }

    public void subscribePermissionsRequestObserver(IPermissionsRequestObserver observer) {
        mPermissionsRequestObservers.add(new WeakReference<>(observer));
    }

    public void unsubscribePermissionsRequestObserver(IPermissionsRequestObserver observer) {
        // Same pruning pass as unsubscribeColorObserver: cleared references are dropped along with
        // the given observer.
        for (int i = 0; i < mPermissionsRequestObservers.size(); i++) {
            final IPermissionsRequestObserver unsubscribedObserver = mPermissionsRequestObservers.get(i).get();
            if (unsubscribedObserver == null || unsubscribedObserver == observer) {
                mPermissionsRequestObservers.remove(i);
                i--;
            }
        }
    }

    /**
     * register observer. Weak reference is used to hold observer.
     *
     * @param observer observer to add
     */
    public final synchronized void subscribe(IPresenterObserver observer) {
        // The counter goes up even if this observer is already in the list, so an observer
        // subscribed twice needs two unsubscribes to bring the count to zero.
        subscribeCount++;
        debug("Subscribing observer " + observer.getClass().getSimpleName());
        mObservers.add(new WeakReference<>(observer));

        if (subscribeCount == 1) {
            onSubscribe();
        }
    }

    /**
     * Method is called by presenter if first subscriber subscribed.
     */
    protected void onSubscribe() {
        debug("Screen subscribed");
    }

    public final synchronized void unsubscribe(IPresenterObserver observer) {
        // Decrements even when the observer was never subscribed, so the count can reach zero
        // regardless of what the list holds.
        subscribeCount--;
        debug("Unsubscribing observer " + observer.getClass().getSimpleName());
        for (int i = 0; i < mObservers.size(); i++) {
            //Remove all null weak references + specified
            final IPresenterObserver unsubscribedObserver = mObservers.get(i).get();
            if (unsubscribedObserver == null || unsubscribedObserver == observer) {
                mObservers.remove(i);
                i--;
            }
        }

        if (subscribeCount == 0) {
            onUnsubscribe();
        }
    }

    /**
     * Method is called by presenter after last observer unsubscribed.
     */
    protected void onUnsubscribe() {
        debug("Screen unsubscribed");
    }

    //== fire* methods ==//

    public final void firePresenterEvent(final IPresenterEventTypeEnum eventType) {
        firePresenterEvent(eventType, null, 0);
    }

    /**
     * The delay is passed to scheduleForegroundWork; a delay of 0 behaves like firePresenterEvent.
     */
    protected final <EventType extends IPresenterEventTypeEnum> void firePresenterEventDelayed(final EventType eventType, int delay) {
        firePresenterEvent(eventType, null, delay);
    }

    public final void firePresenterEvent(final IPresenterEventTypeEnum eventType, Object eventData) {
        firePresenterEvent(eventType, eventData, 0);
    }

    /**
     * With delay 0 on the main thread, observers run synchronously before this returns. From
     * another thread, or with any delay, delivery is posted to the foreground executor. The same
     * PresenterEvent instance goes to every live observer, and a warning is logged if none is
     * alive at delivery time.
     */
    protected final <EventType extends IPresenterEventTypeEnum, EventData> void firePresenterEvent(final EventType eventType,
                                                                                                   final EventData eventData,
                                                                                                   int delay) {
        Log.d(mName, "Firing " + eventType);
        final PresenterEvent event = new PresenterEvent(eventType, eventData);
        Runnable runnable = () -> {
            int n = 0;
            for (WeakReference<IPresenterObserver> ref : mObservers) {
                IPresenterObserver observer = ref.get();
                if (observer != null) {
                    n++;
                    observer.onPresenterEvent2(event);
                }
            }
            if (n == 0) {
                Log.w(mName, "No observer found for " + eventType.toString());
            }
        };
        if (delay == 0) {
            if (AndroidUtils.isThisMainThread()) {
                runnable.run();
            } else {
                post(runnable);
            }
        } else {
            post(runnable, delay);
        }
    }

    /**
     * Returns the application object, so resources resolve without any activity being attached.
     */
    public final Context getContext() {
        return BriaGraph.application;
    }

    protected final void offloadLightWork(Runnable target) {
        ThreadExecutors.scheduleLightWork(target);
    }

    /**
     * Every posted callback in this class goes through this method; it is public and not final, so
     * subclasses may override it.
     */
    public void post(Runnable target) {
        ThreadExecutors.scheduleForegroundWork(target);
    }

    protected void post(Runnable target, int delay) {
        ThreadExecutors.scheduleForegroundWork(target, delay);
    }

    private Settings getSettings() {
        return BriaGraph.INSTANCE.getSettings();
    }

    /**
     * Posted rather than run inline. Every live permission observer is asked, so with two
     * subscribed screens the request reaches both.
     */
    protected final void requestOnePermission(String permission, int requestCode, String dialogText){
        post(() -> {
            for (WeakReference<IPermissionsRequestObserver> ref : mPermissionsRequestObservers) {
                IPermissionsRequestObserver observer = ref.get();
                if (observer != null) {
                    observer.requestOnePermission(permission, requestCode, dialogText);
                }
            }
        });
    }

    public final void requestMultiplePermissions(Set<String> permissions,int requestCode, String dialogText){
        post(() -> {
            for (WeakReference<IPermissionsRequestObserver> ref : mPermissionsRequestObservers) {
                IPermissionsRequestObserver observer = ref.get();
                if (observer != null) {
                    observer.requestMultiplePermissions(permissions, requestCode, dialogText);
                }
            }
        });
    }

    @Override
    public void explanationDialogCancelled(int requestCode)
    {
        // Cancelling the explanation dialog is reported to the helper as a denial for that request
        // code.
        mLazy.getPermissionHelper().handlePermissionResult(requestCode, false);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[],
                                           final int[] grantResults)
    {
        Log.d(mName, String.format("Permission result ready! RequestCode = %s, permissions = %s, grantResults = %s",
                requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));

        // An empty result array is treated as a cancelled system dialog. Unlike
        // explanationDialogCancelled, the helper is not told at all.
        if (grantResults.length == 0) {
            Log.d(mName, "Permission dialog was canceled. Request code: " + requestCode);
            return;
        }

        // Granted only if every entry is granted: [GRANTED, DENIED] yields false.
        boolean permissionGranted = ListUtils.all(grantResults, result -> (result == PackageManager.PERMISSION_GRANTED));
        mLazy.getPermissionHelper().handlePermissionResult(requestCode, permissionGranted);
    }

    public String getToolbarColor() {
        return getSettings().getStr(ESetting.ColorNavBar);
    }

    public void onLowMemory() {
    }

    /**
     * Null-tolerant helpers, so subclasses can release subscriptions that were never created.
     */
    protected void dispose(Disposable disposable) {
        if (disposable != null) disposable.dispose();
    }

    protected void clear(CompositeDisposable compositeDisposable) {
        if (compositeDisposable != null) compositeDisposable.clear();
    }

    public boolean isWifiOnlyRegistration() {
        return getSettings().getBool(ESetting.FeatureWifiOnlyRegistration);
    }

    public boolean noWiFiConnectivity() {
        // True for any active network type other than WIFI.
        return BriaGraph.INSTANCE.getNetworkStateReceiver().getActiveNetworkEvent().getNetworkType() != NetworkStateReceiver.ENetworkType.WIFI;
    }
}
