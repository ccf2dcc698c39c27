/*
 * Tracks the app's GD state (authorized, locked or wiped) and relays the library's state callbacks
 * to attached listeners. A lazily created singleton registers itself with the wrapper and shares
 * one static lock for both instance creation and state access. Only the authorise, lock and wipe
 * callbacks change the state; the others pass straight through.
 */
package com.lanvino.common.controller.gooddynamics;

import com.lanvino.common.mdm.gd.GoodLibraryWrapper;
import com.lanvino.common.mdm.gd.wrapper_interfaces.IGoodStateListenerWrapper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GoodStateHandler implements IGoodStateListenerWrapper {


    // ///////////////////////////////////////////////////
    // Private members
    // ///////////////////////////////////////////////////

    private static GoodStateHandler mInstance;
    /**
     * Guards singleton creation and every read or write of `mCurrentAppState`.
     */
    private static final Object mLock = new Object();
    /**
     * The app counts as locked until the first authorisation arrives.
     */
    private EGoodAppState mCurrentAppState = EGoodAppState.LOCKED;
    private List<IGoodStateListenerWrapper> mObservers;

    // ///////////////////////////////////////////////////
    // Lifecircle
    // ///////////////////////////////////////////////////
    public enum EGoodAppState{
        AUTHORIZED,
        WIPED,
        LOCKED
    }

    private GoodStateHandler(){
        GoodLibraryWrapper.setGoodStateListener(this);
        mObservers = new LinkedList<IGoodStateListenerWrapper>();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the inner check
     * stops a second one being created.
     */
    public static GoodStateHandler get(){
        if (mInstance == null){
            synchronized (mLock){
                if (mInstance == null){
                    mInstance = new GoodStateHandler();
                }
            }
        }
        return mInstance;
    }

    public EGoodAppState getAppState(){
        synchronized (mLock){
            return mCurrentAppState;
        }
    }

    public void setAppState(EGoodAppState state){
        synchronized (mLock){
            mCurrentAppState = state;
        }
    }

    public void attachObserver(IGoodStateListenerWrapper listener){
        mObservers.add(listener);
    }

    public void detachObserver(IGoodStateListenerWrapper listener){
        mObservers.remove(listener);
    }

    // ///////////////////////////////////////////////////
    // IGoodStateListenerWrapper members
    // ///////////////////////////////////////////////////
    @Override
    public void onAuthorized() {
        // The state is updated before listeners run, so a listener calling `getAppState` already
        // sees AUTHORIZED; the lock and wipe handlers follow the same order.
        setAppState(EGoodAppState.AUTHORIZED);
        for (IGoodStateListenerWrapper listener : mObservers) listener.onAuthorized();
    }

    @Override
    public void onLocked() {
        setAppState(EGoodAppState.LOCKED);
        for (IGoodStateListenerWrapper listener : mObservers) listener.onLocked();
    }

    @Override
    public void onWiped() {
        setAppState(EGoodAppState.WIPED);
        for (IGoodStateListenerWrapper listener : mObservers) listener.onWiped();
    }

    @Override
    public void onUpdateConfig(Map<String, Object> config) {
        // Config, policy, service and entitlement updates leave the app state unchanged.
        for (IGoodStateListenerWrapper listener : mObservers) listener.onUpdateConfig(config);
    }

    @Override
    public void onUpdatePolicy(Map<String, Object> policy) {
        for (IGoodStateListenerWrapper listener : mObservers) listener.onUpdatePolicy(policy);
    }

    @Override
    public void onUpdateServices() {
        for (IGoodStateListenerWrapper listener : mObservers) listener.onUpdateServices();
    }

    @Override
    public void onUpdateEntitlements() {
        for (IGoodStateListenerWrapper listener : mObservers) listener.onUpdateEntitlements();
    }
}
