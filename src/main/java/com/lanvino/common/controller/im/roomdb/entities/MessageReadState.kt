/*
 * A new state must go at the end; inserting it earlier shifts the ordinals already stored in the
 * read column.
 */
package com.lanvino.common.controller.im.roomdb.entities

/**
 * Read state of a chat-room message, stored by ordinal (see MessageTypeConverters): the DAO
 * queries test read = 0 for unread-not-swiped and read != 1 for any unread, so keep the order.
 */
enum class MessageReadState {
    UNREAD_NOT_SWIPED,
    READ,
    UNREAD_SWIPED
}
