/*
 * Maps each stored room field to its XML element name; the tag is private, so callers can read it
 * only through getXmlTag.
 */
package com.lanvino.common.controller.im.chatroom.joinedroom

/**
 * Fields of a joined room kept in XMPP private storage, with the XML element each is saved as.
 */
enum class JoinRoomStorageField(private val xmlTag: String) {
    ROOM_ID("roomId"),
    ROOM_CREATOR("roomCreator"),
    JOIN_TIME("joinTime"),
    ROOM_NAME("roomName"),
    LAST_VIEWED("lastViewed"),
    LAST_VIEWED_ID("lastViewedId"),
    NOTIFICATION("notification");

    fun getXmlTag(): String = xmlTag
}
