/*
 * Decides whether a change of the user's own presence is published over SIP. The callback logs and
 * then queues the decision on the controller's executor. There, the source of the change picks the
 * rule, and publishPresence is called only when that rule allows it.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.util.Log

class SipBuddyPresenceControllerOwnPresenceManagerObserver internal constructor(private val controller: SipBuddyPresenceController) : OwnPresenceManager.ISourceOfChangeObserver {

    override fun onPresenceUpdate(presence: OwnPresence, sourceOfChange: OwnPresenceManager.SourceOfChange) {
        // Logged on the caller's thread before queuing, so the log order reflects arrival, not
        // execution.
        Log.d("SipBuddyPresenceController", "Incoming presence from OwnPresenceManager: " + presence + ", " + sourceOfChange)
        // Queuing puts publishPresence in order with the controller's other queued presence work
        // rather than running it on the caller's thread.
        controller.executor.execute {
            // Exhaustive over SourceOfChange, so adding a new source will not compile until its
            // publish rule is decided here.
            val publishNeeded = when (sourceOfChange) {
                // manual changes are always published
                OwnPresenceManager.SourceOfChange.ManualUpdate -> true
                // calculated changes are published only if featurePassivePresence is false
                OwnPresenceManager.SourceOfChange.Calculated -> !controller.featurePassivePresence
                // incoming passive presence is never published back
                OwnPresenceManager.SourceOfChange.IncomingPassivePresence -> false
            }
            if (publishNeeded) {
                controller.publishPresence(presence)
            }
        }
    }
}
