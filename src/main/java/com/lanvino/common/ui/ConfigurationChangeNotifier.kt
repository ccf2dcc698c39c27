/*
 * Relays application configuration changes to two kinds of listener: IObserver instances held in a
 * SyncObservableDelegate, and subscribers of an RxJava stream. The ComponentCallbacks2 are
 * registered on the Application in init, so delivery starts as soon as the instance is built.
 */
package com.lanvino.common.ui

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Notifies observers about application configuration changes
 */
class ConfigurationChangeNotifier(
    private val application: Application) {

    private val mObservers = SyncObservableDelegate<IObserver>()

    /**
     * toSerialized lets onNext be called from several threads without overlapping emissions.
     * PublishSubject keeps no last value, so subscribers see only changes made after they
     * subscribe.
     */
    private val mSubject: Subject<Configuration> = PublishSubject.create<Configuration>().toSerialized()

    interface IObserver {
        fun accept(newConfig: Configuration)
    }

    private val componentCallbacks = object : ComponentCallbacks2 {
        override fun onConfigurationChanged(newConfig: Configuration) {
            Log.d(TAG, "newConfig: $newConfig")
            notify(newConfig)
        }
        override fun onLowMemory() {}
        override fun onTrimMemory(level: Int) {}
    }

    init {
        application.registerComponentCallbacks(componentCallbacks)
    }

    private fun notify(newConfig: Configuration) {
        // Callback observers are notified before Rx subscribers, and both get the same
        // Configuration.
        observable.notifyObservers(INotificationAction { value -> value.accept(newConfig) })
        mSubject.onNext(newConfig)
    }

    val observable: com.lanvino.common.util.SyncObservableDelegate<IObserver> get() = mObservers

    val rxObservable: Observable<Configuration> get() = mSubject

    companion object {
        private const val TAG = "ConfigurationChangeNotifier"
    }
}
