/*
 * Holds one conference participant for a list row. Most values are read live from the current
 * `participantStatus` and `voiceChanges`, so replacing either field updates every derived property
 * at once. Voice properties fall back to defaults while no voice-activity update is held. Equality
 * matches items on any of several identifiers, and `hashCode` is kept constant to match. This lets
 * hash-based collections still find items that are equal only by SIP number, JID or name.
 */
package com.lanvino.voip.ui.call.vccs

import com.lanvino.common.ui.Avatar
import com.lanvino.voip.R
import com.rendator.sdk.pb.VccsConference

class ParticipantListItemData(var participantHandle: Int,
                              var name: String,
                              val avatar: Avatar,
                              var participantStatus: VccsConference.ParticipantStatus,
                              var voiceChanges: VccsConference.OnVoiceActivityChanged?,
                              var isPresenting: Boolean,
                              var isDesignated: Boolean,
                              var isNetworkRecoding: Boolean
) {
    val xmppJid: String?
        get() = participantStatus.xmppUsername

    fun getSipNumber(): String? {
        return participantStatus.sipUsername
    }

    /**
     * The host label takes priority over the type code, so a moderator gets it whatever type is
     * reported. Types 3, 4 and 5 share one label with the app name inserted into it. Type 0 and
     * any unlisted code give null, meaning no label.
     */
    fun getLabel(getString: Function1<Int, String>): String? {
        // Numeric participant type codes reported by the conference service
        return if (isModerator) getString(R.string.tCollab_ParticipantLabelHost) else when (participantStatus.geParticipantType()) {
            0 -> null
            1 -> getString(R.string.tCollab_ParticipantLabelDialIn)
            2 -> getString(R.string.tCollab_ParticipantLabelWeb)
            3, 4, 5 -> String.format(getString(R.string.tCollab_ParticipantLabel), getString(R.string.app_name))
            else -> null
        }
    }

    /**
     * Each capability is one bit of `capabilites`; for example, 6 makes `canSendAudio` and
     * `canSendVideo` true and `canSendScreenShare` false.
     */
    val canSendAudio: Boolean
        get() = participantStatus.capabilites and 2 == 2

    val canSendScreenShare: Boolean
        get() = participantStatus.capabilites and 8 == 8

    val canSendVideo: Boolean
        get() = participantStatus.capabilites and 4 == 4

    val isMuted: Boolean
        get() = participantStatus.isMuted

    val isRecording: Boolean
        get() = participantStatus.isRecording

    val isModerator: Boolean
        get() = participantStatus.isModerator

    val timeJoined: Long
        get() = participantStatus.startTime

    val timeLeft: Long
        get() = participantStatus.endTime

    val hasVideoFloor: Boolean
        get() = participantStatus.hasVideoFloor

    val hasVoiceLevelInfo: Boolean
        get() = voiceChanges != null

    val isTalking: Boolean
        get() = voiceChanges?.isTalking ?: false

    val hasAudioFloor: Boolean
        get() = voiceChanges?.hasAudioFloor() ?: false

    /**
     * -1 marks that no voice-activity update has arrived yet.
     */
    val voiceEnergyLevel: Int
        get() = voiceChanges?.energyLevel ?: -1

    /**
     * The identifiers compared depend on which ones both sides have. The handle always counts. If
     * both have SIP numbers, the SIP numbers are compared, and then either JIDs (when both have
     * one) or names. Otherwise a JID match counts only when `other` has a JID, and names are also
     * compared. For example, two items with different handles and the same SIP number are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ParticipantListItemData) {
            return if (other.getSipNumber() != null && getSipNumber() != null) {
                if (other.xmppJid != null && xmppJid != null) {
                    participantHandle == other.participantHandle || equals(other.getSipNumber(), getSipNumber()) || equals(other.xmppJid, xmppJid)
                } else {
                    participantHandle == other.participantHandle || equals(other.getSipNumber(), getSipNumber()) || equals(other.name, name)
                }
            } else {
                participantHandle == other.participantHandle || (other.xmppJid != null && equals(other.xmppJid, xmppJid)) || equals(other.name, name)
            }
        }
        return false
    }

    /**
     * Unlike plain `==` on the called side, this is written out so two nulls count as equal and
     * one null never does.
     */
    private fun equals(str1: String?, str2: String?): Boolean {
        return str1 == null && str2 == null || str1 != null && str2 != null && str1 == str2
    }

    /**
     * Equality can rest on the handle, SIP number, JID or name alone, so every item shares one
     * hash value.
     */
    override fun hashCode(): Int {
        return 0
    }
}
