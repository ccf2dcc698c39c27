/*
 * Posts a reminder notification each time CallReminders reports a reminder, using an observer
 * registered at construction and detached by destroy. Each notification gets an id derived from
 * the name and date, so a repeated reminder for the same pair replaces the earlier one, while
 * different pairs usually appear side by side. Tapping it opens the main activity with the
 * reminder's name and date as extras.
 */
package com.lanvino.common.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanvino.common.controller.calllog.CallReminders
import com.lanvino.common.controller.notifications.NotificationParams
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.uiframework.branding.Branding
import com.lanvino.common.util.Log
import kotlin.math.abs

class NotificationCallReminder(
    val mAppContext: Context,
    private val settings: ISettingsReader<ESetting>,
    private val notificationManager: NotificationManagerCompat,
    private val callReminders: CallReminders,
    private val branding : Branding) {

    private val TAG = "NotificationCallReminder"
    /**
     * Keeping the observer in a field keeps it reachable for as long as this object lives, which
     * matters because it is registered through attachWeakObserver.
     */
    private val mCallLogAdapterObserver = object : CallReminders.IObserver {
        override fun onCallReminder(name: String, date: String, content: String) {
            updateCallReminderNotification(name, date, content)
        }
    }

    init {
        callReminders.getObservable().attachWeakObserver(mCallLogAdapterObserver)

        // The reminders channel is created before the first post, with vibration and lights
        // enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = mAppContext.getString(com.lanvino.common.R.string.tNotificationChannelRemindersTitle)
            val channel = NotificationChannel("reminders_channel_id", name,
                NotificationManager.IMPORTANCE_HIGH)
            channel.enableVibration(true)
            channel.enableLights(true)
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun destroy() {
        callReminders.getObservable().detachObserver(mCallLogAdapterObserver)
    }

    fun updateCallReminderNotification(name: String, date: String, content: String) {
        // The two hashes are multiplied and folded into a small id; for example, a product of 2050
        // gives 2050 % 1023 = 4.
        val id = abs(name.hashCode() * date.hashCode()) % 1023
        Log.d(TAG, "Call reminder notification update requested. Name = $name, date = $date, content = $content, id = $id")
        val title = mAppContext.getString(com.lanvino.common.R.string.tCallReminder)
        val type = NotificationParams.ENotificationType.CallReminder

        val builder = NotificationCompat.Builder(mAppContext, "reminders_channel_id")
        builder.setShowWhen(false)
        builder.setAutoCancel(true)
        builder.setContentTitle(title)
        builder.setContentText(content)
        builder.setSmallIcon(com.lanvino.common.R.drawable.ic_snooze)

        // Tapping on the notification should open the app
        val intent = Intent(mAppContext, ModuleClassFinder.getInstance().mainActivityClass)
        // Although the action string names a decline, the intent only starts the main activity and
        // passes along the name and date.
        intent.action = "com.lanvino.voip.action.DECLINE_REMINDER"
        intent.putExtra("KEY_CALL_REMINDER_NAME", name)
        intent.putExtra("KEY_CALL_REMINDER_DATE", date)
        // These flags reuse an existing activity task and bring it to the front instead of
        // stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

        builder.setColor(branding.colorBrandTint.value)
        builder.setColorized(true)
        // Using the per-reminder id as the request code gives each reminder its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes its extras on repost.
        builder.setContentIntent(PendingIntent.getActivity(mAppContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE ))
        builder.setCategory(Notification.CATEGORY_REMINDER)

        val notification = builder.build()
        NotificationHelper.postNotification(id, notification, notificationManager)
        // Records the id under the CallReminder type in NotificationHelper's active map.
        NotificationHelper.addToActiveMap(type, id)
    }
}
