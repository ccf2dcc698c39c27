/*
 * Process-wide singleton that holds client flags: a dev-build flag computed once from Utils.Build
 * checks, a runtime dev-mode override, and a force-ignore-SSL switch. init sets the dev-build flag
 * on its first call only. isDebugMode ORs the two dev flags, and allowDevMode changes the runtime
 * flag and emits it to subscribers. GUI visibility lookups read a map straight from BriaGraph's
 * settings on every call.
 */
package com.lanvino.common.controller;

import android.content.Context;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;

public final class ClientConfig {
    private static final String TAG = "ClientConfig";
    private boolean mInitialized;
    private boolean mForceSslIgnore;
    private boolean mDevelopInRuntime;
    private boolean mIsDevBuild;
    private Subject<Boolean> mDevModeSubject = PublishSubject.<Boolean>create().toSerialized(); //Emits the runtime dev-mode flag whenever it is set.

    /**
     * Lazy-holder idiom: the instance is created when get() first touches LazyHolder, and JVM
     * class initialization makes that creation happen once.
     */
    private static class LazyHolder {
        static final ClientConfig mInstance = new ClientConfig();
    }

    private ClientConfig() {
        // Singleton
    }

    public static ClientConfig get() {
        return LazyHolder.mInstance;
    }

    public void init(Context context) {
        // Calls after the first are ignored, so a later call with another Context cannot change
        // the dev-build flag.
        if (!mInitialized) {
            // All three build checks must pass; if any one is false, only allowDevMode can turn
            // debug mode on.
            mIsDevBuild = Utils.Build.isDebug(context) && Utils.Build.isEclipse(context) && Utils.Build.isEclipseBuild(context);
            mInitialized = true;
        }
    }

    public EGuiVisibility getGuiVisibility(EGuiElement guiId) {
        // Returns null when the visibility map has no entry for guiId.
        return (EGuiVisibility) BriaGraph.INSTANCE
                .getSettings()
                .getMap(ESetting.GuiVisibilities, EGuiElement.class, EGuiVisibility.class)
                .get(guiId);
    }

    public Map<EGuiElement, EGuiVisibility> getGuiVisibilities() {
        return BriaGraph.INSTANCE
                .getSettings()
                .getMap(
                        ESetting.GuiVisibilities,
                        EGuiElement.class,
                        EGuiVisibility.class);
    }

    public boolean isDebugMode() {
        return mIsDevBuild || mDevelopInRuntime;
    }

    public void allowDevMode(boolean developInRuntime) {
        // This log and the next depend on the debug state at that moment. For example, enabling
        // from a non-debug build skips this line but prints the "Updated" line, because the flag
        // is already true by then.
        if (isDebugMode()) Log.d(TAG, "Dev-mode in runtime is " + (developInRuntime ? "" : "not ") + "allowed");
        mDevelopInRuntime = developInRuntime;
        if (isDebugMode()) Log.d(TAG, "Updated: dev-mode in runtime is now " + (developInRuntime ? "" : "not ") + "allowed");

        // A PublishSubject does not replay values, so a subscriber added later only sees the next
        // change, not the current value.
        mDevModeSubject.onNext(mDevelopInRuntime);
    }

    public Observable<Boolean> getDevModeObservable() {
        return mDevModeSubject;
    }

    public void setForceIgnoreSsl(boolean ignoreSsl) {
        if (isDebugMode()) Log.d(TAG, "Ignore-SSL was " + mForceSslIgnore);
        mForceSslIgnore = ignoreSsl;
        if (isDebugMode()) Log.d(TAG, "Ignore-SSL is now " + ignoreSsl);
    }

    public boolean shouldForceSslIgnore() {
        return mForceSslIgnore;
    }
}
