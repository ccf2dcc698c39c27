/*
 * Holds a room's name, account, Jid, description and creation time; the secondary constructor
 * copies these from a stored ChatRoom, sets hasInfo to true and copies its topic.
 */
package com.lanvino.common.controller.im.roomdb

import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.v2.Jid

data class LocalRoomInfo(val name: String,val accId:String, val jid: Jid, var description: String = "", var hasInfo: Boolean = false, var creationTime: Long) {

    var topic: String = ""
    constructor(chatRoom: ChatRoom) : this(chatRoom.name, chatRoom.accountId,chatRoom.chatKey, chatRoom.description, true, chatRoom.creationTime) {
        this.topic = chatRoom.topic
    }
}
