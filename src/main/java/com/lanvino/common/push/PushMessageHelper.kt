/*
 * Receives FCM push messages and keeps the push token in settings. consume only acts on messages
 * whose sender equals the configured project id. For those it hands the parsed bundle to
 * PushMessageDispatcher, releases the call wake lock unless the event is a tunnel invite, starts
 * the controllers service when none is running, and passes IM errors and SNS content to their use
 * cases. fetchPushToken asks Firebase for a token and emits it. savePushToken stores the token
 * with the app version code, or holds both in memory until app init completes, when
 * saveExistingPushToken writes them.
 */
package com.lanvino.common.push

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.lanvino.common.BriaApplication
import com.lanvino.common.controller.settings.ESetting.FeaturePush
import com.lanvino.common.controller.settings.ESetting.GcmAppVersion
import com.lanvino.common.controller.settings.ESetting.GcmRegistrationId
import com.lanvino.common.controller.settings.ESetting.PushGcmProjectId
import com.lanvino.common.controller.settings.ESetting.PushType
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin.Validator
import com.lanvino.common.messagingandpresence.UseCaseHandleErrorDeliveredByFcmForSipMessageSend
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.modules.ModuleClassFinder
import com.lanvino.common.modules.PushMessageDispatcher
import com.lanvino.common.modules.android.IncomingCallWakeLock
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.sns.SnsHttpApi
import com.lanvino.common.sns.UseCaseHandleSnsPushMessage
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.ControllersService
import com.lanvino.common.util.Log
import com.lanvino.common.util.Preconditions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.Single
import kotlin.jvm.JvmStatic

/**
 * Holds static helper methods which are used to save push token data.
 * Also, some of them launch service if message was received and service
 * is not running at that moment.
 */
object PushMessageHelper {
    private const val TAG = "PushMessageHelper"

    /**
     * Both use cases are looked up from BriaGraph on every access, not cached in this object.
     */
    private val useCaseHandleErrorDeliveredByFcmForSipMessageSend: UseCaseHandleErrorDeliveredByFcmForSipMessageSend
        get() = BriaGraph.useCaseHandleErrorDeliveredByFcmForSipMessageSend()
    private val useCaseHandleSnsPushMessage: UseCaseHandleSnsPushMessage
        get() = BriaGraph.useCaseHandleSnsPushMessage()

    /**
     * Consumes messages sent from the FCM push server. We use this information
     * to wake up the app and do any service related jobs.
     */
    fun consume(fcm: RemoteMessage, context: Context) {
        Log.d(TAG, "consume [start]")
        val parsed = ParsedPushMessage.parseFromRemoteMessage(fcm)
        Log.i(TAG, "Parsed push message: $parsed")
        val dataNew = parsed.toBundle()
        val from = fcm.from.toString()
        // The sender check gates all later work: a message from any other sender is only logged,
        // and nothing is dispatched or started.
        if (projectId == from) {
            // The parsed bundle is dispatched first, then the wake lock and service are handled,
            // and only then is the raw FCM data routed to the use cases.
            PushMessageDispatcher.dispatch(dataNew)
            Log.i(TAG, "Dispatching message...")
            startComponents(context, parsed)
            dispatch(fcm)
        } else {
            Log.e(TAG, "Unknown sender: projectID: " + projectId + " , from: " + from)
            Log.e(TAG, "Ignoring the Push notification")
        }
        Log.d(TAG, "consume [end]")
    }

    /**
     * Read from settings on each access, so a changed project id applies to the next message.
     */
    private val projectId: String
        get() = BriaGraph.settings.getStr(PushGcmProjectId)

    @JvmStatic
    fun fetchPushToken(context: Context): Single<String> {
        // The Single never signals an error: every failure path emits an empty string, so
        // subscribers must treat "" as no token. When all checks pass, it succeeds later, from the
        // Firebase task listener.
        return Single.create<String> { emitter ->
            val settings = BriaGraph.settings
            // Check to see if FEATURE is enabled but don't worry too much if it's not
            if (!settings.getBool(FeaturePush)) {
                Log.e(TAG, "Push feature is disabled, exiting")
                emitter.onSuccess("")
                return@create
            }

            // Check to see if the push type is FCM but don't worry too much if it's not
            val pushType = settings.getStr(PushType)
            if (!"fcm".equals(pushType, ignoreCase = true)) {
                Log.e(TAG, "Push type is not FCM, exiting")
                emitter.onSuccess("")
                return@create
            }


            // Check whether GooglePlay exists
            val checkGPAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            // Any result other than SUCCESS counts as unavailable, including states where Play
            // services is installed but needs an update.
            if (checkGPAvailable != ConnectionResult.SUCCESS) {
                Log.w(TAG, "Google play services not available: ")
                emitter.onSuccess("")
                return@create
            }

            val firebaseMessaging = FirebaseMessaging.getInstance()
            firebaseMessaging.token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "Push server registration ID could not be obtained: " + task.exception)
                    emitter.onSuccess("")
                    return@addOnCompleteListener
                }
                // Get new Instance ID token
                val token = task.result
                Log.d(TAG, "Push server registration ID just obtained")
                // A null result and an empty result are both emitted as "".
                if (token.isNullOrEmpty()) {
                    emitter.onSuccess("")
                } else {
                    emitter.onSuccess(token)
                }
            }
        }
    }

    @JvmStatic
    fun getPushToken(context: Context): String {
        // getVersionCode returns 0 when the package lookup fails, and a token cannot be checked
        // without a version, so 0 aborts with an exception.
        val AppVersion = getVersionCode(context)
        if (AppVersion == 0)
            throw RuntimeException("Version code cannot be null here")

        val settings = BriaGraph.settings
        val registrationID = settings.getStr(GcmRegistrationId)
        if (TextUtils.isEmpty(registrationID)) {
            return ""
        }
        // The stored token only counts for the version it was saved under. For example, a token
        // saved under version 41 makes this return "" once the app runs as 42, which tells the
        // caller to fetch a new one.
        val currentSavedVersionCode = settings.getInt(GcmAppVersion)
        if (currentSavedVersionCode != AppVersion) {
            Log.i(TAG, "App version changed.")
            return ""
        }
        Log.i(TAG, "Found token from settings")
        return registrationID
    }

    /**
     * Token and version code held while app init is still running. A version of 0 or an empty
     * token means nothing is pending.
     */
    private var savedVersionCode = 0
    private var savedPushToken = ""

    // If Bria App is not init Complete, save the push token and save it when app init complete.
    @JvmStatic
    fun savePushToken(context: Context, pushToken: String) {
        Preconditions.checkNotNull(pushToken, "Push token must not be null here")
        val AppVersion = getVersionCode(context)
        if (AppVersion == 0)
            throw RuntimeException("Version code is 0")
        val app = BriaApplication.getInstance()
        // Before init completes only the latest token is kept, and each call overwrites the
        // pending pair.
        if (!app.isBriaAppInitComplete) {
            savedPushToken = pushToken
            savedVersionCode = AppVersion
            return
        }

        val settings = BriaGraph.settings
        val transaction = settings.startTransaction()
        if (TextUtils.isEmpty(pushToken)) {
            // Only store empty token if network is available, otherwise honor the previous token
            val networkEvent = BriaGraph.networkStateReceiver.activeNetworkEvent
            if (networkEvent.networkType != NetworkStateReceiver.ENetworkType.NONE) {
                transaction.useOrigin(Validator)
            }
        }
        // Version and token are committed in one transaction, so getPushToken reads a matching
        // pair.
        transaction.set(GcmAppVersion, AppVersion)
        transaction.set(GcmRegistrationId, pushToken)
        transaction.commitUpdates()
    }

    @JvmStatic
    fun saveExistingPushToken() {
        // The pending values are not reset after this write, so a second call writes the same pair
        // again.
        if (savedVersionCode == 0 || savedPushToken.isEmpty() == true)
            return
        val settings = BriaGraph.settings
        val transaction = settings.startTransaction()
        if (TextUtils.isEmpty(savedPushToken)) {
            transaction.useOrigin(Validator)
        }
        transaction.set(GcmAppVersion, savedVersionCode)
        transaction.set(GcmRegistrationId, savedPushToken)
        transaction.commitUpdates()
    }
    private fun startComponents(context: Context, message: ParsedPushMessage) {
        Log.d(TAG, "startComponents [start]")
        // the wake lock is kept for SIP tunnel invites
        if (!TextUtils.equals(message.event, "tunnelInvite")) {
            IncomingCallWakeLock.releaseWakeLock()
        }

        // try to start service if it's not running
        val controllersService = ControllersService.get()
        // The flag is recomputed on every call from whether ControllersService currently exists,
        // so it does not remember earlier launches.
        serviceLaunched = controllersService != null

        if (!serviceLaunched) {
            serviceLaunched = true // indicate that we already launched service
            // The service start is posted to the main looper, so it runs after this method
            // returns. The extra records this helper as the source of the start.
            Handler(Looper.getMainLooper()).post {
                Log.i(TAG, "startComponents: Launching service")
                val service = Intent(context, ModuleClassFinder.getInstance().serviceClass)
                service.putExtra("EXTRA_INTENT_SOURCE", TAG)
                AndroidUtils.startServiceCompat(context, service, TAG)
            }
        }
        Log.d(TAG, "startComponents [end]")
    }

    /**
     * From Android P the long version code is truncated to Int. If the package is not found, the
     * method returns 0, which both callers treat as fatal.
     */
    private fun getVersionCode(context: Context): Int {
        var ret: Int = 0
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            ret = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                pInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // should never happen
        }
        return ret
    }

    /**
     * The two checks are independent, so one message can reach both use cases.
     */
    private fun dispatch(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        if ("imError" == data["event"]) {
            useCaseHandleErrorDeliveredByFcmForSipMessageSend.handle(data)
        }
        if (SnsHttpApi.isContentAvailable(data)) {
            useCaseHandleSnsPushMessage.handle(data)
        }
    }

    /**
     * Volatile makes a write from one thread visible to readers on other threads.
     */
    @Volatile
    private var serviceLaunched = false
}
