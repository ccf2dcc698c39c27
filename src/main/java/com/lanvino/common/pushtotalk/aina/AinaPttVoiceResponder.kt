/*
 * Reports a press of the responder's first PTT button to the app-wide Aina adapter, handing over
 * the pressed buttons as a set.
 */
package com.lanvino.common.pushtotalk.aina

import com.lanvino.common.modules.BriaGraph

/**
 * The Aina PTT voice responder as a source of hard-button key events.
 */
object AinaPttVoiceResponder {

    /** Turns the responder's key events into button presses for the Aina adapter. */
    class KeyListener {
        /** The first PTT button went down: handled as a press of PTT1. */
        fun ain1PttButtonDown() {
            // A one-element set: only PTT1 is reported as pressed.
            BriaGraph.ainaAdapter.handleAinaButtons(setOf(IAinaPttVoiceResponder.Button.PTT1))
        }
    }
}
