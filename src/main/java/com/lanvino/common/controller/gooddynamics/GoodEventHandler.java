/*
 * Receives GD application events as a lazily created singleton that registers itself with the
 * library wrapper, then fans each event out to the attached listeners in attach order. Policy
 * updates that arrive before authorisation are held back by a flag and replayed once authorisation
 * happens. Config and policy maps are fetched fresh from the wrapper each time, not taken from the
 * event.
 */
package com.lanvino.common.controller.gooddynamics;

import com.lanvino.common.mdm.gd.GoodLibraryWrapper;
import com.lanvino.common.mdm.gd.wrapper_interfaces.IGoodAppEventListenerWrapper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GoodEventHandler implements IGoodAppEventListenerWrapper {
    // ///////////////////////////////////////////////////
    // Private members
    // ///////////////////////////////////////////////////

    private boolean mAuthorized;
    /**
     * Set when a policy update arrives before `onAuthorized`; it is cleared once the update has
     * been delivered.
     */
    private boolean mPendingUpdatePolicy;
    private GoodEvent mLastEvent;
    /**
     * Listeners are called in the order they were attached, and removal drops the first matching
     * entry.
     */
    private List<IGoodEventListener> mObservers;

    // ///////////////////////////////////////////////////
    // Life circle
    // ///////////////////////////////////////////////////

    private GoodEventHandler() {
        GoodLibraryWrapper.setGDAppEventListener(this);
        mObservers = new LinkedList<>();
    }

    private static class LazyHolder {
        /**
         * The holder class is initialised on the first `get()`, so construction and library
         * registration happen once and lazily under the JVM's class-init locking.
         */
        static final GoodEventHandler mInstance = new GoodEventHandler();
    }

    public static GoodEventHandler get() {
        return LazyHolder.mInstance;
    }

    // ///////////////////////////////////////////////////
    // Observers ralisation
    // ///////////////////////////////////////////////////

    public interface IGoodEventListener {
        void onGoodEvent(GoodEvent event);

        void onGoodEvent_Authorized();

        void onGoodEvent_UpdateServices();

        void onGoodEvent_UpdateEntitlements();

        void onGoodEvent_UpdateConfig(Map<String, Object> config);

        void onGoodEvent_UpdatePolicy(Map<String, Object> policy);

        void onGoodEvent_Wiped();

        void onGoodEvent_Locked();
    }

    public void attachObserver(IGoodEventListener observer) {
        mObservers.add(observer);
    }

    public void detachObserver(IGoodEventListener observer) {
        mObservers.remove(observer);
    }

    public GoodEvent getLastEvent() {
        return mLastEvent;
    }

    // ///////////////////////////////////////////////////
    // Events handling
    // ///////////////////////////////////////////////////

    private void onAuthorized() {
        mAuthorized = true;
        for (IGoodEventListener lsnr : mObservers)
            lsnr.onGoodEvent_Authorized();

        // if in the process of authorization we've got "update policy" event, call it now
        if (mPendingUpdatePolicy)
            onUpdatePolicy();
    }

    private void onUpdateConfig() {
        Map<String, Object> config = GoodLibraryWrapper.getApplicationConfig();
        for (IGoodEventListener lsnr : mObservers)
            lsnr.onGoodEvent_UpdateConfig(config);
    }

    private void onUpdatePolicy() {
        // For example, policy then authorise delivers the policy once, after authorisation;
        // authorise then policy delivers it at once.
        if(!mAuthorized)
            mPendingUpdatePolicy = true;
        else {
            Map<String, Object> policy = GoodLibraryWrapper.getApplicationPolicy();
            for (IGoodEventListener lsnr : mObservers)
                lsnr.onGoodEvent_UpdatePolicy(policy);
            mPendingUpdatePolicy = false;
        }
    }

    private void onUpdateServices() {
        for (IGoodEventListener lsnr : mObservers) lsnr.onGoodEvent_UpdateServices();
    }

    private void onUpdateEntitlements() {
        for (IGoodEventListener lsnr : mObservers) lsnr.onGoodEvent_UpdateEntitlements();
    }

    private void onWiped() {
        for (IGoodEventListener lsnr : mObservers) lsnr.onGoodEvent_Wiped();
    }

    private void onLocked() {
        for (IGoodEventListener lsnr : mObservers) lsnr.onGoodEvent_Locked();
    }
}
