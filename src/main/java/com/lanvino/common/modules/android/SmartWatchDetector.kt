/*
 * Periodically counts reachable wearable devices and reports that count to analytics. start()
 * schedules a check one minute after the call and every ten minutes after that. Each check queries
 * the Wearable capability client, then logs and reports the distinct nodes found. shutdown() stops
 * the schedule.
 */
package com.lanvino.common.modules.android

import android.app.Application

import com.lanvino.common.analytics.BIAnalytics
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.Wearable

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class SmartWatchDetector(private val application: Application) {

    companion object {
        private const val TAG = "SmartWatchDetector"
    }

    private var disposable: Disposable? = null

    fun start() {
        // The initial delay is 1 and the period is 10, both in minutes, on the computation
        // scheduler.
        disposable = Observable.interval(1L, 10L, TimeUnit.MINUTES, Schedulers.computation())
            .subscribe(Consumer {
                Wearable.getCapabilityClient(application)
                    .getAllCapabilities(CapabilityClient.FILTER_REACHABLE)
                    .addOnSuccessListener {

                        val nodes = mutableListOf<Node>()

                        // A node that advertises several capabilities appears under several
                        // entries. The toSet below drops entries that compare equal, so one watch
                        // listed under two capabilities counts once when both entries are equal
                        // Node objects.
                        for (entry in it) {
                            nodes.addAll(entry.value.nodes)
                        }

                        val uniqueNodes = nodes.toSet()
                        val nodeNames = uniqueNodes.map { "${it.id}:${it.displayName}" }
                        val namesOneLine = nodeNames.joinToString()
                        Log.i(TAG, "Wearables found: ${uniqueNodes.size} $namesOneLine")

                        BIAnalytics.get().reportWearableCount(uniqueNodes.size)
                    }
            }, Consumer {
                CrashInDebug.with(TAG, it)
            })
    }

    /**
     * Does nothing if start was never called.
     */
    fun shutdown() {
        disposable?.dispose()
    }
}
