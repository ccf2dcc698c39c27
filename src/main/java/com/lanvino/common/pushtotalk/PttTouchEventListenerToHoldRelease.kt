/*
 * Turns raw touch events on a view into Hold and Release callbacks: a press yields Hold, and
 * lifting, cancellation or a touch outside all yield Release.
 */
package com.lanvino.common.pushtotalk

import android.view.MotionEvent
import android.view.View
import com.lanvino.common.util.Log

/**
 * Detects Hold/Release from different types of touches.<br>
 * Consumes ACTION_DOWN, ACTION_UP, ACTION_CANCEL and ACTION_OUTSIDE; any other action is not consumed.
 */
class PttTouchEventListenerToHoldRelease(
    private val callback: (Event) -> Unit,
) : View.OnTouchListener {
    enum class Event { Hold, Release }

    /**
     * Uses actionMasked so pointer-index bits do not hide the action; secondary-pointer down and
     * up events fall to the unconsumed branch.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val action = event.actionMasked
        Log.inDebug(TAG, "Action: $action")
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                Log.d(TAG, "Hold detected.")
                callback(Event.Hold)
                return true
            }
            // Cancel and outside count as release so a hold does not stay active when the gesture
            // is taken away from the view.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> {
                Log.d(TAG, "Release detected.")
                callback(Event.Release)
                return true
            }
            else -> return false
        }
    }

    companion object {
        private const val TAG = "PttTouchEventListenerToHoldRelease"
    }
}
