/*
 * Simulates a five-second press of the phone's PTT hard button on the graph's PTT conversations.
 * The hold and the later disengage both use PhoneHardButton, so the release ends the engagement
 * form that the hold started.
 */
package com.lanvino.voip.ui.main.settings.developer

import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.util.ThreadExecutors

import org.threeten.bp.Duration

/**
 * Singleton Runnable object which holds down the PTT hard button and releases it after 5 seconds
 */
internal object DeveloperScreenPresenterPttHardButtonHoldTask : Runnable {

    override fun run() {
        BriaGraph.pttConversations
            .handleHardButtonHold(PttConversations.UserEngagementForm.PhoneHardButton)

        // The release runs 5 seconds later on the executor, not on the caller's thread, so run()
        // returns right after the hold starts.
        ThreadExecutors.scheduleWorkWithDelay(
            Duration.ofSeconds(5),
            Runnable {
                // BriaGraph is read again when the delayed task runs, not captured when it is
                // scheduled.
                BriaGraph.pttConversations
                    .handleUserDisengaged(PttConversations.UserEngagementForm.PhoneHardButton)
            }
        )
    }
}
