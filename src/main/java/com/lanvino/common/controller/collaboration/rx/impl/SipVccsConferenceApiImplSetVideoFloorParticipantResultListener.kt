/*
 * Completable listener that confirms a video floor assignment from a participant list update. It
 * fails on a mixer-options failure, using the shared formatter. The update is reduced to active
 * status entries and then checked in one of two ways: with participantId -1, for no floor holder
 * at all; otherwise, for exactly one holder with the requested number. Any mismatch only raises
 * CrashInDebug. Here the event parameters are non-null in the signatures.
 */
package com.lanvino.common.controller.collaboration.rx.impl

import com.lanvino.common.controller.collaboration.rx.rxlisteners.ConferenceListenerCompletable
import com.lanvino.common.util.CrashInDebug
import com.rendator.sdk.SipVccsConferenceApi
import com.rendator.sdk.pb.VccsConference

/**
 * Listener that checks a set-video-floor request took effect. A participantId of -1 means no
 * participant should hold the floor.
 */
class SipVccsConferenceApiImplSetVideoFloorParticipantResultListener internal constructor(private val participantId: Int,
                                                          accountId: Int,
                                                          conferenceId: Int,
                                                          failEvent: Int, successEvent: Int)
    : ConferenceListenerCompletable(failEvent, successEvent) {

    /**
     * Example: with participantId 3 and entries for 3 (hasVideoFloor true) and 5 (false), there is
     * one match, so nothing is raised. With participantId -1, the same list has one floor holder
     * and raises CrashInDebug.
     */
    override fun onParticipantListUpdated(
        sipVccsConferenceApi: SipVccsConferenceApi?,
        event: VccsConference.OnParticipantListUpdated): Int
    {
        // Only entries with a status, changeType 1 and callStatus 0 are checked. Any other update
        // in the same event is ignored.
        reactToCompletableSuccess(event, "Video floor assignment event is missing") { updatedEvent ->
            val statuses = updatedEvent.participantListUpdatedEvent.participantListUpdatedEvent
                .filter { it.participantStatus != null }
                .filter { it.changeType == 1 }
                .map { it.participantStatus }
                .filter { it.callStatus == 0 }
            // With -1, no remaining status may report hasVideoFloor.
            if (participantId == -1) {
                // There should not be any video floor selected, hence empty size
                if (statuses.filter { it.hasVideoFloor }.isNotEmpty()) CrashInDebug.with("SipVccsConferenceApiImpl", "Video floor hasn't changed")
            } else {
                // We should find video floor for provided participant ID and only once
                val matchingStatuses = statuses.filter { it.hasVideoFloor && it.participantNumber == participantId }
                // Exactly one matching entry is expected. Zero or a duplicate both count as the
                // floor not changing.
                if (matchingStatuses.size != 1) CrashInDebug.with("SipVccsConferenceApiImpl", "Video floor hasn't changed")
            }
        }
        // The callback always returns 0, whether or not the check passed.
        return 0
    }

    override fun onMixerOptionsCommandFailure(
        sipVccsConferenceApi: SipVccsConferenceApi?,
        error: VccsConference.OnMixerOptionsCommandFailure): Int {
        // The failure ends the completable, and the callback returns 0 either way.
        reactToCompletableError(error, SipVccsConferenceApiImplSetVideoFloorParticipantFailureFormatter)
        return 0
    }
}
