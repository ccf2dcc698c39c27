/*
 * Connects the GD library's event stream to app behaviour. On construction it attaches itself to
 * the GoodEventHandler singleton and installs a service listener; `destroy` detaches it. Generic
 * events are forwarded to its own observers. It keeps the latest policy map, fetched on
 * authorisation and replaced on policy updates, and reads a bypass flag from it when a lock
 * arrives. It also wipes data on a wipe event, toggles social sharing on a config update and hangs
 * up calls on a lock.
 */
package com.lanvino.common.controller.gooddynamics;

import android.content.Context;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.mdm.MdmUtils;
import com.lanvino.common.mdm.gd.GoodLibraryWrapper;
import com.lanvino.common.mdm.gd.GoodServiceListener;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;

import java.util.HashMap;
import java.util.Map;

/** GD logic controller
 */
@Deprecated
public class GoodController implements GoodEventHandler.IGoodEventListener {

    // ///////////////////////////////////////////////////
    // Private members
    // ///////////////////////////////////////////////////

    private static final String TAG = "GoodController";
    /**
     * Key of the nested map inside the policy map; `AllowBypassUnlock` is looked up inside that
     * nested map.
     */
    private static final String GdDynamicsFeatures = "gdDynamicsFeatures";
    private static final String AllowBypassUnlock = "GD_SDK_Security_AllowBypassUnlock";

    private final Context mContext;
    private SyncObservableDelegate<IObserver> mObservers = new SyncObservableDelegate<IObserver>();
    /**
     * Starts empty, so `isAllowBypassUnlock` returns false until an authorisation or a policy
     * update supplies a map.
     */
    private Map<String,Object> mPolicyMap = new HashMap<>();

    // ///////////////////////////////////////////////////
    // Life circle
    // ///////////////////////////////////////////////////

    public GoodController(Context ctx) {
        mContext = ctx;
        // register event listener to GD library
        GoodEventHandler.get().attachObserver(this);
        GoodLibraryWrapper.setServiceClientListener(new GoodServiceListener());
    }

    public void destroy() {
        GoodEventHandler.get().detachObserver(this);
    }

    public GoodStateHandler.EGoodAppState getCurrentAppState(){
        return GoodStateHandler.get().getAppState();
    }

    public boolean isIdleLocked() {
        GoodEvent event = GoodEventHandler.get().getLastEvent();
        // Based on the handler's last recorded event; with no event yet this returns false.
        return event != null && event.getCode() == GoodEvent.EGoodResultCode.ERROR_IDLE_LOCKOUT;
    }

    public boolean isRemoteLocked() {
        GoodEvent event = GoodEventHandler.get().getLastEvent();
        return event != null && event.getCode() == GoodEvent.EGoodResultCode.ERROR_REMOTE_LOCKOUT;
    }

    // ///////////////////////////////////////////////////
    // IGoodEventListener interface
    // ///////////////////////////////////////////////////

    @Override
    public void onGoodEvent(GoodEvent event) {
        Log.d(TAG, "New Good event: " + event.getType() + ", code: " + event.getCode());
        notifyObserver(o -> o.onNewGoodEvent(event));
    }


    @Override
    public void onGoodEvent_Authorized() {
        Log.addDestination(2);
        mPolicyMap = GoodLibraryWrapper.getApplicationPolicy();
    }

    @Override
    public void onGoodEvent_UpdateServices() {

    }

    @Override
    public void onGoodEvent_UpdateEntitlements() {

    }

    @Override
    public void onGoodEvent_UpdateConfig(Map<String, Object> config) {
        boolean isDataLeakagePolicyEnforced = MdmUtils.isDataLeakagePolicyEnforced();
        // Social sharing is switched on exactly when the data-leakage policy is not enforced.
        BriaGraph.INSTANCE.getSettings().set(ESetting.FeatureSocialMediaShare, Boolean.valueOf(!isDataLeakagePolicyEnforced));
    }

    @Override
    public void onGoodEvent_UpdatePolicy(Map<String, Object> policy) {
        mPolicyMap = policy;
    }

    @Override
    public void onGoodEvent_Wiped() {
        Log.d(TAG, "Wiping all data...");
        MdmUtils.wipeAllData(mContext);
        Log.d(TAG, "Wiping of data complete.");
    }

    @Override
    public void onGoodEvent_Locked() {
        // The reason text is used only for logging.
        String reason = isIdleLocked() ? "idleLock" : isRemoteLocked() ? "remoteLock" : "otherLock";
        Log.d(TAG, "onGoodEvent_Locked: " + reason);

        Log.d(TAG, "onGoodEvent_Locked: isAllowBypassUnlock = " + isAllowBypassUnlock());
        // Calls survive only an idle lock when bypass is allowed; for example, a remote lock, or
        // an idle lock with the flag false or missing, hangs up all calls.
        if (!isIdleLocked() || !isAllowBypassUnlock()) {
            hangupAllCalls();
        }
    }

    private boolean isAllowBypassUnlock() {
        // If the nested map or the key is absent, the method answers false.
        Map<String, Object> settings = (Map<String, Object>)mPolicyMap.get(GdDynamicsFeatures);
        if (settings != null && settings.containsKey(AllowBypassUnlock))
            return (Boolean)settings.get(AllowBypassUnlock);
        return false;
    }

    private void hangupAllCalls() {
        // hangupAll is skipped when there are no calls.
        if (BriaGraph.INSTANCE.getPhoneCtrl().getCallCount() > 0) {
            Log.d(TAG, "Hangup all calls!");
            BriaGraph.INSTANCE.getPhoneCtrl().hangupAll();
        }
    }

    // ///////////////////////////////////////////////////
    // Observers realisation
    // ///////////////////////////////////////////////////

    public interface IObserver {
        void onNewGoodEvent(GoodEvent event);
    }

    private void notifyObserver (INotificationAction<IObserver> action) {
        mObservers.notifyObservers(action);
    }

    /**
     * Observers registered here receive every event passed to `onGoodEvent`.
     */
    public IObservable<IObserver> getObservable() {
        return mObservers;
    }
}
