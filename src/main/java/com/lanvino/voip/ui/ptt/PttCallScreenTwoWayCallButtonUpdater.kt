/*
 * Consumes an optional SIP URI stream. With a value, the two-way call button is shown and its tap
 * asks the screen's presenter for a two-way call to that URI. With none, the button is hidden.
 * Each emission is handled alone, and the latest one decides both visibility and target.
 */
package com.lanvino.voip.ui.ptt

import com.lanvino.common.rx.Optional
import com.lanvino.common.ui.onClick
import com.lanvino.common.ui.setVisible
import com.lanvino.common.util.Log

import io.reactivex.functions.Consumer

/**
 * Shows the two-way call button only when a SIP URI is present, and binds the tap to that URI.
 */
internal class PttCallScreenTwoWayCallButtonUpdater(private val screen: PttCallScreen) : Consumer<Optional<String>> {
    override fun accept(possibleSipUri: Optional<String>) {
        if (possibleSipUri.hasValue) {
            screen.twoWayCall.setVisible(true)
            // Rebinding on each emission replaces the previous handler, so taps use the latest
            // URI.
            screen.twoWayCall.onClick {
                Log.d("PttCallScreen", "Two way call  button pressed.")
                // The lambda captured this emission's Optional, which holds a value here, so value
                // is read from it at tap time.
                screen.presenter.startTwoWayCall(possibleSipUri.value)
            }
        } else {
            screen.twoWayCall.setVisible(false)
        }
    }
}
