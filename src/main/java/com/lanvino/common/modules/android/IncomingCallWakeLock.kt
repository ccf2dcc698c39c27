/*
 * Keeps one shared wake lock that turns on and holds the screen. It is created from the first
 * Context passed in and reused after that. All three functions run under syncLock, so creating the
 * lock, checking it and acquiring or releasing it happen as one step across threads. Both
 * acquiring functions hold the lock for at most 60 seconds, after which the platform releases it
 * even if releaseWakeLock is never called.
 */
package com.lanvino.common.modules.android

import android.content.Context
import android.os.PowerManager

import com.lanvino.common.util.Log

object IncomingCallWakeLock {
    private const val TAG = "IncomingCallWakeLock"

    /**
     * Guards mIncomingCallWakeLock and every isHeld check-then-act sequence below.
     */
    private val syncLock = Any()
    private var mIncomingCallWakeLock: PowerManager.WakeLock? = null

    // ACQUIRE_CAUSES_WAKEUP combined with FULL_WAKE_LOCK
    @Suppress("DEPRECATION")
    private const val WAKE_LOCK_FLAGS = PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP

    /**
     * Unlike acquireWakeLock, a lock that is already held is released and acquired again, which
     * restarts the full 60-second timeout from this call. If the power service is unavailable, the
     * function returns without creating or acquiring anything.
     */
    fun turnProcessorUpToEleven(context: Context) {
        synchronized(syncLock) {
            if (mIncomingCallWakeLock == null) {
                Log.d(TAG, "turnProcessorUpToEleven - Creating WakeLock")
                val powerManager =
                    context.getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return
                mIncomingCallWakeLock = powerManager.newWakeLock(
                    WAKE_LOCK_FLAGS, javaClass.name
                )
            }
            if (mIncomingCallWakeLock!!.isHeld) {
                Log.d(TAG, "turnProcessorUpToEleven - WakeLock is already held, releasing...")
                mIncomingCallWakeLock!!.release()
            }
            Log.d(TAG, "turnProcessorUpToEleven - Acquiring WakeLock")
            // The timeout is in milliseconds, so 60000L lets the lock drop by itself after one
            // minute.
            mIncomingCallWakeLock!!.acquire(60000L)
        }
    }

    fun acquireWakeLock(context: Context) {
        synchronized(syncLock) {
            if (mIncomingCallWakeLock == null) {
                Log.d(TAG, "acquireWakeLock - Creating WakeLock")
                val powerManager =
                    context.getSystemService(Context.POWER_SERVICE) as PowerManager? ?: return
                mIncomingCallWakeLock = powerManager.newWakeLock(
                    WAKE_LOCK_FLAGS, javaClass.name
                )
            }

            // A lock that is already held keeps its original timeout, so a repeated call does not
            // extend it.
            if (!mIncomingCallWakeLock!!.isHeld) {
                Log.d(TAG, "acquireWakeLock - Acquiring WakeLock")
                mIncomingCallWakeLock!!.acquire(60000L)
            } else {
                Log.d(TAG, "acquireWakeLock - WakeLock is already held")
            }
        }
    }


    /**
     * Calling this before any acquire, or after the timeout has expired, only logs, because the
     * lock is then null or not held.
     */
    fun releaseWakeLock() {
        synchronized(syncLock) {
            if (mIncomingCallWakeLock != null) {
                if (mIncomingCallWakeLock!!.isHeld) {
                    Log.d(TAG, "releaseWakeLock - Releasing WakeLock")
                    mIncomingCallWakeLock!!.release()
                } else Log.d(TAG, "releaseWakeLock - WakeLock is not held")
            } else Log.d(TAG, "releaseWakeLock - WakeLock is null")
        }
    }
}
