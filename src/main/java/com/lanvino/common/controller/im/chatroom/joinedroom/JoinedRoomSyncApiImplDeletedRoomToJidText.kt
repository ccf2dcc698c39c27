/*
 * Stateless function object that returns a room's JID as user@domain text, with a type that fits
 * as a joinToString transform.
 */
package com.lanvino.common.controller.im.chatroom.joinedroom

/**
 * Gives each room's user@domain as text, for building a joined string of rooms.
 */
internal object JoinedRoomSyncApiImplDeletedRoomToJidText : (JoinedRoomData) -> CharSequence {
    override fun invoke(it: JoinedRoomData): CharSequence {
        return it.roomJid.userAtDomain
    }
}
