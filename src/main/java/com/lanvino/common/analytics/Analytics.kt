/*
 * Sends app analytics to Firebase Analytics behind two settings. init stores the application and
 * settings, and every read of firebaseAnalytics checks both again, so a setting change takes
 * effect on the next call. The send overloads wrap an optional single value in a Bundle and pass
 * it to sendEvent, which also requires EnableAppAnalytics and logs on a background executor. The
 * nested objects build on send, supplying fixed event and parameter names for subscription steps,
 * UI interactions and hardware buttons.
 */
package com.lanvino.common.analytics

import android.app.Application
import android.os.Bundle

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.pushtotalk.aina.IAinaPttVoiceResponder
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Locale

object Analytics {

    private const val TAG = "Analytics"

    /**
     * Both stay null until init runs; the firebaseAnalytics getter reads them.
     */
    private var application: Application? = null
    private var settings: Settings? = null

    @JvmStatic
    fun init(application: Application, settings: Settings) {
        Analytics.application = application
        Analytics.settings = settings
    }


    /**
     * Computed on every read rather than cached. A null settings reference counts as the feature
     * being off, so calls made before init return null here.
     */
    private val firebaseAnalytics: FirebaseAnalytics?
        get() {
            // The explicit comparison with false is needed because getBool is reached through a
            // safe call and may yield null.
            if (settings == null || false == settings?.getBool(ESetting.FeatureFirebaseAnalytics)) {
                Log.d(TAG, "feature firebase analytics is disabled")
                return null
            }
            if (application == null) {
                Log.e(TAG, "Not yet initialized.")
                return null
            }
            return FirebaseAnalytics.getInstance(application!!)
        }

    @JvmStatic
    fun isAvailable(): Boolean {
        return firebaseAnalytics != null
    }

    @JvmStatic
    fun send(event: String) {
        sendEvent(event, null)
    }

    @JvmStatic
    fun send(event: String, dataKey: String, textData: String) {
        // The capacity of 1 only sizes the Bundle for its single entry.
        val bundle = Bundle(1)
        bundle.putString(dataKey, textData)
        sendEvent(event, bundle)
    }

    @JvmStatic
    fun send(event: String, dataKey: String, intData: Int) {
        val bundle = Bundle(1)
        bundle.putInt(dataKey, intData)
        sendEvent(event, bundle)
    }

    @JvmStatic
    fun send(event: String, bundleData: Bundle) {
        sendEvent(event, bundleData)
    }

    /**
     * Only FeatureFirebaseAnalytics applies here; unlike sendEvent, EnableAppAnalytics is not
     * checked, and the call runs on the caller's thread.
     */
    @JvmStatic
    fun setUserProperty(propKey: String, propValue: String?) {
        try {
            firebaseAnalytics?.setUserProperty(propKey, propValue)
        } catch (e: Throwable) {
            CrashInDebug.with(TAG, e)
        }
    }

    /**
     * Reports the screen as a SCREEN_VIEW event logged directly, so it skips sendEvent's
     * EnableAppAnalytics check and background scheduling.
     */
    @JvmStatic
    fun setCurrentScreen(screenName: String?, screenClass: String?) {
        try {
            firebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass);
            })
        } catch (e: Throwable) {
            CrashInDebug.with(TAG, e)
        }
    }

    private fun sendEvent(event: String, bundle: Bundle?) {
        // Requires both gates. Comparing with true makes a null settings reference count as
        // disabled.
        if (isAvailable() && true == settings?.getBool(ESetting.EnableAppAnalytics)) {
            // The getter runs again inside the task, so if the feature is switched off before the
            // task runs, nothing is logged. Any exception goes to CrashInDebug instead of reaching
            // the executor.
            ThreadExecutors.scheduleWork {
                try {
                    firebaseAnalytics?.logEvent(event, bundle)
                } catch (e: Throwable) {
                    CrashInDebug.with(TAG, e)
                }
            }
        } else {
            Log.d(TAG, "app analytics is disabled")
        }
    }

    /**
     * Every step shares the event name subscription_flow, and the step is told apart by its
     * ITEM_ID value.
     */
    object SubscriptionFlow {

        val EVENT = "subscription_flow"

        fun subscriptionScreenShown() {
            send(EVENT, FirebaseAnalytics.Param.ITEM_ID, "subscription_screen_shown")
        }

        fun alreadySubscribed() {
            send(EVENT, FirebaseAnalytics.Param.ITEM_ID, "already_subscribed")
        }

        fun yearlyFlowSelected() {
            send(EVENT, FirebaseAnalytics.Param.ITEM_ID, "yearly_flow_selected")
        }

        fun monthlyFlowSelected() {
            send(EVENT, FirebaseAnalytics.Param.ITEM_ID, "monthly_flow_selected")
        }

        @JvmStatic
        fun ctrlNotReady() {
            send(EVENT, FirebaseAnalytics.Param.ITEM_ID, "ctrl_not_ready")
        }

        /**
         * The code becomes part of the value, so code 3 is sent as "purchase_not_ready_3".
         */
        fun googlePlayBillingPurchaseNotReady(code: Int) {
            send(EVENT, FirebaseAnalytics.Param.ITEM_ID, "purchase_not_ready_$code")
        }

        fun googlePlayBillingClientFlowStarted() {
            send(EVENT, FirebaseAnalytics.Param.ITEM_ID, "billing_client_flow_started")
        }

        fun googlePlayBillingClientFlowFailed() {
            send(EVENT, FirebaseAnalytics.Param.ITEM_ID, "billing_client_flow_failed")
        }

        fun googlePlayBillingPurchaseUpdateError(code: Int) {
            send(EVENT, FirebaseAnalytics.Param.ITEM_ID, "purchase_update_error_$code")
        }

        fun googlePlayBillingPurchaseSuccess() {
            send(EVENT, FirebaseAnalytics.Param.ITEM_ID, "purchase_update_success")
        }
    }

    object UiInteraction {

        private val EVENT = "ui_interaction"
        private val ITEM_VALUE = "value"
        private val ITEM_KIND = "kind"
        private val ITEM_SUB_KIND = "sub_kind"
        /**
         * Each call counts as one interaction, because value is always 1. The kind and sub_kind
         * parameters carry the type and target.
         */
        fun logInteraction(type: String, target: String) {
            val params = Bundle().apply {
                putString(ITEM_KIND, type)
                putString(ITEM_SUB_KIND, target)
                putInt(ITEM_VALUE, 1)
            }
            send(EVENT, params)
        }

        object Notifications {
            fun log(action: String) {
                logInteraction("notification_action", action)
            }
        }
    }

    object HardButton {
        private val EVENT = "hard_button"
        private val ITEM_NAME = "name"
        fun logHeadsetPtt() {
            log("hon_headset_ptt")
        }

        /**
         * Each button is logged as its own event, with the lower-cased name given an "aina_"
         * prefix. A button named PTT becomes "aina_ptt", and an empty set sends nothing.
         */
        fun logAina(buttons: Set<IAinaPttVoiceResponder.Button>) {
            val names = buttons.map { it.name.toLowerCase(Locale.ROOT) }
            val prefixed = names.map { "aina_$it" }
            prefixed.forEach(::log)
        }

        private fun log(button: String) {
            val params = Bundle().apply {
                putString(ITEM_NAME, button)
            }
            send(EVENT, params)
        }
    }
}
