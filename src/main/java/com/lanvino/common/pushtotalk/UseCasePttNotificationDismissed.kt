/*
 * Ends the push-to-talk session when its notification is dismissed. `IntentCreator` builds the
 * dismissal broadcast through `NotificationActionDispatcher` with an empty bundle, and `process`
 * handles it.
 */
package com.lanvino.common.pushtotalk

import android.content.Intent
import android.os.Bundle
import com.lanvino.common.notification.NotificationActionDispatcher
import com.lanvino.common.util.Log

class UseCasePttNotificationDismissed(private val pttConversations: PttConversations) {
    class IntentCreator(private val notificationActionDispatcherIntent: NotificationActionDispatcher.IntentCreator) {
        fun createBroadcastIntent(): Intent = notificationActionDispatcherIntent.createIntentForBroadcastReceiver(
                NotificationActionDispatcher.Action.PttCallDismissed,
                Bundle())
    }

    /**
     * The intent's contents are never read, so every call terminates the session.
     */
    fun process(intent: Intent) {
        Log.d(TAG, "Notification was dismissed. Terminating session.")
        pttConversations.terminateSession()
    }

    companion object {
        private val TAG = UseCasePttNotificationDismissed::class.java.simpleName
    }
}
