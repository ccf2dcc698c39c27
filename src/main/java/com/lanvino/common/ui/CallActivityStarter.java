/*
 * Subscribes to the phone and collaboration controllers at construction and detaches in destroy.
 * Each relevant event goes through showCallUi, which asks shouldShowCall and, on a yes, posts an
 * activity start to the main thread. shouldShowCall first applies suppression by setting or by
 * call, then the VCCS rule. It then skips incoming VoIP calls when heads-up notifications are in
 * use on an interactive screen. Otherwise it shows the UI only while calls exist and either the
 * incoming state is new or the event did not come from a state change. mPreviousState carries the
 * last seen phone state between calls so that repeated state events are filtered out.
 */
package com.lanvino.common.ui;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.lanvino.common.controller.collaboration.ICollaborationObserver;
import com.lanvino.common.controller.collaboration.utils.CollabObserverAdapter;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents;
import com.lanvino.common.controller.phone.IPhoneCtrlObserver;
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.ModuleClassFinder;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Utils;

/** Starts the call activity on phone and collaboration events,
 * and prevents it from showing up needlessly.
 * */
public class CallActivityStarter {

    /**
     * Origin tags are sent as the CALL_ACTIVITY_ORIGIN extra, and shouldShowCall also compares
     * them to decide.
     */
    private static final String CALL_ACT_ORIGIN_INCOMING_NEED = "CALL_ACT_ORIGIN_INCOMING_NEED";
    private static final String CALL_ACT_ORIGIN_STATE_CHANGED = "CALL_ACT_ORIGIN_STATE_CHANGED";
    private static final String CALL_ACT_ORIGIN_FORCE_CALL_UI = "CALL_ACT_ORIGIN_FORCE_CALL_UI";


    private static final String TAG = "CallActivityStarter";

    private final Application mApplication;

    /**
     * Last phone state seen by shouldShowCall, with eCallEnded stored as eIdle; it starts null, so
     * the first incoming or ringing state always counts as a change.
     */
    private IPhoneCtrlEvents.EPhoneState mPreviousState;


    public CallActivityStarter(Application app) {
        mApplication = app;

        // Field initializers run before the constructor body even though the listener fields are
        // declared further down, so the observers attached here are non-null.
        BriaGraph.INSTANCE.getPhoneCtrl().getObservable().attachWeakObserver(mPhoneListener);
        BriaGraph.INSTANCE.getCollaborationController().getObservable().attachWeakObserver(mCollabListener);
    }

    public void destroy() {
        BriaGraph.INSTANCE.getPhoneCtrl().getObservable().detachObserver(mPhoneListener);
        BriaGraph.INSTANCE.getCollaborationController().getObservable().detachObserver(mCollabListener);

        // The fields are cleared only after detaching, because detachObserver needs the same
        // instances that were attached.
        mPhoneListener = null;
        mCollabListener = null;
    }

    public void ensureStarted() {
        // intentionally empty
    }

    private ICollaborationObserver mCollabListener = new CollabObserverAdapter() {
        @Override
        public void onVccsConnectionChanged(boolean initiated) {
            // Only a newly initiated connection with a monitored conference opens the UI; an ended
            // connection is ignored.
            if (initiated && BriaGraph.INSTANCE.getCollaborationController().getMonitoredConference() != null) {
                showCallUi("Collab connection state changed", null);
            }
        }
    };

    private IPhoneCtrlObserver mPhoneListener = new PhoneObserverAdapter() {
        @Override
        public void onPhoneStateChanged(IPhoneCtrlEvents.EPhoneState new_state, CallData shownCall) {
            // Idle never opens the UI; every other state, including eCallEnded, goes through
            // shouldShowCall, whose call-count check then decides.
            if (new_state == IPhoneCtrlEvents.EPhoneState.eIdle)
                return;

            showCallUi(CALL_ACT_ORIGIN_STATE_CHANGED, shownCall);
        }

        @Override
        public void onForceCallUi() {
            // Forced and incoming-needed requests are both dropped while the phone is idle.
            if (BriaGraph.INSTANCE.getPhoneCtrl().getPhoneState() != IPhoneCtrlEvents.EPhoneState.eIdle) {
                showCallUi(CALL_ACT_ORIGIN_FORCE_CALL_UI, null);
            }
        }

        @Override
        public void onIncomingCallUiNeeded() {
            if(BriaGraph.INSTANCE.getPhoneCtrl().getPhoneState() != IPhoneCtrlEvents.EPhoneState.eIdle){
                showCallUi(CALL_ACT_ORIGIN_INCOMING_NEED,null);
            }
        }
    };

    private boolean shouldShowCall(String origin, CallData aCall) {
        // Suppression by setting or by call overrides every later rule, including the VCCS case
        // below.
        if (BriaGraph.INSTANCE.getSettings().getBool(ESetting.SuppressCallUI))
            return false;

        if (aCall != null && (aCall.isSuppressCallUI() || aCall.isUsingNativeDialerUi())) {
            return false;
        }

        // With a VCCS connection and no conference call, always show the call UI.
        if (BriaGraph.INSTANCE.getCollaborationController().hasVccsConnection()
                && !BriaGraph.INSTANCE.getCollaborationController().hasConferenceCall()) {
            return true;
        }

        // The screen counts as on only when PowerManager is available and reports interactive.
        boolean isScreenOn = false;
        final PowerManager powerManager = (PowerManager) mApplication.getSystemService(Context.POWER_SERVICE);
        if (null != powerManager) {
            isScreenOn = powerManager.isInteractive();
        }

        // A locked screen counts as not interactive.
        KeyguardManager keyguardManager = (KeyguardManager) mApplication.getSystemService(Context.KEYGUARD_SERVICE);
        if (null != keyguardManager && keyguardManager.inKeyguardRestrictedInputMode()) {
            isScreenOn = false;
        }

        NotificationManager notificationManager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        IPhoneCtrlEvents.EPhoneState state = BriaGraph.INSTANCE.getPhoneCtrl().getPhoneState();
        // The channel ID is stored as an int setting, but notification channels are looked up by
        // string ID.
        String channelId = Integer.toString(BriaGraph.INSTANCE.getSettings().getInt(ESetting.IncomingCallChannelId));
        boolean channelIsEnabledWithHeadsUpOn = false;
        // On Android O and later, heads-up also needs the incoming-call channel to exist with an
        // importance other than NONE; before O only the setting matters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                BriaGraph.INSTANCE.getSettings().getBool(ESetting.NotificationsUseHeadsUp) &&
                notificationManager != null && notificationManager.getNotificationChannel(channelId) != null) {
            if (notificationManager.getNotificationChannel(channelId).getImportance() != NotificationManager.IMPORTANCE_NONE)
                channelIsEnabledWithHeadsUpOn = true;
        }
        Log.d(TAG, "channelIsEnabledWithHeadsUpOn: " + channelIsEnabledWithHeadsUpOn + " , channelID: " + channelId);
        boolean incomingCall = state == IPhoneCtrlEvents.EPhoneState.eIncomingVoipCall;
        // Because && binds tighter than ||, this has two alternatives. Both require an incoming
        // VoIP call, an interactive unlocked screen, TalkBack off and an origin other than
        // FORCE_CALL_UI. The first also needs heads-up enabled and neither isEMUI nor isMIUI true.
        // The second also needs Android Q or later, the heads-up setting and auto-answer off.
        // Either one suppresses the activity.
        if(incomingCall && isScreenOn &&
                ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O && BriaGraph.INSTANCE.getSettings().getBool(ESetting.NotificationsUseHeadsUp)) ||
                        channelIsEnabledWithHeadsUpOn) && !Utils.System.isEMUI(mApplication) && !Utils.System.isMIUI(mApplication) &&
                        !CALL_ACT_ORIGIN_FORCE_CALL_UI.equals(origin) && !AndroidUtils.isTalkBackEnabled(mApplication) ||
                incomingCall && isScreenOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        BriaGraph.INSTANCE.getSettings().getBool(ESetting.NotificationsUseHeadsUp) &&
                        !BriaGraph.INSTANCE.getSettings().getBool(ESetting.AutoAnswerCalls) &&
                        !AndroidUtils.isTalkBackEnabled(mApplication) && !CALL_ACT_ORIGIN_FORCE_CALL_UI.equals(origin))
        {
            // The state is recorded even when the UI is suppressed, so a later state-change event
            // for the same incoming call is not treated as new.
            mPreviousState = state;
            return false;
        }

        boolean hasCall = BriaGraph.INSTANCE.getPhoneCtrl().getCallCount() > 0;
        // For example, with previous eIdle and state eRinging this is true; a second eRinging from
        // onPhoneStateChanged then gives false, while a forced or incoming-needed origin still
        // passes through earlyStateChangedOrigin.
        boolean incomingStateChanged = state != mPreviousState &&
                (incomingCall || state == IPhoneCtrlEvents.EPhoneState.eRinging);
        boolean earlyStateChangedOrigin = !CALL_ACT_ORIGIN_STATE_CHANGED.equals(origin);

        // Ended calls reset the stored state to eIdle, so the next incoming or ringing state
        // compares as changed.
        if (state == IPhoneCtrlEvents.EPhoneState.eCallEnded || state == IPhoneCtrlEvents.EPhoneState.eIdle) {
            mPreviousState = IPhoneCtrlEvents.EPhoneState.eIdle;
        } else
            mPreviousState = state;

        // With no call, the UI is never shown, whatever the origin.
        return hasCall && (incomingStateChanged || earlyStateChangedOrigin);
    }

    public void showCallUi(final String origin, CallData callData) {
        if (shouldShowCall(origin, callData)) {
            final Intent intent = new Intent(mApplication, ModuleClassFinder.instance.getCallActivityClass());
            // NEW_TASK is required to start an activity from the Application context; CLEAR_TOP
            // closes any activities above an existing call activity in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                               | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("AVOID_WIZARD", true);
            intent.putExtra("CALL_ACTIVITY_ORIGIN", origin);
            // start the call activity on the main looper
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    // Failures are only logged, because showCallUi has already returned by the
                    // time this runs.
                    mApplication.startActivity(intent);
                } catch (Exception ex) {
                    Log.e(TAG, "showCallUi: Failed.", ex);
                }
            });
            // Logged right after posting, before the activity has actually started.
            Log.i(TAG, "Starting call activity, origin is " + origin);
        }
        else {
            Log.w(TAG, "Not showing call activity.");
        }
    }

}
