/*
 * Polls a service-message server on a background handler and turns the newest message into an
 * announcement link and a read flag, which observers are told about. scheduleCheck checks two
 * feature settings and the network and permission state. When blocked it sets a queued flag, which
 * the network event subscription clears by scheduling again. Otherwise it posts an SsmRunnable, at
 * once on the first run or after the rest of the interval, and each run queries the server, parses
 * the JSON and passes the list to resolveCurrentMessageId. The last read message ID kept in
 * settings feeds the query parameters, the comparison with the newest message and
 * setAnnouncementRead.
 */
package com.lanvino.common.controller.ssm

import android.content.Context
import android.os.Handler
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.settings.core.ISettingsObserver
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.mdm.Factories
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.network.NetworkStateReceiver.ENetworkType
import com.lanvino.common.permission.PermissionHandler
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.util.ThreadExecutors
import com.lanvino.common.util.Utils
import com.lanvino.common.util.http.v2.CpcHttpConnection
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import java.io.BufferedInputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.EnumSet

/**
 * Periodically queries the SSM server for service messages and notifies observers
 * about the current announcement and its read state.
 */
class SsmController(
        private val mContext: Context,
        private val settings: Settings,
        private val accounts: IAccounts,
        private val networkStateReceiver: NetworkStateReceiver
) {

    /**
     * Listeners registered through observable; both a change of read state and each resolved check
     * notify them.
     */
    interface IObserver {
        fun onSsmUpdated()
    }

    private val mObservers = SyncObservableDelegate<IObserver>()
    /**
     * Milliseconds, used as both connect and read timeout, so one request can take up to 30 s to
     * connect and another 30 s to read.
     */
    private val THIRTY_SECONDS = 30_000
    /**
     * Every SsmRunnable is posted here, so performCheck and its blocking HTTP call run on this
     * handler's thread.
     */
    private val mHandler = ThreadExecutors.getBackgroundHandler()
    /**
     * Read only when mFirstRun is false, and mFirstRun starts true, so the first scheduleCheck
     * replaces this value before it is used.
     */
    private var mLastCheckTime = Instant.MIN

    /**
     * The setting is in seconds and is read again on every access, e.g. 900 gives 15 minutes and 0
     * gives the six-hour default; each SsmRunnable keeps the value it was built with.
     */
    private val mSsmCheckInterval: Duration
        get() {
            val i = settings.getInt(ESetting.SsmCheckInterval)
            return if (i == 0) Duration.ofHours(6) else Duration.ofSeconds(i.toLong())
        }

    /**
     * Only the latest runnable is kept, so removeCallbacks can cancel no other pending runnable.
     */
    private var mSsmRunnable: SsmRunnable? = null

    private var mCurrentAnnouncementLink: String? = null
    var mAnnouncementAvailable = false
    private var mAnnouncementRead = true
    /**
     * Newest message ID seen; it is written to LastSsmMessageId only when the announcement is
     * marked read.
     */
    private var mCurrentAnnouncementId = 0
    /**
     * While true, the next scheduleCheck posts at once instead of waiting for the rest of the
     * interval.
     */
    private var mFirstRun = true
    private val ssmQueryServerUrl: String?
        get() = settings.getStr(ESetting.SsmQueryServerUrl)
    /**
     * Set when scheduleCheck is blocked by network or permission; only the network subscription
     * clears it.
     */
    private var mQueued = false

    // Kept as a field because the settings only hold a weak reference to it
    private val settingsObserver = object : ISettingsObserver {
        // The pending runnable reposts itself, so it is removed first; otherwise the old loop,
        // with its old interval, would keep running beside the new one.
        override fun onSettingsChanged(changedSettings: Set<ESetting>) {
            Log.d(TAG, "SSM settings have been changed")
            Log.d("$TAG-DEBUG", "ssmEnabled=${settings.getBool(ESetting.SsmEnabled)}")
            Log.d("$TAG-DEBUG", "baseServerUrl= ${settings.getStr(ESetting.SsmBaseServerUrl)}")
            Log.d("$TAG-DEBUG", "queryServerUrl= ${settings.getStr(ESetting.SsmQueryServerUrl)}")
            Log.d("$TAG-DEBUG", "SsmCheckInterval=${settings.getInt(ESetting.SsmCheckInterval)}")
            mSsmRunnable?.let {
                mHandler.removeCallbacks(it)
            }

            scheduleCheck()
        }
    }

    private var networkDisposable: Disposable? = null

    init {
        // Only these four settings cause a reschedule; changes to FeatureSimplifiedServiceMessages
        // or Allow3gCall do not.
        settings.attachWeakObserver(
                settingsObserver,
                EnumSet.of(
                        ESetting.SsmEnabled,
                        ESetting.SsmQueryServerUrl,
                        ESetting.SsmCheckInterval,
                        ESetting.SsmBaseServerUrl
                )
        )

        mCurrentAnnouncementId = settings.getInt(ESetting.LastSsmMessageId)

        val config = ClientConfig.get()

        if (config.isDebugMode) {
            Log.d("$TAG-DEBUG", ssmQueryServerUrl.toString())
            Log.d("$TAG-DEBUG", mSsmCheckInterval.toString())
        }
        // Events are observed on the main thread, so onNext changes mQueued and mFirstRun there,
        // while the check itself is posted to mHandler.
        val networkEventFlowable = networkStateReceiver.networkEventFlowable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        networkDisposable = networkEventFlowable.subscribeBy(
                onError = SsmControllerNetworkErrorHandler,
                onComplete = SsmControllerNetworkCompleteLogger,
                onNext = { event ->
                    if (!event.hasNetwork) {
                        // A lost connection is ignored and leaves any queued check waiting.
                        return@subscribeBy
                    }

                    val allow3gCall = settings.getBool(ESetting.Allow3gCall)
                    val mobileBlocked = event.networkType == ENetworkType.MOBILE && !allow3gCall

                    if (mQueued && !mobileBlocked) {
                        // Forcing a first run makes the queued check start at once after
                        // reconnecting; without it the check would wait for the remaining
                        // interval.
                        mFirstRun = true
                        mQueued = false
                        scheduleCheck()
                    }
                }
        )
    }

    /**
     * Safe to call repeatedly; each call builds a new runnable.
     */
    fun scheduleCheck() {
        if (!areSimplifiedServiceMessagesEnabled()) {
            return
        }

        Log.d(TAG, "SSM is enabled. Running SSM check.")

        val config = ClientConfig.get()
        if (config.isDebugMode) {
            Log.d("$TAG-DEBUG", "Current check interval is $mSsmCheckInterval")
        }

        // Example: on a mobile network with Allow3gCall off, or with READ_PHONE_STATE missing, the
        // check is queued and nothing is posted.
        val isNetworkIsNone = (networkStateReceiver.activeNetworkEvent.networkType == ENetworkType.NONE)
        val isMobileNetwork = networkStateReceiver.activeNetworkEvent.networkType == ENetworkType.MOBILE
        val isMobileCallingRestricted = isMobileNetwork && !settings.getBool(ESetting.Allow3gCall)
        val isPhoneStatePermissionGranted = PermissionHandler.checkPermission(mContext, "android.permission.READ_PHONE_STATE")

        // A queued check is released only by a later network event or a watched settings change,
        // not by granting the permission.
        if (isNetworkIsNone || (isMobileCallingRestricted || !isPhoneStatePermissionGranted)) {
            mQueued = true
            return
        }

        if (mFirstRun) {
            mSsmRunnable = SsmRunnable(this, mHandler, mSsmCheckInterval)
            mHandler.post(mSsmRunnable!!)
            mFirstRun = false
            // The start time of this check is recorded so a later reschedule can wait only for the
            // part of the interval that is left.
            mLastCheckTime = Instant.now()
        } else {
            val currentTime = Instant.now()
            val elapsedTime = Duration.between(mLastCheckTime, currentTime)

            if (ClientConfig.get().isDebugMode) {
                Log.d("$TAG-DEBUG", "SSM check interval: $mSsmCheckInterval, elapsed time since last check: $elapsedTime")
            }
            // The previous runnable is not removed here; the settings observer removes it before
            // calling.
            mSsmRunnable = SsmRunnable(this, mHandler, mSsmCheckInterval)

            if (elapsedTime >= mSsmCheckInterval) {
                mHandler.post(mSsmRunnable!!)
            } else {
                // Example: interval 6 h, last check 4 h ago, so the runnable is posted with a 2 h
                // delay.
                val timeLeft = mSsmCheckInterval - elapsedTime
                mHandler.postDelayed(mSsmRunnable!!, timeLeft.toMillis())
            }
        }
    }

    /**
     * Removes only the pending posts of the latest runnable; a check already running finishes and
     * reposts itself.
     */
    fun cancelAllOperations() {
        mSsmRunnable?.let {
            mHandler.removeCallbacks(it)
        }
    }

    fun isAnnouncementAvailable() = mAnnouncementAvailable

    /**
     * Example: with no announcement available this returns true even if mAnnouncementRead is
     * false.
     */
    fun isAnnouncementRead() = !isAnnouncementAvailable() || mAnnouncementRead

    /**
     * Marking read stores the current ID as LastSsmMessageId; marking unread leaves settings
     * alone. Observers are notified either way.
     */
    fun setAnnouncementRead(read: Boolean) {
        mAnnouncementRead = read

        if (read) {
            Log.d(TAG, "Current SSM message has been read. Setting last read ID to $mCurrentAnnouncementId.")
            settings[ESetting.LastSsmMessageId] = mCurrentAnnouncementId
        }

        // Notify the observers that the announcement read state has changed
        Log.d(TAG, "Firing an SSM message read event.")
        mObservers.notifyObservers(SsmControllerAnnouncementReadNotification)
    }

    val currentAnnouncementLink: String?
        get() = mCurrentAnnouncementLink

    private fun performCheck() {
        val queryResult = queryServer()

        // Error responses and empty lists both reach resolveCurrentMessageId as an empty list,
        // which hides the announcement.
        val messageList: List<SsmMessage> = when (queryResult) {
            is QueryServerResult.Success -> {
                Log.inDebug("$TAG-DEBUG", "Raw server response: $queryResult")
                Log.d(TAG, "Parsing JSON data received from server.")
                SsmUtils.parseJson(queryResult.json)
            }
            is QueryServerResult.Error -> {
                Log.d(TAG, "Error stream received: ${queryResult.message}")
                // A failed check hides the announcement without marking it read: the current ID
                // goes back to the last read one, so the read ID stored below stays as it was.
                mCurrentAnnouncementId = settings.getInt(ESetting.LastSsmMessageId)
                emptyList()
            }
        }

        Log.inDebug("$TAG-DEBUG", "SSM server response: $messageList")
        resolveCurrentMessageId(messageList)
    }

    /**
     * Returns Error for an empty URL, a status other than 200, or any exception; the finally block
     * disconnects the connection on every path.
     */
    private fun queryServer(): QueryServerResult {
        Log.d(TAG, "Querying SSM server for messages.")
        var con: CpcHttpConnection? = null
        try {
            val lastReadId = settings.getInt(ESetting.LastSsmMessageId).toString()
            Log.d(TAG, "Current message ID is $lastReadId")
            // Each value is URL-encoded; last_read_id tells the server which message the user last
            // read.
            val urlParameters = String.format("?platform=%s&last_read_id=%s&locale=%s&build_stamp=%s&uuid=%s&sip_hash=%s",
                    URLEncoder.encode("android", "UTF-8"),
                    URLEncoder.encode(lastReadId, "UTF-8"),
                    URLEncoder.encode(currentLocale, "UTF-8"),
                    URLEncoder.encode(Utils.Build.getRevision(mContext), "UTF-8"),
                    URLEncoder.encode(uuid, "UTF-8"),
                    URLEncoder.encode(sipHash, "UTF-8")
            )

            if (ssmQueryServerUrl?.isEmpty() == true) {
                Log.e(TAG, "SsmQueryServerUrl is empty while SSM feature is enabled, this should never happen")
                return QueryServerResult.Error("Exception while communicating with the server. SsmQueryServerUrl is empty.")
            }
            val urlString = ssmQueryServerUrl + urlParameters
            val url = URL(urlString)

            if (ClientConfig.get().isDebugMode) {
                Log.d("$TAG-DEBUG", "Sending request with URL string: $urlString, URL object is: $url")
            }

            con = Factories.getHttpClientFactory().newHttpConnection(url)

            con.apply {
                setConnectTimeout(THIRTY_SECONDS)
                setReadTimeout(THIRTY_SECONDS)
            }

            val responseCode = con.responseCode

            // Only 200 counts as success; any other code, including other 2xx codes, returns the
            // body of the error stream as an Error.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                Log.d(TAG, "Received status OK from server")
                val `in` = con.inputStream
                val response = SsmUtils.convertStreamToString(BufferedInputStream(`in`))
                return QueryServerResult.Success(response)
            } else {
                Log.d(TAG, "Status received is not OK. Received $responseCode")
                val err = con.errorStream
                val errorMessage = SsmUtils.convertStreamToString(BufferedInputStream(err))
                return QueryServerResult.Error(errorMessage)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception occurred while fetching response from SSM server.", e)
            return QueryServerResult.Error("Exception while communicating with the server. Look for exception above this line in the log.")
        } finally {
            con?.disconnect()
        }
    }

    /**
     * Any difference between the stored read ID and the highest server ID, lower as well as
     * higher, makes that ID current and unread. Example: stored 41, newest 42, so the current ID
     * is 42 and it stays unread until setAnnouncementRead(true) stores 42.
     */
    private fun resolveCurrentMessageId(messageList: List<SsmMessage>) {
        Log.d(TAG, "Updating current message status.")

        if (!messageList.isNullOrEmpty()) {
            val latestMessage = SsmUtils.findMessageWithHighestId(messageList)
            val readMessageId = settings.getInt(ESetting.LastSsmMessageId)

            if (readMessageId != latestMessage.messageId) {
                Log.d(TAG, "Current SSM message ID differs from the last one. Setting new SSM message ID internally.")
                mCurrentAnnouncementId = latestMessage.messageId
                // This fires a read-state notification before the update notification at the end,
                // so observers get two events.
                setAnnouncementRead(false)
            } else {
                Log.d(TAG, "Current SSM message ID is the same as the latest one from the server.")
            }

            // The link is built even when the ID is unchanged, so an announcement already read
            // stays available.
            try {
                var baseSsmUrl: String = settings.getStr(ESetting.SsmBaseServerUrl)
                val relPath = latestMessage.contentUrl

                // URL resolution replaces the last path segment of a base without a trailing
                // slash, so base path /ssm would lose its ssm segment.
                if (!baseSsmUrl.endsWith("/")) {
                    baseSsmUrl += "/"
                }

                Log.d("$TAG-DEBUG", "resolveCurrentMessageId - baseSsmUrl=$baseSsmUrl")
                Log.d("$TAG-DEBUG", "resolveCurrentMessageId - relativePath=$relPath")

                val baseUrl = URL(baseSsmUrl)

                // Prefixing "." makes a path such as /msg/7.html resolve as ./msg/7.html under the
                // base path rather than at the host root.
                mCurrentAnnouncementLink = URL(baseUrl, ".$relPath").toString()
                mAnnouncementAvailable = true
                Log.d("$TAG-DEBUG", "Current message announcement link is $mCurrentAnnouncementLink")
            } catch (e: MalformedURLException) {
                Log.e(TAG, "Parsing of URL failed. No SSM link available", e)
                // The announcement is hidden, but mCurrentAnnouncementId and the read flag keep
                // any values set above.
                mAnnouncementAvailable = false
                mCurrentAnnouncementLink = ""
            }
        } else {
            Log.d(TAG, "No messages retrieved from the server. Hiding announcements.")
            mAnnouncementAvailable = false
            mCurrentAnnouncementLink = ""
            // An empty result marks the announcement read, which stores the current ID as the last
            // read one; after a failed check that is the stored ID itself.
            setAnnouncementRead(true)
        }

        // Notify the observers that the message status has been updated
        Log.d(TAG, "Firing a new SSM update event.")
        mObservers.notifyObservers(SsmControllerMessageIdResolvedNotification)
    }

    /**
     * Falls back to en_US if the locale lookup throws.
     */
    private val currentLocale: String
        get() = try {
            AndroidUtils.getCurrentLocale(mContext).toString()
        } catch (e: Exception) {
            Log.e(TAG, "An error has occurred while retrieving the current localed. Defaulting to $DEFAULT_LOCALE.")
            DEFAULT_LOCALE
        }

    /**
     * Uses the first account of type Sip; if there is none, or the lookup throws, the constant
     * hash is sent.
     */
    private val sipHash: String
        get() = try {
            val accountsList = accounts.accounts

            accountsList
                .firstOrNull { account ->
                    account.type == EAccountType.Sip
                }
                ?.let { // Return MD5 hash of an account's username and domain
                    "sip_${it.getStr(EAccountSetting.UserName)}@${it.getStr(EAccountSetting.Domain)}_hash".md5Hash()
                } ?: run {
                Log.d(TAG, "No accounts are available. Using default SIP hash.")
                FAKE_SIP_USER_HASH
            }
        } catch (e: Exception) {
            CrashInDebug.with(TAG, "An error has occurred while retrieving the SIP hash. Using default.", e)
            FAKE_SIP_USER_HASH
        }

    private val uuid: String
        get() = Utils.System.getHashedDeviceId(mContext)

    /**
     * @return the MD5 hash of this string as a lowercase hex string.
     */
    private fun String.md5Hash(): String {
        val md5 = MessageDigest.getInstance("MD5")
        val messageDigest: ByteArray = md5.digest(this.toByteArray(Charsets.UTF_8))
        var hexString = StringBuilder()

        for (aMessageDigest in messageDigest) {
            // The extra 0x100 bit keeps the leading zero, it is cut off by substring
            val h = Integer.toHexString((0xFF and aMessageDigest.toInt()) or 0x100)

            // Example: byte -1 gives 0x1FF, "1ff", then "ff"; byte 0x0A gives 0x10A, "10a", then
            // "0a"; 16 digest bytes give 32 hex characters.
            hexString.append(h.substring(1, 3))
        }

        return hexString.toString()
    }

    /**
     * Called by the runnable after each check, so elapsed time counts from the end of the last
     * check.
     */
    private fun resetElapsedTime() {
        mLastCheckTime = Instant.now()
    }

    /**
     * Both the feature flag and SsmEnabled must be true.
     */
    fun areSimplifiedServiceMessagesEnabled() = settings.getBool(ESetting.FeatureSimplifiedServiceMessages) &&
            settings.getBool(ESetting.SsmEnabled)

    val observable: IObservable<IObserver>
        get() = mObservers

    // Holds only weak references to the controller and the handler and reschedules itself after each check
    private class SsmRunnable(ssmController: SsmController, handler: Handler, private val mInterval: Duration
    ) : Runnable {
        private val mSsmControllerWeakReference: WeakReference<SsmController> = WeakReference(ssmController)
        private val mRunnableHandler: WeakReference<Handler?> = WeakReference(handler)

        override fun run() {
            // Once the controller or handler is collected, the runnable returns without reposting,
            // which ends the loop.
            if (mSsmControllerWeakReference.get() == null || mRunnableHandler.get() == null) {
                return
            }

            mSsmControllerWeakReference.get()!!.performCheck()
            mSsmControllerWeakReference.get()!!.resetElapsedTime()
            // Reposting after the check makes the period the interval plus the time the check
            // took.
            mRunnableHandler.get()!!.postDelayed(this, mInterval.toMillis())
        }
    }

    /**
     * Lets queryServer report failure without throwing; performCheck handles both cases.
     */
    private sealed class QueryServerResult {
        class Success(val json: String) : QueryServerResult()
        class Error(val message: String) : QueryServerResult()
    }

    companion object {
        private const val TAG = "SsmController"
        private const val DEFAULT_LOCALE = "en_US"
        /**
         * Sent as sip_hash when no SIP account hash can be computed.
         */
        private const val FAKE_SIP_USER_HASH = "4c539a5743455f5dac62ae0b983ca174"
    }
}
