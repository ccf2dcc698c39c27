/*
 * Same mapping as the deleted-room variant: a JoinedRoomData becomes its roomJid's userAtDomain
 * text, with no other formatting.
 */
package com.lanvino.common.controller.im.chatroom.joinedroom

/**
 * Maps a room to its bare user@domain text, for joining several rooms into one string.
 */
internal object JoinedRoomSyncApiImplOriginalRoomToJidText : (JoinedRoomData) -> CharSequence {
    override fun invoke(it: JoinedRoomData): CharSequence {
        return it.roomJid.userAtDomain
    }
}
