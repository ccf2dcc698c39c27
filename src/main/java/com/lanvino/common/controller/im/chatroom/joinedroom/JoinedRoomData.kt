/*
 * Mutable record of a joined chat room whose fields all have defaults (an InvalidJid, empty
 * strings, zero times, an empty map), so it can be built empty and filled in later.
 */
package com.lanvino.common.controller.im.chatroom.joinedroom

import com.lanvino.common.controller.im.v2.InvalidJid
import com.lanvino.common.controller.im.v2.Jid

import java.util.HashMap

data class JoinedRoomData(
    var roomJid: Jid = InvalidJid(),
    var roomCreator: String = "",
    var joinTime: Long = 0,
    var lastViewed: Long = 0,
    var lastViewedMsgId: String = "",
    var roomName: String = "",
    var notification: String = "",
    val undefinedElements: HashMap<String, String> = hashMapOf(),
    var isGroupChat: Boolean = false
)
