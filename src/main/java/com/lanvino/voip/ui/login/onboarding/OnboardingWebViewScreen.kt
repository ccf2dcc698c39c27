/*
 * Hosts the onboarding web view and its progress bar, and sends every navigation the page requests
 * to the presenter. onCreate first wires the web view's page and URL observables. It then chooses
 * one outcome: start a login with stored credentials, show a registration toast, load the
 * onboarding URL, or show the failed page. Later, presenter events drive reloads and the offline
 * page. When the locked-rotation feature is on, orientation is locked in onCreate and released in
 * onDestroy.
 */
package com.lanvino.voip.ui.login.onboarding

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.lanvino.common.controller.onboarding.OnboardingModule
import com.lanvino.common.databinding.OnboardingWebViewScreenBinding
import com.lanvino.common.uiframework.presenters.PresenterEvent
import com.lanvino.common.uiframework.screens.AbstractScreen
import com.lanvino.common.util.Log
import com.lanvino.voip.R
import com.lanvino.voip.ui.login.onboarding.OnboardingWebViewPresenter.Events

class OnboardingWebViewScreen : AbstractScreen<OnboardingWebViewPresenter, OnboardingWebViewScreenBinding>() {
    private val TAG = "OnboardingWebViewScreen"

    override fun getPresenterClass(): Class<OnboardingWebViewPresenter> {
        return OnboardingWebViewPresenter::class.java
    }

    override fun getTitle(): String {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (presenter.isFeatureLockedRotation()) {
            // Released back to unspecified in onDestroy, but only while the feature is still
            // enabled.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }

        binding.onboardingWebViewScreenWebView.loadPageStartedObservable.subscribe {
            // When offline the bar stays hidden, so it does not spin over the failed page.
            if (presenter.checkNetworkAvailable()) {
                binding.onboardingWebViewScreenProgressBar.visibility = View.VISIBLE
            }
        }
        binding.onboardingWebViewScreenWebView.loadPageFinishedObservable.subscribe { binding.onboardingWebViewScreenProgressBar.visibility = View.GONE }

        // Navigation is never loaded here directly; each URL goes to the onboarding module, which
        // may answer through fireReloadWebView.
        binding.onboardingWebViewScreenWebView.overrideUrlObservable.subscribe { url ->
            if (!presenter.checkNetworkAvailable()) {
                Log.i(TAG, "override url not possible, don't have networking")
                binding.onboardingWebViewScreenWebView.loadDataWithBaseURL(
                    null,
                    presenter.failedPage,
                    "text/html",
                    "UTF-8",
                    null
                )
                // Hidden explicitly because the failed page replaces the navigation that would
                // have finished normally.
                binding.onboardingWebViewScreenProgressBar.visibility = View.GONE
                return@subscribe
            }

            presenter.handleOnboardingUrl(url)
        }

        val featureDeviceRegistration = presenter.isFeatureDeviceRegistration()

        var hasActivationLimit = false
        // Any saved-state entry under this key counts as true whatever its value. Otherwise the
        // intent extra's Boolean is used, so an extra of false leaves the flag false.
        if (savedInstanceState != null && savedInstanceState.containsKey(OnboardingModule.DEVICE_ACTIVATION_LIMIT)) {
            hasActivationLimit = true
        } else if (activity.intent?.extras?.get(OnboardingModule.DEVICE_ACTIVATION_LIMIT) != null) {
            hasActivationLimit = activity.intent?.extras?.get(OnboardingModule.DEVICE_ACTIVATION_LIMIT) as Boolean
        }

        // Stored-credential login is skipped when device registration is enabled. If a login
        // starts, onCreate returns early and loads no page.
        if (presenter.checkNetworkAvailable() && !featureDeviceRegistration) {
            if (presenter.attemptToLogIn()) {
                Log.i(TAG, "We have already stored username/password, trigger provisioning login")
                return
            }
        }

        if (!hasActivationLimit && presenter.checkNetworkAvailable()) {
            // While waiting for an ID, nothing is loaded here; a later RELOAD_WEBVIEW from the
            // registration result loads the page.
            if (presenter.waitingIDForOnboarding()) {
                toastShort(R.string.tRegisterDeviceIdMessage)
            } else {
                val url = presenter.urlToLoad
                Log.i(TAG, "Start to load url= $url")

                reloadWebView(url)
            }
        } else {
            Log.i(TAG, "Have device activation limit or dont have networking")
            binding.onboardingWebViewScreenWebView.loadDataWithBaseURL(
                null,
                presenter.failedPage,
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    override fun onStart(savedInstanceState: Bundle?) {
        super.onStart(savedInstanceState)
        // Paired with unsubscribe in onStop, so presenter events are handled only while the screen
        // is started.
        presenter.subscribe(this)
    }

    override fun onStop(finishing: Boolean) {
        super.onStop(finishing)

        presenter.unsubscribe(this)
    }

    override fun onDestroy(isFinishing: Boolean) {
        super.onDestroy(isFinishing)
        if (presenter.isFeatureLockedRotation()) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        // Done after restoring orientation, because that step still queries the presenter.
        destroyPresenter()
    }

    override fun onPresenterEvent(event: PresenterEvent) {
        if (event.type is Events) {
            when (event.type) {
                Events.NETWORK_DISCONNECTED -> {
                    binding.onboardingWebViewScreenProgressBar.visibility = View.GONE
                    toastShort(R.string.tNoDataNetworkAvailable)
                    binding.onboardingWebViewScreenWebView.loadDataWithBaseURL(
                        null,
                        event.data as String,
                        "text/html",
                        "UTF-8",
                        null
                    )
                }

                Events.RELOAD_WEBVIEW -> {
                    // While registration is enabled but incomplete, a reload triggers registration
                    // instead. Its result fires RELOAD_WEBVIEW again, which loads the URL once
                    // registration is complete.
                    if (presenter.isFeatureDeviceRegistration() && !presenter.isCompleteRegisterDeviceID()) {
                        presenter.handleRegisterDeviceId()
                    } else {
                        // For example, data from onRegisterDeviceResult or from a network regain
                        // is null, so urlToLoad is used instead.
                        var url = event.data as String?
                        if (TextUtils.isEmpty(url)) {
                            url = presenter.urlToLoad
                        }
                        reloadWebView(url!!)
                    }
                }
            }
        }
    }

    fun reloadWebView(url: String) {
        // Clear the back-stack from the web view before reloading
        binding.onboardingWebViewScreenWebView.clearHistory()
        // Passing true also removes the web view's disk cache files, so the page is fetched fresh.
        binding.onboardingWebViewScreenWebView.clearCache(true)
        binding.onboardingWebViewScreenWebView.loadUrl(url)

        Log.i(TAG, "reload web view with url = $url")
    }

    override fun onNewConfig(savedInstanceState: Bundle?) {
        super.onNewConfig(savedInstanceState)

        if (savedInstanceState != null && savedInstanceState.containsKey(OnboardingModule.DEVICE_ACTIVATION_LIMIT)) { // Device activation limit reached: show the failed page
            binding.onboardingWebViewScreenWebView.loadDataWithBaseURL(
                null,
                presenter.failedPage,
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    override fun inflateLayoutAndGetBinding(inflater: LayoutInflater): OnboardingWebViewScreenBinding {
        return OnboardingWebViewScreenBinding.inflate(inflater)
    }
}
