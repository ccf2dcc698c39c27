/*
 * Maps a participant to its remote address string. As an object, one instance serves every caller
 * that needs this mapping.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import com.lanvino.common.util.im.Participant

object ChatRoomMembersPresenterParticipantToRemoteAddress : (Participant) -> String {

    /**
     * Tentative members are identified by remote address rather than by participant key.
     */
    override fun invoke(participant: Participant): String = participant.remoteAddress

}
