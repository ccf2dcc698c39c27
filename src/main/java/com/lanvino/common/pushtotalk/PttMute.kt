/*
 * Keeps a push-to-talk mute deadline as epoch milliseconds in settings and reports whether it is
 * still in force. Muting writes the deadline and schedules a signal just after it. The observable
 * recomputes the mute state whenever the deadline, the allowed flag or that signal changes. The
 * signal is needed because the passing of time alone changes no setting.
 */
package com.lanvino.common.pushtotalk

import com.lanvino.common.controller.settings.ESetting.PttMuteAllowed
import com.lanvino.common.controller.settings.ESetting.PttMuteUntil
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.rx.GenericSignal
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import com.lanvino.common.util.rx.BoolSettingRxObservable
import com.lanvino.common.util.rx.SettingRxObservable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import org.threeten.bp.Clock
import org.threeten.bp.Duration

class PttMute(private val settings: Settings) {
    private val pttMuteAllowedRxObservable = BoolSettingRxObservable(settings, PttMuteAllowed)
    private val pttMuteUntil by lazy { SettingRxObservable(settings, PttMuteUntil) { settings.getLong(PttMuteUntil) } }

    /**
     * Used to trigger event notification when mute time expires.
     */
    private val manualNotify = BehaviorSubject.createDefault(GenericSignal)

    fun isAllowed(): Boolean = settings.getBool(PttMuteAllowed)

    fun muteFor(duration: Duration) {
        Log.d(TAG, "Muting for $duration.")
        val muteUntil = Clock.systemDefaultZone().instant() + duration
        settings[PttMuteUntil] = muteUntil.toEpochMilli()
        // The extra second makes the signal fire after the deadline, so isMuted already reads
        // false when the combined observable recomputes; muting for 5 minutes signals at 5 minutes
        // 1 second.
        ThreadExecutors.scheduleWorkWithDelay(duration + Duration.ofSeconds(1), Runnable { manualNotify.onNext(GenericSignal) })
    }

    /** Mutes for a thousand days, in effect until [unmute] is called. */
    fun muteUntilTurnedBackOn() {
        muteFor(Duration.ofDays(1000))
    }

    fun unmute() {
        // Zero is an epoch time earlier than the clock, so isMuted returns false until the next
        // mute.
        settings[PttMuteUntil] = 0
    }

    fun isMuted(): Boolean {
        // When muting is not allowed, the stored deadline is ignored rather than cleared, so it
        // applies again if the flag is turned back on before it passes.
        if (!isAllowed()) return false
        val muteUntil = settings.getLong(PttMuteUntil)
        return Clock.systemDefaultZone().millis() < muteUntil
    }

    fun isMutedObservable(): Observable<Boolean> {
        return Observables.combineLatest(
            pttMuteUntil.observable,
            manualNotify,
            pttMuteAllowedRxObservable.observable
        ) { _, _, _ ->
            isMuted()
        }
    }

    companion object {
        private const val TAG = "PttMute"
    }
}
