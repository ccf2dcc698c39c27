/*
 * Keeps the process awake around a native component by pairing partial wake locks with exact
 * elapsed-realtime alarms that arrive as broadcasts scoped to this package. While active, a wake
 * lock is held and a renew alarm fires every 9500 ms; each firing swaps in a fresh lock and
 * re-arms the alarm. Going inactive cancels that chain, arms a one-shot wake alarm after a
 * caller-supplied delay and releases the lock. When the wake alarm fires, the receiver takes a
 * lock if none is held and calls into native code with the stored handle. setup must run before
 * onActive or onInactive, since both use the services and intents it creates, and mLock guards
 * mWakeLock across the public methods and the receiver.
 */
package com.rendator.sdk.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import com.rendator.sdk.Log;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BackgroundManager {
    /**
     * Renewal period in milliseconds, added to elapsedRealtime; for example, activation at elapsed
     * 100000 ms fires the first renew at 109500, and each renew re-arms 9500 ms after it runs.
     */
    final int renewInterval = 9500;
    final String WakeIntentString = "com.rendator.sdk.android.wake";
    final String RenewIntentString ="com.rendator.sdk.android.renew" ;
    /**
     * Passed back unchanged to notifyBackgroundManagerOfResume and otherwise only stored.
     */
    long mNativeHandle;
    PendingIntent mRenewIntent;
    PendingIntent mWakeIntent;
    PowerManager mPowerManager;
    AlarmManager mAlarmManager;
    private final Lock mLock = new ReentrantLock();
    /**
     * The currently held lock, or null when none is held; it is read and replaced only while mLock
     * is held.
     */
    PowerManager.WakeLock mWakeLock = null;
    BroadcastReceiver mBroadcastReceiver;
    Context mAppContext;

    private final String LOG_TAG = "CPCAPI2 Background Manager";
    native private void notifyBackgroundManagerOfResume(long nativeHandle);

    public BackgroundManager(long nativeHandle, Context appContext) {
        super();
        mNativeHandle = nativeHandle;
        mAppContext = appContext;
        // Registers the receiver and builds both pending intents, so the object is ready for
        // onActive or onInactive once construction returns.
        setup(appContext);
    }

    /**
     * Each call creates a new receiver instance and registers it for both actions before building
     * the matching pending intents.
     */
    public void setup(Context appContext) {
        mAppContext = appContext;

        mAlarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        mPowerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);

        mBroadcastReceiver = new WakelockReceiver();

        // The flag stays 0 below API 23, where FLAG_IMMUTABLE does not exist.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }

        registerAppReceiver(appContext, WakeIntentString);
        // Both pending intents use request code 0 and differ only by action, which is enough for
        // PendingIntent to keep them distinct. Cancelling one therefore leaves the other armed.
        mWakeIntent = PendingIntent.getBroadcast( appContext, 0,
                new Intent(WakeIntentString).setPackage(appContext.getPackageName()), flag);

        registerAppReceiver(appContext, RenewIntentString);
        mRenewIntent = PendingIntent.getBroadcast( appContext, 0,
                new Intent(RenewIntentString).setPackage(appContext.getPackageName()), flag);
    }

    /**
     * From API 33 the receiver is registered as not exported, so only broadcasts from inside the
     * app, such as these package-scoped alarm intents, reach it.
     */
    private void registerAppReceiver(Context appContext, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(mBroadcastReceiver, filter);
        }
    }

    /**
     * Idempotent while a lock is held: a second call sees mWakeLock non-null and neither acquires
     * another lock nor re-arms the renew alarm. The lock is acquired without a timeout, so it
     * lasts until onInactive, disable or a renew replaces it.
     */
    public void onActive() {
        Log.v(LOG_TAG, "BackgroundManager::onActive");
        try {
            mLock.lock();
            if(mWakeLock == null) {

                mWakeLock = mPowerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "CPCAPI2WakelockTag");
                mWakeLock.acquire();

                // setExactAndAllowWhileIdle, from API 23, lets the alarm fire during Doze; older
                // releases fall back to setExact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + renewInterval, mRenewIntent);
                } else {
                    mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + renewInterval, mRenewIntent);
                }
            }
        }finally {
            mLock.unlock();
        }
    }

    /**
     * delay is in milliseconds on the elapsed-realtime clock; delay 60000 at elapsed 200000 fires
     * the wake alarm at 260000. The lock is released last, so the device stays awake until both
     * alarms are updated.
     */
    public void onInactive(long delay) {
        Log.v(LOG_TAG, "BackgroundManager::onInactive "+ delay);
        try {
            mLock.lock();
            // Cancelling first stops the renew chain; the wake alarm is then armed to fire after
            // delay.
            mAlarmManager.cancel(mRenewIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + delay, mWakeIntent);
            } else {
                mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + delay, mWakeIntent);
            }

            if (mWakeLock != null){

                Log.v(LOG_TAG, "BackgroundManage wakeLock release");
                mWakeLock.release();
                mWakeLock = null;
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Alarms and the receiver are handled outside mLock, and only the wake lock release is locked.
     * A second call skips unregistering because mBroadcastReceiver is then null.
     */
    public void disable() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mWakeIntent);
            mAlarmManager.cancel(mRenewIntent);
        }

        if (mBroadcastReceiver != null && mAppContext != null) {
            mAppContext.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        try {
            mLock.lock();
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        } finally {
            mLock.unlock();
        }
    }

    private class WakelockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String waitingForWakelockString = "";
            // Intents with any other action fall through both branches and do nothing.
            if (intent.getAction().equals(WakeIntentString)) {
                try {
                    mLock.lock();
                    // If a lock is already held, for example because onActive ran first, no second
                    // lock is created, but the native resume callback still runs.
                    if (mWakeLock == null) {
                        waitingForWakelockString = "Acquire wakeLock";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            waitingForWakelockString += " isDeviceIdleMode: " + mPowerManager.isDeviceIdleMode();
                            waitingForWakelockString += " isIgnoringBatteryOptimizations: " + mPowerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            waitingForWakelockString += " isPowerSaveMode: " + mPowerManager.isPowerSaveMode();

                        Log.v(LOG_TAG, waitingForWakelockString);
                        mWakeLock = mPowerManager.newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK, "CPCAPI2WakelockTag");
                        mWakeLock.acquire();
                    }
                } finally {
                    mLock.unlock();
                }
                // Called after mLock is released, so the native side is notified without the lock
                // held.
                notifyBackgroundManagerOfResume(mNativeHandle);
            } else if (intent.getAction().equals(RenewIntentString)) {
                // This branch always creates a new lock, even when mWakeLock was null, and re-arms
                // itself. The chain continues until onInactive or disable cancels mRenewIntent.
                try {
                    mLock.lock();
                    waitingForWakelockString = "Renew wakeLock";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        waitingForWakelockString += " isDeviceIdleMode: " + mPowerManager.isDeviceIdleMode();
                        waitingForWakelockString += " isIgnoringBatteryOptimizations: " + mPowerManager.isIgnoringBatteryOptimizations(context.getPackageName());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        waitingForWakelockString += " isPowerSaveMode: " + mPowerManager.isPowerSaveMode();

                    Log.v(LOG_TAG, waitingForWakelockString);
                    PowerManager.WakeLock prevWakelock = mWakeLock; // acquire new wakelock first
                    mWakeLock = mPowerManager.newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK, "CPCAPI2WakelockTag");
                    mWakeLock.acquire();
                    if (prevWakelock != null)
                        prevWakelock.release();

                    // Reschedule alarm for renewal
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + renewInterval, mRenewIntent);
                    } else {
                        mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + renewInterval, mRenewIntent);
                    }
                } finally {
                    mLock.unlock();
                }
            }
        }
    }
}
