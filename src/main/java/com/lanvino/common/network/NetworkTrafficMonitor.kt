/*
 * Once a minute, on the computation scheduler, samples the total bytes received and sent by this
 * app's UID as TrafficStats reports them. It logs each pair and keeps it for the getters, and
 * destroy disposes the timer.
 */
package com.lanvino.common.network

import android.net.TrafficStats
import android.os.Process

import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class NetworkTrafficMonitor {
    private var disposable: Disposable? = null
    private var rxBytes : Long = 0
    private var txBytes : Long = 0

    fun startLogging() {
        disposable = Observable.interval(1, TimeUnit.MINUTES, Schedulers.computation())
            .subscribe(
                {
                    rxBytes = TrafficStats.getUidRxBytes(Process.myUid())
                    txBytes = TrafficStats.getUidTxBytes(Process.myUid())
                    Log.d(TAG,"Bytes received: $rxBytes, bytes sent: $txBytes")
                },
                {
                    CrashInDebug.with(TAG, it)
                }
            )
    }

    /**
     * Returns the last sample, which stays 0 until the first tick, one minute after startLogging.
     */
    fun getRxBytes(): Long = rxBytes
    fun getTxBytes(): Long = txBytes

    fun destroy() {
        disposable?.dispose()
    }

    companion object {
        private const val TAG = "NetworkTrafficMonitor"
    }

}
