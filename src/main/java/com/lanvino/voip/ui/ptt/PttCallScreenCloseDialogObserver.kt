/*
 * Observer that the call screen hands to the conversation; each close request schedules one
 * finishActivity on the screen it was built with.
 */
package com.lanvino.voip.ui.ptt

import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.util.ThreadExecutors

/**
 * Finishes the screen when the conversation asks to close its dialog.
 */
class PttCallScreenCloseDialogObserver (private val screen: PttCallScreen) : PttConversations.ICloseDialog {
    override fun closeDialogRequested() {
        // Finishing the activity is done on the UI thread.
        ThreadExecutors.scheduleForegroundWork { screen.finishActivity() }
    }
}
