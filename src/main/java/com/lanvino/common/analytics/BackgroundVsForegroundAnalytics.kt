/*
 * Turns a stream of background/foreground states into analytics events. start subscribes on the
 * computation scheduler. Each state first sends an app_open or app_close event together with a BI
 * app-state report. It then sends a transition event with the whole seconds spent in the state
 * just left, measured from timeOfLastTransition. destroy disposes the subscription so that no
 * further states are reported.
 */
package com.lanvino.common.analytics

import com.lanvino.common.kotlin.ensure
import com.lanvino.common.modules.android.BackgroundOrForegroundState
import com.lanvino.common.util.CrashInDebug

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.threeten.bp.Clock
import org.threeten.bp.Duration
import org.threeten.bp.Instant

class BackgroundVsForegroundAnalytics(
    private val observable: Observable<BackgroundOrForegroundState>,
    private val clock: Clock
) {

    private var disposable: Disposable? = null

    /**
     * Set when the object is built, so the first transition measures time from construction.
     */
    private var timeOfLastTransition: Instant = clock.instant()

    fun start() {
        disposable = observable
            .observeOn(Schedulers.computation())
            .subscribe({ newState ->
                notifyAnalytics(newState)
                // Runs after notifyAnalytics, so the open/close event is scheduled before the
                // timing event for the same state.
                notifyTransitionsAndTimeInStates(newState)
            }, { t: Throwable ->
                CrashInDebug.with(TAG, t)
            })
    }

    private fun notifyTransitionsAndTimeInStates(newState: BackgroundOrForegroundState) {
        val now = clock.instant()
        val timeInPreviousState = Duration.between(timeOfLastTransition, now)
        timeOfLastTransition = now
        // The seconds are truncated, so 90.7 seconds in a state is reported as 90.
        val timeInSeconds = timeInPreviousState.seconds.toInt()
        ensure exhaustive when (newState) {
            // Arriving in Foreground means the time just measured was spent in Background, which
            // is why the keys look crossed.
            BackgroundOrForegroundState.Foreground -> Analytics.send(EVENT_TRANSITION_FG_BG, SECONDS_SPENT_IN_BACKGROUND, timeInSeconds)
            BackgroundOrForegroundState.Background -> Analytics.send(EVENT_TRANSITION_FG_BG, SECONDS_SPENT_IN_FOREGROUND, timeInSeconds)
        }
    }

    fun destroy() {
        disposable?.dispose()
    }

    private fun notifyAnalytics(newState: BackgroundOrForegroundState) {
        when (newState) {
            BackgroundOrForegroundState.Foreground -> {
                Analytics.send(EVENT_APP_OPEN)
                BIAnalytics.get().reportAppState(0)
            }
            BackgroundOrForegroundState.Background -> {
                Analytics.send(EVENT_APP_CLOSE)
                BIAnalytics.get().reportAppState(1)
            }
        }
    }

    companion object {
        private const val TAG = "BackgroundVsForegroundAnalytics"
        private const val EVENT_APP_OPEN = "app_open"
        private const val EVENT_APP_CLOSE = "app_close"
        private const val EVENT_TRANSITION_FG_BG = "background_foreground_transition"
        private const val SECONDS_SPENT_IN_FOREGROUND = "seconds_spent_in_foreground"
        private const val SECONDS_SPENT_IN_BACKGROUND = "seconds_spent_in_background"
    }

}
