/*
 * Keeps an ongoing remote-debug notification in step with two inputs: status messages from
 * RemoteDebugController and the NotificationsRemoteDebugEnabled setting. Construction registers
 * this instance as an observer of both, caches the setting in a flag, and on Android 8.0 and later
 * creates a minimum-importance service-messages channel. Each REMOTE_DEBUG status message passes
 * its notifBar flag to updateRemoteDebugNotification, which posts only when that flag and the
 * cached setting are both true and cancels otherwise. Turning the setting off cancels at once, and
 * destroy detaches both observers.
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
import com.lanvino.common.controller.notifications.NotificationParams.ENotificationType
import com.lanvino.common.controller.remotedebug.EHdaConnectionStatus
import com.lanvino.common.controller.remotedebug.IRemoteDebugCtrlObserver
import com.lanvino.common.controller.remotedebug.RemoteDebugController
import com.lanvino.common.controller.remotedebug.RemoteDebugStatusMessage
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.ModuleClassFinder

class NotificationRemoteDebug(
    val mAppContext: Context,
    private val notificationManager: NotificationManagerCompat,
    private val remoteDebugController: RemoteDebugController,
    private val settings: Settings
) : IRemoteDebugCtrlObserver {

    private val TAG = "NotificationRemoteDebug"

    /**
     * Cached copy of the setting, read by updateRemoteDebugNotification and written at
     * construction and by the settings observer.
     */
    private var mNotificationsRemoteDebugEnabled: Boolean

    /**
     * Held in a field so the observer object stays reachable while this instance lives, and so
     * destroy can pass the same object to detachObserver.
     */
    private var mSettingsObserver: ISettingsObserver

    init {

        remoteDebugController.observable.attachWeakObserver(this)

        // Subscribe to Settings
        mNotificationsRemoteDebugEnabled =
            this.settings.getBool(ESetting.NotificationsRemoteDebugEnabled)

        mSettingsObserver = object : ISettingsObserver {
            override fun onSettingsChanged(changedSettings: Set<ESetting>) {
                // This check keeps other settings in a batch of changes from acting here.
                if (changedSettings.contains(ESetting.NotificationsRemoteDebugEnabled)) {
                    mNotificationsRemoteDebugEnabled =
                        settings.getBool(ESetting.NotificationsRemoteDebugEnabled)

                    // Immediately hide notification if option was disabled
                    if (!mNotificationsRemoteDebugEnabled) {
                        // Uses the same enum-ordinal id that updateRemoteDebugNotification posts
                        // under.
                        notificationManager.cancel(ENotificationType.RemoteDebug.ordinal)
                    }
                }
            }
        }
        settings.attachWeakObserver(
            mSettingsObserver,
            setOf(ESetting.NotificationsRemoteDebugEnabled)
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence =
                mAppContext.getString(R.string.tNotificationChannelServiceMessagesTitle)
            val description: String =
                mAppContext.getString(R.string.tNotificationChannelServiceMessagesDescription)
            // IMPORTANCE_MIN keeps the notification silent and without a status-bar icon, and
            // setShowBadge(false) keeps it off the launcher badge.
            val importance = NotificationManager.IMPORTANCE_MIN
            val channel = NotificationChannel("service_messages_channel_id", name, importance)
            channel.description = description
            channel.setShowBadge(false)
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun destroy() {
        remoteDebugController.observable.detachObserver(this)
        settings.detachObserver(mSettingsObserver)
    }

    /**
     * Messages of other categories are ignored. For REMOTE_DEBUG, the message's notifBar flag
     * chooses between posting and cancelling.
     */
    override fun onStatusChanged(remoteDebugStatusMessage: RemoteDebugStatusMessage, status: EHdaConnectionStatus) {
        val category: RemoteDebugStatusMessage.ECategory = remoteDebugStatusMessage.category
        if (category == RemoteDebugStatusMessage.ECategory.REMOTE_DEBUG) {
            updateRemoteDebugNotification(remoteDebugStatusMessage.notifBar)
        }
    }

    /**
     * The notification is shown only when requested and the enabled setting allows it.
     */
    fun updateRemoteDebugNotification(show: Boolean) {
        // Example: show is true but the setting is off, so the else branch cancels. The disabled
        // setting wins over the controller's request.
        if (show && mNotificationsRemoteDebugEnabled) {
            // The enum ordinal serves as both notification id and pending-intent request code, so
            // its value shifts if the ENotificationType constants are reordered.
            val notificationId = ENotificationType.RemoteDebug.ordinal
            val notificationBuilder = NotificationCompat.Builder(mAppContext, "service_messages_channel_id").apply {
                setShowWhen(false)
                setContentTitle(mAppContext.getString(R.string.tRemoteDebug))
                setContentText(mAppContext.getString(R.string.tRemoteDebugIsConnected))
                // An ongoing notification cannot be swiped away by the user; it leaves through a
                // cancel call.
                setOngoing(true)
            }

            // Open the main activity when the notification is tapped
            val intentMainActivity = Intent(
                mAppContext,
                ModuleClassFinder.getInstance().mainActivityClass
            ).apply {
                // Setting an action makes this Intent unequal to main-activity intents without it,
                // so FLAG_CANCEL_CURRENT replaces only pending intents built like this one.
                action = "NOTIFICATION_HDA"
            }

            val contentIntent = PendingIntent.getActivity(
                mAppContext,
                notificationId,
                intentMainActivity,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            notificationBuilder.setContentIntent(contentIntent)

            val deviceIcon = R.drawable.ic_stat_raw_icons_remote_debugging_remote_debugging
            notificationBuilder.setSmallIcon(deviceIcon)

            val notification = notificationBuilder.build()
            NotificationHelper.postNotification(
                notificationId,
                notification,
                notificationManager
            )
            // Records the type and id in NotificationHelper's active map after the post.
            NotificationHelper.addToActiveMap(ENotificationType.RemoteDebug, notificationId)
        } else {
            // Close Remote Debug notification
            notificationManager.cancel(ENotificationType.RemoteDebug.ordinal)
        }
    }
}
