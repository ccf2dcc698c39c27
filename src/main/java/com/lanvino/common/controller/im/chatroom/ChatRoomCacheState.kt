/*
 * Plain enum of the states a cached chat room can be in; the constants carry no data of their own.
 */
package com.lanvino.common.controller.im.chatroom

/**
 * Where a cached chat room stands between invitation, joining and history sync.
 */
enum class ChatRoomCacheState {
    NOT_IN_CHAT_ROOM,
    INVITED,
    WAITING_TO_JOIN,
    WAITING_TO_JOIN_FROM_SYNC,
    JOINED_WAITING_FOR_SYNC,
    JOINED_SYNCED,
    JOINED_NOT_SYNCABLE
}
