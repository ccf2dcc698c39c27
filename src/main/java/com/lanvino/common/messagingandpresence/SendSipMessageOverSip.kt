/*
 * Sends SIP instant messages through the SDK and later applies the SDK's delivery outcome for each
 * message to the stored message. send records each SDK message paired with its database message
 * ID. The success and failure handlers find that pair by equality, remove it and update the stored
 * message through imData. Failures are also reported, with the conversation ID, to observers
 * registered through observable. An event for a message that is not in the list, or whose database
 * row is gone, is only logged.
 */
package com.lanvino.common.messagingandpresence

import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.sip.SipChatApi
import com.lanvino.common.sip.SipResponseCode
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.SipAddressUtils
import com.lanvino.common.util.SyncObservableDelegate
import com.rendator.sdk.SipInstantMessage
import com.rendator.sdk.SipInstantMessageApi
import com.rendator.sdk.pb.Im

import java.util.concurrent.CopyOnWriteArrayList

class SendSipMessageOverSip(private val imData: ImData) : SipChatApi.ISender {
    private val observers = SyncObservableDelegate<IObserver>()
    /**
     * CopyOnWriteArrayList copies its array on each add or remove, so the handlers can search it
     * while send adds entries, without extra locking.
     */
    private val outgoingMessages = CopyOnWriteArrayList<Pair<Long, SipInstantMessage>>() //localDatabaseMessageId, sdkMessage

    interface IObserver {
        fun onMessageDeliveryFailed(errorCode: SipResponseCode, errorMessage: String, conversationId: Long)
    }

    override fun send(
        account: Account,
        remoteAddress: String,
        remoteDisplayName: String,
        sipMessageType: SipMessageType,
        messageIdInTheDatabase: Long,
        text: String
    ): Boolean {
        val sdkAccount = account.getSdkSipAccount()
        if (sdkAccount == null) {
            CrashInDebug.with(TAG, "No SDK account.")
        }
        val instantMessageApi = SipInstantMessageApi.get(sdkAccount)
        if (instantMessageApi == null) {
            Log.e(TAG, "Unexpected case - Instant message API is null")
            return false
        }
        val remoteSipAddress = SipAddressUtils.sipify(remoteAddress)

        Log.d(TAG, "Sending message...")
        // content type 1 = plain text
        val instantMessage: SipInstantMessage = instantMessageApi.sendMessage(remoteSipAddress, text, 1, sipMessageType.headerParameterValue)
        outgoingMessages.add(messageIdInTheDatabase to instantMessage)
        return true
    }

    @Suppress("unused")
    fun onOutgoingInstantMessageFailureEvent(im: SipInstantMessage, evt: Im.ImEvents.OutgoingInstantMessageFailureEvent) {
        // Matching uses equals on the SDK message object. The first match is removed, so a later
        // event for the same message is logged and ignored.
        val pair = outgoingMessages.firstOrNull { it.second == im }
        if (pair == null) {
            Log.e(TAG, "Outgoing message ${im.handle()} is not in outgoing messages!")
            return
        }

        outgoingMessages.remove(pair)

        val localDatabaseMessageId = pair.first
        val message = imData.getMessageById(localDatabaseMessageId)

        if (message == null) {
            Log.e(TAG, "Message $localDatabaseMessageId not found in the database.")
            return
        }

        // Observers are notified before the stored message's status and error are written, with
        // the signaling status code converted through SipResponseCode.lookup.
        observers.notifyObservers(INotificationAction { observer ->
            observer.onMessageDeliveryFailed(
                SipResponseCode.lookup(evt.signalingStatusCode),
                evt.signalingResponseText,
                message.conversationId
            )
        })

        message.status = 3
        // The raw signaling status code is kept as the message error.
        message.error = evt.signalingStatusCode
        imData.updateMessageSynced(message)
    }

    @Suppress("unused")
    fun onOutgoingInstantMessageSuccessEvent(im: SipInstantMessage, evt: Im.ImEvents.OutgoingInstantMessageSuccessEvent) {
        val pair = outgoingMessages.firstOrNull { it.second == im }
        if (pair == null) {
            Log.e(TAG, "Outgoing message ${im.handle()} is not in outgoing messages!")
            return
        }

        outgoingMessages.remove(pair)

        val localDatabaseMessageId = pair.first
        val message = imData.getMessageById(localDatabaseMessageId)

        if (message == null) {
            Log.e(TAG, "Message $localDatabaseMessageId not found in the database.")
            return
        }

        message.status = 2
        imData.updateMessageSynced(message)
    }

    val observable: IObservable<IObserver>
        get() = observers

    companion object {
        private const val TAG = "SendSipMessageOverSip"
    }
}
