/*
 * Follows ImData's added messages, on whatever thread emits them, and keeps one notification per
 * chat room showing its newest unread incoming message. shownRooms records the rooms posted; it
 * decides when the group summary appears and which rooms forceNotifications re-checks against
 * storage. setupNotification must run first to create the channel and subscribe. destroy disposes
 * the subscription and forgets the rooms without cancelling posted notifications.
 */
package com.lanvino.common.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanvino.common.R
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.contacts.buddy.XmppBuddies
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.presence.OwnPresenceManager
import com.lanvino.common.controller.presence.OwnPresenceRepository
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.messagingandpresence.UseCaseChatRoomNotificationDismissed
import com.lanvino.common.messagingandpresence.UseCaseMarkReadChatRoomFromNotification
import com.lanvino.common.messagingandpresence.UseCaseReplyToChatRoomFromNotification
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.util.CrashInDebug
import io.reactivex.disposables.Disposable

/**
 * Notifications of incoming chat room messages: one per room (its id is the room's conversation
 * id), grouped under the chat room summary, with dismiss and mark-read actions.
 */
class NotificationChatRoom(
    private val context: Context,
    private val settings: ISettingsReader<ESetting>,
    private val accounts: IAccounts,
    private val notificationManager: NotificationManagerCompat,
    private val notificationChannelGroups: NotificationChannelGroups,
    private val ownPresenceManager: OwnPresenceManager,
    private val ownPresenceRepository: OwnPresenceRepository,
    private val imData: ImData,
    private val branding: Branding,
    private val chatRoomDismissed: UseCaseChatRoomNotificationDismissed.IntentCreator,
    private val markReadChatRoom: UseCaseMarkReadChatRoomFromNotification.IntentCreator,
    private val replyToChatRoom: UseCaseReplyToChatRoomFromNotification.IntentCreator,
    private val phoneCtrl: PhoneController,
    private val xmppBuddies: XmppBuddies,
) {
    private val TAG = "NotificationChatRoom"
    /**
     * Non-null while subscribed, so repeated setupNotification calls subscribe once; destroy
     * resets it so setup can subscribe again.
     */
    private var messagesDisposable: Disposable? = null
    /**
     * Ids of rooms currently posted: added after each post, removed by cancelRoom and emptied by
     * destroy.
     */
    private val shownRooms = mutableSetOf<Long>()

    fun setupNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up, the chat room channels under their former ids are dropped before
            // the current channel is created. If that channel already exists, Android keeps the
            // importance the user chose and only updates its name.
            notificationManager.deleteNotificationChannel(NotificationChannelId.CHAT_ROOM_CHANNEL_ID_OLD)
            notificationManager.deleteNotificationChannel(NotificationChannelId.CHAT_ROOM_SUMMARY_CHANNEL_ID_OLD)
            val channel = NotificationChannel(
                NotificationChannelId.CHAT_ROOM_CHANNEL_ID,
                context.getString(R.string.tNotificationChannelGroupMessages),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.group = notificationChannelGroups.messaging.groupId
            notificationManager.createNotificationChannel(channel)
        }
        if (messagesDisposable == null) {
            // No scheduler is set, so messages are handled on the thread ImData emits on.
            messagesDisposable = imData.getMessagesAdded()
                .subscribe({ messages -> onMessagesAdded(messages) }, { CrashInDebug.with(TAG, it) })
        }
    }

    /**
     * Looks up the conversation on each call; a missing conversation yields a null type and so
     * does not count as a chat room.
     */
    private fun isChatRoom(conversationId: Long): Boolean =
        imData.getConversationById(conversationId)?.type == ChatType.CHAT_ROOM.typeId

    private fun onMessagesAdded(messages: List<InstantMessageData>) {
        // Keeps incoming, unread, undeleted chat room messages, groups them by room in order of
        // first appearance and shows only each room's last message in the batch. Example: messages
        // in rooms 5, 7, 5 give two posts, room 5 with the third message and room 7 with the
        // second.
        messages
            .filter { it.isIncoming && !it.isRead && !it.isDeleted && isChatRoom(it.conversationId) }
            .groupBy { it.conversationId }
            .forEach { (roomId, added) -> showRoom(roomId, added.last()) }
    }

    /** Reposts the notification of every room still holding an unread incoming last message. */
    fun forceNotifications() {
        // The set is copied first because cancelRoom removes entries during the loop; iterating
        // the set itself would throw ConcurrentModificationException.
        shownRooms.toList().forEach { roomId ->
            val last = imData.getLastMessageForConversation(roomId)
            // A room whose stored last message is missing, read or outgoing loses its
            // notification; any other room is reposted with that message under the same id.
            if (last == null || last.isRead || !last.isIncoming) cancelRoom(roomId) else showRoom(roomId, last)
        }
    }

    private fun showRoom(roomId: Long, message: InstantMessageData) {
        // With notifications off, nothing is posted and the room is not recorded, so
        // forceNotifications never revisits it.
        if (!settings.getBool(ESetting.NotificationsEnabled)) return
        val room = imData.getConversationById(roomId) ?: return
        // The room id narrowed to Int, which keeps its low 32 bits, so a new message replaces the
        // room's earlier notification.
        val notificationId = roomId.toInt()
        val chatRoomId = ConversationId.ChatRoomId(roomId)
        val title = room.participants ?: ""
        // Auto-cancel removes the notification when it is tapped. The delete intent fires when the
        // user swipes it away or clears it, reporting the room as dismissed.
        val builder = NotificationCompat.Builder(context, NotificationChannelId.CHAT_ROOM_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_notify_push)
            .setContentTitle(title)
            .setContentText(message.message ?: "")
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.message ?: ""))
            .setWhen(message.time)
            .setShowWhen(true)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setGroup(CHAT_ROOM_GROUP_KEY)
            .setDeleteIntent(broadcast(notificationId, chatRoomDismissed.createBroadcastIntent(chatRoomId)))
        NotificationMessagesHelper.setSoundAndVibration(builder, ownPresenceManager, context)
        if (NotificationMessagesHelper.isPresenceStatusDnd(ownPresenceManager, ownPresenceRepository)) {
            // In DnD the notification is marked silent on top of whatever the helper set, so it
            // posts without sound or vibration.
            builder.setNotificationSilent()
        }
        notificationManager.notify(notificationId, builder.build())
        shownRooms.add(roomId)
        // The summary is posted only once at least two rooms are recorded. One room shows alone;
        // with rooms 5 and 7 posted, the silent summary bundles them.
        if (shownRooms.size > 1) {
            notificationManager.notify(
                NotificationId.GROUP_SUMMARY_ID_CHAT_ROOM,
                NotificationCompat.Builder(context, NotificationChannelId.CHAT_ROOM_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_notify_push)
                    .setGroup(CHAT_ROOM_GROUP_KEY)
                    .setGroupSummary(true)
                    .setAutoCancel(true)
                    .setNotificationSilent()
                    .build()
            )
        }
    }

    private fun cancelRoom(roomId: Long) {
        notificationManager.cancel(roomId.toInt())
        shownRooms.remove(roomId)
        // The summary is cancelled only when no room is left, so with one room remaining it stays
        // posted.
        if (shownRooms.isEmpty()) notificationManager.cancel(NotificationId.GROUP_SUMMARY_ID_CHAT_ROOM)
    }

    /**
     * Android matches pending intents by request code and intent but not by extras, so using the
     * notification id as request code keeps each room's intent apart. UPDATE_CURRENT refreshes the
     * extras of a match, and IMMUTABLE is the mutability flag apps targeting Android 12 or later
     * must declare.
     */
    private fun broadcast(requestCode: Int, intent: Intent): PendingIntent = PendingIntent.getBroadcast(
        context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    fun destroy() {
        // Stops reacting to new messages and forgets the rooms; notifications already posted stay
        // up.
        messagesDisposable?.dispose()
        messagesDisposable = null
        shownRooms.clear()
    }

    companion object {
        /**
         * Shared by every room notification and the summary, so Android bundles them together.
         */
        const val CHAT_ROOM_GROUP_KEY = "com.lanvino.common.notification.CHAT_ROOM"
    }
}
