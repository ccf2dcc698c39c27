package com.lanvino.common.controller.im.chatroom

import android.net.Uri
import com.lanvino.common.controller.im.ImpsUtils
import com.lanvino.common.controller.im.roomdb.entities.ChatRoom
import com.lanvino.common.controller.im.roomdb.entities.ChatRoomAnonymousMode
import com.rendator.sdk.XmppAccount

private const val MAX_HISTORY_FETCH_MESSAGES = 300

private const val TAG = "ChatRoomApi"

val XmppAccount.username: String
    get() = settings.username

val XmppAccount.userAtDomain: String
    get() = settings.username + '@' + ImpsUtils.removePortFromDomain(settings.domain)

val ChatRoom.chatRoomInviteLink: String
    get() = "pcr://$chatKey/join?roomName=" + Uri.encode(name, "/:")

/**
 * Maps the anonymity mode to the value for who may see real JIDs: everyone, moderators only, or
 * nobody.
 */
private fun getWhoisValue(mode: ChatRoomAnonymousMode): String {
    return when (mode) {
        ChatRoomAnonymousMode.NON_ANONYMOUS -> "anyone"
        ChatRoomAnonymousMode.SEMI_ANONYMOUS -> "moderators"
        ChatRoomAnonymousMode.FULL_ANONYMOUS -> "none"
    }
}

/**
 * The `when` has no else branch, so adding a new mode stops this from compiling until the mode is
 * mapped here.
 */
private fun getAnonymityValue(mode: ChatRoomAnonymousMode): String {
    return when (mode) {
        ChatRoomAnonymousMode.NON_ANONYMOUS -> "nonanonymous"
        ChatRoomAnonymousMode.SEMI_ANONYMOUS -> "semianonymous"
        ChatRoomAnonymousMode.FULL_ANONYMOUS -> "fullanonymous"
    }
}
