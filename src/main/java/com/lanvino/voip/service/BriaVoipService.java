/*
 * Runs the app's background service. On creation it signals through BriaVoipServiceSemaphore that
 * the service exists, registers itself as the shared instance and schedules notification setup; on
 * destruction it leaves the foreground, clears the instance and signals false. Each start command
 * is logged, then both notification setup and the handling of the intent's action are queued with
 * ThreadExecutors.scheduleWork, so the action runs off the calling thread. Actions are routed by
 * exact string to shutdown, API-access notification handling, or call, call-log and file-transfer
 * notification handling.
 */
package com.lanvino.voip.service;

import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.metrics.PerfLog;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.android.EntryPointTracker;
import com.lanvino.common.notification.NotificationStatus;
import com.lanvino.common.notification.NotificationsHandler;
import com.lanvino.common.util.BriaVoipServiceSemaphore;
import com.lanvino.common.util.ControllersService;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.Utils;

public class BriaVoipService extends ControllersService {

    private static final String TAG = "BriaVoipService";

    /**
     * These getters read from BriaGraph.INSTANCE on every call; the service caches nothing itself.
     */
    private ISettingsReader<ESetting> getSettings() {
        return BriaGraph.INSTANCE.getSettings();
    }

    private NotificationStatus getNotificationStatus(){
        return BriaGraph.INSTANCE.getNotificationStatus();
    }

    private NotificationsHandler getNotificationsHandler() {
        return BriaGraph.INSTANCE.getNotificationsHandler();
    }

    /**
     * Casts the base class's instance, so it throws ClassCastException if that instance is of
     * another ControllersService type.
     */
    public static BriaVoipService get() {
        return (BriaVoipService) ControllersService.get();
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate(), pid = " + Process.myPid());
        EntryPointTracker.INSTANCE.track(TAG);
        final PerfLog.Trace perfLogTrace = PerfLog.INSTANCE.startTrace("BriaVoipService#onCreate");

        NotificationStatus.Companion.createTemporaryStatus(this);
        BriaVoipServiceSemaphore.INSTANCE.getServiceExists().onNext(true);

        super.onCreate();
        setInstance(this);

        ThreadExecutors.scheduleWork(() -> getNotificationStatus().setupNotification());

        Log.i(TAG, "Service created");

        perfLogTrace.stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The intent can be null, as on a sticky restart, so it is logged as the text null instead
        // of calling toUri.
        Log.d(TAG, intent == null ? "null" : intent.toUri(0));

        final PerfLog.Trace perfLogTrace = PerfLog.INSTANCE.startTrace("BriaVoipService#onStartCommand");

        ThreadExecutors.scheduleWork(() -> getNotificationStatus().setupNotification());
        ThreadExecutors.scheduleWork(() -> executeStartCommandTask(intent, flags));

        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again with a null intent, which is why null intents are handled
        // throughout. A sticky restart needs the RestartOnCrash setting and a build for which
        // isGoodDynamicsBuild is false.
        final boolean restartOnCrash = getSettings().getBool(ESetting.RestartOnCrash);

        perfLogTrace.stop();

        if (restartOnCrash && !Utils.Build.isGoodDynamicsBuild(this)) {
            return START_STICKY;
        } else {
            return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy(), pid = " + Process.myPid());

        super.onDestroy();

        try {
            stopForeground(true);
            setInstance(null);
        } catch (Exception e) {
            CrashInDebug.with(TAG, e);
        }

        Log.i(TAG, "Sending service death broadcast");
        BriaVoipServiceSemaphore.INSTANCE.getServiceExists().onNext(false);
    }

    private void executeStartCommandTask(Intent intent, int flags) {
        // With these defaults a null intent matches no case and is only logged. For a non-null
        // intent without an action, String.valueOf gives the text null, which also matches
        // nothing.
        String action = "";
        String intentSource = null;
        if (intent != null) {
            intent.getExtras();

            action = String.valueOf(intent.getAction());
            intentSource = intent.getStringExtra("EXTRA_INTENT_SOURCE");
        }

        Log.d(TAG, "Start Command: intent = " + intent + "; flags = " + flags + "; source = " + intentSource);

        // Matches are exact and case-sensitive. For example, NOTIFICATION_ANSWER_CALL passes the
        // whole intent to getNotificationsHandler().handleActions, while an unknown action falls
        // through with no effect.
        switch (action) {
            case "COMMAND_SHUT_DOWN":
                Log.i(TAG, "getStartCommandTask: Shut down requested");
                // This runs on the scheduled worker, after onStartCommand has already returned.
                stopSelf();
                break;
            case "NOTIFICATION_DISMISSED_BRIA_API":
            case "NOTIFICATION_ACCEPT_API_ACCESS":
            case "NOTIFICATION_DECLINE_API_ACCESS":
                BriaGraph.INSTANCE.getBriaApiNotifications().handleAction(intent);
                break;
            case "NOTIFICATION_SNOOZE":
            case "NOTIFICATION_ANSWER_CALL":
            case "NOTIFICATION_DECLINE_CALL":
            case "NOTIFICATION_ACCEPT_FILE_TRANSFER":
            case "NOTIFICATION_DISMISSED_FILE_TRANSFER":
            case "ACTION_CALL_LOG_DISMISS":
                getNotificationsHandler().handleActions(intent);
                break;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d(TAG, "BriaVoipService: onTaskRemoved (" + rootIntent + ")");
        // From Android O onward, removing the task leaves calls and notifications as they are; the
        // cleanup below runs only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }

        // Cleanup runs only for a root intent with ACTION_MAIN: any active calls are hung up, then
        // every notification held by the app's notification manager is cancelled.
        if (rootIntent != null && Intent.ACTION_MAIN.equals(rootIntent.getAction())) {
            if (BriaGraph.INSTANCE.getPhoneCtrl().getCallCount() > 0) {
                BriaGraph.INSTANCE.getPhoneCtrl().hangupAll();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                stopForeground(true);
            BriaGraph.INSTANCE.getNotificationManager().cancelAll();
        }
        Log.d(TAG, "onTaskRemoved done");
    }
}
