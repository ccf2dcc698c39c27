/*
 * Receives Firebase Cloud Messaging callbacks and hands them to the app's push handling. Each
 * incoming message is recorded as an entry point, logged in flattened form, then passed to
 * PushMessageHelper.consume with the service as context. Each refreshed registration token is
 * logged and stored through PushMessageHelper.savePushToken.
 */
package com.lanvino.common.push.fcm

import com.lanvino.common.modules.android.EntryPointTracker
import com.lanvino.common.push.PushMessageHelper
import com.lanvino.common.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

private const val TAG = "FCMMessageReceiverService"

class FCMMessageReceiverService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        EntryPointTracker.track(TAG)
        Log.d(TAG, "FCM message - onMessageReceived: ${messageToString(remoteMessage)}")
        PushMessageHelper.consume(remoteMessage, this)
    }

    override fun onNewToken(token: String) {
        Log.w(TAG, "FCM token changed: $token")
        PushMessageHelper.savePushToken(this, token)
    }

}

/**
 * Joins the message's metadata into one log line; rawData appears only as its byte count, or null
 * when there is no raw payload.
 */
private fun messageToString(remoteMessage: RemoteMessage): String = "" +
        "collapseKey: ${remoteMessage.collapseKey}, " +
        "from: ${remoteMessage.from}, " +
        "to: ${remoteMessage.to}, " +
        "messageId: ${remoteMessage.messageId}, " +
        "messageType: ${remoteMessage.messageType}, " +
        "originalPriority: ${remoteMessage.originalPriority}, " +
        "priority: ${remoteMessage.priority}, " +
        "senderId: ${remoteMessage.senderId}, " +
        "sentTime: ${remoteMessage.sentTime}, " +
        "ttl: ${remoteMessage.ttl}, " +
        "rawData size: ${remoteMessage.rawData?.size}, " +
        "data: ${remoteMessage.data}"
