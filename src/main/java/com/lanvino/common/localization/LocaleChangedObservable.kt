/*
 * Turns system ACTION_LOCALE_CHANGED broadcasts into Rx streams. The receiver registered at
 * construction pushes a GenericSignal into a serialized PublishSubject. getStringObservable maps
 * each signal to the Application's getString, so subscribers can re-read localized strings. The
 * receiver stays registered until shutdown is called.
 */
package com.lanvino.common.localization

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.Log
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Emits a signal whenever the system locale changes, so that localized strings can be refreshed.
 */
class LocaleChangedObservable(private val application: Application) {
    /**
     * toSerialized makes onNext calls reach subscribers one at a time, even when they come from
     * different threads.
     */
    private val mSubject: Subject<GenericSignal> = PublishSubject.create<GenericSignal>().toSerialized()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            Log.d("LocaleChangedObservable", intent?.toUri(0))
            mSubject.onNext(GenericSignal)
        }
    }

    init {
        application.registerReceiver(receiver, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
    }

    /**
     * After this call no further signals arrive. Calling it a second time throws, because Android
     * rejects unregistering a receiver that is not registered.
     */
    fun shutdown() = application.unregisterReceiver(receiver)

    val rxObservable: Observable<GenericSignal>
        get() = mSubject

    val getStringObservable: Observable<(Int) -> String>
        get() = rxObservable.map {
            val result: (Int) -> String = application::getString
            // startWith emits getString as soon as a subscriber subscribes, since a PublishSubject
            // replays nothing, so the subscriber has a lookup before any locale change happens.
            result
        }.startWith(application::getString)
}
