/*
 * Keeps an ongoing notification in step with the phone's calls by listening to call events and to
 * the active-call notification setting. Each update chooses a title and text from the call state
 * and reuses one builder per notification id. It posts through NotificationHelper and registers
 * the id under the Call type. All calls in a conference share one notification, whose id is the
 * identity hash of mConferenceSet. Ending a call cancels its own notification and the conference
 * one, and clears everything once no calls remain. A watchdog started by the constructor runs
 * every five seconds and cancels every id ever posted whenever the call list is empty.
 */
package com.lanvino.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanvino.common.R;
import com.lanvino.common.controller.notifications.NotificationParams;
import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.phone.callsapi.CallInfo;
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.ModuleClassFinder;
import com.lanvino.common.uiframework.branding.Branding;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.kotlin.ListUtils;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.threeten.bp.Duration;

public class NotificationInCall implements ICallsApiListener {

    private static final String TAG = "NotificationInCall";

    private final PhoneController mPhoneC;
    private final NotificationManagerCompat mNotificationManager;

    /**
     * Call ids seen in the conference at the last update. Its identity hash is the conference
     * notification id, so it is only cleared and never reassigned.
     */
    private Set<Integer> mConferenceSet = new HashSet<>();
    /**
     * Builders keyed by notification id, reused so that repeated updates change the same
     * notification's content.
     */
    private SparseArray<NotificationCompat.Builder> mBuilders = new SparseArray<>();

    /**
     * Cached value of the active-call setting, refreshed by mSettingsObserver. When false,
     * updatePhoneNotification does nothing.
     */
    private boolean mNotificationsActiveCallEnabled;
    private final Context mAppContext;
    private final ISettingsObserver mSettingsObserver;
    private final Settings mSettings;
    private final Branding mBranding;
    /**
     * Every per-call id passed to updatePhoneNotification; the watchdog and removeNotifications
     * cancel these ids. Entries are added but never removed.
     */
    private Set<Integer> mWatchdogIds = new HashSet<>();

    NotificationInCall(Context appContext,
                       ISettingsReader<ESetting> readerSettings,
                       PhoneController phoneC,
                       NotificationManagerCompat notificationManager,
                       Branding branding) {
        mAppContext = appContext;
        mNotificationManager = notificationManager;
        mPhoneC = phoneC;
        mBranding = branding;


        mSettings = Settings.get(mAppContext);
        mNotificationsActiveCallEnabled = readerSettings.getBool(ESetting.NotificationsActiveCallEnabled);

        // Creates the silent channel calls_channel_id, with no vibration, lights, badge or sound.
        // The builders below post to this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = mAppContext.getString(R.string.tNotificationChannelCallsTitle);
            NotificationChannel channel = new NotificationChannel("calls_channel_id", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.setSound(null, channel.getAudioAttributes());

            // Register channel with system
            mNotificationManager.createNotificationChannel(channel);
        }

        // Registered for two settings, but it reacts only when the active-call setting is among
        // the changed ones. Turning the setting on posts a notification for the current active
        // call.
        mSettingsObserver = settings -> {
            if (settings.contains(ESetting.NotificationsActiveCallEnabled)) {
                mNotificationsActiveCallEnabled = readerSettings.getBool(ESetting.NotificationsActiveCallEnabled);
                if (mNotificationsActiveCallEnabled) {
                    updatePhoneNotification(mPhoneC.getCallsApi().getActiveCall());
                } else {
                    mNotificationManager.cancel(NotificationParams.ENotificationType.Call.ordinal());
                }
            }
        };
        Settings.get(mAppContext).attachWeakObserver(mSettingsObserver,
                EnumSet.of(ESetting.NotificationsEnabled, ESetting.NotificationsActiveCallEnabled));

        // From here on, call events reach this object through the ICallsApiListener methods.
        mPhoneC.getCallsApi().addListener(this);

        // Starts the five-second watchdog loop, which reschedules itself on every run.
        startWatchdog();
    }

    /**
     * Detaches the settings observer and call listener. The watchdog scheduled by startWatchdog is
     * not stopped here.
     */
    void destroy() {
        Settings.get(mAppContext).detachObserver(mSettingsObserver);
        mPhoneC.getCallsApi().removeListener(this);
    }

    @Override
    public void onNewCall(CallInfo callInfo, boolean canDeclineAccept) { }

    @Override
    public void onCallUpdated(CallInfo callInfo) {
        // updating here to have new status for callInfo
        if (callInfo.isConference() && !mConferenceSet.contains(callInfo.getCallId())) {
            NotificationHelper.cancelNotifications(NotificationHelper.generateActiveCallNotificationId(callInfo.getCallId()), NotificationParams.ENotificationType.Call,mNotificationManager);
        }
        // Only an ACTIVE call that is also the most important one refreshes the notification.
        // Updates for other calls or states are ignored here.
        if (callInfo.getState() == CallInfo.ECallState.ACTIVE) {
            if (callInfo.equals(mPhoneC.getCallsApi().getMostImportantCall())) {
                Log.d(TAG, "onCallUpdated: " + callInfo.getState().name());
                updatePhoneNotification(callInfo);
            }
        }
    }

    @Override
    public void onActiveCallChanged(CallInfo callInfo) {
        Log.d(TAG, "onActiveCallChanged: call state: " + callInfo.getState());
        // Every change of the active call refreshes the notification, whatever the new call's
        // state.
        updatePhoneNotification(callInfo);
    }

    @Override
    public void onCallRecordingStatusChanged() {
        // Not used here
    }

    @Override
    public void onCallRecordingStartRequested() {
        // Not used here
    }

    /**
     * Check if notification Active call is enabled, if not don't show notification.
     * if enabled, then:
     * If call is outgoing or incoming, show the phone img and text: Incoming call/outgoing call
     * If call is active, show the phone img with a timer showing duration of the call
     * All other states are ignored. */
    private void updatePhoneNotification(CallInfo callInfo) {
        // With the setting off, nothing is posted and the per-call id is not added to
        // mWatchdogIds.
        if (!mNotificationsActiveCallEnabled) {
            return;
        }

        int notificationId = NotificationHelper.generateActiveCallNotificationId(callInfo.getCallId());
        // The per-call id goes into mWatchdogIds even for conferences, which post under another
        // id, and even for states that return early below.
        mWatchdogIds.add(notificationId);
        String text = callInfo.getRemoteDisplayName();

        if (callInfo.isConference()) {
            List<CallInfo> callInfoList = ListUtils.filter(mPhoneC.getCallsApi().getCalls(), CallInfo::isConference);
            for (int i = 0; i < callInfoList.size(); i++) {
                int callId = callInfoList.get(i).getCallId();
                mConferenceSet.add(callId);
            }
            // All conference calls share this id. It stays fixed for this object's lifetime
            // because mConferenceSet is never reassigned.
            notificationId = System.identityHashCode(mConferenceSet);
        }

        NotificationParams.ENotificationType notificationType = NotificationParams.ENotificationType.Call;
        String title = "";
        Log.d(TAG, "callInfo.getState(): " + callInfo.getState() + " incall notification id: " +notificationId);
        // Only OUTGOING, INCOMING and ACTIVE produce a notification; every other state returns
        // before anything is posted.
        if (callInfo.getState() == CallInfo.ECallState.OUTGOING) {
            title = mAppContext.getString(R.string.tOutgoingCall);
        } else if (callInfo.getState() == CallInfo.ECallState.INCOMING) {
            title = mAppContext.getString(R.string.tIncomingCall);
        } else if (callInfo.getState() == CallInfo.ECallState.ACTIVE) {
            List<CallInfo> callsList = mPhoneC.getCallsApi().getCalls();
            // The conference title needs at least two calls. The text names only the first two
            // entries of getCalls, whichever calls those are.
            if (callInfo.isConference() && callsList.size() > 1) {
                title = mAppContext.getString(R.string.tConferenceCallInProgress);
                text = mAppContext.getString(R.string.tOneAndTwo, callsList.get(0).getRemoteDisplayName(),
                        callsList.get(1).getRemoteDisplayName());
            } else {
                title = mAppContext.getString(R.string.tCallInProgress);
            }
        } else {
            // don't warn about all other states
            return;
        }

        // reuse one builder per notification id
        NotificationCompat.Builder builder = mBuilders.get(notificationId);
        // The first update for an id creates its builder on the silent calls channel; later
        // updates modify the same builder.
        if (builder == null) {
            builder = new NotificationCompat.Builder(mAppContext, "calls_channel_id");
            mBuilders.put(notificationId, builder);
        }

        builder.setShowWhen(false);

        // The notification is ongoing, so the user cannot swipe it away, unless the WearOS
        // notification setting is on.
        if (!BriaGraph.INSTANCE.getSettings().getBool(ESetting.NotificationsWearOS)) {
            builder.setOngoing(true);
        }

        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_stat_notify_incall);

        Intent callIntent = new Intent(mAppContext, ModuleClassFinder.instance.getCallActivityClass());
        builder.setColor(mBranding.getColorBrandTint().getValue());
        builder.setColorized(true);
        // The notification id doubles as the PendingIntent request code. FLAG_CANCEL_CURRENT
        // replaces an earlier intent for the same id, and FLAG_IMMUTABLE prevents the receiver
        // from changing it.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        callIntent.setAction("com.lanvino.voip.action.ACTIVE_CALL");
        PendingIntent callPendingIntent = PendingIntent.getActivity(mAppContext,
                notificationId, callIntent, flags);
        builder.setContentIntent(callPendingIntent);

        // For ACTIVE calls the builder shows a running chronometer. On a reused builder this flag
        // stays set for later updates in other states.
        if(callInfo.getState() == CallInfo.ECallState.ACTIVE) {
            builder.setUsesChronometer(true);
        }

        // The notification is posted first and then registered under the Call type, so the
        // cancel-by-type and cancel-all paths in NotificationHelper can reach it.
        NotificationHelper.postNotification(notificationId, builder.build(), mNotificationManager);
        NotificationHelper.addToActiveMap(notificationType, notificationId);
    }

    @Override
    public void onCallEnded(CallInfo callInfo, boolean isLocal) {

        int notificationId = NotificationHelper.generateActiveCallNotificationId(callInfo.getCallId());

        // The ended call's builder is dropped, so a later call with the same id starts from a
        // fresh builder.
        mBuilders.remove(notificationId);

        // A locally ended call is cancelled at once, after the minimum display time. For a remote
        // end, the cancel happens only on API 26+, and the notification is then rebuilt for the
        // most important remaining call.
        if (isLocal) {
            NotificationHelper.cancelNotifications(notificationId,
                    NotificationParams.ENotificationType.Call, mNotificationManager);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                NotificationHelper.cancelNotifications(notificationId,
                        NotificationParams.ENotificationType.Call, mNotificationManager);
            }
            CallInfo latestActivePhoneCall = mPhoneC.getCallsApi().getMostImportantCall();
            updatePhoneNotification(latestActivePhoneCall);
        }

        // Any call ending clears the conference builder and notification and empties the set. The
        // next conference update then rebuilds them from the current calls.
        mBuilders.remove(System.identityHashCode(mConferenceSet));
        NotificationHelper.cancelNotifications(System.identityHashCode(mConferenceSet),
                NotificationParams.ENotificationType.Call, mNotificationManager);
        mConferenceSet.clear();

        // With no calls left, every id registered under Call is cancelled and all builders are
        // discarded.
        if (mPhoneC.getCallsApi().getCalls().size() == 0) {
            NotificationHelper.cancelNotifications(NotificationParams.ENotificationType.Call, mNotificationManager);
            mBuilders.clear();
        }
    }

    @Override
    public void onOutputChanged(EPhoneAudioOutput output) {
        // Not used here
    }

    private void startWatchdog() {
        // When the call list is empty, the watchdog cancels each id in mWatchdogIds directly
        // through the manager. This skips NotificationHelper's delay and active-map bookkeeping.
        // It then schedules itself again in five seconds.
        if(mPhoneC.getCallsApi().getCalls().size() == 0) {
            for (int notificationId : mWatchdogIds) {
                mNotificationManager.cancel(notificationId);
            }
        }
        ThreadExecutors.scheduleWorkWithDelay(Duration.ofSeconds(5), this::startWatchdog);
    }

    public void removeNotifications() {
        // Cancels immediately, without the minimum display time. mWatchdogIds and
        // NotificationHelper's active map are left as they are.
        for (int notificationId : mWatchdogIds) {
            mNotificationManager.cancel(notificationId);
        }
    }

}
