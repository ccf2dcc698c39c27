/*
 * Drives the login screen: it checks the entered credentials, stores the profile, starts a
 * provisioning login, and turns provisioning callbacks into presenter events and readable error
 * messages. onCreate must run first, because it registers the presenter as a provisioning observer
 * and creates the profile repository and server list that later calls dereference with !!. login
 * runs isLoginPossible, then saveProfileToSetting, then provisioning.logIn, and the result comes
 * back through onProvisioningStateChanged and onProvisioningError. A serialized BehaviorProcessor
 * holds the login button mode: onSubscribe may set it to biometric, and credential edits or a
 * failed biometric check set it back to Normal.
 */
package com.lanvino.voip.ui.login.authentication

import android.text.TextUtils
import android.view.View
import com.lanvino.common.authentication.BiometricAuthentication
import com.lanvino.common.authentication.whispeak.WhispeakAuthentication
import com.lanvino.common.controller.ClientConfig
import com.lanvino.common.controller.phone.PhoneController
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.controller.provisioning.core.IProvisioningObserver
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.provisioning.core.ProvisioningError
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EError
import com.lanvino.common.controller.provisioning.core.ProvisioningError.EReason
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.controller.settings.branding.EGuiVisibility
import com.lanvino.common.controller.settings.branding.EProvisioningServer
import com.lanvino.common.controller.settings.branding.GuiVisibilityStore
import com.lanvino.common.controller.settings.branding.ProfileInfo
import com.lanvino.common.controller.settings.core.Settings
import com.lanvino.common.controller.settings.core.defaults.SettingDefaults
import com.lanvino.common.controller.settings.gui.EGuiElement
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.Log
import com.lanvino.common.util.LogoutByUserAction
import com.lanvino.common.util.Utils
import com.lanvino.voip.R
import com.lanvino.voip.ui.login.multiprofile.MultiProfileRepository
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.processors.FlowableProcessor
import java.util.Locale
import org.threeten.bp.Duration
import org.threeten.bp.Instant

class LoginScreenPresenter : AbstractPresenter(), IProvisioningObserver {

    /**
     * Each access reads the current instance from BriaGraph; nothing is cached in the presenter.
     */
    private val settings: Settings
        get() = BriaGraph.settings
    private val provisioning: Provisioning
        get() = BriaGraph.provisioning
    private val phoneCtrl: PhoneController
        get() = BriaGraph.phoneCtrl
    private val guiVisibilityStore: GuiVisibilityStore
        get() = BriaGraph.guiVisibilityStore
    private var mMultiProfileRepository: MultiProfileRepository? = null
    /**
     * dropCalls sets this after it hangs up or leaves a conference, so the next isLoginPossible
     * skips the on-call warning; login clears it once validation passes.
     */
    private var mCallDroppedInProgress: Boolean = false
    /**
     * Configured provisioning servers, with Custom appended in onCreate; null or empty means no
     * server picker.
     */
    private var mServers: MutableList<EProvisioningServer>? = null
    /**
     * Filled lazily by getAvailableProvisioningUrls; selectProvisioningUrl dereferences it with
     * !!, so that call must come first.
     */
    private var mUrls: Array<String>? = null
    private val biometricAuthentication: BiometricAuthentication
        get() = BriaGraph.biometricAuthentication
    /**
     * BehaviorProcessor replays its latest value to each new subscriber and starts at Normal;
     * toSerialized lets onNext be called from more than one thread.
     */
    private val loginButtonStateProcessor: FlowableProcessor<LoginButtonState> = BehaviorProcessor.createDefault(LoginButtonState.Normal).toSerialized()
    /**
     * Server URL chosen or typed by the user; getActiveServerUrl returns it only when the settings
     * value does not take precedence.
     */
    private var serverUrl = ""
    private val whispeak = WhispeakAuthentication(context)


    override fun onCreate() {
        super.onCreate()
        provisioning.attachObserver(this)
        mMultiProfileRepository = MultiProfileRepository(settings)
        mServers = settings.getList(ESetting.ProvisioningServerSelection, EProvisioningServer::class.java)
        // Custom is added only when servers are configured and the server URL field is Enabled,
        // which makes it the last index.
        mServers?.let { if (it.isNotEmpty() && guiVisibilityStore.getGuiVisibility(EGuiElement.ProvServerUrl) == EGuiVisibility.Enabled) mServers!!.add(EProvisioningServer.Custom) }
        // trim { it <= ' ' } removes leading and trailing spaces and control characters, like
        // Java's String.trim.
        serverUrl = settings.getStr(ESetting.ProvisioningServerUrl).trim { it <= ' ' }
    }

    override fun onDestroy() {
        super.onDestroy()
        provisioning.detachObserver(this)
    }

    override fun onSubscribe() {
        super.onSubscribe()

        val happenedAt = LogoutByUserAction.getHappenedAt()
        // Biometric login is offered only within 20 seconds of a user logout. Example: logout at
        // 10:00:00 and subscribe at 10:00:15 gives UseBiometricAuth; at 10:00:25 it gives Normal.
        if (happenedAt != null && happenedAt.plus(Duration.ofSeconds(20)) > Instant.now() && canShowBiometricAuthenticationDialog()) {
            loginButtonStateProcessor.onNext(LoginButtonState.UseBiometricAuth)
        } else {
            loginButtonStateProcessor.onNext(LoginButtonState.Normal)
        }

        // Replays the last request's error so a view that subscribes after the failure still
        // receives ERROR_PROVISIONING_FAILED.
        if (provisioning.lastRequest?.error?.isError == true)
            onProvisioningError(provisioning.lastRequest?.error!!)
    }

    fun getVisibility(guiKeyName: String): EGuiVisibility? {
        return guiVisibilityStore.getGuiVisibility(EGuiElement.getValue(guiKeyName))
    }

    fun getAccountRegistrationUrl(): String {
        val url = settings.getStr(ESetting.ProvisioningRegisterUrl).trim { it <= ' ' }
        val curLocale = Locale.getDefault()
        val langCode = curLocale.language
        // The backslash keeps the literal placeholder text instead of a Kotlin template, which is
        // then replaced by the default locale's language code, e.g. "fr" for a French device.
        return url.replace("\${langCode}", langCode)
    }

    fun getForgottenUsernameUrl(): String {
        val url = settings.getStr(ESetting.ProvisioningUsernameUrl).trim { it <= ' ' }
        val curLocale = Locale.getDefault()
        val langCode = curLocale.language
        return url.replace("\${langCode}", langCode)
    }

    fun getForgottenPasswordUrl(): String {
        val url = settings.getStr(ESetting.ProvisioningPasswordUrl).trim { it <= ' ' }
        val curLocale = Locale.getDefault()
        val langCode = curLocale.language
        return url.replace("\${langCode}", langCode)
    }

    fun getUserName(): String {
        return settings.getStr(ESetting.ProvisioningUsername)
    }

    fun getPassword(): String {
        return settings.getStr(ESetting.ProvisioningPassword)
    }

    fun getRememberLogin(): Boolean {
        return settings.getBool(ESetting.ProvisioningRememberLogin)
    }

    fun getVersionName(): String {
        return getString(R.string.tVersion) + " " + Utils.Build.getVersion(context)
    }

    fun isTextBeingMasked(): Boolean {
        return settings.getBool(ESetting.FeatureLoginTextMasking)
    }

    fun login(url: String, username: String, password: String, rememberLogin: Boolean, serverTweak: Boolean) {

        if (!isLoginPossible(url, username, password)) {
            return
        }
        // Cleared only after validation, so one dropCalls bypasses the on-call check for one
        // accepted attempt.
        mCallDroppedInProgress = false

        firePresenterEvent(LoginScreenEvents.SETUP_SCREEN_VISIBILITY_AFTER_LOGIN_POSSIBLE)

        /*Reset the expiration time*/
        settings.set(ESetting.ProvisioningLoginExpiration, 0)

        // The login is kept when the user ticks remember-me, when that control is Hidden and
        // auto-login is on, or when provisioning-once is on.
        var lLogin = rememberLogin
        if (getVisibility(PROVISIONING_REMEMBER_ME_VISIBILITY_KEY) == EGuiVisibility.Hidden
            && settings.getBool(ESetting.ProvisioningAutoLogin)) {
            lLogin = true
        }

        if (settings.getBool(ESetting.FeatureProvisioningOnce)) {
            lLogin = true
        }

        // With serverTweak the fixed companion URL replaces the typed one, both in the stored
        // profile and in the login request.
        val lUrl = if (serverTweak) CP_PROVISIONING_LOGIN_URL else url

        // The password is stored only when the login is remembered; otherwise the profile gets
        // null.
        saveProfileToSetting(lUrl, username, if (lLogin) password else null, lLogin)

        provisioning.logIn(username, password, lUrl,
            lLogin, serverTweak)
    }

    /**
     * True when stored profiles are enabled in settings or the client runs in debug mode.
     */
    val isFeatureStoredProfilesAvailable: Boolean
        get() {
            if (settings.getBool(ESetting.FeatureStoredProfiles) || ClientConfig.get().isDebugMode) {
                return true
            }
            return false
        }

    /**
     * Emits again on each change of the stored profile list: GONE while the feature is off or no
     * profiles exist, otherwise VISIBLE.
     */
    val loginWithDifferentAccountVisibility: Observable<Int>
        get() = mMultiProfileRepository!!.observableList.map {
            if (!isFeatureStoredProfilesAvailable || it.isEmpty())
                View.GONE
            else return@map View.VISIBLE
        }

    /**
     * Does nothing when stored profiles are unavailable, so profiles are not kept while the
     * feature is off.
     */
    fun saveProfileToSetting(serverUrl: String?, username: String?, password: String?, keepPassword: Boolean) {
        if (!isFeatureStoredProfilesAvailable) {
            return
        }
        val profile = ProfileInfo()
        profile.serverUrl = serverUrl
        profile.username = username
        profile.password = password
        profile.keepPassword = keepPassword
        mMultiProfileRepository!!.storeProfile(profile)
    }

    fun getActiveServerUrl(): String {
        // && binds before ||, so the settings URL wins when the URL field is not Enabled and there
        // is no server picker, or whenever a second provisioning URL is configured. In every other
        // case the user's serverUrl is returned.
        return if (ClientConfig.get().getGuiVisibility(EGuiElement.ProvServerUrl) != EGuiVisibility.Enabled && !showProvisioningServersSelection() || multiUrlProvisioningSetup()) {
            settings.getStr(ESetting.ProvisioningServerUrl).trim { it <= ' ' }
        } else {
            serverUrl
        }
    }

    fun setServerUrl(value: String) {
        serverUrl = value
    }

    /**
     * Checks run in order, and the first failure fires its own event and returns false. Empty
     * fields are caught before whitespace-only ones: a password of "   " passes the empty check
     * but fails the trimmed check with ERROR_INCORRECT_USERNAME_OR_PASSWORD.
     */
    private fun isLoginPossible(url: String, username: String, password: String): Boolean {
        if (url.trim { it <= ' ' }.isEmpty()) {
            firePresenterEvent(LoginScreenEvents.ERROR_NO_URL)
            return false
        }

        if (username.isEmpty()) {
            firePresenterEvent(LoginScreenEvents.ERROR_NO_USERNAME)
            return false
        }

        if (password.isEmpty()) {
            firePresenterEvent(LoginScreenEvents.ERROR_NO_PASSWORD)
            return false
        }

        if (password.trim { it <= ' ' }.isEmpty() || username.trim { it <= ' ' }.isEmpty()) {
            firePresenterEvent(LoginScreenEvents.ERROR_INCORRECT_USERNAME_OR_PASSWORD)
            return false
        }

        if (!BriaGraph.networkStateReceiver.getActiveNetworkEvent().hasNetwork) {
            firePresenterEvent(LoginScreenEvents.ERROR_NO_INTERNET_CONNECTION)
            return false
        }

        // An active call blocks login with a warning unless dropCalls has just ended it.
        if (!mCallDroppedInProgress && phoneCtrl.hasActiveCall()) {
            firePresenterEvent(LoginScreenEvents.LOGIN_ON_CALL_WARNING)
            return false
        }

        return true
    }

    fun canSendLog(): Boolean {
        return Log.isLoggingEnabled()
    }

    fun multiUrlProvisioningSetup(): Boolean {
        // TextUtils.isEmpty is true for null or "", so any non-empty second URL counts as a
        // multi-URL setup.
        return !TextUtils.isEmpty(settings.getStr(ESetting.ProvisioningServerUrlSecond))
    }

    fun getAvailableProvisioningUrls(): Array<String> {
        if (mUrls == null) {
            // Reads the built-in defaults rather than the current settings, caching index 0 as the
            // primary URL and index 1 as the second.
            val defaults = SettingDefaults.get(context) as ISettingsReader<ESetting?>
            mUrls = arrayOf(defaults.getStr(ESetting.ProvisioningServerUrl), defaults.getStr(ESetting.ProvisioningServerUrlSecond))
        }
        return mUrls!!
    }

    fun showProvisioningServersSelection(): Boolean {
        return mServers != null && mServers!!.isNotEmpty()
    }

    fun getAvailableProvisioningServers(): Array<String?>? {
        return if (mServers != null) {
            // Names keep the order of mServers, so a picker position maps straight back through
            // getSelectedProvisioningServerUrl.
            val displaynames = arrayOfNulls<String>(mServers!!.size)
            for (i in mServers!!.indices)
                displaynames[i] = mServers!![i].displayName
            displaynames
        } else
            null
    }

    fun getSelectedProvisioningServerUrl(position: Int): String {
        // Returns "" when there is no server list, so callers get an empty URL rather than an
        // exception.
        return if (mServers == null || mServers!!.isEmpty()) "" else mServers!![position].url
    }

    fun getSelectedProvisioningServerPosition(url: String?): Int {
        for (i in mServers!!.indices)
            if (url.equals(mServers!![i].url, ignoreCase = true))
                return i
        // With no case-insensitive match it falls back to the last index, the Custom entry
        // whenever onCreate appended it.
        return mServers!!.size - 1/*Index of "Custom"*/
    }

    fun selectProvisioningUrl(position: Int) {
        // The position indexes mUrls, so 0 selects the default primary URL and 1 the second one.
        settings.set(ESetting.ProvisioningServerUrl, mUrls!![position])
    }

    fun isLoggingIn(): Boolean {
        return provisioning.loginState == EProvisioningState.InProgress
    }

    fun setLoginSkipped() {
        provisioning.skipLogin()
    }

    /**
     * Only InProgress produces an event; other states are just logged here, and failures arrive
     * through onProvisioningError.
     */
    override fun onProvisioningStateChanged() {
        val loginState = provisioning.loginState
        debug("onProvisioningStateChanged() called with: loginState = [$loginState]")

        if (loginState == EProvisioningState.InProgress) {
            firePresenterEvent(LoginScreenEvents.LOGIN_IN_PROGRESS)
        }
    }

    /**
     * Sets a localized message on the error object for contact and response errors, chosen by
     * reason, and then fires ERROR_PROVISIONING_FAILED with it. Other error kinds keep their
     * message. Example: ErrorContactingServer with Unauthorized gets the verify-user-or-password
     * text.
     */
    override fun onProvisioningError(error: ProvisioningError) {
        debug("onProvisioningError() called with: error = [$error]")
        when (error.error) {
            EError.ErrorContactingServer -> {
                if (error.reason == EReason.NoNetwork) {
                    if (isWifiOnlyRegistration && noWiFiConnectivity()) {
                        error.message = getString(R.string.tErrorContactingProvServerNoWiFiNetwork)
                    } else {
                        error.message = getString(R.string.tErrorContactingProvServerNoNetwork)
                    }
                } else {
                    if (error.reason == EReason.Unauthorized) {
                        error.message = getString(R.string.tProvVerifyUserOrPassword)
                    } else {
                        if (error.reason == EReason.SslException) {
                            error.message = getString(R.string.tErrorContactingProvServerSslError)
                        } else {
                            error.message = getString(R.string.tErrorContactingProvServer)
                        }
                    }
                }
            }
            EError.ErrorProcessingResponse ->
                error.message = getString(R.string.tUnableToRetreiveData)
            else -> {
            }
        }
        firePresenterEvent(LoginScreenEvents.ERROR_PROVISIONING_FAILED, error)
    }

    fun canShowBiometricAuthenticationDialog() = biometricAuthentication.canShowBiometricAuthenticationDialog()

    /**
     * Reads through Settings.get(context) instead of the BriaGraph-backed settings property.
     */
    val isFeatureGenband: Boolean get() = Settings.get(context).getBool(ESetting.FeatureGenband)


    val isFeatureWhispeak: Boolean
        get() = settings.getBool(ESetting.FeatureWhispeak)

    /**
     * A live conference or conference call takes priority over plain calls; the flag is set only
     * when something was actually ended.
     */
    fun dropCalls() {
        if ((BriaGraph.collaborationController.isConferenceLive || BriaGraph.collaborationController.hasConferenceCall())) {
            mCallDroppedInProgress = true
            BriaGraph.collaborationController.leaveConference()
        } else if (phoneCtrl.hasActiveCall()) {
            mCallDroppedInProgress = true
            phoneCtrl.hangupAll()
        }
    }

    /**
     * Does nothing when the dialog cannot be shown; on any non-Success result the button returns
     * to Normal before the failure event.
     */
    fun showBiometricAuthenticationDialogIfNeeded(abstractActivity: AbstractActivity) {
        if (canShowBiometricAuthenticationDialog()) {
            biometricAuthentication.showBiometricAuthenticationDialog(abstractActivity) {
                if (it == BiometricAuthentication.AuthenticationResult.Success) {
                    firePresenterEvent(LoginScreenEvents.BIOMETRIC_AUTHENTICATION_SUCCESS)
                } else {
                    loginButtonStateProcessor.onNext(LoginButtonState.Normal)
                    firePresenterEvent(LoginScreenEvents.BIOMETRIC_AUTHENTICATION_FAIL)
                }
            }
        }
    }

    /**
     * Exposed read-only as a Flowable; new subscribers immediately get the current mode.
     */
    val loginButtonState: Flowable<LoginButtonState> get() = loginButtonStateProcessor

    /**
     * Any credential edit drops the biometric offer and returns the button to its plain login
     * mode.
     */
    fun usernameWasUpdated() {
        loginButtonStateProcessor.onNext(LoginButtonState.Normal)
    }

    fun passwordWasUpdated() {
        loginButtonStateProcessor.onNext(LoginButtonState.Normal)
    }

    fun rememberLoginWasUpdated() {
        loginButtonStateProcessor.onNext(LoginButtonState.Normal)
    }

    fun whispeakCreateEnrollment() {
        whispeak.createEnrollment("en")
    }

    fun whispeakPerformAuthentication() {
        // An empty speaker means no enrollment exists yet, so a toast is shown instead of starting
        // authentication.
        if (whispeak.speaker.isEmpty()) {
            firePresenterEvent(LoginScreenEvents.SHOW_TOAST, "Enroll first!")
        } else {
            whispeak.performAuthentication()
        }
    }

    /**
     * Event types passed to firePresenterEvent for the view to react to; ERROR_PROVISIONING_FAILED
     * and SHOW_TOAST carry a payload.
     */
    enum class LoginScreenEvents: IPresenterEventTypeEnum {
        ERROR_NO_USERNAME,
        ERROR_NO_PASSWORD,
        ERROR_INCORRECT_USERNAME_OR_PASSWORD,
        ERROR_NO_URL,
        LOGIN_IN_PROGRESS,
        ERROR_PROVISIONING_FAILED,
        ERROR_NO_INTERNET_CONNECTION,
        LOGIN_ON_CALL_WARNING,
        SETUP_SCREEN_VISIBILITY_AFTER_LOGIN_POSSIBLE,
        BIOMETRIC_AUTHENTICATION_SUCCESS,
        BIOMETRIC_AUTHENTICATION_FAIL,
        SHOW_TOAST
    }


    /**
     * Normal is plain credential login; UseBiometricAuth is set only by onSubscribe after a recent
     * user logout.
     */
    enum class LoginButtonState {
        Normal,
        UseBiometricAuth
    }

    companion object {
        /**
         * Login URL that replaces the entered one when login is called with serverTweak.
         */
        private const val CP_PROVISIONING_LOGIN_URL = "https://provisioning-dev.example/login"

        /*GUI elements IDs in strings*/
        const val PROVISIONING_PASSWORD_EYE_VISIBILITY_KEY = "ProvPasswordEye"
        /**
         * These keys go to getVisibility, which resolves them through EGuiElement.getValue; login
         * reads the remember-me key to decide whether to force remembering.
         */
        const val PROVISIONING_SKIP_VISIBILITY_KEY = "ProvSkipButton"
        const val PROVISIONING_FORGOT_USERNAME_VISIBILITY_KEY = "ForgotUsername"
        const val PROVISIONING_FORGOT_PASSWORD_VISIBILITY_KEY = "ForgotPassword"
        const val PROVISIONING_REMEMBER_ME_VISIBILITY_KEY = "ProvRememberMe"
        const val PROVISIONING_REGISTER_ACCOUNT_VISIBILITY_KEY = "ProvRegisterAcct"
        const val PROVISIONING_SERVER_URL_VISIBILITY_KEY = "ProvServerUrl"
    }
}
