/*
 * Tracks whether the app is in the foreground or background and publishes changes. States reach
 * notify from outside callers, from onTrimMemory when the UI is hidden, or from recalc and
 * screen-off, which inspect the activity list set through setActivities. notify only emits when
 * the state differs from the stored one, and observable further debounces and drops repeats.
 */
package com.lanvino.common.modules.android

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lanvino.common.util.Log
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class BackgroundOrForegroundObservable(
    private val application: Application
) {
    /**
     * Weak references keep this list from holding finished activities alive; cleared entries are
     * skipped when recalculating.
     */
    private var livingActivities: List<WeakReference<Activity>> = emptyList()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("BackgroundOrForegroundObservable", "Screen turning off: onReceive(ACTION_SCREEN_OFF)")
            recalcBackgroundOrForegroundState()
        }
    }

    private val componentCallbacks = object : ComponentCallbacks2 {
        override fun onTrimMemory(level: Int) {
            Log.d("BackgroundOrForegroundObservable", "onTrimMemory(), level = $level")
            // This level is delivered when all of the app's UI has gone out of view, so it maps
            // straight to Background without checking activities.
            if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                notify(BackgroundOrForegroundState.Background)
            }
        }

        override fun onConfigurationChanged(newConfig: Configuration) {}
        override fun onLowMemory() {}
    }

    /**
     * Starts as Background, so an early notify(Background) emits nothing and the first Foreground
     * does.
     */
    private var mCurrentState =
        BackgroundOrForegroundState.Background

    private val mObservable = PublishSubject.create<BackgroundOrForegroundState>().toSerialized()

    init {
        // Screen-off also triggers a recalculation, next to onTrimMemory()
        application.registerReceiver(receiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
        application.registerComponentCallbacks(componentCallbacks)
    }

    /**
     * Removes only the screen-off receiver; the component callbacks stay registered.
     */
    fun shutdown() {
        application.unregisterReceiver(receiver)
    }

    fun notify(currentState: BackgroundOrForegroundState) {
        Log.i(
            "BackgroundOrForegroundObservable",
            "App is in: $mCurrentState, new state: $currentState"
        )
        if (mCurrentState != currentState) {
            mObservable.onNext(currentState)
            mCurrentState = currentState
        }
    }

    /**
     * Each read builds a new chain: a state is delivered only after one second with no newer
     * value, so a quick Background then Foreground yields just Foreground, which
     * distinctUntilChanged drops if it equals the last delivered one.
     */
    val observable: Observable<BackgroundOrForegroundState> get() = mObservable
        .debounce(1, TimeUnit.SECONDS, Schedulers.computation())
        .distinctUntilChanged()

    val currentState: BackgroundOrForegroundState
        get() = mCurrentState

    private fun recalcBackgroundOrForegroundState() {
        // Foreground means at least one still-referenced activity that is a LifecycleOwner is
        // STARTED or RESUMED; an empty list, or activities that are not LifecycleOwners, give
        // Background.
        val isAppInForeground = livingActivities
            .map { it.get() }
            .filterNotNull()
            .map { it as? LifecycleOwner }
            .filterNotNull()
            .map { it.lifecycle }
            .map { it.currentState }
            .filter { it.isAtLeast(Lifecycle.State.STARTED) }
            .any()

        if (isAppInForeground)
            notify(BackgroundOrForegroundState.Foreground)
        else
            notify(BackgroundOrForegroundState.Background)
    }

    fun setActivities(livingActivities: List<WeakReference<Activity>>) {
        this.livingActivities = livingActivities
    }

    fun recalc() {
        recalcBackgroundOrForegroundState()
    }
}
