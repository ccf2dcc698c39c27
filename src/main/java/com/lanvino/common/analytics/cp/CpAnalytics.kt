/*
 * Records call, instant-message, crash, launch and provisioning counts in a local Room database
 * and posts them to a configured server as a report built from a raw XML template. The constructor
 * wires the inputs: account and provisioning observers, a weakly held call-ended listener, and two
 * instant-message streams, all routed to collectors that update rows in the database. A one-minute
 * timer checks the enable flags, login state, username and the per-user reporting window, then
 * builds and sends the report. A successful or unrecoverable send resets the counters and deletes
 * that user's call and account rows, which starts a new reporting period. The caller must call
 * destroy() to detach every source and close the database.
 */
package com.lanvino.common.analytics.cp

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.lanvino.common.R
import com.lanvino.common.analytics.cp.db.AccountStats
import com.lanvino.common.analytics.cp.db.Call
import com.lanvino.common.analytics.cp.db.CpAnalyticsDatabase
import com.lanvino.common.analytics.cp.db.GlobalStats
import com.lanvino.common.analytics.cp.db.UserStats
import com.lanvino.common.controller.accounts.core.Account
import com.lanvino.common.controller.accounts.core.IAccounts
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter
import com.lanvino.common.controller.contacts.buddy.Buddies
import com.lanvino.common.controller.contacts.local.ContactsApi
import com.lanvino.common.controller.im.ImData
import com.lanvino.common.controller.im.roomdb.entities.ChatType
import com.lanvino.common.controller.im.storiodb.entities.ImConversationData
import com.lanvino.common.controller.phone.CallQuality
import com.lanvino.common.controller.phone.EPhoneAudioOutput
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.controller.provisioning.core.IProvisioningObserver
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EAccountType
import com.lanvino.common.controller.video.VideoData
import com.lanvino.common.mdm.Factories
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.sdkwrapper.CallData
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils
import com.lanvino.common.util.http.HttpBasicUtility
import com.lanvino.common.util.http.v2.CpcHttpConnection
import com.rendator.sdk.pb.Conversation
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.net.URL
import java.nio.charset.Charset
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import org.threeten.bp.Duration
import org.threeten.bp.Instant

// Class refers to collecting call statistics and sending CP-Call-Analytics if enabled. It doesn't include HI Analytics (e.g. installations stats).

class CpAnalytics(
    private val context: Context,
    internal val executor: Executor,
    internal val settings: ISettingsReader<ESetting>,
    private val accounts: IAccounts,
    internal val provisioning: Provisioning,
    private val phoneControllerObservable: IObservable<PhoneController.IGenericAnalyticsObserver>,
    private val contactsApi: ContactsApi,
    private val buddies: Buddies,
    private val networkStateReceiver: NetworkStateReceiver,
    private val imData: ImData
) {

    /**
     * Lower bound for the reporting period: any configured frequency shorter than six hours is
     * raised to six hours in onTock.
     */
    private val MIN_REPORTING_FREQUENCY = Duration.ofHours(6)

    /**
     * Single database shared by all collectors, the report builder and the reset logic; it is
     * closed only in destroy().
     */
    internal val db = CpAnalyticsDatabase.create(context)
    /**
     * Holds both instant-message subscriptions so destroy() can clear them together.
     */
    private val mImDisposable = CompositeDisposable()
    private val mProvisioningCtrlObserver: IProvisioningObserver = CpAnalyticsProvisioningObserver(this)
    /**
     * Kept in a field because it is registered with attachWeakObserver; this field is the strong
     * reference that keeps the listener reachable.
     */
    private val mPhoneListener = CpAnalyticsCallEndedListener(this)
    private val mAccountsStateObserver: IAccountsStateObserver = CpAnalyticsAccountsStateObserver(this)
    /**
     * Handle for the one-minute report timer, disposed in destroy().
     */
    private val mIntervalDisposable: Disposable?

    init {
        Log.d(TAG, "CpAnalytics ctor [start]")

        accounts.attachStateObserver(mAccountsStateObserver)
        provisioning.attachObserver(mProvisioningCtrlObserver)

        // Counts chat-room messages only; other chat types are ignored here, and the switch to the
        // executor keeps the database work off the emitting thread.
        imData.getChatRepo()
            .onMessageAddedObservable
            .observeOn(Schedulers.from(executor))
            .subscribe({ message ->
                    if (message.chatType == ChatType.CHAT_ROOM) {
                        // The message is dropped without counting if the chat room or the matching
                        // Xmpp account cannot be found.
                        imData.getChatRepo().getChatRoom(message.chatId)?.let { chatRoom ->
                                accounts.getAccount(AccountsFilter.USER_AT_DOMAIN(
                                    chatRoom.accountId,
                                    EAccountType.Xmpp
                                ))?.let { account ->
                                        collectAnalyticsDataNewIM(
                                            getUsername(),
                                            account,
                                            message.isIncoming()
                                        )
                                    }
                            }
                    }
            }, CpAnalyticsChatRoomMessageErrorHandler)
            .addTo(mImDisposable)

        // Second message stream: the conversation kind decides which account type is used to look
        // up the account whose IM counters are incremented.
        imData.getMessageAdded()
            .observeOn(Schedulers.from(executor))
            .subscribe({ imData ->
                    this.imData.getConversationById(imData.getConversationId())?.let { conversation ->
                        val appType: EAccountType? = when (conversation.getKind()) {
                            // Sip and Sms conversations are both counted against the Sip account
                            // with the conversation's account id.
                            ImConversationData.Kind.Sip,
                            ImConversationData.Kind.Sms -> EAccountType.Sip

                            ImConversationData.Kind.Xmpp -> EAccountType.Xmpp

                            ImConversationData.Kind.SmsApi -> null // TODO: may require work on its own
                        }

                        // A null type (SmsApi conversations) means the message is not counted at
                        // all.
                        if (appType != null) {
                            accounts.getAccount(AccountsFilter.USER_AT_DOMAIN(
                                conversation.getAccountId(),
                                appType
                            ))?.let { account ->
                                collectAnalyticsDataNewIM(
                                    getUsername(),
                                    account,
                                    imData.isIncoming()
                                )
                            }
                        }
                    }
            }, CpAnalyticsConversationMessageErrorHandler)
            .addTo(mImDisposable)

        phoneControllerObservable.attachWeakObserver(mPhoneListener)

        // Emits every minute, starting after one minute, on the io scheduler; onTock then runs on
        // the executor so it shares a thread with the other database writers.
        mIntervalDisposable = Observable.interval(1, 1, TimeUnit.MINUTES, Schedulers.io())
            .observeOn(Schedulers.from(executor))
            .subscribe({ tock: Long -> onTock(tock) }, CpAnalyticsTickErrorHandler)

        Log.d(TAG, "CpAnalytics ctor [end]")
    }

    /**
     * Stores the current epoch second as the launch time on the executor; getGlobalStats creates
     * the global row first if it does not exist yet.
     */
    fun noteClientLaunch() {
        Log.d(TAG, "Noting client launch.")
        executor.execute(Runnable {
            val globalStats = getGlobalStats()

            val instant = Instant.now()
            val launchEpochSecond = instant.getEpochSecond()

            globalStats.clientLaunchTime = launchEpochSecond

            db.getGlobalStatsDao().update(globalStats)
        })
    }

    /**
     * Timer callback that sends a report only when every gate passes: analytics enabled, user
     * logged in, non-empty username and the reporting period elapsed.
     */
    private fun onTock(tock: Long) {
        Log.inDebug(TAG, "onTock $tock")

        // check if Analytics enabled
        if (!isCallAnalyticsEnabled) {
            Log.inDebug(
                TAG,
                "Analytics not enabled. FeatureAnalytics: " + settings.getBool(ESetting.FeatureAnalytics) +
                    " EnableAnalytics: " + settings.getBool(ESetting.EnableAnalytics)
            )
            return
        }

        // check if logged in
        if (provisioning.getLoginState() != EProvisioningState.LoggedIn) {
            Log.d(TAG, "User not logged in. State: " + provisioning.getLoginState())
            return
        }

        // check if username
        val username = getUsername()
        if (TextUtils.isEmpty(username)) {
            Log.e(TAG, "Username is empty")
            return
        }

        // check if sync time
        val lastReportTime = Instant.ofEpochSecond(
            getUserStats(username).reportPeriodStart
        )
        val reportingFrequency = settings.getInt(ESetting.AnalyticsReportingFrequency)
        // The setting is read as seconds; for example 3600 gives one hour, which is below the
        // minimum and is raised to six hours.
        var reportingPeriod = Duration.ofSeconds(reportingFrequency.toLong())
        if (reportingPeriod.compareTo(MIN_REPORTING_FREQUENCY) < 0) {
            Log.d(TAG,
                "AnalyticsReportingFrequency set to: $reportingFrequency which is less than the minimum of: $MIN_REPORTING_FREQUENCY. Correcting."
            )
            reportingPeriod = MIN_REPORTING_FREQUENCY
        }

        val now = Instant.now()
        // Not yet due while start plus period is still after now, e.g. a start at 10:00 with a
        // six-hour period skips every tick before 16:00.
        if (lastReportTime.plus(reportingPeriod)
                .compareTo(now) > 0
        ) {
            Log.d(TAG,
                "Still not time for sync. Now: " + now + ", last sync at: " + lastReportTime + ", reporting period: " + reportingPeriod
            )
            return
        }

        Log.d(TAG, "All prerequisites met, now sending.")
        sendReport(username)
    }

    /**
     * Detaches every event source and stops the timer and IM subscriptions before closing the
     * database they write to.
     */
    fun destroy() {
        Log.d(TAG, "Destroying...")
        accounts.detachStateObserver(mAccountsStateObserver)
        provisioning.detachObserver(mProvisioningCtrlObserver)
        phoneControllerObservable.detachObserver(mPhoneListener)
        mIntervalDisposable?.dispose()
        mImDisposable.clear()
        db.close()
    }

    /**
     * Turns one ended call into a Call row and stores it, then sends a report right away if
     * AnalyticsSendAfterCallEnabled is set.
     */
    internal fun collectAnalyticsDataForCallEnded(
        callData: CallData,
        videoData: VideoData?, phoneControllerConversationStatistics: Conversation.ConversationStatistics?, phoneAudioOutput: EPhoneAudioOutput
    ) {
        if (!isCallAnalyticsEnabled) {
            return
        }

        // VCCS calls are dropped before any data is read.
        if (callData.isVccsCall()) {
            // VCCS calls are ignored
            return
        }

        val username = getUsername()
        if (TextUtils.isEmpty(username)) {
            Log.e(TAG, "No provisioning username")
            return
        }

        Log.d(TAG, "collectAnalyticsDataForCallEnded")

        // account
        val account = callData.getAccount()
        if (account == null) {
            Log.w(TAG, "No account.")
            return
        }

        // Calculate call duration
        val hasCallAnswered =
            callData.getCallAnswerTimestamp() > 0
        // Timestamps are divided by 1000 with integer division, so answer at 10000 and disconnect
        // at 75500 gives 65 seconds; an unanswered call (answer timestamp 0 or less) gets 0.
        val callDurationInSeconds =
            if (hasCallAnswered) (callData.getCallDisconnectTimestamp() - callData.getCallAnswerTimestamp()) / 1000 else 0L

        // failed call
        val failedDialedCallReason =
            if (callData.getStatusCode() >= 300) callData.getStatusCode() else null

        // Number of digits dialed
        val isOutgoing = callData.getDirection() == 0
        // Counted only for outgoing calls (direction 0), by counting digit characters in the
        // remote user; "sip:1234@host" gives 4.
        var digitsDialed = 0
        if (isOutgoing) {
            val remoteUser = callData.getRemoteUser()
            for (c in remoteUser.toCharArray()) {
                if (Character.isDigit(c)) digitsDialed++
            }
        }

        // network type
        val localCellularNetwork = networkStateReceiver.getActiveNetworkEvent()
        val networkType = localCellularNetwork.networkType
        val localCellType: String
        when (networkType) {
            NetworkStateReceiver.ENetworkType.MOBILE -> {
                val mobileType = networkStateReceiver.getActiveNetworkEvent().mobileData.type
                // Mobile networks are reported as "4G" only when the mobile type equals
                // MOBILE_TYPE_4G; every other mobile type becomes "3G".
                localCellType = when(NetworkStateReceiver.EMobileType.MOBILE_TYPE_4G) {
                    mobileType -> "4G"
                    else -> "3G"
                }
            }

            NetworkStateReceiver.ENetworkType.WIFI -> {
                Log.i(TAG, "collectAnalyticsData cell network type: wifi ")
                localCellType = "WIFI"
            }

            else -> {
                Log.e(TAG, "collectAnalyticsData cell unknown network type")
                localCellType = "NONE"
            }
        }

        val callIdentifier = account.getIdentifier()
        // From API level 29 onward the serial field is left empty instead of reading Build.SERIAL.
        val androidDeviceSerial =
            if (Build.VERSION.SDK_INT < 29) Build.SERIAL else ""
        // The record's start time is the time this method runs, not the call's own answer
        // timestamp.
        val now = Instant.now()
        val startEpochSecond = now.getEpochSecond()

        // create call record
        val call = Call(
            id = 0,
            username = username,
            accountIdentifier = callIdentifier,
            serialNumber = androidDeviceSerial,
            callStart = startEpochSecond,
            callDuration = callDurationInSeconds.toInt(),
            callSuccessful = callData.getStatusCode() == 200 || callData.getStatusCode() == 0 && callDurationInSeconds > 0L,
            callTransfer = callData.getTransferStatus() != 0,
            failedDialedCallReason = failedDialedCallReason,
            numberOfDigitsDialed = digitsDialed,
            isIncoming = callData.getDirection() == 1,
            localConference = callData.getAnalyticsData().wasInConference(),
            maxConferenceParticipants = if (callData.getAnalyticsData().wasInConference()) 3 else 0,
            videoConference = false,
            audioInCodec = callData.getAnalyticsData().getAudioCodec(),
            audioOutCodec = callData.getAnalyticsData().getAudioCodec(),
            mediaEncryption = "" + if (callData.getIsAudioEncrypted()!!) "SRTP" else "None",
            recordedCall = callData.isCallRecorded(),
            bluetoothDevice = "" + if (phoneAudioOutput == EPhoneAudioOutput.eBluetooth) "headset" else "",
            usbDevice = "",
            oneWayAudio = callData.getAnalyticsData().isOneWayAudio(),
            poorNetworkQualityIndicated = phoneControllerConversationStatistics?.nano?.callQuality == CallQuality.Poor.sdkValue,
            dataNetworkType = localCellType,
            networkIpChange = callData.getAnalyticsData().isNetworkAddressChanged(),
            videoOutCodec = "",
            videoOutDevice = "",
            videoOutLayout = "",
            videoOutWidth = 0,
            videoOutHeight = 0,
            videoInCodec = "",
            videoInLayout = "",
            videoInWidth = 0,
            videoInHeight = 0,
            vqmReport = callData.getAnalyticsData().getVQmonReport().trim(),
        )

        // call record video params
        if (phoneControllerConversationStatistics != null && videoData != null) {
            // Video fields are filled only when statistics and video data are both present and at
            // least one video channel exists; channel 0 supplies the dimensions.
            if (phoneControllerConversationStatistics.videoChannelsCount > 0) {
                val videoChannel = phoneControllerConversationStatistics.getVideoChannels(0)

                // outgoing video params
                call.videoOutCodec = callData.getAnalyticsData().getVideoCodec()
                call.videoOutDevice =
                    if (videoData.getCameraFacing() == VideoData.ECameraFacing.Front) "front camera" else "rear camera"
                // Width greater than height gives "landscape", so 1280x720 is landscape and a
                // square 480x480 frame counts as portrait.
                call.videoOutLayout =
                    if (videoChannel.encoder.width > videoChannel.encoder.height) "landscape" else "portrait"
                call.videoOutWidth = videoChannel.encoder.width
                call.videoOutHeight = videoChannel.encoder.height

                // incoming video params
                call.videoInCodec = callData.getAnalyticsData().getVideoCodec()
                call.videoInLayout = if (videoChannel.decoder.width > videoChannel.decoder.height) "landscape" else "portrait"
                call.videoInWidth = videoChannel.decoder.width
                call.videoInHeight = videoChannel.decoder.height
            }
        }

        // Skip failed call records without audio codec, duration and failure reason
        if (call.audioInCodec.isEmpty() && call.callDuration == 0 && call.failedDialedCallReason == null) {
            Log.d(
                TAG,
                "collectAnalyticsData - no audioCodec data, callDuration is 0 and no failedDialedCallReason, skip save/send report"
            )
            return
        }

        db.getCallDao().insert(call)

        if (settings.getBool(ESetting.AnalyticsSendAfterCallEnabled)) {
            sendReport(username)
        }
    }

    // Related to: IM and SMS
    private fun collectAnalyticsDataNewIM(username: String, account: Account, isIncoming: Boolean) {
        if (!isCallAnalyticsEnabled) {
            return
        }
        if (username.isEmpty()) {
            return
        }
        val accountStats = getAccountStats(username, account.identifier)
        if (isIncoming) {
            accountStats.incomingIms = accountStats.incomingIms + 1
            db.getAccountStatsDao().update(accountStats)
        } else {
            accountStats.outgoingIms = accountStats.outgoingIms + 1
            db.getAccountStatsDao().update(accountStats)
        }
    }

    /**
     * The enable check runs on the calling thread, while the crash counter increment is queued on
     * the executor.
     */
    fun collectAnalyticsDataApplicationCrash() {
        if (!isCallAnalyticsEnabled) {
            return
        }
        Log.d(TAG, "collectAnalyticsDataApplicationCrash")
        executor.execute({
            val userStats = getUserStats(getUsername())
            userStats.numberOfCrashes = userStats.numberOfCrashes + 1
            db.getUserStatsDao().update(userStats)
        })
    }

    /**
     * Builds the report, posts it with retries, and resets the user's data when the server
     * accepted it or rejected it in a way that retrying cannot fix.
     */
    private fun sendReport(username: String) {
        if (username.isEmpty()) {
            Log.e(TAG, "Username is empty")
            return
        }

        Log.d(TAG, "sendReport - parse template")

        val report = prepareReport(username)
        if (report.isEmpty()) {
            CrashInDebug.with(TAG, "sendReport error - unexpected case: analytics report is null/empty")
            return
        }

        Log.d(TAG, "sendReport - created report: $report")

        // The post condition increments after comparing, so the attempt number goes 1 to 4 before
        // 4 <= 3 fails: codes 401, 403 and 503 allow up to four posts.
        var success = false
        val tryCount = 3
        var currentAttempt = 1
        do {
            var showLog = "sendReport - send report to server"
            if (currentAttempt > 1) showLog += ", attempt No $currentAttempt"
            Log.d(TAG, showLog)

            // send report to server
            val responseCode = postToServer(report)

            // get response code
            if (responseCode == 200) { // 200 - reports received, send successful
                Log.d(TAG, "sendReport - success, reset all analytics data")
                // empty database
                success = true
                break
            } else if (responseCode == 403 ||  // 403 - not authorized, send failed
                responseCode == 503 ||  // 503 - service unavailable, reports not saved, send failed
                responseCode == 401 // 401 - anauhorized, reports not saved, send failed
            ) { // Check for returned 401 error code and trying to send in loop.
                Log.w(
                    TAG,
                    "sendReport error - code: " + responseCode + if (currentAttempt < tryCount) " trying again" else ""
                )
            } else if (responseCode == 413 ||  // 413 - entity is too large, reports not saved, send failed
                responseCode == 500 ||  // unable to parse XML report or insert to DB
                responseCode == 400 // unknown username
            ) {
                Log.w(TAG, "sendReport error - code: $responseCode flushing all call data")
                // empty database
                success = true
                break
            } else { // unexpected response code: stop without flushing data
                Log.w(
                    TAG,
                    "sendReport error - code: $responseCode unexpected case, unknown error code"
                )
                break
            }
        } while (currentAttempt++ <= tryCount)
        if (success) {
            // empty database
            resetAnalyticsData(username)
        }
    }

    /**
     * Posts the report and returns the HTTP status, or -1 when any exception is thrown; the
     * connection is closed in finally on every path.
     */
    private fun postToServer(report: String): Int {
        var connection: CpcHttpConnection? = null
        return try {
            val postUrl = settings.getStr(ESetting.VQmonFeedbackPostUrl)
            val username = settings.getStr(ESetting.VQmonFeedbackUsername)
            val password = settings.getStr(ESetting.VQmonFeedbackPassword)
            val userAgent = LocalString.getBrandedString(context, settings.getStr(ESetting.HttpUserAgent))
            val parameters = HashMap<String, String>(4)
            parameters["app"] =
                Utils.Build.getApplicationName(context)
            parameters["user"] = settings.getStr(ESetting.ProvisioningUsername)
            // Query parameters carry the app name, provisioning username, an uppercase random hex
            // token and a hashed device id.
            parameters["token"] = Utils.Text.makeRandomHex(8).uppercase(Locale.getDefault())
            parameters["device"] = Utils.System.getHashedDeviceId(context)
            val parametersStr = HttpBasicUtility.getQuery(parameters)
            val url = URL(postUrl + "?" + parametersStr)
            val charset = Charset.defaultCharset()
            var responseCode: Int
            var authorizationRequest = ""
            var firstTime = true
            // The first pass posts without credentials and builds an authorization header from
            // that response; if a header results, the loop posts again with it, otherwise the
            // first response code is used.
            while (true) {
                Log.d(TAG,
                    "postToServer - authorization: " + if (firstTime) "start" else "complete"
                )
                // Each pass opens a new connection, so the one from the previous pass is closed
                // first.
                if (connection != null) connection!!.disconnect()
                connection = Factories.getHttpClientFactory().newHttpConnection(url)
                connection.setRequestMethod("POST")
                connection.setConnectTimeout(5000)
                connection.setRequestProperty(
                    "User-Agent",
                    userAgent
                )
                connection.setRequestProperty("Accept", "text/plain")
                connection.setRequestProperty("Cache-Control", "no-cache")
                connection.setRequestProperty("Content-Type", "application/xml")
                connection.setRequestProperty("Expect", "100-continue")
                // Content-Length is taken from the encoded bytes in the default charset, which
                // must match what writeToOutputStream sends.
                val bytes = report.toByteArray(charset)
                connection.setRequestProperty("Content-Length", "" + bytes.size)
                if (!TextUtils.isEmpty(authorizationRequest)) connection.setRequestProperty(
                    "authorization",
                    authorizationRequest
                )
                connection.setDoInput(true)
                connection.setDoOutput(true)
                val bos = BufferedOutputStream(connection.getOutputStream())
                HttpBasicUtility.writeToOutputStream(bos, report)
                connection.connect()
                if (firstTime) {
                    firstTime = false
                    authorizationRequest =
                        HttpBasicUtility.getAuthorizationRequest(connection, username, password)
                    if (TextUtils.isEmpty(authorizationRequest)) {
                        Log.e(TAG,
                            "postToServer - authorization: authorizationRequest is null or empty! Seems something went wrong on server side..."
                        )
                    } else {
                        continue
                    }
                }
                // On the second pass, or on the first pass when no header could be built, this is
                // the status that sendReport acts on.
                responseCode = connection.getResponseCode()
                val whatServerResponse =
                    HttpBasicUtility.readFromInputStream(connection.getInputStream())
                Log.d(TAG, "postToServer - response code is $responseCode; $whatServerResponse")
                break
            }
            responseCode
        } catch (e: Exception) {
            Log.e(TAG, "postToServer error: " + e.message, e)
            return -1
        } finally {
            connection?.disconnect()
        }
    }

    // E.g. after server had got report
    private fun resetAnalyticsData(username: String) {
        val globalStats = getGlobalStats()
        globalStats.successfulProvisionAttempts = 0
        globalStats.failedProvisionAttempts = 0
        db.getGlobalStatsDao().update(globalStats)

        val userStats = getUserStats(username)
        userStats.numberOfCrashes = 0
        val instantNow = Instant.now()
        // Moving the period start to now restarts the wait checked in onTock.
        userStats.reportPeriodStart = instantNow.getEpochSecond()
        db.getUserStatsDao().update(userStats)

        // Delete the user's account stats and call data
        db.getAccountStatsDao().deleteForUser(username)
        db.getCallDao().deleteForUser(username)
    }

    internal fun getUsername(): String {
        return settings.getStr(ESetting.ProvisioningUsername)
    }

    /**
     * Evaluated on each access, so a settings change takes effect on the next event or tick.
     */
    private val isCallAnalyticsEnabled: Boolean
        get() = Enabled.isCallAnalyticsEnabled(settings)

    /**
     * The global stats live in one row with the fixed id 17; if it is missing it is created with
     * install and launch times of now and zero counters.
     */
    internal fun getGlobalStats(): GlobalStats {
        var globalStats = db.getGlobalStatsDao().get(17L)
        if (globalStats == null) {
            globalStats = GlobalStats(
                id = 17L,
                installationDate = Instant.now()
                    .getEpochSecond(),
                clientLaunchTime = Instant.now()
                    .getEpochSecond(),
                successfulProvisionAttempts = 0,
                failedProvisionAttempts = 0,
            )
            db.getGlobalStatsDao().insert(globalStats)
        }
        return globalStats
    }

    /**
     * Looks up the user's stats row or inserts a fresh one; the id returned by insert is written
     * back so later updates hit the same row.
     */
    private fun getUserStats(username: String): UserStats {
        var userStats = db.getUserStatsDao().get(username)
        if (userStats == null) {
            userStats = UserStats(
                id = 0,
                username = username,
                reportPeriodStart = Instant.now().getEpochSecond(),
                numberOfCrashes = 0
            )
            userStats.id = db.getUserStatsDao().insert(userStats)
        }
        return userStats
    }

    /**
     * Same lookup-or-insert pattern as getUserStats, keyed by username and account identifier.
     */
    internal fun getAccountStats(username: String, accountIdentifier: String): AccountStats {
        var stats = db.getAccountStatsDao().get(username, accountIdentifier)
        if (stats == null) {
            stats = AccountStats(
                id = 0,
                username = username,
                accountIdentifier = accountIdentifier,
                failedRegistrations = 0,
                outgoingIms = 0,
                incomingIms = 0
            )
            stats.id = db.getAccountStatsDao().insert(stats)
        }
        return stats
    }

    /**
     * Collects the user's accounts, account stats and calls, then fills the raw template with
     * settings values, current client info and the global and user rows.
     */
    private fun prepareReport(username: String): String {
        val (reportAccounts, reportAccountStats, reportCalls) = prepareAccountsAccountStatsAndCallStats(
            accounts,
            db,
            username
        )
        val reportContext = CpAnalyticsSettingValueLookup(this)
        val reportTemplateStream = context.resources.openRawResource(R.raw.analytics_report_template)

        return ReportTemplateFiller.populateReportTemplate(
            ReportTemplateFiller.ReportTemplate.InputStreamReportTemplate(reportTemplateStream),
            CpAnalyticsSettingValueGetter(reportContext),
            CpAnalyticsAccountSettingValueGetter,
            createCurrentInfo(context, settings, contactsApi, buddies),
            getGlobalStats(),
            getUserStats(username),
            reportAccounts,
            reportAccountStats,
            reportCalls
        )
    }

    /**
     * Analytics count as enabled only when FeatureAnalytics and EnableAnalytics are both true; a
     * single false disables every collector and the timer's sending.
     */
    object Enabled {
        fun isCallAnalyticsEnabled(settingsReader: ISettingsReader<ESetting>): Boolean {
            return settingsReader.getBool(ESetting.FeatureAnalytics) && settingsReader.getBool(ESetting.EnableAnalytics)
        }
    }

    companion object {
        private const val TAG = "CpAnalytics"
    }
}
