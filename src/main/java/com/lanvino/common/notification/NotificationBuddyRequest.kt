/*
 * Keeps one summary notification for pending buddy requests in line with two settings and the
 * current request counts. trackBuddyRequests combines the enable settings, the request count
 * stream and a string lookup stream. On each change it either cancels the notification or posts a
 * new one through NotificationHelper under the fixed id from NotificationId.buddyRequest. The
 * subscription is held in disposable: trackBuddyRequests replaces it and destroy ends it.
 */
package com.lanvino.common.notification

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanvino.common.controller.contacts.buddy.BuddyRequests
import com.lanvino.common.controller.notifications.NotificationParams
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Utils
import com.lanvino.common.util.rx.BoolSettingRxObservable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables

class NotificationBuddyRequest (
        private val application: Application,
        private val settings: Settings,
        private val notificationManager: NotificationManagerCompat,
        private val buddyRequests: BuddyRequests,
        private val getString: Observable<(resId: Int) -> String>
) {

    /**
     * These wrappers turn the boolean settings into observables, so a settings change re-evaluates
     * the notification right away.
     */
    private val notificationsEnabled = BoolSettingRxObservable(settings, ESetting.NotificationsEnabled)
    private val notificationsBuddyRequestEnabled = BoolSettingRxObservable(settings, ESetting.NotificationsBuddyRequestEnabled)


    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's sound and vibration cannot be changed after it is created, so the old id
            // is removed and a channel with a new id carries the bundled im_sound.
            notificationManager.deleteNotificationChannel("requests_channel_id") // Delete old notification channel
            val name = application.getString(com.lanvino.common.R.string.tNotificationChannelRequestsTitle)
            val channel = NotificationChannel("requests_channel_id_updated", name, NotificationManager.IMPORTANCE_HIGH)
            channel.enableVibration(true)
            channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE  + "://" + application.packageName + "/raw/im_sound"),
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT).build())
            notificationManager.createNotificationChannel(channel)
        }
    }

    private var disposable: Disposable? = null

    fun trackBuddyRequests() {
        // Any earlier subscription is disposed first, so repeated calls never leave two
        // subscribers posting the same notification.
        disposable?.dispose()

        // Both settings must be true; if either one is false, the subscriber only cancels.
        val notificationsAreEnabledInSettings = Observables.combineLatest(
                notificationsEnabled.observable,
                notificationsBuddyRequestEnabled.observable) { a, b -> a && b }
        val requestCountObservable = buddyRequests.requestCountObservable


        // combineLatest waits until each of the three sources has emitted once, and then fires on
        // every change of any source.
        disposable = Observables.combineLatest(
                notificationsAreEnabledInSettings,
                requestCountObservable,
                getString
        ).subscribe (
                { (notificationsAreEnabledInSettings, buddyRequestCount, getString) ->
                    if (!notificationsAreEnabledInSettings) {
                        notificationManager.cancel(notificationId) // Notifications are disabled in settings, remove if present.
                        return@subscribe
                    }
                    if (buddyRequestCount.allRequests == 0) {
                        notificationManager.cancel(notificationId) // There are currently no buddy requests, remove if present
                        return@subscribe
                    }
                    // If requests exist but none are new, nothing is posted and any notification
                    // already shown stays as it is.
                    if (buddyRequestCount.newRequests > 0) {
                        // With 3 new requests the plural format is filled with 3; with exactly 1
                        // request the singular string is used.
                        val title = if (buddyRequestCount.newRequests > 1)
                            java.lang.String.format(getString(com.lanvino.common.R.string.tNewBuddyRequestMultiple), buddyRequestCount.newRequests)
                        else
                            getString(com.lanvino.common.R.string.tNewBuddyRequest)


                        val builder = NotificationCompat.Builder(application, "requests_channel_id_updated")
                        builder.setShowWhen(false)
                        builder.setContentTitle(title)
                        builder.setAutoCancel(true)
                        NotificationHelper.setLightsOn(builder, settings, application)

                        val intent = Intent(application, ModuleClassFinder.getInstance().mainActivityClass)
                        intent.action = "NOTIFICATION_NEW_BUDDY_REQUEST"

                        // The request code equals the notification id, and FLAG_UPDATE_CURRENT
                        // reuses the same PendingIntent on each repost.
                        val pendingIntent = PendingIntent.getActivity(application, notificationId,
                                intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        builder.setContentIntent(pendingIntent)
                        builder.setSmallIcon(com.lanvino.common.R.drawable.ic_stat_notify_new_buddy)
                        builder.setWhen(System.currentTimeMillis()).setAutoCancel(true)

                        var soundUri = ""
                        // Chromebooks get the bundled sound and other devices get the system
                        // default notification sound; on Android O and later, the channel's own
                        // sound applies instead.
                        if (Utils.System.isChromebook(application)) {
                            soundUri = ContentResolver.SCHEME_ANDROID_RESOURCE  + "://" + application.packageName + "/raw/im_sound"
                        } else {
                            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()
                        }
                        builder.setSound(Uri.parse(soundUri))

                        // The pattern is a 0 ms delay, 1000 ms of vibration and then a 1000 ms
                        // pause.
                        builder.setVibrate(longArrayOf(0, 1000, 1000))
                        val notification = builder.build()
                        NotificationHelper.postNotification(notificationId, notification, notificationManager)
                        // Records the id under the XmppSubscRequest type in NotificationHelper's
                        // active map.
                        NotificationHelper.addToActiveMap(NotificationParams.ENotificationType.XmppSubscRequest, notificationId)
                    }
                },
                { e -> CrashInDebug.with("NotificationBuddyRequest", e) })
    }

    fun destroy() {
        disposable?.dispose()
    }

    /**
     * The getter reads NotificationId.buddyRequest on every access instead of storing it.
     */
    private val notificationId: Int
        get() = NotificationId.buddyRequest
}
