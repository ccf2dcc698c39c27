/*
 * Watches power connect and disconnect broadcasts and, while both logout-when-charging settings
 * are on, schedules a delayed logout through Provisioning on connect and cancels it on disconnect.
 * The receiver is registered in the constructor, so listening starts as soon as an instance exists
 * and lasts until destroy. The scheduled state is published through a behavior processor, so each
 * new subscriber first gets the latest value.
 */
package com.lanvino.common.logoutwhencharging

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.threeten.bp.Duration

class LogoutWhenCharging(
    private val application: Application,
    private val settings: ISettingsReader<ESetting>,
    private val provisioning: Provisioning,
    private val scope: CoroutineScope
) {
    private var job: Job? = null // job performing the logout

    /**
     * Starts at false so a subscriber that arrives before any power change sees nothing scheduled.
     * toSerialized orders onNext calls coming from the receiver and from the launched coroutine.
     */
    private val logoutScheduledProcessor: FlowableProcessor<Boolean> =
        BehaviorProcessor.createDefault<Boolean>(false).toSerialized()

    /**
     * Emits true while a logout is scheduled, false when it is cancelled or has been performed.
     */
    val isLogoutScheduled: Flowable<Boolean>
        get() = logoutScheduledProcessor.onBackpressureLatest()

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(LOG_TAG, "onReceive()" + intent.toUri(0))
            // Any action other than the two registered ones is reported through CrashInDebug and
            // then treated as not charging, which cancels a pending logout.
            val charging = when (intent.action) {
                Intent.ACTION_POWER_CONNECTED -> true
                Intent.ACTION_POWER_DISCONNECTED -> false
                else -> {
                    CrashInDebug.with(
                        LOG_TAG,
                        "Unexpected action: " + intent.action
                    )
                    false
                }
            }
            Log.d(LOG_TAG, "onReceive() - calling onExternalPowerStateChange, charging: $charging")
            onExternalPowerStateChange(charging)
        }
    }

    /**
     * The filter matches only connect and disconnect actions.
     */
    init {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        application.registerReceiver(receiver, filter)
    }

    /**
     * Cancels first so observers get false before the receiver stops delivering events.
     */
    fun destroy() {
        cancelLogout()
        application.unregisterReceiver(receiver)
    }

    /**
     * Both the feature flag and the user setting must be true.
     */
    val isLogoutWhenChargingEnabled
    get() =
        settings.getBool(ESetting.FeatureLogoutWhenCharging) && settings.getBool(ESetting.LogoutWhenCharging)

    /**
     * If the user disconnects the power cable the logout job is cancelled.
     * If the user connects the power cable a new logout job is started and the observers
     * are notified about its status.
     */
    private fun onExternalPowerStateChange(charging: Boolean) {
        // When disabled, a disconnect is ignored as well, so a logout already pending keeps
        // running unless cancelLogout is called directly.
        if (!isLogoutWhenChargingEnabled) return

        if (charging) {
            // True is emitted before the job starts, so a warning can appear for the whole delay.
            logoutScheduledProcessor.onNext(true)

            // logoutAfter is read once here; for example, a setting of 300 gives a delay of 300000
            // ms. Cancelling the job during the delay skips both the logout and the false
            // emission.
            job = scope.launch {
                delay(logoutAfter.toMillis())
                provisioning.logOut()

                logoutScheduledProcessor.onNext(false) // logout done, nothing scheduled anymore
            }

            Log.d(LOG_TAG, "The device is charging")

        } else {
            cancelLogout()
            Log.d(LOG_TAG, "The device is not charging")
        }
        Log.d(LOG_TAG, "notifyObservers onPowerConnectionStateChanged: charging: $charging")
    }

    /**
     * This works when no job is pending, and it always emits false.
     */
    fun cancelLogout() {
        job?.cancel()
        job = null

        logoutScheduledProcessor.onNext(false)
    }

    /**
     * The setting is read again on each access and taken as whole seconds.
     */
    val logoutAfter: Duration
        get() = Duration.ofSeconds(settings.getInt(ESetting.LogoutWhenChargingTimeInterval).toLong())

    // this function is just to start the init block
    fun ensureStarted() {}

    companion object {
        private const val LOG_TAG = "LogoutWhenCharging"
    }
}
