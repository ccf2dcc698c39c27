/*
 * Message fields for notifications; time, conversation, remote address and status are set after
 * construction.
 */
package com.lanvino.common.notification

data class MessageNotificationData(
    val id: Long,
    val isGroupChat: Boolean,
    val text: String
) {
    var time: Long = 0
    var conversationId: Long = -1
    var remoteAddress: String = ""
    var status: Int = -1
    /**
     * True only when status is exactly 20; the default of -1 gives false.
     */
    val isLocal: Boolean
        get() = status == 20
}
