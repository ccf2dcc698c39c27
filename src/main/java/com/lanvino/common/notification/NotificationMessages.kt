/*
 * Subscribes to ImData's added messages on imExecutor and posts, for each conversation in a batch,
 * a notification with its newest unread incoming message. shownConversations tracks which are up;
 * it feeds the summary, which appears from the second conversation on, and forceNotifications,
 * which re-checks each conversation against storage. handleAction cancels a conversation read
 * elsewhere. setupNotification must run before messages are followed; destroy stops following them
 * and forgets the set.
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
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.im.ConversationId
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.im.storiodb.entities.InstantMessageData
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.presence.OwnPresenceManager
import com.lanvino.common.controller.presence.OwnPresenceRepository
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.messagingandpresence.UseCaseChatRoomNotificationDismissed
import com.lanvino.common.messagingandpresence.UseCaseMarkReadChatRoomFromNotification
import com.lanvino.common.messagingandpresence.UseCaseMarkReadOneOnOneConversationFromNotification
import com.lanvino.common.messagingandpresence.UseCaseMultipleConversationsNotificationDismissed
import com.lanvino.common.messagingandpresence.UseCaseOneOnOneConversationNotificationDismissed
import com.lanvino.common.messagingandpresence.UseCaseReplyToGroupChatFromNotification
import com.lanvino.common.messagingandpresence.UseCaseReplyToOneOnOneConversationFromNotification
import com.lanvino.common.threads.SingleThreadScheduledAndLoggedExecutor
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Notifications of incoming one-on-one and group chat messages: one notification per
 * conversation (its id is the conversation id), grouped under the IM summary. Posting follows the
 * NotificationsEnabled setting; sound and vibration follow the own presence (none in DnD).
 */
class NotificationMessages(
    private val context: Context,
    private val settings: ISettingsReader<ESetting>,
    private val notificationManager: NotificationManagerCompat,
    private val notificationChannelGroups: NotificationChannelGroups,
    private val ownPresenceManager: OwnPresenceManager,
    private val ownPresenceRepository: OwnPresenceRepository,
    private val imData: ImData,
    private val branding: Branding,
    private val imExecutor: SingleThreadScheduledAndLoggedExecutor,
    private val getAvatarAndDisplayName: (ImConversationData) -> AvatarAndDisplayNameForNotifications,
    private val oneOnOneDismissed: UseCaseOneOnOneConversationNotificationDismissed.IntentCreator,
    private val multipleConversationsDismissed: UseCaseMultipleConversationsNotificationDismissed.IntentCreator,
    private val chatRoomDismissed: UseCaseChatRoomNotificationDismissed.IntentCreator,
    private val markReadChatRoom: UseCaseMarkReadChatRoomFromNotification.IntentCreator,
    private val markReadOneOnOne: UseCaseMarkReadOneOnOneConversationFromNotification.IntentCreator,
    private val replyToGroupChat: UseCaseReplyToGroupChatFromNotification.IntentCreator,
    private val replyToOneOnOne: UseCaseReplyToOneOnOneConversationFromNotification.IntentCreator,
    private val phoneCtrl: PhoneController,
    private val buddies: Buddies,
) {
    private val TAG = "NotificationMessages"
    /**
     * Non-null while subscribed, so setupNotification never subscribes twice; destroy resets it so
     * setup can subscribe again.
     */
    private var messagesDisposable: Disposable? = null

    /** Conversation ids with a notification up, so the summary and cancels know them. */
    private val shownConversations = mutableSetOf<Long>()

    /** Creates the IM channel (replacing its older ids) and starts following added messages. */
    fun setupNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Deletes the channel under its three former ids, then creates the current one with
            // high importance in the messaging group. If the channel already exists, Android keeps
            // the importance the user chose and only updates its name.
            notificationManager.deleteNotificationChannel(NotificationChannelId.IM_CHANNEL_ID_OLD)
            notificationManager.deleteNotificationChannel(NotificationChannelId.IM_CHANNEL_ID_OLD_2)
            notificationManager.deleteNotificationChannel(NotificationChannelId.IM_SUMMARY_CHANNEL_ID_OLD)
            val channel = NotificationChannel(
                NotificationChannelId.IM_CHANNEL_ID,
                context.getString(R.string.tNotificationChannelGroupMessages),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.group = notificationChannelGroups.messaging.groupId
            notificationManager.createNotificationChannel(channel)
        }
        if (messagesDisposable == null) {
            messagesDisposable = imData.getMessagesAdded()
                .observeOn(Schedulers.from(imExecutor))
                .subscribe({ messages -> onMessagesAdded(messages) }, { CrashInDebug.with(TAG, it) })
        }
    }

    private fun onMessagesAdded(messages: List<InstantMessageData>) {
        // Only incoming, unread, undeleted messages count, and the conversation type is not
        // checked here. Grouping keeps first-appearance order and posts each conversation's last
        // message in the batch: messages in conversations 3, 9, 3 give two posts, with
        // conversation 3 showing the third message.
        messages
            .filter { it.isIncoming && !it.isRead && !it.isDeleted }
            .groupBy { it.conversationId }
            .forEach { (conversationId, added) -> showConversation(conversationId, added.last()) }
    }

    /** Reposts the notifications of all conversations that still have unread incoming messages. */
    fun forceNotifications() {
        // Queued on imExecutor so it runs in turn with message handling. The set is copied because
        // cancelConversation removes entries during the loop.
        imExecutor.execute {
            shownConversations.toList().forEach { conversationId ->
                val last = imData.getLastMessageForConversation(conversationId)
                // If the stored last message is missing, read or outgoing, the notification is
                // cancelled; otherwise it is reposted with that message under the same id.
                if (last == null || last.isRead || !last.isIncoming) {
                    cancelConversation(conversationId)
                } else {
                    showConversation(conversationId, last)
                }
            }
        }
    }

    private fun showConversation(conversationId: Long, message: InstantMessageData) {
        // With notifications off, nothing is posted or recorded.
        if (!settings.getBool(ESetting.NotificationsEnabled)) return
        // A message whose conversation is not stored is logged at debug level and skipped.
        val conversation = imData.getConversationById(conversationId) ?: run {
            Log.d(TAG, "No conversation $conversationId for a new message")
            return
        }
        // Only these two types count as group chats; their notifications get no delete intent and
        // no action.
        val isGroupChat = conversation.type == com.lanvino.common.controller.im.roomdb.entities.ChatType.GROUPCHAT_COLLAB.typeId ||
            conversation.type == com.lanvino.common.controller.im.roomdb.entities.ChatType.PCR_GROUPCHAT.typeId
        // Title and large icon come from the injected lookup; a null avatar leaves the large icon
        // unset.
        val sender = getAvatarAndDisplayName(conversation)
        // The conversation id narrowed to Int is both the notification id and the request code of
        // the pending intents, so a new message replaces the conversation's previous notification.
        val notificationId = conversationId.toInt()
        val oneOnOneId = ConversationId.OneOnOneId(conversationId)

        val builder = NotificationCompat.Builder(context, NotificationChannelId.IM_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_notify_push)
            .setContentTitle(sender.displayName)
            .setContentText(message.message ?: "")
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.message ?: ""))
            .setWhen(message.time)
            .setShowWhen(true)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setGroup(IM_GROUP_KEY)
        sender.avatar?.let { builder.setLargeIcon(it) }
        // One-on-one chats send the dismiss broadcast when swiped away and get an OK action; both
        // broadcasts carry the one-on-one id, and the action's also carries the notification id.
        if (!isGroupChat) {
            builder.setDeleteIntent(broadcast(notificationId, oneOnOneDismissed.createBroadcastIntent(oneOnOneId)))
            builder.addAction(
                0, context.getString(android.R.string.ok),
                broadcast(notificationId, markReadOneOnOne.createBroadcastIntent(oneOnOneId, notificationId))
            )
        }
        NotificationMessagesHelper.setSoundAndVibration(builder, ownPresenceManager, context)
        // In DnD the notification is marked silent on top of the sound and vibration the helper
        // set.
        if (NotificationMessagesHelper.isPresenceStatusDnd(ownPresenceManager, ownPresenceRepository)) {
            builder.setNotificationSilent()
        }
        notificationManager.notify(notificationId, builder.build())
        // The conversation is recorded after posting, and the summary is then posted again on
        // every post.
        shownConversations.add(conversationId)
        showSummary()
    }

    private fun showSummary() {
        // Needs at least two conversations: with 3 and 9 shown the silent summary is posted, and
        // with only 3 shown nothing is.
        if (shownConversations.size < 2) return
        val summary = NotificationCompat.Builder(context, NotificationChannelId.IM_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_notify_push)
            .setGroup(IM_GROUP_KEY)
            .setGroupSummary(true)
            .setAutoCancel(true)
            .setNotificationSilent()
            .build()
        notificationManager.notify(NotificationId.GROUP_SUMMARY_ID_IM, summary)
    }

    private fun cancelConversation(conversationId: Long) {
        notificationManager.cancel(conversationId.toInt())
        shownConversations.remove(conversationId)
        // The summary is cancelled only when the last conversation goes, so with one left it
        // stays.
        if (shownConversations.isEmpty()) notificationManager.cancel(NotificationId.GROUP_SUMMARY_ID_IM)
    }

    /**
     * Android matches pending intents by request code and intent but not by extras, so distinct
     * request codes keep conversations apart. UPDATE_CURRENT refreshes the extras of a match, and
     * IMMUTABLE is the mutability flag apps targeting Android 12 or later must declare.
     */
    private fun broadcast(requestCode: Int, intent: Intent): PendingIntent = PendingIntent.getBroadcast(
        context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    /**
     * A conversation the user opened or marked read elsewhere loses its notification: the
     * intent carries the conversation id under [EXTRA_CONVERSATION_ID] with [ACTION_CONVERSATION_READ].
     */
    fun handleAction(intent: Intent) {
        if (intent.action != ACTION_CONVERSATION_READ) return
        // A missing extra reads as -1, which is treated as no id, so nothing is cancelled.
        val conversationId = intent.getLongExtra(EXTRA_CONVERSATION_ID, -1)
        if (conversationId != -1L) cancelConversation(conversationId)
    }

    fun destroy() {
        // Stops following new messages and forgets the set; notifications already posted stay up.
        messagesDisposable?.dispose()
        messagesDisposable = null
        shownConversations.clear()
    }

    companion object {
        /**
         * Bundles the conversation notifications with their summary; the action and extra below
         * are what handleAction expects in a read intent.
         */
        const val IM_GROUP_KEY = "com.lanvino.common.notification.IM"
        const val ACTION_CONVERSATION_READ = "com.lanvino.common.notification.CONVERSATION_READ"
        const val EXTRA_CONVERSATION_ID = "conversation_id"
    }
}
