/*
 * Writes the Wi-Fi RSSI and signal level to the log each time a push-to-talk session becomes
 * active or inactive. The subscription is made while the object is constructed and runs on the
 * computation scheduler. `ensureStarted` only makes sure an instance exists.
 * `distinctUntilChanged` means a run of session updates with the same activity state is logged
 * only once.
 */
package com.lanvino.common.pushtotalk

import android.net.wifi.WifiManager
import android.os.Build
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PttWifiPerformanceLogger(pttConversations: PttConversations, private val systemServices: SystemServices) {
    fun ensureStarted() {
        // Just calling this to trigger the init block.
    }

    val disposable: Disposable = pttConversations.sessionObservable
        .observeOn(Schedulers.computation())
        .map { it.isPttSessionActive() }
        .distinctUntilChanged()
        .subscribe(
            {
                log(it)
            },
            {
                CrashInDebug.with(TAG, it)
            })

    private fun log(sessionActive: Boolean) {
        val spurtDirection = when (sessionActive) {
            true -> "Spurt start"
            false -> "Spurt end"
        }

        val wifiManager = systemServices.wifiManager
        val wifiInfo = wifiManager.getConnectionInfo()
        val rssi = wifiInfo.getRssi()

        // On R and newer, the level is scaled by the manager's own maximum. Older releases use the
        // static form with 11 levels, so the top level is 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.i(TAG, "$spurtDirection, RSSI: $rssi, signal level: ${wifiManager.calculateSignalLevel(rssi)} / ${wifiManager.maxSignalLevel}")
        }
        else {
            @Suppress("DEPRECATION")
            Log.i(TAG, "$spurtDirection, RSSI: $rssi, signal level: ${WifiManager.calculateSignalLevel(rssi, 11)} / 10")
        }
    }

    companion object {
        private val TAG = PttWifiPerformanceLogger::class.java.simpleName
    }
}
