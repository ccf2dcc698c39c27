/*
 * Pairs a room Jid with its cache state; isJoined is true only for the three JOINED_ states.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.controller.im.v2.Jid

data class ChatRoomStateEvent(val key: Jid, val state: ChatRoomCacheState) {
    fun isJoined(): Boolean {
        return state in listOf(ChatRoomCacheState.JOINED_SYNCED,
                ChatRoomCacheState.JOINED_WAITING_FOR_SYNC,
                ChatRoomCacheState.JOINED_NOT_SYNCABLE)
    }
}
