/*
 * Drives provisioning: logging in against a server, refreshing periodically, logging out and
 * publishing the resulting login state. A login or refresh builds a ProvisioningRequest, and
 * startRequest either parks it until the network returns or runs queryServer and then
 * handleResponse on an IO coroutine. queryServer fills in the response code, body and error, and
 * handleResponse parses the XML, runs the processors into a settings transaction and finishes as
 * logged in or logged out. State changes are persisted to settings and sent to
 * IProvisioningObserver instances and a BehaviorProcessor, with callbacks posted to the
 * main-thread handler. Each logged-in finish re-arms a single delayed refresh Runnable on that
 * handler.
 */
package com.lanvino.common.controller.provisioning.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EError.ErrorContactingServer
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EError.ErrorFromServer
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EError.ErrorProcessingResponse
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EReason.HttpException
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EReason.NoNetwork
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EReason.SslException
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EReason.Unauthorized
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EReason.XmlParsingException
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EReason.XmlProcessingError
import com.lanvino.common.controller.provisioning.core.processors.AccountListProcessor
import com.lanvino.common.controller.provisioning.core.processors.AppDataProcessor
import com.lanvino.common.controller.provisioning.core.processors.BlfDataProcessor
import com.lanvino.common.controller.provisioning.core.processors.BriaApiDataProcessor
import com.lanvino.common.controller.provisioning.core.processors.BriaXProcessor
import com.lanvino.common.controller.provisioning.core.processors.CallBlockingDataProcessor
import com.lanvino.common.controller.provisioning.core.processors.CoreDataProcessor
import com.lanvino.common.controller.provisioning.core.processors.CustomSmsHeadersProcessor
import com.lanvino.common.controller.provisioning.core.processors.CustomWebTabsProcessor
import com.lanvino.common.controller.provisioning.core.processors.GuiBehavioursProcessor
import com.lanvino.common.controller.provisioning.core.processors.GuiDataProcessor
import com.lanvino.common.controller.provisioning.core.processors.GuiViewListProcessor
import com.lanvino.common.controller.provisioning.core.processors.IProvisioningXmlProcessor
import com.lanvino.common.controller.provisioning.core.processors.IntercomDataProcessor
import com.lanvino.common.controller.provisioning.core.processors.LdapDataProcessor
import com.lanvino.common.controller.provisioning.core.processors.LoginResponseProcessor
import com.lanvino.common.controller.provisioning.core.processors.PttProcessor
import com.lanvino.common.controller.provisioning.core.processors.ScaDataProcessor
import com.lanvino.common.controller.provisioning.core.processors.StarCodesProcessor
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.ProvisioningRequestInfo
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin
import com.lanvino.common.mdm.Factories
import com.lanvino.common.network.NetworkInterfaceHelper
import com.lanvino.common.network.NetworkStateReceiver
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Log
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.util.Validator
import com.lanvino.common.util.http.HttpBasicUtility
import com.lanvino.common.util.http.v2.CpcHttpConnection
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.StringReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.HashMap
import javax.net.ssl.SSLException
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xml.sax.InputSource

/**
 * The init block builds the processor table and restores the persisted state before it subscribes
 * to network events, so initialize may already start a refresh or logout while networkDisposable
 * is still unassigned.
 */
class Provisioning(
    private val mContext: Context,
    private val mSettings: Settings,
    private val mNetworkStateReceiver: NetworkStateReceiver
) {

    /**
     * Hook run synchronously from logOut, after the pending refresh is cancelled and before the
     * settings owner is reset and LoggedOut is published.
     */
    interface IBeforeLogoutObserver {
        fun onBeforeLogout()

    }

    /**
     * After construction it is never null, because initialize either keeps a persisted LoggedIn,
     * assigns LoggedIn when provisioning is off, or goes through logOut, which sets LoggedOut.
     */
    var loginState: EProvisioningState? = null
        private set
    /**
     * The request most recently passed to startRequest; the network subscription in init restarts
     * it while it is in WaitingNetwork.
     */
    var lastRequest: ProvisioningRequest? = null
        private set
    /**
     * Observers registered through attachObserver; they are only called from runnables posted to
     * mHandler, so callbacks arrive on the main thread.
     */
    private val mObservers: ProvisioningObservers = ProvisioningObservers()
    /**
     * Replays the latest state to each new subscriber and starts at LoggedOut; toSerialized allows
     * onNext from initialize on the constructing thread and from handler runnables without
     * overlapping emissions.
     */
    private val loginStateProcessor: FlowableProcessor<EProvisioningState?> =
        BehaviorProcessor.createDefault<EProvisioningState?>(EProvisioningState.LoggedOut).toSerialized()
    /**
     * The pending delayed refresh; at most one is queued, because scheduleRefresh and refresh
     * remove the old one before posting again.
     */
    private var mRefreshRunnable: Runnable? = null
    /**
     * Main-looper handler used for delayed refreshes and to deliver observer callbacks and state
     * emissions on the main thread, even though handleResponse runs on the IO dispatcher.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * One processor instance per class, filled once by initializeProcessors; every lookup uses !!,
     * so any processor called in handleResponse or applyResponseData must be registered here.
     */
    private val mProcessors: MutableMap<Class<*>?, IProvisioningXmlProcessor?> = HashMap<Class<*>?, IProvisioningXmlProcessor?>()
    /**
     * Notified synchronously on whatever thread calls logOut, which includes the IO coroutine when
     * a request fails.
     */
    private val beforeLogoutObservers = SyncObservableDelegate<IBeforeLogoutObserver>()

    /**
     * Subscription to network events created in init and released only by destroy.
     */
    private val networkDisposable: Disposable
    /**
     * Cancels the pending refresh and the network subscription; a request already running in its
     * coroutine is not cancelled and still finishes.
     */
    fun destroy() {
        if (mRefreshRunnable != null) {
            mHandler.removeCallbacks(mRefreshRunnable!!)
        }
        networkDisposable.dispose()
    }

    /**
     * onBackpressureLatest keeps only the newest state for a slow subscriber, so short-lived
     * states such as InProgress can be skipped.
     */
    fun getLoginStateFlowable(): Flowable<EProvisioningState?> {
        return loginStateProcessor.onBackpressureLatest()
    }

    val beforeLogoutObservable: IObservable<IBeforeLogoutObserver>
        get() = beforeLogoutObservers

    // Function form of loginState some callers use.
    @JvmName("loginStateNow")
    fun getLoginState(): EProvisioningState? = loginState

    /**
     * Registration only makes a processor reachable; it runs only where handleResponse or
     * applyResponseData calls it.
     */
    private fun initializeProcessors() {
        mProcessors.put(LoginResponseProcessor::class.java, LoginResponseProcessor())
        mProcessors[CoreDataProcessor::class.java] = CoreDataProcessor()
        mProcessors[AppDataProcessor::class.java] = AppDataProcessor()
        mProcessors[AccountListProcessor::class.java] = AccountListProcessor()
        mProcessors[GuiViewListProcessor::class.java] = GuiViewListProcessor()
        mProcessors[CustomWebTabsProcessor::class.java] = CustomWebTabsProcessor()
        mProcessors[IntercomDataProcessor::class.java] = IntercomDataProcessor()
        mProcessors[BlfDataProcessor::class.java] = BlfDataProcessor()
        mProcessors[ScaDataProcessor::class.java] = ScaDataProcessor()
        mProcessors[LdapDataProcessor::class.java] = LdapDataProcessor()
        mProcessors[GuiBehavioursProcessor::class.java] = GuiBehavioursProcessor()
        mProcessors[GuiDataProcessor::class.java] = GuiDataProcessor()
        mProcessors[BriaXProcessor::class.java] = BriaXProcessor()
        mProcessors[CallBlockingDataProcessor::class.java] = CallBlockingDataProcessor()
        mProcessors[CustomSmsHeadersProcessor::class.java] = CustomSmsHeadersProcessor()
        mProcessors[StarCodesProcessor::class.java] = StarCodesProcessor()
        mProcessors[PttProcessor::class.java] = PttProcessor()
        mProcessors[BriaApiDataProcessor::class.java] = BriaApiDataProcessor()
    }

    /**
     * Called only from init. It restores the state persisted under ProvisioningState and emits it
     * right away, or LoggedOut if none is stored, so subscribers see a value before any refresh
     * finishes.
     */
    private fun initialize() {
        if (mSettings.getBool(ESetting.FeatureProvisioning)) {
            loginState = mSettings.getEnum(ESetting.ProvisioningState,
                EProvisioningState::class.java
            ) as EProvisioningState?
            loginStateProcessor.onNext(loginState ?: EProvisioningState.LoggedOut)
            Log.d(
                "Provisioning",
                "initialize() - persisted state: $loginState"
            )
            // Only a persisted LoggedIn survives a restart; any other value, including an
            // InProgress left by an interrupted login, goes through logOut.
            if (loginState == EProvisioningState.LoggedIn) {
                // handle logged in state
                val autoLogin = mSettings.getBool(ESetting.ProvisioningAutoLogin)
                val loginOnce = mSettings.getBool(ESetting.FeatureProvisioningOnce)
                Log.d(
                    "Provisioning", "initialize() - autoLogin: " +
                            autoLogin + " loginOnce: " + loginOnce
                )
                // Login-once keeps the user logged in without any refresh, whatever autoLogin
                // says.
                if (loginOnce) {
                    Log.d(
                        "Provisioning",
                        "initialize() - login once is active, not doing refreshes"
                    )
                } else {
                    if (autoLogin) {
                        // ProvisioningRefreshTime is an absolute time in milliseconds written by
                        // finishRequestLogIn; a time already past, including a stored 0, refreshes
                        // at once, while a later time is left to scheduleRefresh.
                        if (System.currentTimeMillis() > mSettings.getLong(ESetting.ProvisioningRefreshTime)) {
                            Log.d("Provisioning", "initialize() - refresh time expired, refreshing")
                            refresh()
                        } else {
                            Log.d("Provisioning", "initialize() - scheduling refreshing")
                            scheduleRefresh()
                        }
                    } else logOut()
                }
            } else {
                // handle logged out state
                logOut()
            }
        } else {
            // provisioning is off, lie that we are logged in
            loginState = EProvisioningState.LoggedIn
            // Only memory and the flowable report LoggedIn here: setState isn't used, so nothing
            // is persisted and IProvisioningObserver instances aren't called.
            loginStateProcessor.onNext(EProvisioningState.LoggedIn)
        }
    }

    /**
     * Starts a Login request. username, password and serverUrl must be non-null, since the request
     * is built with !! after the transaction has already been committed. With serverTweak the
     * stored server URL stays the old one, while this request still goes to serverUrl.
     */
    @JvmOverloads
    fun logIn(
        username: String?,
        password: String?,
        serverUrl: String?,
        rememberLoginData: Boolean = false,
        serverTweak: Boolean = false
    ) {
        // trim data just in case
        var username: String? = username
        // Trimming with it <= ' ' strips spaces and control characters such as tabs and newlines
        // from both ends, so " alice\n" becomes "alice".
        username = username?.trim { it <= ' ' }
        var password: String? = password
        password = password?.trim { it <= ' ' }
        var serverUrl: String? = serverUrl
        serverUrl = serverUrl?.trim { it <= ' ' }
        // The credentials and URL are committed before the request starts, so they stay stored
        // even if the login then fails.
        val transaction = mSettings.startTransaction()
        val oldUrl = mSettings.getStr(ESetting.ProvisioningServerUrl)
        transaction!![ESetting.ProvisioningUsername] = username
        transaction[ESetting.ProvisioningPassword] = password
        transaction[ESetting.ProvisioningRememberLogin] = rememberLoginData
        transaction[ESetting.ProvisioningServerUrl] = if (serverTweak) oldUrl else serverUrl
        transaction.commitUpdates()
        // The request body is the XML that ProvisioningUtils builds from the credentials and
        // ProvisioningSPID; handleResponse writes the same credentials into the owner transaction
        // later.
        val request = ProvisioningRequest(
            ProvisioningRequest.ERequestType.Login, serverUrl!!,
            username!!, password!!,
            ProvisioningUtils.generateProvRequestXml(mContext, username, password,
                mSettings.getStr(ESetting.ProvisioningSPID)), mContext
        )
        // InProgress is published before the coroutine starts, so observers get it before the
        // result.
        setState(EProvisioningState.InProgress)
        startRequest(request)
    }

    /**
     * Also the failure path of every request and the startup path when no session is kept. The
     * pending refresh is cancelled first so it cannot fire after logout, and beforeLogout
     * observers run before the owner and the state change.
     */
    fun logOut() {
        // disable automatic login attempts
        if (mRefreshRunnable != null) {
            mHandler.removeCallbacks(mRefreshRunnable!!)
        }

        // let observers react before the logout
        beforeLogoutObservers.notifyObservers(INotificationAction<IBeforeLogoutObserver> { obj -> obj.onBeforeLogout() })

        // The owner is reset before LoggedOut is persisted and published.
        mSettings.setOwner(mContext, "")
        setState(EProvisioningState.LoggedOut)
    }

    /**
     * Public entry point for an immediate refresh; it still does nothing under login-once, and it
     * cancels any refresh already scheduled.
     */
    fun triggerRefresh() {
        refresh()
    }

    /**
     * Marks the user as logged in under a fixed owner name without contacting a server; no refresh
     * is scheduled.
     */
    fun skipLogin() {
        mSettings.setOwner(mContext, "skipuser@skiplogin")
        setState(EProvisioningState.LoggedIn)
    }

    /**
     * Observers get onProvisioningStateChanged and onProvisioningError on the main thread.
     */
    fun attachObserver(observer: IProvisioningObserver) {
        mObservers.attachObserver(observer)
    }

    fun detachObserver(observer: IProvisioningObserver) {
        mObservers.detachObserver(observer)
    }

    /**
     * A Refresh with no active network is only marked WaitingNetwork and left in lastRequest for
     * the network subscription to restart. Login requests are always sent, so a login without
     * network fails in queryServer and gets the NoNetwork reason.
     */
    private fun startRequest(request: ProvisioningRequest?) {
        // save last request
        lastRequest = request

        // check if we should wait for network before executing request
        if (request!!.type === ProvisioningRequest.ERequestType.Refresh
            && mNetworkStateReceiver.activeNetworkEvent.networkType === NetworkStateReceiver.ENetworkType.NONE
        ) {
            request.state = ProvisioningRequest.ERequestState.WaitingNetwork
        } else {
            // execute request
            request.state = ProvisioningRequest.ERequestState.SendingRequest
            // The request runs off the calling thread, and nothing here waits for its result.
            executeProvisioningAsyncTask(request)
        }
    }

    /**
     * Performs the HTTP exchange for one request, leaving the status in httpResponseCode, the body
     * in responseData and failures in request.error. It makes up to five attempts. A 200 ends the
     * loop, and a 3xx switches to the Location URL. Most 4xx and 5xx codes stop at once. A 404,
     * 408 or 503, any other code, and exceptions while writing or awaiting the status all lead to
     * another attempt.
     */
    private fun queryServer(request: ProvisioningRequest) {
        Log.d("Provisioning", "queryServer - start")
        var connection: CpcHttpConnection? = null
        var requested = false
        var sslException = false
        var url: String? = request.serverUrl
        var oldLocalPrefPropVal: String? = null
        // When the local address is IPv6, the JVM-wide preferIPv6Addresses property is set to true
        // for this exchange; after the loop the earlier value is put back if it was non-empty.
        if (Validator.isValidIpv6Address(NetworkInterfaceHelper.getLocalIpAddress())) {
            oldLocalPrefPropVal = System.getProperty("java.net.preferIPv6Addresses")
            System.setProperty("java.net.preferIPv6Addresses", "true")
        }
        // Each redirect uses up an attempt, so a chain of five redirects ends without a 200 and is
        // reported as a failure with the last 3xx code.
        val maxAttempts = 5
        var attempts = 0
        request.state = ProvisioningRequest.ERequestState.SendingRequest
        // The body is cleared so that a failed exchange leaves it empty.
        request.responseData = ""

        // allow up to 5 attempts, following redirections to other servers
        while (!requested && attempts < maxAttempts) {
            attempts++
            Log.d("Provisioning", "queryServer - attempt $attempts")
            try {
                //initialize connection
                Log.d("Provisioning", "queryServer - sending request to: $url")
                // ProvisioningTimeoutSeconds is in seconds: 30 becomes 30000 ms. It is used for
                // the connect and read timeouts on the POST path and passed to the authentication
                // helper on the GET path.
                val timeoutMsec: Int = mSettings.getInt(ESetting.ProvisioningTimeoutSeconds) * 1000
                Log.d("Provisioning", "queryServer - creating connection")
                // A fresh connection is built on every attempt from the current url, which a
                // redirect may have replaced.
                connection = Factories.getHttpClientFactory()!!.newHttpConnection(URL(url))
                Log.d("Provisioning", "queryServer - created connection")

                // Verification is skipped when either the setting or the client config forces it;
                // otherwise the pinned public keys and the strict flag are handed to the
                // connection's validation.
                val ignoreCertVerification: Boolean =
                    mSettings.getBool(ESetting.ProvisioningIgnoreTlsCertVerify)
                            || ClientConfig.get().shouldForceSslIgnore()
                val sslPublicKeys: MutableList<String?> = mSettings.getList<String?>(
                    ESetting.ProvisioningSslPublicKeys,
                    String::class.java
                )
                val strictSsl: Boolean =
                    mSettings.getBool(ESetting.ProvisioningStrictSslCertPinning)
                Log.d("Provisioning", "queryServer - setting up cert validation")
                // Certificate validation is configured before any request property or body is set.
                connection!!.setCustomCpcCertValidation(
                    ignoreCertVerification,
                    sslPublicKeys,
                    strictSsl
                )
                Log.d("Provisioning", "queryServer - cert validation set up ")

                // redirections are handled manually
                connection.setInstanceFollowRedirects(false)
                connection.setRequestProperty(
                    "User-Agent",
                    LocalString.getBrandedString(
                        mContext,
                        mSettings.getStr(ESetting.HttpUserAgent)
                    )
                )

                // THIS IS IT, PERFORM HTTP POST REQUEST DOING ALL NECESSARY OPERATION FOR HTTP DIGEST AUTHENTICATION
                if (mSettings.getInt(ESetting.ProvisioningServerType) == 1) {
                    // Server type 1 sends a GET through HttpBasicUtility, and connection is
                    // replaced by the one it returns; requestData is not passed to it.
                    connection = HttpBasicUtility.handleHttpAuthentication(
                        connection,
                        request.username,
                        request.password,
                        "GET",
                        timeoutMsec,
                        LocalString.getBrandedString(
                            request.context!!,
                            mSettings.getStr(ESetting.HttpUserAgent)
                        ),
                        true,
                        false,
                        null
                    )
                } else {
                    connection.setRequestMethod("POST")
                    connection.setConnectTimeout(timeoutMsec)
                    connection.setReadTimeout(timeoutMsec)
                    // Credentials are sent up front instead of waiting for a challenge; for "bob"
                    // and "pw" the header is "Basic Ym9iOnB3".
                    if (mSettings.getBool(ESetting.ProvisioningServHttpAuth)) {
                        connection.setRequestProperty("Cookie", "SMCHALLENGE=YES")
                        // preemptive basic auth
                        connection.setRequestProperty(
                            "Authorization", "Basic " + Base64.encodeToString(
                                ((request.username + ":" + request.password).toByteArray()),
                                Base64.NO_WRAP
                            )
                        )
                    }
                    // The XML body goes out as UTF-8 bytes (Kotlin's toByteArray default), and
                    // fixed-length streaming sends it with a Content-Length equal to the byte
                    // count.
                    connection.setDoOutput(true)
                    connection.setRequestProperty("Content-Type", "text/xml")
                    val data: String? = request.requestData
                    val bytes: ByteArray? = data?.toByteArray()
                    // requestData must be non-null here; a null body throws into the outer catch,
                    // which ends the whole exchange with HttpException.
                    connection.setFixedLengthStreamingMode(bytes!!.size)
                    try {
                        val output = BufferedOutputStream(connection.getOutputStream())
                        Log.d("Provisioning", "queryServer - writing bytes...")
                        output.write(bytes)
                        output.flush()
                        output.close()
                        Log.d("Provisioning", "queryServer - all written...")
                    } catch (e: Exception) {
                        // A write failure records whether it was TLS-related and moves on to the
                        // next attempt; the flag only selects the SslException reason if no later
                        // attempt resets it.
                        sslException = e is SSLException
                        Log.e("Provisioning", "queryServer - error performing HTTP post request: $e")
                        // continue still runs the outer finally, so the connection is disconnected
                        // before the next attempt.
                        continue
                    }
                }
                try {
                    Log.d("Provisioning", "queryServer - waiting for response...")
                    // Waits for the status; any failure here disconnects and moves on to the next
                    // attempt with a new connection.
                    request.httpResponseCode = connection!!.getResponseCode()
                    Log.d("Provisioning", "queryServer - response ready.")
                } catch (e: Exception) {
                    Log.e("Provisioning", "queryServer - error performing HTTP post request: $e")
                    if (connection != null) {
                        connection.disconnect()
                        connection = null
                    }
                    sslException = false
                    // retry after every exception
                    continue
                }
                Log.d(
                    "Provisioning",
                    "queryServer - response code is " + request.httpResponseCode
                )
                // Only 200 counts as success. The body is read line by line and rejoined with
                // "\n", so "a\r\nb\n" is stored as "a\nb".
                if (request.httpResponseCode == HttpURLConnection.HTTP_OK) {
                    val response = BufferedReader(InputStreamReader(connection.getInputStream()))
                    val out = StringBuilder(4000)
                    var line: String?
                    Log.d("Provisioning", "queryServer - reading response...")
                    while (null != response.readLine().also { line = it }) {
                        if (out.length > 0) {
                            out.append("\n")
                        }
                        out.append(line)
                    }
                    response.close()
                    Log.d("Provisioning", "queryServer - response read.")
                    // responseData is only set on a 200, so handleResponse parses nothing but a
                    // successful body.
                    request.responseData = out.toString()
                    connection.disconnect()
                    connection = null
                    requested = true
                    sslException = false
                } else {
                    // check if we have redirection
                    if (request.httpResponseCode >= HttpURLConnection.HTTP_MULT_CHOICE
                        && request.httpResponseCode <= 399
                    ) {
                        // get the redirection
                        val newLocation = connection.getHeaderField("Location")
                        Log.d("Provisioning", "queryServer - got redirect to: $newLocation")
                        // The next attempt sends the same body to the Location URL; if the header
                        // is absent, the !! throws into the outer catch and ends the exchange with
                        // HttpException.
                        url = newLocation!!
                        requested = false
                        sslException = false
                    } else {
                        sslException = false
                        // for failover in more critical situations, set to true for quicker fallback.
                        if (request.httpResponseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                            && request.httpResponseCode != HttpURLConnection.HTTP_NOT_FOUND
                            && request.httpResponseCode != HttpURLConnection.HTTP_CLIENT_TIMEOUT
                            && request.httpResponseCode != HttpURLConnection.HTTP_UNAVAILABLE
                        ) {
                            // Client and server errors other than 404, 408 and 503 are final: a
                            // 401 or 500 stops here, while a 503 is tried again up to the attempt
                            // limit.
                            requested = true
                        }
                    }
                }
            } catch (e: Exception) {
                // Any other exception, such as a malformed URL, aborts the remaining attempts and
                // reports HttpException with the exception text.
                Log.e("Provisioning", "queryServer - error performing HTTP post request: $e")
                request.error
                    .setAll(ErrorContactingServer, HttpException, e.toString())
                return
            } finally {
                // Runs after every attempt, including continue and return, so no connection
                // outlives its attempt.
                connection?.disconnect()
                connection = null
            }
        } // end of while

        // cleanup sys property changes
        if (!TextUtils.isEmpty(oldLocalPrefPropVal)) {
            System.setProperty("java.net.preferIPv6Addresses", oldLocalPrefPropVal)
        }

        // did the request fail?
        if (request.httpResponseCode != HttpURLConnection.HTTP_OK) {
            Log.e(
                "Provisioning", "queryServer - unable to retrieve provisioning data, " +
                        "server status code = " + request.httpResponseCode
            )
            // The reason is picked in this order: no active network, then 401, then a TLS write
            // failure, else none. A 401 with a network gives Unauthorized; any status without a
            // network gives NoNetwork.
            if (mNetworkStateReceiver.activeNetworkEvent.networkType === NetworkStateReceiver.ENetworkType.NONE) request.error
                .setAll(ErrorContactingServer, NoNetwork, null) else if (request.httpResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED) request.error
                .setAll(
                    ErrorContactingServer, Unauthorized, null
                ) else if (sslException) request.error
                .setAll(ErrorContactingServer, SslException, null) else request.error
                .setAll(ErrorContactingServer, null, null)
        } else Log.d("Provisioning", "queryServer - received response")
    }

    /**
     * Runs on the IO coroutine after queryServer. It parses the body, opens a settings transaction
     * and picks a finish. A success logs in. A grace period, a tolerated refresh failure or a
     * login-once match also stay logged in. Anything else posts an error event and logs out. It
     * then records the request info as last success or last failure and cleans up the request.
     */
    private fun handleResponse(request: ProvisioningRequest?) {
        request!!.state = ProvisioningRequest.ERequestState.ProcessingResponse

        // parse response data
        if (!request.error.isError) {
            try {
                // parse output data
                val dbf = DocumentBuilderFactory.newInstance()
                dbf.setIgnoringElementContentWhitespace(true)
                // do not resolve external entities
                try {
                    // External entities are switched off where the parser supports them, so entity
                    // references in the response aren't resolved from outside sources; if a
                    // feature isn't supported, parsing goes on without it.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                } catch (e: ParserConfigurationException) {
                    // the parser does not support these features
                }
                val db = dbf.newDocumentBuilder()
                // Parses the whole body string; a 200 with an empty body throws here and ends up
                // as XmlParsingException.
                val responseDoc = db.parse(InputSource(StringReader(request.responseData)))
                responseDoc.documentElement.normalize()

                // set response
                request.responseDoc = responseDoc
            } catch (e: Exception) {
                Log.e(
                    "Provisioning",
                    "handleResponse - exception while parsing server response xml: $e", e
                )
                request.error
                    .setAll(ErrorProcessingResponse, XmlParsingException, null)
            }
        }

        // create request to receive settings data
        if (request.type === ProvisioningRequest.ERequestType.Login) {
            // A Login opens an owner transaction for the request's username, which
            // finishRequestLogIn commits with commitUpdatesAndSetOwner; refreshes use a plain
            // transaction on the current owner.
            request.settings = mSettings.startOwnerTransaction(
                mContext,
                request.username
            )
        } else {
            request.settings = mSettings.startTransaction()
        }

        // set some data
        request.settings!![ESetting.ProvisioningUsername] = request.username
        request.settings!![ESetting.ProvisioningPassword] = request.password
        request.settings!![ESetting.ProvisioningServerUrl] = request.serverUrl

        // check login response for common errors
        if (!request.error.isError) {
            // process the response
            try {
                // The login response is checked before the branching below; an exception becomes
                // XmlProcessingError and sends the request down the failure branch.
                mProcessors[LoginResponseProcessor::class.java]!!.process(request)
            } catch (e: Exception) {
                Log.e("Provisioning", "handleResponse - Error processing login response: $e", e)
                request.error
                    .setAll(ErrorProcessingResponse, XmlProcessingError, null)
            }
        }
        // Transport, parse or login-response failure.
        if (request.httpResponseCode != HttpURLConnection.HTTP_OK
            || request.error.isError
        ) {

            // determine if we should allow operation on data we already have (provisioning expired)
            var allowCachedOperation = false
            // ProvisioningLoginExpiration is an absolute time written on the last success. With a
            // 3600-second grace period and a success ten minutes ago, this failure still finishes
            // logged in; a stored 0 means no grace.
            val expireTime =
                request.settings!!
                    .getLong(ESetting.ProvisioningLoginExpiration)
            if (expireTime > 0 && expireTime > System.currentTimeMillis()) {
                allowCachedOperation = true
            }

            // keep the user logged in during the grace period
            if (allowCachedOperation) {
                finishRequestLogIn(
                    request,
                    ProvisioningRequest.ERequestState.FinishedFailInGracePeriod
                )
            } else {
                // determine if we should not log out on refresh failure
                if (request.type === ProvisioningRequest.ERequestType.Refresh && !request.settings!!
                        .getBool(ESetting.ProvisioningLogoutOnRefreshFailure)
                ) {
                    // A failed refresh keeps the session when the settings don't ask for logout,
                    // and no error event is posted.
                    finishRequestLogIn(
                        request,
                        ProvisioningRequest.ERequestState.FinishedFailButNotLoggedOut
                    )
                } else if (request.settings!!
                        .getBool(ESetting.FeatureProvisioningOnce) &&
                    request.username == request.settings!!
                        .getStr(ESetting.StoredProvisioningUsername) &&
                    request.password == request.settings!!
                        .getStr(ESetting.StoredProvisioningPassword)
                ) {
                    // Under login-once, a failing login with exactly the stored credentials keeps
                    // the session, for example when the server can't be reached.
                    finishRequestLogIn(
                        request,
                        ProvisioningRequest.ERequestState.FinishedFailLoginOnceSkip
                    )
                } else {
                    // trigger error event now
                    mHandler.post(Runnable { mObservers.onProvisioningError(request.error) })

                    // process failure as logout
                    Log.d(
                        "Provisioning",
                        "handleResponse - logging out because of improper response"
                    )
                    // The error event is posted before logOut posts its state change, so observers
                    // on the main thread get the error first.
                    finishRequestLogOut(request)
                }
            }
        } else if (!request.isResponseSuccess) {
            // The server answered but rejected the request. A tolerated refresh stays logged in
            // silently; otherwise the server's message becomes an ErrorFromServer error.
            if (request.type === ProvisioningRequest.ERequestType.Refresh && !request.settings!!
                    .getBool(ESetting.ProvisioningLogoutOnRefreshFailure)
            ) {
                finishRequestLogIn(
                    request,
                    ProvisioningRequest.ERequestState.FinishedFailButNotLoggedOut
                )
            } else {
                // process failure as logout
                request.error
                    .setAll(ErrorFromServer, null, request.responseMessage)
                // The error is filled in before the runnable is posted, so observers receive the
                // server message.
                mHandler.post(Runnable { mObservers.onProvisioningError(request.error) })
                finishRequestLogOut(request)
            }
        } else {
            // server response was OK, apply received data
            applyResponseData(request)

            // now verify entire response once again
            if (request.error.isError) {
                // trigger error event now
                mHandler.post(Runnable { mObservers.onProvisioningError(request.error) })

                // process failure as logout
                Log.d(
                    "Provisioning",
                    "handleResponse - logging out because of improper response"
                )
                // A processor failure during apply; the transaction, with whatever data it already
                // received, is never committed.
                finishRequestLogOut(request)
            } else {
                //check if we have provisioned once
                if (request.settings!!.getBool(ESetting.FeatureProvisioningOnce)) {
                    // save provisioned data
                    request.settings!!.set(
                        ESetting.StoredProvisioningUsername,
                        request.username
                    )
                    // Saving the pair from a successful login lets a later failing login with the
                    // same pair take the FinishedFailLoginOnceSkip branch.
                    request.settings!!.set(
                        ESetting.StoredProvisioningPassword,
                        request.password
                    )
                }

                // successful login
                finishRequestLogIn(request, ProvisioningRequest.ERequestState.FinishedSuccess)
            }
        }

        // create and log request info
        val info: ProvisioningRequestInfo = request.requestInfo
        // The info is built after the finish, so it reflects the final request state.
        Log.d("Provisioning", info.toString(null, "Provisioning info"))

        // save last request status
        if (request.state === ProvisioningRequest.ERequestState.FinishedSuccess) {
            // Stored on mSettings directly rather than in the request's transaction, so it is kept
            // even when that transaction is dropped on logout.
            mSettings[ESetting.ProvisioningLastSuccessRequest] = info
        } else {
            mSettings[ESetting.ProvisioningLastFailRequest] = info
        }
        // Runs for every outcome, after the info has been taken from the request.
        request.cleanup()
    }

    /**
     * Finishes the request and keeps the user logged in.
     */
    private fun finishRequestLogIn(
        request: ProvisioningRequest?,
        state: ProvisioningRequest.ERequestState
    ) {
        // Shared by the success and tolerated-failure finishes; both commit the request's
        // transaction, so a tolerated failure still stores the credentials and the new refresh
        // time.
        request!!.state = state

        // save refresh time
        val refreshStr =
            request.settings!!.getStr(ESetting.ProvisioningRefreshTimeValue)
        // If the interval comes back as 86400000, the stored time is now plus that amount. A zero
        // interval stores 0, which scheduleRefresh treats as "no refresh" and initialize after a
        // restart treats as already expired.
        var refreshTime = ProvisioningUtils.getRefreshTimeInterval(refreshStr)
        refreshTime = if (refreshTime == 0L) 0 else refreshTime + System.currentTimeMillis()
        request.settings!![ESetting.ProvisioningRefreshTime] = refreshTime

        // save expiration time if necessary
        if (state === ProvisioningRequest.ERequestState.FinishedSuccess) {
            // Only a full success renews the grace window: a grace period of 3600 gives now +
            // 3,600,000 ms, and 0 stores 0, which handleResponse reads as "no grace".
            var expiration =
                request.settings!!
                    .getInt(ESetting.ProvisioningLoginExpireGracePeriod).toLong()
            expiration =
                if (expiration == 0L) 0 else System.currentTimeMillis() + expiration * 1000
            request.settings!![ESetting.ProvisioningLoginExpiration] = expiration
        }

        // set new state in memory before committing, without notifying observers
        setState(EProvisioningState.LoggedIn, false, false)

        // commit request changes and set owner if login request
        if (request.type === ProvisioningRequest.ERequestType.Login) {
            (request.settings as Settings.OwnerTransaction)
                .useOrigin(ESettingDataOrigin.Provisioning)
                .commitUpdatesAndSetOwner()
        } else {
            (request.settings as Settings.Transaction)
                .useOrigin(ESettingDataOrigin.Provisioning)
                .commitUpdates()
        }

        // now set state and force notify
        setState(EProvisioningState.LoggedIn, true, true)

        // schedule automatic refresh
        scheduleRefresh()
    }

    /**
     * Request failed and user should be logged out.
     */
    private fun finishRequestLogOut(request: ProvisioningRequest?) {
        // FinishedFail is set before logOut, so handleResponse records the request as a failure;
        // the request's transaction stays uncommitted.
        request!!.state = ProvisioningRequest.ERequestState.FinishedFail

        // set new state in memory
        logOut()
    }

    /**
     * Arms the single refresh runnable from the stored ProvisioningRefreshTime. It reads
     * mSettings, so in finishRequestLogIn it must run after the commit; initialize calls it too.
     */
    private fun scheduleRefresh() {
        // check once option
        if (mSettings.getBool(ESetting.FeatureProvisioningOnce)) {
            Log.d(
                "Provisioning",
                "scheduleRefresh() - login once is active, not doing refreshes"
            )
            return
        }

        // clear old runnable
        if (mRefreshRunnable != null) {
            // Removing the old runnable before posting keeps the one-pending-refresh rule.
            mHandler.removeCallbacks(mRefreshRunnable!!)
            mRefreshRunnable = null
        }

        // create new runnable
        val refreshTime = mSettings.getLong(ESetting.ProvisioningRefreshTime)
        // The delay is the remaining time: a refresh time 5 minutes ahead posts a delay of 300000
        // ms.
        val timeToRun = refreshTime - System.currentTimeMillis()
        // A time in the past or a stored 0 schedules nothing, so refreshes stop until something
        // else triggers one.
        if (timeToRun >= 0) {
            mRefreshRunnable = Runnable { refresh() }
            mHandler.postDelayed(mRefreshRunnable!!, timeToRun)
        }
    }

    /**
     * Builds a Refresh request from the stored credentials; it is started by the timer, by
     * triggerRefresh and by initialize when the refresh time has passed.
     */
    private fun refresh() {
        // check once option
        if (mSettings.getBool(ESetting.FeatureProvisioningOnce)) {
            Log.d(
                "Provisioning",
                "refresh() - login once is active, not doing refreshes"
            )
            return
        }

        // clear old runnable
        if (mRefreshRunnable != null) {
            mHandler.removeCallbacks(mRefreshRunnable!!)
            mRefreshRunnable = null
        }
        // Credentials come from the current owner's settings, as committed by the last login or
        // refresh.
        val username = mSettings.getStr(ESetting.ProvisioningUsername)

        // make sure owner of settings is correct
        if (mSettings.owner != username) {
            Log.w(
                "Provisioning",
                "refresh - settings owner not matching provisioning username, " +
                        "switching owner to: $username"
            )
            // Switching the owner to the stored username before the request makes the refresh
            // transaction write into that user's settings.
            mSettings.setOwner(mContext, username)
        }

        // determine refresh url
        val url = mSettings.getStr(ESetting.ProvisioningRefreshUrl)
        val baseUrl = mSettings.getStr(ESetting.ProvisioningServerUrl)
        // A non-empty ProvisioningRefreshUrl takes priority over the login server URL; null or
        // empty falls back to it.
        val requestUrl: String = if (TextUtils.isEmpty(url)) baseUrl else url
        val requestUsername: String = mSettings.getStr(ESetting.ProvisioningUsername)
        val password: String = mSettings.getStr(ESetting.ProvisioningPassword)
        val request = ProvisioningRequest(
            ProvisioningRequest.ERequestType.Refresh,
            requestUrl,
            requestUsername, password,
            ProvisioningUtils.generateProvRequestXml(
                mContext,
                requestUsername,
                password,
                mSettings.getStr(ESetting.ProvisioningSPID)
            ),
            mContext
        )
        // Refreshes don't publish InProgress, so observers keep seeing LoggedIn while one runs.
        startRequest(request)
    }

    /**
     * Default form: notifies observers but ignores a state equal to the current one.
     */
    private fun setState(state: EProvisioningState) {
        setState(state, true, false)
    }

    /**
     * Every accepted change is persisted to ProvisioningState. fireEvent posts the observer call
     * and the flowable emission to the main thread. forceSet persists and notifies even an
     * unchanged state, which finishRequestLogIn uses to announce LoggedIn again after its commit.
     */
    private fun setState(state: EProvisioningState, fireEvent: Boolean, forceSet: Boolean) {
        // loginState changes synchronously even when the events are only posted, so callers
        // reading it right away see the new value first.
        if (state != loginState || forceSet) {
            loginState = state
            Log.i(
                "Provisioning",
                "State: $state, forced: $forceSet"
            )
            mSettings[ESetting.ProvisioningState] = state
            if (fireEvent) {
                // fire events asynchronously
                mHandler.post(Runnable {
                    // The observer callback runs before the flowable emission, inside the same
                    // posted runnable.
                    mObservers.onProvisioningStateChanged()
                    loginStateProcessor.onNext(state)
                })
            }
        }
    }

    /**
     * Launched on GlobalScope, so destroy does not cancel it; the sequential body ensures
     * handleResponse reads only what queryServer has finished writing.
     */
    private fun executeProvisioningAsyncTask(request: ProvisioningRequest) {
        GlobalScope.launch(Dispatchers.IO) {
            queryServer(request)
            handleResponse(request)
        }
    }

    private fun applyResponseData(request: ProvisioningRequest?) {
        try {
            // The state marks the apply phase, before any processor runs.
            request!!.state = ProvisioningRequest.ERequestState.ApplyingData

            // data was received, process the response using all processors in the correct order
            // to fill in non-core data (that is more likely not to change)
            mProcessors[CoreDataProcessor::class.java]!!.process(request)
            // Core data and the account list run before the remaining processors, and the order of
            // the calls below is the order they write into the request's transaction.
            mProcessors[AccountListProcessor::class.java]!!.process(request)
            // Feature flags are read through the request's transaction rather than mSettings, and
            // a processor whose flag is off is skipped entirely.
            if (request.settings!!.getBool(ESetting.FeatureLdap)) mProcessors[LdapDataProcessor::class.java]!!.process(
                request
            )
            mProcessors[AppDataProcessor::class.java]!!.process(request)
            mProcessors[GuiBehavioursProcessor::class.java]!!.process(request)
            mProcessors[GuiDataProcessor::class.java]!!.process(request)
            mProcessors[GuiViewListProcessor::class.java]!!.process(request)
            mProcessors[CustomWebTabsProcessor::class.java]!!.process(request)
            mProcessors[CallBlockingDataProcessor::class.java]!!.process(request)
            mProcessors[CustomSmsHeadersProcessor::class.java]!!.process(request)
            mProcessors[StarCodesProcessor::class.java]!!.process(request)
            mProcessors[PttProcessor::class.java]!!.process(request)
            mProcessors[BriaApiDataProcessor::class.java]!!.process(request)
            if (request.settings!!.getBool(ESetting.FeatureX)) {
                mProcessors[BriaXProcessor::class.java]!!.process(request)
            }
            // add entries from other features
            if (request.settings!!.getBool(ESetting.FeatureIntercom)) {
                mProcessors[IntercomDataProcessor::class.java]!!.process(request)
            }
            if (request.settings!!.getBool(ESetting.FeatureBusyLampField)) mProcessors[BlfDataProcessor::class.java]!!.process(
                request
            )
            if (request.settings!!.getBool(ESetting.FeatureSharedCallAppearance)) mProcessors[ScaDataProcessor::class.java]!!.process(
                request
            )
        } catch (e: Exception) {
            // The first failing processor stops all the ones after it; the error then makes
            // handleResponse log out without committing.
            Log.e("Provisioning", "applyResponseData - Error processing response: $e", e)
            request!!.error
                .setAll(ErrorProcessingResponse, XmlProcessingError, null)
        }
    }

    /**
     * Reads the flag live from mSettings; when it is false, initialize reported LoggedIn without
     * any server.
     */
    val isProvisionedBuild: Boolean
        get() = mSettings.getBool(ESetting.FeatureProvisioning)

    init {
        initializeProcessors()
        initialize()

        // Network events are observed on the main thread, the same thread as the handler, so
        // restarts start from there.
        networkDisposable = mNetworkStateReceiver.networkEventFlowable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (first) ->
                if (lastRequest == null) return@subscribe

                // only refresh requests wait for the network
                if (lastRequest!!.state === ProvisioningRequest.ERequestState.WaitingNetwork && first) {
                    // Only a request still in WaitingNetwork is restarted, and only when the
                    // event's first component is true; startRequest then either sends it or parks
                    // it again if the network has dropped once more.
                    startRequest(lastRequest!!)
                }
            }
    }
}
