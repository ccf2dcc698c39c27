/*
 * Follows two ImData streams. Added messages post a notification for each incoming file transfer,
 * and updated messages cancel it once the transfer's status leaves the offered states. All ids
 * come from notificationIdFor, so show, the update handler and handleAction address the same
 * notification for a message. setupNotification subscribes to both streams once, and destroy
 * disposes both.
 */
package com.lanvino.common.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanvino.common.R
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.filetransfer.FileTransferApi
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.im.storiodb.entities.isIncomingFT
import com.lanvino.common.controller.presence.OwnPresenceManager
import com.lanvino.common.controller.presence.OwnPresenceRepository
import com.lanvino.common.messagingandpresence.UseCaseIncomingFileTransferDeclined
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.util.CrashInDebug
import io.reactivex.disposables.Disposable

/**
 * Notifications of incoming file transfers: one per transfer message (its id is derived from the
 * message id), on the IM channel, titled with the sender's name, with a Decline action. The
 * notification goes away once the offer is accepted, declined or ends.
 */
class NotificationFileTransfer(
    private val context: Context,
    private val notificationManager: NotificationManagerCompat,
    private val notificationChannelGroups: NotificationChannelGroups,
    private val ownPresenceManager: OwnPresenceManager,
    private val ownPresenceRepository: OwnPresenceRepository,
    private val fileTransfer: FileTransferApi,
    private val incomingFileTransferDeclined: UseCaseIncomingFileTransferDeclined.IntentCreator,
    private val buddies: Buddies,
    private val imData: ImData,
    private val branding: Branding,
    private val getAvatarAndDisplayName: (ImConversationData) -> AvatarAndDisplayNameForNotifications,
) {
    private val TAG = "NotificationFileTransfer"
    private var messagesDisposable: Disposable? = null
    private var updatesDisposable: Disposable? = null

    /**
     * Starts following added messages, and updated ones: an offer accepted, declined or ended
     * loses its notification. The IM channel itself is set up by NotificationMessages.
     */
    fun setupNotification() {
        // Only messagesDisposable is checked, but both subscriptions are made together here and
        // cleared together in destroy, so setup can run again afterwards.
        if (messagesDisposable == null) {
            messagesDisposable = imData.getMessagesAdded()
                .subscribe({ messages -> onMessagesAdded(messages) }, { CrashInDebug.with(TAG, it) })
            // The status is masked with 0xFE, which drops bit 0 and everything above the low byte,
            // and then tested against OFFERED. Status 19 masks to 18 and keeps its notification;
            // status 2 masks to 2 and is cancelled. Messages without an id are skipped, since no
            // notification id can be derived.
            updatesDisposable = imData.localStorage.messagesUpdated()
                .subscribe({ messages -> messages.filter { it.isIncomingFT && (it.status and 0xFE) !in OFFERED && it.id != null }
                    .forEach { notificationManager.cancel(notificationIdFor(it.id!!)) } }, { CrashInDebug.with(TAG, it) })
        }
    }

    private fun onMessagesAdded(messages: List<InstantMessageData>) {
        // Every incoming, undeleted transfer in the batch is posted, whatever its read state.
        messages
            .filter { it.isIncomingFT && !it.isDeleted }
            .forEach { show(it) }
    }

    /**
     * Adds the base and narrows to Int, keeping the low 32 bits; for example, message 42 gives
     * 100042.
     */
    private fun notificationIdFor(messageId: Long): Int = (FILE_TRANSFER_ID_BASE + messageId).toInt()

    private fun show(message: InstantMessageData) {
        // A message without an id has no notification id, so nothing is posted for it.
        val messageId = message.id ?: return
        val notificationId = notificationIdFor(messageId)
        val conversation = imData.getConversationById(message.conversationId)
        // The title falls back from the conversation's display name to the sender's address, then
        // to an empty string.
        val title = conversation?.let { getAvatarAndDisplayName(it).displayName } ?: message.remoteAddress ?: ""
        // The text falls back from the message body to the file info string, then to an empty
        // string.
        val text = message.message ?: message.fileInfo?.asString ?: ""
        // The Decline broadcast carries both the message id and the notification id. It uses the
        // notification id as request code, so each transfer keeps its own pending intent.
        val decline = PendingIntent.getBroadcast(
            context, notificationId,
            incomingFileTransferDeclined.createBroadcastIntent(messageId, notificationId),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Posted on the IM channel but without a group, so it stands apart from the IM summary;
        // the Decline action has no icon.
        val builder = NotificationCompat.Builder(context, NotificationChannelId.IM_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_notify_push)
            .setContentTitle(title)
            .setContentText(text)
            .setWhen(message.time)
            .setShowWhen(true)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .addAction(0, context.getString(R.string.tDecline), decline)
        NotificationMessagesHelper.setSoundAndVibration(builder, ownPresenceManager, context)
        if (NotificationMessagesHelper.isPresenceStatusDnd(ownPresenceManager, ownPresenceRepository)) {
            builder.setNotificationSilent()
        }
        // Posting again for the same message replaces the earlier notification, since the id is
        // the same.
        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * A declined transfer loses its notification: the decline broadcast carries the message id
     * (the use case's extras) and is passed here by NotificationsHandler.handleActions.
     */
    fun handleAction(intent: Intent) {
        // Both extras must be present; an intent missing either is ignored.
        if (!intent.hasExtra(EXTRA_MESSAGE_ID) || !intent.hasExtra(EXTRA_NOTIFICATION_ID)) return
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        // Cancels only when the notification id matches the one derived from the message id.
        // Message 42 with notification 100042 cancels; any other pairing leaves everything as it
        // is.
        if (notificationId == notificationIdFor(intent.getLongExtra(EXTRA_MESSAGE_ID, -1))) {
            notificationManager.cancel(notificationId)
        }
    }

    fun destroy() {
        // Stops both streams; notifications already posted stay up.
        messagesDisposable?.dispose()
        messagesDisposable = null
        updatesDisposable?.dispose()
        updatesDisposable = null
    }

    private companion object {
        /** Keeps transfer ids apart from the conversation-id notifications of NotificationMessages. */
        const val FILE_TRANSFER_ID_BASE = 100_000L

        /** An incoming transfer's states (low byte, read bit aside) while it is offered: Accept and Decline show. */
        val OFFERED = listOf(0, 18)

        /** The extras UseCaseIncomingFileTransferDeclined.IntentCreator puts in its broadcast. */
        const val EXTRA_MESSAGE_ID = "MESSAGE_ID"
        const val EXTRA_NOTIFICATION_ID = "NOTIFICATION_ID"
    }
}
