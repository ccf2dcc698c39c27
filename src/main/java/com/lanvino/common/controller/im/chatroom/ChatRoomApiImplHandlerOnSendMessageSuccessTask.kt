/*
 * Completes a pending sent message when the SDK reports success, on the IM executor. The local
 * message ID finds the entry in sentMessages. The message takes the SDK's external ID and status
 * 2, its external ID is recorded in alreadySavedMessages, and it is saved and removed from the
 * pending map. With DevFlags.allMucMessagesShouldFail set, the event goes to the failure handler
 * instead.
 */
package com.lanvino.common.controller.im.chatroom

import com.lanvino.common.modules.DevFlags
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.rendator.sdk.XmppMultiUserChat
import com.rendator.sdk.pb.Xmppmultiuserchat

private const val TAG = "ChatRoomApi"

internal class ChatRoomApiImplHandlerOnSendMessageSuccessTask(
    private val handler: ChatRoomApiImplHandler,
    private val evt: Xmppmultiuserchat.XmppMultiUserChatEvents.SendMessageSuccessEvent,
    private val chat: XmppMultiUserChat?) : Runnable {

    override fun run() {
        Log.d(TAG, "onSendMessageSuccess id [${evt.message}] " + "externalId [${evt.getMessageId()}]")

        // With the flag set, every success is turned into a failure event for the same message ID
        // and sent through the normal failure path.
        if (!DevFlags.allMucMessagesShouldFail) {
            val msg = handler.getImpl().sentMessages.get(evt.getMessage())

            // A missing entry is only reported through CrashInDebug and ends the task, leaving
            // alreadySavedMessages untouched.
            if (msg == null) {
                CrashInDebug.with(TAG, "Couldn't find message for ${evt.message}.")
                return
            }

            // External IDs come in from the SDK in message success as `evt.getMessageId()` and need to be transferred to follow the local ID.
            msg.externalId = evt.getMessageId()
            // Status 2: sent.
            msg.status = 2

            // Add to the set of already saved messages so that re-getting it isn't duplicated.
            handler.getImpl().alreadySavedMessages.add(msg.externalId)

            handler.getImpl().chatRepo.updateMessages(listOf(msg))
            handler.getImpl().sentMessages.remove(evt.getMessage())
        } else {
            // Pretending the message failed
            val e = com.rendator.sdk.pb.nano.Xmppmultiuserchat.XmppMultiUserChatEvents.SendMessageFailureEvent()
            // Only the message ID is copied into the failure event; the multi-user chat handler's
            // onSendMessageFailure then queues a failure task on the executor rather than running
            // it inline.
            e.message = evt.getMessage()
            val f = Xmppmultiuserchat.XmppMultiUserChatEvents.SendMessageFailureEvent(e)
            handler.onSendMessageFailure(chat, f)
        }
    }
}
