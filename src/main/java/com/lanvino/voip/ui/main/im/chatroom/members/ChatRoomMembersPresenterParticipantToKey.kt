/*
 * Maps a participant to its key string. As an object, one instance can be passed wherever such a
 * function is needed.
 */
package com.lanvino.voip.ui.main.im.chatroom.members

import com.lanvino.common.util.im.Participant

object ChatRoomMembersPresenterParticipantToKey : (Participant) -> String {

    /**
     * Active members are identified by the participant key, not by remote address.
     */
    override fun invoke(participant: Participant): String = participant.key

}
