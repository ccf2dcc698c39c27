/*
 * Posts, replaces and removes one push-to-talk notification, and on Android 8.0 and later
 * registers the two channels it uses. Both show methods build the same notification and differ
 * only in channel and text. The in-call variant takes a given string, and the other derives its
 * text from a PttSession through the private extension below. Every post and the dismiss call use
 * tag PTT with id 1, so each show replaces whatever this class showed before. When the user clears
 * the notification, the broadcast from the dismissal use case's intent creator is sent.
 */
package com.lanvino.common.notification

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanvino.common.R
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.pushtotalk.PttConversations
import com.lanvino.common.pushtotalk.UseCasePttNotificationDismissed
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.util.Log

private const val TAG = "NotificationPtt"
/**
 * Together with NotificationTag.PTT this id names the single notification that every show call
 * overwrites and dismissNotification removes.
 */
private const val notificationId = 1

class NotificationPtt(
    private val application: Application,
    private val settings: ISettingsReader<ESetting>,
    private val notificationManager: NotificationManagerCompat,
    private val useCasePttNotificationDismissedIntentCreator: UseCasePttNotificationDismissed.IntentCreator
) {

    init {
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel ids passed to the builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets the notification from showNotification sound and peek on
            // screen.
            var notificationChannel =
                NotificationChannel(
                    "ptt_channel_id",
                    application.getString(R.string.tPushToTalk),
                    NotificationManager.IMPORTANCE_HIGH
                )
            notificationManager.createNotificationChannel(notificationChannel)

            // In-call channel stays silent
            notificationChannel = NotificationChannel(
                "ptt_in_call_channel_id",
                application.getString(R.string.tPushToTalk),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // The system fixes a channel's sound and importance once it is registered, so changing
            // them later needs a new channel id.
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Used while a call is running: posts on the silent in-call channel and shows the given text
     * unchanged.
     */
    fun showInCallNotification(pttText: String) {
        Log.d(TAG, "Showing notification for in call PTT.")

        val notificationBuilder = NotificationCompat.Builder(application, "ptt_in_call_channel_id")
            .setSmallIcon(R.drawable.ic_stat_notify_incall)
            .setShowWhen(false)
            .setColorized(true)
            .setColor(Coloring.decodeColor(settings.getStr(ESetting.ColorBrandTint)))
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setContentTitle(application.getString(R.string.tPushToTalk))
            .setContentText(pttText)
            .setAutoCancel(true)

        val pttActivityClass = ModuleClassFinder.getInstance().pttActivityClass
        val notificationIntent = Intent(application, pttActivityClass).apply {
            putExtra("AVOID_WIZARD", true)
        }
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 1 and an equal
        // intent before making this one. FLAG_IMMUTABLE is a mutability flag, which apps targeting
        // API 31 or later must state.
        val contentPendingIntent =
            PendingIntent.getActivity(
                application,
                1,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        notificationBuilder.setContentIntent(contentPendingIntent)

        // The delete intent is sent when the user clears the notification explicitly, which tells
        // the push-to-talk side about the dismissal.
        val dismissIntent = useCasePttNotificationDismissedIntentCreator.createBroadcastIntent()
        val deletePendingIntent = PendingIntent.getBroadcast(
            application,
            1,
            dismissIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        notificationBuilder.setDeleteIntent(deletePendingIntent)

        val emptyPendingIntent =
            PendingIntent.getActivity(application, 1, Intent(), PendingIntent.FLAG_IMMUTABLE)

        // The second argument marks the notification as high priority. The full-screen intent
        // targets an Intent that has neither a component nor an action.
        notificationBuilder.setFullScreenIntent(emptyPendingIntent, true)

        val notification = notificationBuilder.build()

        Log.d(TAG, "Showing in call notification.")
        notificationManager.notify(NotificationTag.PTT, notificationId, notification)
    }

    /**
     * Builds the same notification on the high-importance channel, with text from getContentText.
     * For example, a None, Tentative or Outgoing session shows an empty content line.
     */
    fun showNotification(pttSession: PttConversations.PttSession) {
        Log.d(TAG, "Showing notification for PTT.")

        val notificationBuilder = NotificationCompat.Builder(application, "ptt_channel_id")
            .setSmallIcon(R.drawable.ic_stat_notify_incall)
            .setShowWhen(false)
            .setColorized(true)
            .setColor(Coloring.decodeColor(settings.getStr(ESetting.ColorBrandTint)))
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setContentTitle(application.getString(R.string.tPushToTalk))
            .setContentText(pttSession.getContentText())
            .setAutoCancel(true)

        val pttActivityClass = ModuleClassFinder.getInstance().pttActivityClass
        val notificationIntent = Intent(application, pttActivityClass).apply {
            putExtra("AVOID_WIZARD", true)
        }
        val contentPendingIntent = PendingIntent.getActivity(
            application,
            1,
            notificationIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        notificationBuilder.setContentIntent(contentPendingIntent)

        val dismissIntent = useCasePttNotificationDismissedIntentCreator.createBroadcastIntent()
        val deletePendingIntent = PendingIntent.getBroadcast(
            application,
            1,
            dismissIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        notificationBuilder.setDeleteIntent(deletePendingIntent)

        val emptyPendingIntent =
            PendingIntent.getActivity(application, 1, Intent(), PendingIntent.FLAG_IMMUTABLE)

        notificationBuilder.setFullScreenIntent(emptyPendingIntent, true)

        val notification = notificationBuilder.build()

        Log.d(TAG, "Showing notification.")
        notificationManager.notify(NotificationTag.PTT, notificationId, notification)
    }

    /**
     * Removes whichever of the two variants is showing, since both share this tag and id.
     */
    fun dismissNotification() {
        Log.d(TAG, "Dismissing notification.")
        notificationManager.cancel(NotificationTag.PTT, notificationId)
    }

}

// Only incoming ongoing sessions show the remote party; everything else shows no text
private fun PttConversations.PttSession.getContentText(): String =
    when (this) {
        // The nested whens form an expression body with no else branch, so they must cover every
        // subtype and a new one fails to compile until it is handled here.
        PttConversations.PttSession.None -> ""
        is PttConversations.PttSession.Some -> when (this) {
            is PttConversations.PttSession.Some.Tentative -> ""
            is PttConversations.PttSession.Some.Ongoing -> when (direction) {
                PttConversations.PttSession.Some.Ongoing.Direction.Outgoing -> ""
                is PttConversations.PttSession.Some.Ongoing.Direction.Incoming -> when (sessionKind) {
                    is PttConversations.PttSession.Some.SessionKind.Channel -> sessionKind.channelId
                    is PttConversations.PttSession.Some.SessionKind.OneToOne -> sessionKind.identity.run {
                        // A OneToOne identity with an empty displayName falls back to its
                        // username: displayName "" and username "u7" give "u7". A Channel session
                        // shows its channelId instead.
                        if (displayName.isNotEmpty()) {
                            displayName
                        } else {
                            username
                        }
                    }
                }
            }
        }
    }
