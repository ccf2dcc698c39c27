/*
 * Connects the onboarding web page screen to the app-wide settings, the onboarding module and the
 * network state stream, all taken from BriaGraph. onCreate registers the presenter as a weak
 * observer of the onboarding module and subscribes to network events on an IO thread, delivering
 * them on the main thread. onDestroy undoes both. Network changes and onboarding module callbacks
 * are turned into Events for the screen. The remaining methods are direct queries and commands the
 * screen calls itself.
 */
package com.lanvino.voip.ui.login.onboarding

import android.text.TextUtils
import com.lanvino.common.controller.onboarding.OnboardingModule
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.LocalString
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import kotlin.text.Charsets

class OnboardingWebViewPresenter : AbstractPresenter(), OnboardingModule.IObserver {
    companion object {
        private const val TAG = "OnboardingWebViewPresenter"
    }

    /**
     * NETWORK_DISCONNECTED carries the failed-page HTML as its data. RELOAD_WEBVIEW carries either
     * nothing or a URL, and the screen falls back to urlToLoad when it gets nothing.
     */
    enum class Events : IPresenterEventTypeEnum {
        NETWORK_DISCONNECTED, RELOAD_WEBVIEW
    }

    /**
     * Stays null until onCreate; it is kept so that onDestroy can end the network subscription.
     */
    private var networkDisposable: Disposable? = null

    override fun onCreate() {
        super.onCreate()

        // Attached weakly, so the module does not keep the presenter alive; it is detached again
        // in onDestroy.
        onboardingModule.getObservable().attachWeakObserver(this)

        val netFlowable = BriaGraph.networkStateReceiver
                .getNetworkEventFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        networkDisposable = netFlowable.subscribeBy(
                onNext = { event ->
                    if (event.hasNetwork) {
                        // Sent without data, so the screen either registers the device or loads
                        // urlToLoad.
                        firePresenterEvent(Events.RELOAD_WEBVIEW)
                    } else {
                        // The failed page is read from the raw resource again on every disconnect
                        // event.
                        firePresenterEvent(Events.NETWORK_DISCONNECTED, failedPage)
                    }
                },
                onError = { CrashInDebug.with(TAG, "networkDisposable error", it) },
                onComplete = { Log.w(TAG, "networkDisposable complete") }
        )
    }

    override fun onDestroy() {
        super.onDestroy()

        onboardingModule.getObservable().detachObserver(this)
        networkDisposable?.dispose()
    }

    /**
     * These getters look the value up in BriaGraph on each access and never cache it.
     */
    private val settings get() = BriaGraph.settings as ISettingsReader<ESetting>
    private val onboardingModule get() = BriaGraph.onboardingModule
    private val provisioning get() = BriaGraph.provisioning
    private val networkStateReceiver get() = BriaGraph.networkStateReceiver

    val urlToLoad: String
        get() {
            val url = settings.getStr(ESetting.UrlToOnboardingWebPage)
            // The raw setting is passed through branding with the presenter's context before it is
            // loaded.
            return LocalString.getBrandedString(context, url)
        }

    /**
     * @return true if the user has already stored username and password. Otherwise, false.
     */
    fun attemptToLogIn(): Boolean {
        val username = settings.getStr(ESetting.ProvisioningUsername)
        val password = settings.getStr(ESetting.ProvisioningPassword)
        val stMsUrl = settings.getStr(ESetting.ProvisioningServerUrl)

        // All three values must be non-empty; for example, a stored username and password with an
        // empty server URL means no login and false.
        if (!TextUtils.isEmpty(username) &&
            !TextUtils.isEmpty(password) &&
            !TextUtils.isEmpty(stMsUrl)
        ) {
            provisioning.logIn(username, password, stMsUrl, true)
            return true
        } else {
            // The password itself is never written to the log, only "***" or an empty value.
            debug("[Onboarding] attemptToLogIn(): Parameters missing. \nUsername: $username\nPassword: ${if (TextUtils.isEmpty(password)) "" else "***"}\nServer URL: $stMsUrl")
            return false
        }
    }

    val loadingPage: String
        get() = getString(R.string.LocalConnectingHtmlPage)

    val failedPage: String get() = getResourcePage(R.raw.onboarding_failedtoconnect)

    /**
     * Reads the whole raw resource as UTF-8 text. On an IOException it returns an empty string, so
     * the web view shows a blank page.
     */
    private fun getResourcePage(rawRes: Int): String {
        var page = ""
        try {
            resources.openRawResource(rawRes).use { openRawResource ->
                val bytes = ByteArray(openRawResource.available())
                openRawResource.read(bytes)
                page = String(bytes, Charsets.UTF_8)
            }
        } catch (e: IOException) {
            Log.e(TAG, "[Onboarding] getErrorPage(): Unable to get the error page.", e)
        }
        return page
    }

    /**
     * The result value is ignored, so success and failure both cause a reload; the screen then
     * decides again whether registration is still needed.
     */
    override fun onRegisterDeviceResult(result: Boolean) {
        firePresenterEvent(Events.RELOAD_WEBVIEW)
    }

    override fun fireReloadWebView(url: String) {
        // The URL is forwarded as event data so the screen loads it instead of the default
        // onboarding URL.
        firePresenterEvent(Events.RELOAD_WEBVIEW, url)
    }

    fun checkNetworkAvailable(): Boolean {
        // Takes a snapshot of the current network, separate from the event stream subscribed in
        // onCreate.
        val networkEvent = networkStateReceiver.getActiveNetworkEvent()
        return networkEvent.hasNetwork
    }

    fun waitingIDForOnboarding(): Boolean {
        return if (onboardingModule.waitingIdForOnboarding()) true else false
    }

    fun isFeatureDeviceRegistration(): Boolean {
        return settings.getBool(ESetting.FeatureDeviceRegistration)
    }

    fun handleRegisterDeviceId() {
        onboardingModule.registerDevice()
    }

    fun handleOnboardingUrl(url: String) {
        onboardingModule.handleOnboardingUri(url)
    }

    fun isFeatureLockedRotation(): Boolean {
        return settings.getBool(ESetting.FeatureLockedRotationOnWebView)
    }

    fun isCompleteRegisterDeviceID(): Boolean {
        return onboardingModule.isRegisterDeviceComplete
    }
}
