/*
 * Runs device registration for onboarding and reacts to push messages and onboarding URIs.
 * Construction subscribes to the push stream and, unless an activation code is required, may start
 * a provisioning refresh. registerDevice chooses one of two flows by the
 * DeviceRegNeedsActivationCode setting. Each flow posts an XML body through triggerRequest, which
 * leaves the connection in urlConnection so the next stage can read the reply, then parses that
 * reply into OnboardingData and writes provisioning credentials into settings.
 * fireRegisterDeviceResult reports the outcome to observers and clears OnboardingInProgress, and
 * destroy disposes every subscription.
 */
package com.lanvino.common.controller.onboarding

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.mdm.Factories
import com.lanvino.common.mdm.MdmUtils
import com.lanvino.common.push.PushMessageHelper
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.INotificationAction
import com.lanvino.common.util.IObservable
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Log
import com.lanvino.common.util.LogUtils
import com.lanvino.common.util.SyncObservableDelegate
import com.lanvino.common.util.Utils
import com.lanvino.common.util.http.v2.CpcHttpConnection
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.nio.charset.Charset
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.helpers.DefaultHandler

/**
 * All persistent state lives in settings: credentials, URLs, feature flags and the onboarding
 * progress flags, read fresh on each call rather than cached here.
 */
class OnboardingModule(
    private val mContext: Context,
    private val settings: Settings,
    private val provisioning: Provisioning,
    private val pushMessageDispatcherObservable: Observable<Bundle>) {
    /**
     * Observers register through getObservable and receive every callback through notifyObserver.
     */
    private val mObservers =
        SyncObservableDelegate<IObserver>()
    /**
     * Assigned in startInit, which init always calls, so destroy can read it without an
     * uninitialized-property error.
     */
    private lateinit var disposablePushMessageContent: Disposable

    /**
     * Assigned by both registerAiratelDevice and wipe, so destroy disposes whichever of them
     * assigned it last.
     */
    private var disposableRegisterAiratelDevice: Disposable? = null
    //TODO rename it for Onboarding
    private var disposableRegisterOnboardigDevice: Disposable? = null

    /**
     * Replaced by each triggerRequest call; the calling stage reads inputStream from it right
     * after triggerRequest returns.
     */
    private var urlConnection: CpcHttpConnection? = null


    /**
     * In this class it becomes true only through fireRegisterDeviceResult(true); a failed attempt
     * never sets it back to false.
     */
    val isRegisterDeviceComplete: Boolean
        get() = settings.getBool(ESetting.RegisterOnboardingComplete)
    /**
     * onRegisterDeviceResult follows every registration attempt; fireReloadWebView receives either
     * a target URL or an empty string.
     */
    interface IObserver {
        fun onRegisterDeviceResult(result: Boolean)
        fun fireReloadWebView(url : String)
    }

    companion object  {
        val USERNAME_QUERY_KEY = "username"
        val PASSWORD_QUERY_KEY = "password"
        val PROV_SERVER_URL = "url"
        /**
         * 60 * 1000 = 60000 ms, used as both the connect and the read timeout in triggerRequest.
         */
        val ONBOARDING_REQUEST_TIME_OUT: Int = 60 * 1000
        var DEVICE_ACTIVATION_LIMIT: String = "Device Activation Limit Reached"
        private const val TAG = "OnboardingModule"
        val LUCKY_MOBILE_SCHEME = "luckymobile"
        val LUCKY_OPEN_URL = "open_url"
        val LUCKY_RESTART = "restart"
        val LUCKY_REDIRECT = "redirect"
        val ACTIVATION_CODE_QUERY_KEY = "activationCode"

        /**
         * REGISTER posts to DeviceRegistrationUrl and REFRESH to ProvisioningRefreshUrl; the type
         * is also handed to the XML body builder.
         */
        enum class RegisterType { REGISTER, REFRESH }
    }

    /**
     * Subscribing during construction means push messages are handled as soon as the module
     * exists.
     */
    init {
       startInit()
    }

    fun getObservable(): IObservable<IObserver> {
        return mObservers
    }

    fun startInit() {
        // Only the "cpc" string extra of each bundle is examined, and it is handled on the io
        // scheduler.
        disposablePushMessageContent = pushMessageDispatcherObservable
            .observeOn(Schedulers.io()).subscribe { bundle ->
            val cpcData: String? = bundle.getString("cpc")
            if(!TextUtils.isEmpty(cpcData)) {
                handlePushMessage(cpcData!!)
            }
        }
        // With an activation code required, no refresh is started; registration waits until
        // handleOnboardingUri supplies the code.
        if (waitForActivationCode()) {
            return
        }
        if (settings.getBool(ESetting.FeatureWarningDialogAndWipeOnLogout)) {
            provisioning.triggerRefresh()
        }
    }

    private fun handlePushMessage(cpc: String) {
        // The whole payload must equal this JSON text, ignoring case only, so the same event with
        // extra whitespace or fields would not start a wipe.
        if (cpc.equals("{\"event\":\"contentsAvailable\"}", true) ) {
            wipe()
        }
    }

    /**
     * Observers are notified before OnboardingInProgress is cleared, so a callback that queries
     * waitingIdForOnboarding still sees true.
     */
    private fun fireRegisterDeviceResult(result: Boolean) {
        Log.i(TAG, "Finished register devices")
        notifyObserver({ l -> l.onRegisterDeviceResult(result) })
        settings.set(ESetting.OnboardingInProgress, false)
        if (result) {
            settings.set(ESetting.RegisterOnboardingComplete, true)
        }
    }

    /**
     * Called with an empty string when no target URL is supplied.
     */
    private fun fireToReloadWebView(url: String = "") {
        notifyObserver({ l -> l.fireReloadWebView(url) })
    }

    /**
     * The same setting later selects the XML handler in parseResultToOnboardingData and the field
     * handling in updateDataSettingsFromResponse, so all three agree on the flow.
     */
    fun registerDevice() {
        if (waitForActivationCode()) {
            registerOnboardingDevice()
        } else {
            registerAiratelDevice()
        }
    }

    /**
     * The username is replaced with the hashed device id before the request, so triggerRequest
     * sends that id. Throwing on a non-200 status ends the stream and sends it to the error
     * handler.
     */
    private fun registerOnboardingDevice() {
        Log.i(TAG, "Start register onboarding device: ")
        updateUserNameSetting()
        disposableRegisterOnboardigDevice =  Observable.fromCallable{
            //Perform request
            val result: Int = triggerRequest(RegisterType.REGISTER)
            // Because triggerRequest turns off redirect following, a 302 reply comes back as 302
            // here and counts as a failure.
            if (result != 200) { //200 is success
                fireRegisterDeviceResult(false)
                throw Exception("Error performing HTTP post request for register devices$result")
            }
            urlConnection!!.inputStream
        }
            .subscribeOn(Schedulers.io())
            .flatMap { inputStream -> Observable.just(parsedInputStreamRequest(inputStream)) }
            .subscribeOn(Schedulers.io())
            .flatMap { xml -> Observable.just(parseResultToOnboardingData(xml)) }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { result ->
                    Log.i(TAG, "Result from request register devices is successful")
                    // A null from parsing never reaches this line: RxJava 2 rejects null items, so
                    // Observable.just(null) in the flatMap above fails the stream and the error
                    // handler reports false.
                    val registrationComplete = updateDataSettingsFromResponse(result!!)
                    //Complete register device
                    fireRegisterDeviceResult(registrationComplete)
                },
                { error ->
                    fireRegisterDeviceResult(false)
                    Log.i(TAG, "error", error) })
    }

    /**
     * Returns without notifying observers and without touching OnboardingInProgress when either
     * feature is off.
     */
    private fun registerAiratelDevice() {
        if (!settings.getBool(ESetting.FeaturePush) || !settings.getBool(ESetting.FeatureDeviceRegistration)) {
            return
        }
        // Set before the credential check; each path below clears it again through
        // fireRegisterDeviceResult.
        settings.set(ESetting.OnboardingInProgress, true)

        //prov settings
        val username: String? = settings.getStr(ESetting.ProvisioningUsername)
        val password: String? = settings.getStr(ESetting.ProvisioningPassword)

        //If prov username and password are already set then just proceed with register complete and no registration must be done
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // Stored credentials count as success, which also sets RegisterOnboardingComplete
            // without any network request.
            fireRegisterDeviceResult(true)
            return
        }

        Log.i(TAG, "Start register Airatel device: ")
        // The hashed device id is stored as username before the token is fetched, so it is in
        // place even if token fetching fails.
        updateUserNameSetting()
        //Fetch token then perform request
        disposableRegisterAiratelDevice = PushMessageHelper.fetchPushToken(mContext).toObservable()
            .subscribeOn(Schedulers.io())
            .map { token: String ->
                Log.i(TAG, "Token from register devices is  =  $token")
                //Save token in settings
                PushMessageHelper.savePushToken(mContext, token)
                //Perform request
                val result: Int = triggerRequest(RegisterType.REGISTER)
                // Same status rule as the other flow: any status other than 200, redirects
                // included, ends the stream through the error handler.
                if (result != 200) { //200 is success
                    fireRegisterDeviceResult(false)
                    throw java.lang.Exception("Error performing HTTP post request for register devices$result")
                }
                urlConnection!!.inputStream
            }
            .map { result: InputStream? ->
                Log.i(TAG,"Found input stream= $result")
                // The stream is read fully as text and closed in parsedInputStreamRequest before
                // parsing.
                parsedInputStreamRequest(result!!)
             }
            .map { result: String? ->
                Log.i(TAG,"Server response result= $result")
                // If parsing returns null, RxJava 2 rejects the null value returned from map and
                // the error handler reports false.
                parseResultToOnboardingData(result!!)
            }
            .subscribe(
                { result: OnboardingData? ->
                    Log.i(TAG,"Result from request register devices is successful")
                    // false here means the response lacked the required fields; observers get the
                    // same false as for a transport error.
                    val registrationComplete = updateDataSettingsFromResponse(result!!)
                    //Complete register device
                    fireRegisterDeviceResult(registrationComplete)
                },
                { error: Throwable? ->
                    fireRegisterDeviceResult(false)
                    Log.i(TAG,"error", error)
                }
            )

    }
    /**
     * Wipe all data/Factory reset.
     */
    private fun wipe() {
        // Sends a REFRESH request and wipes the device only when the parsed response has isWipe
        // set; a non-200 status also reports a failed registration to observers and clears
        // OnboardingInProgress.
        disposableRegisterAiratelDevice = Observable.fromCallable{
                //Perform request
                val result = triggerRequest(RegisterType.REFRESH)
                if (result != 200) { //200 is success
                    fireRegisterDeviceResult(false)
                    throw java.lang.Exception("Error performing HTTP post request for register devices$result")
                }
                urlConnection!!.inputStream
            }
            .subscribeOn(Schedulers.io())
            .flatMap { inputStream -> Observable.just(parsedInputStreamRequest(inputStream)) }
            .subscribeOn(Schedulers.io())
            .flatMap { xml -> Observable.just(parseResultToOnboardingData(xml)) }
            .subscribe(
                { result: OnboardingData? -> if (result!!.isWipe) handleWipeData() },
                { error: Throwable? -> Log.i(TAG, "error", error) })
    }

    /**
     * Kotlin's bufferedReader decodes as UTF-8 by default, and use closes the stream even when
     * reading throws.
     */
    @Throws(IOException::class)
    internal fun parsedInputStreamRequest(result: InputStream): String {
        return result.bufferedReader().use { it.readText() }
    }


    /**
     * Reads credentials and push token from settings, builds the XML body, opens a new connection,
     * writes the body and returns the HTTP status code; the response body is left on urlConnection
     * for the caller.
     */
    private fun triggerRequest(type: RegisterType): Int {
        val username: String = settings.getStr(ESetting.ProvisioningUsername)
        val password: String = settings.getStr(ESetting.ProvisioningPassword)
        val token: String = settings.getStr(ESetting.GcmRegistrationId)
        var urlDeviceRegistration: String? = null
        // REGISTER and REFRESH differ only in the target URL setting and the type passed to the
        // body builder.
        val eSetting =
            if (type == RegisterType.REGISTER) ESetting.DeviceRegistrationUrl else ESetting.ProvisioningRefreshUrl
        urlDeviceRegistration = settings.getStr(eSetting)
        val data = OnboardingHelper.generateXmlForRequest(mContext, settings, username, token, password, type)
        // An empty or malformed URL setting makes this throw, which the Rx callers turn into a
        // failed result.
        val url = URL(urlDeviceRegistration)
        urlConnection = Factories.getHttpClientFactory().newHttpConnection(url)
        // Either the provisioning setting or the client configuration can switch on the custom
        // certificate validation.
        val ignoreCert = (settings.getBool(ESetting.ProvisioningIgnoreTlsCertVerify)
                || ClientConfig.get().shouldForceSslIgnore())
        urlConnection!!.setCustomCpcCertValidation(ignoreCert)
        // Redirects are not followed, so a 3xx status is returned to the caller, which treats it
        // as a failure.
        urlConnection!!.setInstanceFollowRedirects(false)
        urlConnection!!.setRequestProperty(
            "User-Agent",
            LocalString.getBrandedString(mContext, settings.getStr(ESetting.HttpUserAgent))
        )
        urlConnection!!.setRequestMethod("POST")
        urlConnection!!.setConnectTimeout(ONBOARDING_REQUEST_TIME_OUT)
        urlConnection!!.setReadTimeout(ONBOARDING_REQUEST_TIME_OUT)
        urlConnection!!.setDoOutput(true)
        urlConnection!!.setRequestProperty("Content-Type", "text/xml")
        // The declared length must match the bytes written: a body with one "é" is one character
        // but two UTF-8 bytes, so the size comes from the byte array rather than the string
        // length.
        urlConnection!!.setFixedLengthStreamingMode(data.toByteArray().size)
        // All connection options are set before getOutputStream, where the body is sent.
        val out = BufferedOutputStream(urlConnection!!.getOutputStream())
        out.write(data.toByteArray())
        out.flush()
        out.close()
        return urlConnection!!.getResponseCode()
    }


    /**
     * Any exception, from parser setup or from malformed XML, is logged and turned into null.
     */
    internal fun parseResultToOnboardingData(xml: String): OnboardingData? {
        return try {
            val data = OnboardingData()
            val factory = SAXParserFactory.newInstance()
            factory.isNamespaceAware = true
            // Do not resolve external entities from the server response
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            val parser = factory.newSAXParser()
            val reader = parser.xmlReader
            // The handler fills the shared data object while parsing; which one is used follows
            // the same activation-code setting as registerDevice.
            val handler: DefaultHandler =
                if (waitForActivationCode()) IpcoOnboardingHandler(data) else AiratelOnboardingHandler(data)
            reader.contentHandler = handler
            // The text is encoded back to UTF-8 bytes for the parser.
            parser.parse(ByteArrayInputStream(xml.toByteArray(Charset.forName("UTF-8"))), handler)
            data
        } catch (e: Exception) {
            Log.i(TAG,"Onboarding data is null ")
            CrashInDebug.with(TAG, e)
            null
        }
    }

    /**
     * In the activation-code flow both username and password must come back and are committed
     * together. Otherwise the response's phoneId becomes the provisioning password, and the
     * username stays the hashed device id written before the request.
     */
    private fun updateDataSettingsFromResponse(data: OnboardingData): Boolean {
        return if (waitForActivationCode()) {
            val provUsername: String? = data.provisioningUserName
            val provPassword: String? = data.provisioningPassword
            if (!TextUtils.isEmpty(provUsername) && !TextUtils.isEmpty(provPassword)) {
                val transaction = settings.startTransaction()
                transaction.set(ESetting.ProvisioningUsername, provUsername)
                transaction.set(ESetting.ProvisioningPassword, provPassword)
                transaction.commitUpdates()
                true
            } else {
                false
            }
        } else {
            //If prov password is null complete with error
            val provPassword: String? = data.phoneId
            // An empty phoneId leaves settings unchanged and the caller reports false.
            if (TextUtils.isEmpty(provPassword)) {
                return false
            }

            //if prov password is not null save settings
            val transaction = settings.startTransaction()
            transaction.set(ESetting.ProvisioningPassword, provPassword)
            transaction.commitUpdates()
            // Only the fact of the update is logged, not the value.
            LogUtils.debug(TAG, "Provisioning password updated")
            true
        }
    }

    /**
     * Invoked only from wipe, after the server response asks for it.
     */
    private fun handleWipeData() {
        Log.i(TAG,"Handle wipe data ")
       //Wipe is handled using the package manager
       MdmUtils.wipeAllDataWithPackageManager(mContext)
    }

    /**
     * Writes the hashed device id as ProvisioningUsername in its own transaction, replacing any
     * username already stored.
     */
    private fun updateUserNameSetting() {
        val deviceHashId = Utils.System.getHashedDeviceId(mContext)
        val transaction = settings.startTransaction()
        transaction.set(ESetting.ProvisioningUsername, deviceHashId)
        transaction.commitUpdates()
    }

    /**
     * Clears both credentials only when onboarding is enabled; once they are empty,
     * registerAiratelDevice no longer skips its request.
     */
    fun handleClearUsernameAndPassword() {
        if (settings.getBool(ESetting.FeatureOnboarding)) {
            Log.i(TAG,"Handle clear provisioning username and password ")
            val transaction = settings.startTransaction()
            transaction.set(ESetting.ProvisioningUsername, "")
            transaction.set(ESetting.ProvisioningPassword, "")
            transaction.commitUpdates()
        }
    }

    private fun waitForActivationCode(): Boolean {
        return settings.getBool(ESetting.DeviceRegNeedsActivationCode)
    }

    /**
     * True only while registration is enabled and a flow has set OnboardingInProgress without
     * completing.
     */
    fun waitingIdForOnboarding(): Boolean {
        if (!settings.getBool(ESetting.FeatureDeviceRegistration)) return false
        return settings.getBool(ESetting.OnboardingInProgress)
    }

    /**
     * Username, password and server URL from the query are saved first, whatever the later branch;
     * then only the first matching branch runs.
     */
    fun handleOnboardingUri(url: String) {
        val uri: Uri = Uri.parse(url)
        val scheme = uri.scheme

        if (!TextUtils.isEmpty(uri.getQueryParameter(USERNAME_QUERY_KEY))) {
            settings.set(ESetting.ProvisioningUsername, uri.getQueryParameter(USERNAME_QUERY_KEY))
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter(PASSWORD_QUERY_KEY))) {
            settings.set(ESetting.ProvisioningPassword, uri.getQueryParameter(PASSWORD_QUERY_KEY))
        }
        if (!TextUtils.isEmpty(uri.getQueryParameter(PROV_SERVER_URL))) {
            settings.set(ESetting.ProvisioningServerUrl, uri.getQueryParameter(PROV_SERVER_URL))
        }

        // The activation code is saved and registration starts; registerDevice takes the
        // activation-code flow because the setting checked here is true.
        if (settings.getBool(ESetting.DeviceRegNeedsActivationCode) && !TextUtils.isEmpty(uri.getQueryParameter(ACTIVATION_CODE_QUERY_KEY))) {
            Log.d(TAG, "[Onboarding] handleOnboardingUri(): Activation code present. Sending registration request.")
            settings.set(ESetting.ActivationCode, uri.getQueryParameter(ACTIVATION_CODE_QUERY_KEY))
            registerDevice()
            return
        } else if (url.contains("id=undefined")) { // hack
            fireToReloadWebView()
        } else if (scheme == LUCKY_MOBILE_SCHEME) {
            // A redirect value R becomes "R/?id=" followed by the hashed device id; redirect wins
            // over open_url when both are present.
            val lucky_redirect = uri.getQueryParameter(LUCKY_REDIRECT)
            val lucky_open_url = uri.getQueryParameter(LUCKY_OPEN_URL)
            if (!TextUtils.isEmpty(lucky_redirect)) {
                fireToReloadWebView("$lucky_redirect/?id=${Utils.System.getHashedDeviceId(mContext)}")
            } else if (!TextUtils.isEmpty(lucky_open_url)) {
                fireToReloadWebView(lucky_open_url!!)
            } else if (url.contains(LUCKY_RESTART)) {
                fireToReloadWebView()
            }
        } else if (!TextUtils.isEmpty(settings.getStr(ESetting.ProvisioningUsername)) && !TextUtils.isEmpty(settings.getStr(ESetting.ProvisioningPassword))) {
            Log.d(TAG, "[Onboarding] handleOnboardingUri(): Username and password present in the URI. Logging in.")
            provisioning.logIn(settings.getStr(ESetting.ProvisioningUsername),
                settings.getStr(ESetting.ProvisioningPassword), settings.getStr(ESetting.ProvisioningServerUrl), true)
        } else {
            // Any other URI is passed on unchanged for the web view to load.
            fireToReloadWebView(url)
        }
    }

    /**
     * Synchronized on the module instance, so concurrent destroy calls do not interleave their
     * checks.
     */
    @Synchronized
    private fun dispose(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Also stops any registration or wipe request still in flight.
     */
    fun destroy() {
        dispose(disposablePushMessageContent)
        dispose(disposableRegisterAiratelDevice)
        dispose(disposableRegisterOnboardigDevice)
    }

    private fun notifyObserver(desc: INotificationAction<IObserver>) {
        mObservers.notifyObservers(desc)
    }




}
