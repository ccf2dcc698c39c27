/*
 * Subscribes the device to a notification service over HTTP when the user is logged in and push is
 * enabled in settings, and unsubscribes it just before logout. Provisioning observers registered
 * in init drive both paths, and an incoming push message also triggers a fresh subscribe. Each
 * request is built from settings on the calling thread, then posted with OkHttp inside an executor
 * task. A successful subscribe response is parsed into notifications, which go to
 * snsCommandHandler in date order. lastProcessedHttpNotification is shared across these calls so
 * that entries already handled are skipped.
 */
package com.lanvino.common.sns

import android.app.Application
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.controller.provisioning.core.IProvisioningObserver
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.provisioning.core.ProvisioningError
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.ESnsType
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.google.gson.JsonObject
import java.util.concurrent.Executor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

class SnsHttpApi(
        private val application: Application,
        private val provisioning: Provisioning,
        private val settings: Settings,
        private val executor: Executor,
        private val snsCommandHandler: SnsCommandHandler
) {
    /**
     * One entry from the subscribe response; eventDate is used both to order entries and to skip
     * ones already handled.
     */
    data class HttpResponseNotification(val eventTypeString: String, val eventDate: Long, val eventData: String)

    /**
     * Built on first use, which happens inside an executor task rather than in the constructor.
     */
    private val okHttpClient: OkHttpClient by lazy { createOkHttpClient() }
    private val provisioningObserver: IProvisioningObserver
    private val beforeLogoutObserver: Provisioning.IBeforeLogoutObserver
    /**
     * Highest eventDate handed to snsCommandHandler so far. It starts at 0 and lives only in
     * memory, so a new instance handles every entry with a positive date again.
     */
    private var lastProcessedHttpNotification: Long = 0

    init {
        provisioningObserver = object : IProvisioningObserver {

            override fun onProvisioningStateChanged() {
                // Every state change reaches this method, but only the LoggedIn state starts a
                // subscribe; other states are ignored.
                if (provisioning.loginState == EProvisioningState.LoggedIn) {
                    subscribeForPushAndHandleResponse()
                }
            }

            override fun onProvisioningError(error: ProvisioningError) {
            }

        }
        provisioning.attachObserver(provisioningObserver)
        // The observer only reacts to later changes, so a session that is already logged in when
        // this object is built needs this direct call.
        if (provisioning.loginState == EProvisioningState.LoggedIn) {
            subscribeForPushAndHandleResponse()
        }
        beforeLogoutObserver = object : Provisioning.IBeforeLogoutObserver {
            override fun onBeforeLogout() {
                // These are the same three settings that gate subscribing, so an unsubscribe is
                // sent only when a push subscription could have been made.
                if (settings.getBool(ESetting.FeatureStrettoNotificationService)
                        && settings.getBool(ESetting.StrettoNotificationServiceEnabled)
                        && settings.getEnum(ESetting.SnsType, ESnsType::class.java) == ESnsType.Push) {
                    unsubscribeFromPush()
                }
            }
        }

        // The observable holds this observer weakly, so the beforeLogoutObserver field provides
        // the strong reference that keeps it alive as long as this object.
        provisioning.beforeLogoutObservable.attachWeakObserver(beforeLogoutObserver);
    }

    /**
     * Settings are read on the calling thread before the task is queued, so the request carries
     * the credentials present when onBeforeLogout ran.
     */
    private fun unsubscribeFromPush() {
        val url = settings.getStr(ESetting.SnsPostUrl)
        val username = settings.getStr(ESetting.ProvisioningUsername)
        val group = SnsShared.calcStrettoNotificationServiceGroupName(settings.getStr(ESetting.SnsGroup), username)
        val password = settings.getStr(ESetting.ProvisioningPassword)
        if (url.isNullOrEmpty()) {
            Log.w(TAG, "URL is empty.")
            return
        }
        executor.execute {
            try {
                val deviceUuid = SnsShared.getDeviceUuid(application)
                val json = createUnsubscribeJson(group, username, password, deviceUuid)
                val unsubscribeJson = json.toString()
                val requestBody = RequestBody.create(MediaType.get("application/json"), unsubscribeJson)
                val request = Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build()
                Log.d(TAG, "Posting unsubscribe request to " + url + ".")
                // use closes the response after logging; the body is logged whatever the response
                // code.
                okHttpClient.newCall(request).execute().use { response -> Log.i(TAG, "Response code: " + response.code() + ", body: " + response.body()?.string()) }
            } catch (e: Exception) {
                // Any failure while building or sending the request ends here, and nothing is
                // retried.
                CrashInDebug.with(TAG, e)
            }

        }
    }

    fun ensureStarted() {

    }

    /**
     * Only the log uses the message contents; the new subscribe's response carries the pending
     * notifications.
     */
    fun handlePushMessage(message: Map<String, String>) {
        Log.d(TAG, "Incoming push message: " + message)
        subscribeForPushAndHandleResponse()
    }

    private fun subscribeForPushAndHandleResponse() {
        // Each check below logs and returns before any network work. The order is: feature and
        // settings, login, username, push token, then URL.
        val snsWanted = settings.getBool(ESetting.FeatureStrettoNotificationService)
                && settings.getBool(ESetting.StrettoNotificationServiceEnabled)
                && settings.getEnum(ESetting.SnsType, ESnsType::class.java) == ESnsType.Push
        if (!snsWanted) {
            Log.d(TAG, "SNS push not used.")
            return
        }
        if (provisioning.loginState != EProvisioningState.LoggedIn) {
            Log.d(TAG, "Not logged in.")
            return
        }
        val username = settings.getStr(ESetting.ProvisioningUsername)
        if (username.isNullOrEmpty()) {
            Log.w(TAG, "Username is empty.")
            return
        }

        // The group name is derived from the configured group and the username, in the same way as
        // for unsubscribe.
        val group = SnsShared.calcStrettoNotificationServiceGroupName(settings.getStr(ESetting.SnsGroup), username)
        val deviceUuid = SnsShared.getDeviceUuid(application)
        val licenseKey = SnsShared.getLicenseKey(settings)
        val pushToken = settings.getStr(ESetting.GcmRegistrationId)
        if (pushToken.isNullOrEmpty()) {
            Log.w(TAG, "No push token.")
            return
        }
        val url = settings.getStr(ESetting.SnsPostUrl)
        if (url.isNullOrEmpty()) {
            Log.w(TAG, "URL is empty.")
            return
        }
        val password = settings.getStr(ESetting.ProvisioningPassword)
        // The JSON is built before the executor runs, so later settings changes do not affect this
        // request.
        val json = createSubscribeJson(group, username, password, deviceUuid, licenseKey, SnsShared.getLocale(application), SnsShared.getApplicationId(application), pushToken)
        executor.execute {
            try {
                val subscribeJson = json.toString()
                val requestBody = RequestBody.create(MediaType.get("application/json"), subscribeJson)
                val request = Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build()
                Log.d(TAG, "Posting subscribe request $url.")
                Log.inDebug(TAG, "Request $subscribeJson")
                okHttpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        // A missing body becomes an empty string, which the parser turns into an
                        // empty list.
                        val responseString = response.body()?.string() ?: ""
                        Log.d(TAG, "Successful. Response: " + responseString + "}")
                        handleHttpSubscribeResponse(responseString)
                    } else {
                        Log.w(TAG, "Not successful. Response code: " + response.code())
                    }
                }
            } catch (e: Exception) {
                CrashInDebug.with(TAG, e)
            }
        }
    }

    // Handles, in date order, only notifications newer than the last processed one.
    private fun handleHttpSubscribeResponse(jsonString: String) {
        // Example: entries dated 30, 10 and 20 with a last value of 15 are sorted to 10, 20, 30.
        // The filter keeps 20 and 30, the handler runs for 20 and then 30, and the last value ends
        // at 30.
        val notifications = parseNotificationsFromHttpSubscribeResponse(jsonString).sortedBy { it.eventDate }
        notifications
                .filter { it.eventDate > lastProcessedHttpNotification }
                .forEach {
                    lastProcessedHttpNotification = it.eventDate
                    snsCommandHandler.handleNotification(it.eventTypeString, it.eventData, it.eventDate)
                }
    }

    private fun createOkHttpClient(): OkHttpClient {
        return OkHttpClient()
    }

    companion object {
        private const val TAG = "SnsHttpApi"

        /**
         * pushType is fixed to "fcm" and pushSandbox to false; the other fields come from the
         * caller unchanged.
         */
        fun createSubscribeJson(group: String, username: String, password: String, deviceUuid: String, licenseKey: String, locale: String, applicationId: String, pushToken: String): JsonObject {
            val json = JsonObject()
            json.addProperty("cmd", "SUBSCRIBE")
            json.addProperty("group", group)
            json.addProperty("userName", username)
            json.addProperty("password", password)
            json.addProperty("deviceUUID", deviceUuid)
            json.addProperty("licenseKey", licenseKey)
            json.addProperty("locale", locale)
            json.addProperty("applicationId", applicationId)
            json.addProperty("pushType", "fcm")
            json.addProperty("pushToken", pushToken)
            json.addProperty("pushSandbox", java.lang.Boolean.valueOf(false))
            return json
        }

        /**
         * Identifies the subscription only by group, user, password and device, with no push
         * token.
         */
        fun createUnsubscribeJson(group: String, username: String, password: String, deviceUuid: String): JsonObject {
            val json = JsonObject()
            json.addProperty("cmd", "UNSUBSCRIBE")
            json.addProperty("group", group)
            json.addProperty("userName", username)
            json.addProperty("password", password)
            json.addProperty("deviceUUID", deviceUuid)
            return json
        }

        /**
         * Both keys must hold the exact string "true"; a missing key yields null and so false.
         */
        fun isContentAvailable(data: Map<String, String>): Boolean {
            return data["sns"] == "true" && data["content-available"] == "true"
        }

        /**
         * Returns an empty list when errorCode is not "OK" or when any key is missing or has the
         * wrong type. One malformed entry throws out of the loop, so the whole list is discarded
         * rather than only that entry.
         */
        fun parseNotificationsFromHttpSubscribeResponse(jsonString: String): Collection<HttpResponseNotification> {
            try {
                val jsonObject = JSONObject(jsonString)
                val errorCode = jsonObject.getString("errorCode")
                if (errorCode == "OK") {
                    val notificationsArray = jsonObject.getJSONArray("notifications")
                    val result = ArrayList<HttpResponseNotification>()
                    for (i in 0 until notificationsArray.length()) {
                        val notificationJson = notificationsArray.getJSONObject(i)
                        val eventType = notificationJson.getString("eventType")
                        val eventDate = notificationJson.getLong("eventDate")
                        val eventData = notificationJson.getString("eventData")
                        result.add(HttpResponseNotification(eventType, eventDate, eventData))
                    }
                    return result
                }
            } catch (e: Exception) {
                // The whole raw response string is logged alongside the exception.
                CrashInDebug.with(TAG, "Error parsing " + jsonString, e)
            }
            return emptyList()
        }
    }
}
