/*
 * Receives SDK callbacks about the controller's presence publications. Success and remove are only
 * logged. A failure queues a task on the controller's executor that drops the publication from the
 * publications map and ends it, so the next publish starts afresh.
 */
package com.lanvino.common.controller.presence

import com.lanvino.common.util.Log
import com.rendator.sdk.SipPresencePublication
import com.rendator.sdk.handler.SipPresencePublicationHandler
import com.rendator.sdk.pb.Presence

class SipBuddyPresenceControllerPublicationHandler internal constructor(private val controller: SipBuddyPresenceController) : SipPresencePublicationHandler {
    override fun onPublicationSuccess(publication: SipPresencePublication, evt: Presence.PresenceEvents.PresencePublicationSuccessEvent) {
        Log.i("SipBuddyPresenceController", "PublishPresence: publication success = $evt")
    }

    override fun onPublicationFailure(publication: SipPresencePublication, evt: Presence.PresenceEvents.PresencePublicationFailureEvent) {
        Log.i("SipBuddyPresenceController", "PublishPresence: publication failure = " + evt.reason)
        // remove and end the failed publication on the controller's executor
        controller.executor.execute {
            // Removes by value, since the failure event carries the publication but not its key.
            controller.publications.values.remove(publication)
            // Ended after removal so that a later publish creates a new publication instead of
            // reusing this one.
            publication.end()
        }
    }

    override fun onPublicationRemove(publication: SipPresencePublication, evt: Presence.PresenceEvents.PresencePublicationRemoveEvent) {
        Log.i("SipBuddyPresenceController", "PublishPresence: publication remove = $evt")
        // nothing to do here besides logging
    }
}
