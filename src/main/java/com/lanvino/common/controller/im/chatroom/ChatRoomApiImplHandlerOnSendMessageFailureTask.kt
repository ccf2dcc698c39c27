/*
 * Marks a pending sent message as failed when the SDK reports a send failure, on the IM executor.
 * The event's message ID looks up the entry in sentMessages. The message gets a time-based
 * external ID and status 3, is saved through updateMessages, and is then dropped from
 * sentMessages.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.pb.Xmppmultiuserchat
import java.util.Date

private const val TAG = "ChatRoomApi"

/**
 * Handler for when an API signals that a message failed to send.
 *
 * @property evt the event
 */
internal class ChatRoomApiImplHandlerOnSendMessageFailureTask(
    private val handler: ChatRoomApiImplHandler,
    private val evt: Xmppmultiuserchat.XmppMultiUserChatEvents.SendMessageFailureEvent) : Runnable {

    override fun run() {
        Log.d(TAG, "onSendMessageFailure " + "messageId [" + evt.getMessage() + "]")
        // sentMessages is the map shared with the success handler; whichever event arrives first
        // removes the entry, so a later one for the same ID finds nothing.
        val msg = handler.getImpl().sentMessages.get(evt.getMessage())
        // An unknown message ID is skipped, so a repeated failure event for an already removed
        // message changes nothing.
        if (msg == null) {
            CrashInDebug.with(TAG, "Couldn't find message for " + evt.getMessage() + ".")
            return
        }

        // Use the time of the failure as the external ID of the message.
        msg.externalId = Date().time.toString()

        // Status 3: sending failed.
        msg.status = 3
        handler.getImpl().chatRepo.updateMessages(listOf(msg))
        // The message leaves the pending map only after the repository update, so a throwing
        // update leaves it there.
        handler.getImpl().sentMessages.remove(evt.getMessage())
    }
}
