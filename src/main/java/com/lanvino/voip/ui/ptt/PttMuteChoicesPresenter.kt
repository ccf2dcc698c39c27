/*
 * Turns fixed mute choices into PttMute calls. Each timed option builds a Duration through the
 * Int.minutes extension, so 5.minutes is Duration.ofMinutes(5).
 */
package com.lanvino.voip.ui.ptt

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttMute
import com.lanvino.common.uiframework.presenters.AbstractPresenter

import org.threeten.bp.Duration

class PttMuteChoicesPresenter : AbstractPresenter() {

    /**
     * Resolved from BriaGraph on every access.
     */
    private val pttMute: PttMute get() = BriaGraph.pttMute

    private val Int.minutes: Duration get() = Duration.ofMinutes(toLong())

    fun mute5() {
        pttMute.muteFor(5.minutes)
    }

    fun mute10() {
        pttMute.muteFor(10.minutes)
    }

    fun mute15() {
        pttMute.muteFor(15.minutes)
    }

    fun muteUntilITurnBackOn() {
        pttMute.muteUntilTurnedBackOn()
    }
}
