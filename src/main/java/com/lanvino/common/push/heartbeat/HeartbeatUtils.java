/*
 * Keeps a single one-shot heartbeat alarm in step with settings and connectivity. initialize
 * registers an observer for the three heartbeat settings and subscribes to network events, and
 * both routes call updateHeartbeatAlarm with the application context. That method compares the
 * current network with the static sHeartbeatActiveForNetwork. The first network seen, or a change
 * of network type, triggers an immediate broadcast to HeartbeatReceiver, while the same type
 * schedules the next alarm after the Wi-Fi or mobile interval. Setting, cancelling and immediate
 * sending all target the same explicit HeartbeatReceiver intent.
 */
package com.lanvino.common.push.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.network.NetworkStateReceiver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.EnumSet;
import java.util.Set;

/**
 * Sets alarms used to periodically send heartbeat requests.
 * <p>
 * Heartbeat alarm is set according to the following rules:
 * -only if push heartbeat is enabled in settings
 * -only if a network connection exists
 * -separate intervals are set for Wi-Fi and mobile network
 * A heartbeat request is sent right away on initial start or network type change.
 */

public class HeartbeatUtils {

    public static final String TAG = "HeartbeatUtils";
    /**
     * Kept in a static final field so the same instance is attached in initialize and detached in
     * destroy; any change to an observed setting reruns the whole update.
     */
    private static final ISettingsObserver sSettingsObserver = changedSettings -> {
        updateHeartbeatAlarm(BriaGraph.INSTANCE.getApplication());
    };
    private static final Set<ESetting> sObservedSettings = EnumSet.of(
            ESetting.PushHeartbeatEnabled,
            ESetting.PushHeartbeatWifi,
            ESetting.PushHeartbeatMobile);
    /**
     * Last network event handled while heartbeats were enabled; null until the first such update,
     * and compared by network type to detect changes.
     */
    public static NetworkStateReceiver.NetworkEvent sHeartbeatActiveForNetwork = null;

    public static void initialize(Context context) {
        Settings.get(context).attachWeakObserver(sSettingsObserver, sObservedSettings);
        // Each network event is delivered on the main thread and only triggers a full
        // re-evaluation; the event itself is not used.
        BriaGraph.INSTANCE.getNetworkStateReceiver().getNetworkEventFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    updateHeartbeatAlarm(BriaGraph.INSTANCE.getApplication());
                });
    }

    public static void destroy(Context context) {
        Settings.get(context).detachObserver(sSettingsObserver);
    }

    public static void updateHeartbeatAlarm(Context context) {
        // Disabling cancels only if a network was tracked, and returns without clearing
        // sHeartbeatActiveForNetwork, so re-enabling on the same network type schedules an alarm
        // instead of sending at once.
        if (!Settings.get(context).getBool(ESetting.PushHeartbeatEnabled)) {
            if (sHeartbeatActiveForNetwork != null) {
                cancelAlarm(context);
            }
            return;
        }

        NetworkStateReceiver.NetworkEvent currentNetwork = BriaGraph.INSTANCE.getNetworkStateReceiver().getActiveNetworkEvent();
        if (currentNetwork.getHasNetwork()) {
            // Example: the first call on Wi-Fi sends immediately, a later call still on Wi-Fi
            // schedules the Wi-Fi interval, and a switch to mobile sends immediately again.
            if (sHeartbeatActiveForNetwork == null
                    || sHeartbeatActiveForNetwork.getNetworkType() != currentNetwork.getNetworkType()) {
                Log.d(TAG, "updateHeartbeatAlarm - initial start or network change, sending heartbeat request");
                sendHeartbeatRequest(context);
            } else {
                Log.d(TAG, "updateHeartbeatAlarm - scheduling next heartbeat alarm");
                setAlarm(context, currentNetwork.getNetworkType() == NetworkStateReceiver.ENetworkType.MOBILE);
            }
        } else {
            Log.d(TAG, "updateHeartbeatAlarm - no network");
            // Cancels only on the transition from a connected state, so repeated no-network events
            // do not cancel again.
            if (sHeartbeatActiveForNetwork != null && sHeartbeatActiveForNetwork.getHasNetwork()) {
                cancelAlarm(context);
            }
        }
        // Recorded in every enabled path, including no network, so the next call compares against
        // it.
        sHeartbeatActiveForNetwork = currentNetwork;
    }

    private static void setAlarm(Context context, boolean isMobileActive) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Settings hold minutes; the int widens to long, so 15 gives 15 * 60 * 1000 = 900000 ms
        // without int overflow.
        long intervalMinutes = isMobileActive
                ? Settings.get(context).getInt(ESetting.PushHeartbeatMobile)
                : Settings.get(context).getInt(ESetting.PushHeartbeatWifi);
        // Zero or a negative value schedules nothing for that network type, and an alarm already
        // pending is not cancelled here.
        if (intervalMinutes > 0) {
            long triggerAtMillis = System.currentTimeMillis() + intervalMinutes * 60 * 1000;
            Log.d(TAG, "setAlarm - alarm set at: " + DateFormat.format("yyyy-MM-dd hh:mm:ss", triggerAtMillis));
            // RTC_WAKEUP uses wall-clock time and wakes the device; set is one-shot, so each
            // further alarm needs another setAlarm call.
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, getPendingIntent(context));
        } else {
            Log.d(TAG, "setAlarm - interval is zero, not setting alarm");
        }
    }

    private static void cancelAlarm(Context context) {
        Log.d(TAG, "cancelAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context));
    }

    private static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, HeartbeatReceiver.class);
        // Same component and request code 0 every time, so the PendingIntent matches the one given
        // to set and cancel removes it.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static void sendHeartbeatRequest(Context context) {
        Log.d(TAG, "sendHeartbeatRequest");
        // Delivers the same intent the alarm would, but right away and without touching any
        // scheduled alarm.
        context.sendBroadcast(new Intent(context, HeartbeatReceiver.class));
    }

}
