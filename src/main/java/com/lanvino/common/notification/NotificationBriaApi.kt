/*
 * Asks the user, through a high-importance notification, whether a client identified by its user
 * agent may use the socket API, and sends the answer to an AccessListener. showNotification builds
 * the notification with accept and decline actions plus a delete intent. Each of these is a
 * PendingIntent to the module's service class that carries the user agent and the notification id
 * as extras. When such an intent comes back to handleAction, dismiss and decline map to onDeclined
 * and accept maps to onAllowed, and then the notification is cancelled by id. attachListener must
 * run before handleAction receives any intent.
 */
package com.lanvino.common.notification

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanvino.common.briaapi.AccessListener
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.uiframework.coloring.Coloring
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log

class NotificationBriaApi(private val application: Application, private val notificationManager: NotificationManagerCompat, private val
settings: Settings) {
    private val TAG = NotificationBriaApi::class.java.simpleName

    /**
     * The channel is created at construction so it exists before any post; its id must match the
     * one given to the builder in showNotification.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel("bria_web_socket_api_channel", application.getString(com.lanvino.common.R.string.tBriaSocketApi),
                    NotificationManager.IMPORTANCE_HIGH))
        }
    }

    /**
     * Reading this before attachListener has run throws UninitializedPropertyAccessException, so
     * handleAction depends on that call order.
     */
    private lateinit var listener: AccessListener;

    fun attachListener(listener: AccessListener) {
        this.listener = listener
    }

    fun showNotification(userAgent: String) {
        Log.d(TAG, "Creating security notification for bria api")
        val builder = NotificationCompat.Builder(application, "bria_web_socket_api_channel")
        builder.setSmallIcon(com.lanvino.common.R.drawable.company_logo)
        builder.setShowWhen(false)
        builder.setColorized(true)
        // The tint comes from the brand colour setting, which is stored as a string and decoded at
        // each post.
        builder.setColor(Coloring.decodeColor(settings.getStr(ESetting.ColorBrandTint)))
        builder.setCategory(Notification.CATEGORY_EVENT)
        builder.setContentTitle(application.getString(com.lanvino.common.R.string.tBriaSocketApi))
        builder.setStyle(NotificationCompat.BigTextStyle()
                .bigText(application.getString(com.lanvino.common.R.string.tBriaSocketApiAccsesRequest, userAgent)))
        builder.setAutoCancel(true)

        // This single id is used for notify, carried in every intent so handleAction can cancel,
        // and used as the base for the request codes.
        val notificationId = NotificationHelper.getBriaApiSecurityNotificationId();
        // Notification was dismissed
        val intentNotificationDismissed =
                Intent(application, ModuleClassFinder.getInstance().serviceClass);
        intentNotificationDismissed.action = "NOTIFICATION_DISMISSED_BRIA_API";
        // The user agent travels in the intent so handleAction can tell the listener which client
        // the answer is for.
        intentNotificationDismissed.putExtra(NOTIFICATION_API_ACCESS_APPLICATION_EXTRA, userAgent)
        intentNotificationDismissed.putExtra(NOTIFICATION_API_ACCESS_ID_EXTRA, notificationId);

        // Offsets +1, +2 and +3 give the three PendingIntents separate request codes; for id 40
        // that is 41 for delete, 42 for accept and 43 for decline.
        val intentonCancel = PendingIntent.getService(application, notificationId + 1, intentNotificationDismissed,
                PendingIntent.FLAG_IMMUTABLE)
        builder.setDeleteIntent(intentonCancel);

        // Notification was accepted
        val intentNotificationAccept =
                Intent(application, ModuleClassFinder.getInstance().serviceClass)
        intentNotificationAccept.action = "NOTIFICATION_ACCEPT_API_ACCESS";
        intentNotificationAccept.putExtra(NOTIFICATION_API_ACCESS_APPLICATION_EXTRA, userAgent)
        intentNotificationAccept.putExtra(NOTIFICATION_API_ACCESS_ID_EXTRA, notificationId);

        val pendingIntentAccept = PendingIntent.getService(application, notificationId + 2, intentNotificationAccept,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder.addAction(com.lanvino.common.R.drawable.ic_accept_file, application.getString(com.lanvino.common.R.string.tAccept), pendingIntentAccept)

        // Notification was declined
        val intentNotificationDecline =
                Intent(application, ModuleClassFinder.getInstance().serviceClass);
        intentNotificationDecline.action = "NOTIFICATION_DECLINE_API_ACCESS";
        intentNotificationDecline.putExtra(NOTIFICATION_API_ACCESS_APPLICATION_EXTRA, userAgent)
        intentNotificationDecline.putExtra(NOTIFICATION_API_ACCESS_ID_EXTRA, notificationId);

        val pendingIntentDecline = PendingIntent.getService(application, notificationId + 3, intentNotificationDecline,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        builder.addAction(com.lanvino.common.R.drawable.ic_transfer_declined, application.getString(com.lanvino.common.R.string.tDecline), pendingIntentDecline)

        Log.d(TAG, "Showing notification.")
        notificationManager.notify(notificationId, builder.build())
    }

    fun handleAction(intent: Intent?) {
        // Intents without an action are ignored without any report.
        if (intent == null || intent.action == null) return

        val agent = intent.extras?.getString(NOTIFICATION_API_ACCESS_APPLICATION_EXTRA)
        if (agent == null) {
            CrashInDebug.with(TAG, "Missing agent value")
            return
        }
        // getInt returns a default instead of null when the key is absent, so this check only
        // catches a missing extras bundle.
        val id = intent.extras?.getInt(NOTIFICATION_API_ACCESS_ID_EXTRA)
        if (id == null) {
            CrashInDebug.with(TAG, "Missing id value")
            return
        }
        // An unrecognised action calls neither listener method but still reaches the cancel below.
        when (intent.action) {
            "NOTIFICATION_DISMISSED_BRIA_API",
            "NOTIFICATION_DECLINE_API_ACCESS" -> {
                listener.onDeclined(agent)
            }

            "NOTIFICATION_ACCEPT_API_ACCESS" -> {
                listener.onAllowed(agent)
            }
        }
        // Tapping an action button does not trigger auto-cancel, so the notification is removed
        // here for every handled answer.
        notificationManager.cancel(id)
    }

    companion object {
        const val NOTIFICATION_API_ACCESS_APPLICATION_EXTRA = "NOTIFICATION_API_ACCESS_APPLICATION_EXTRA"
        const val NOTIFICATION_API_ACCESS_ID_EXTRA = "NOTIFICATION_API_ACCESS_ID_EXTRA"
    }
}
