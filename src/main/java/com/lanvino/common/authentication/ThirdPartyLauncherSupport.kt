/*
 * Drives provisioning.loginState from launcher intents. Each handler waits out a call or
 * conference by rescheduling itself every second, with no retry limit, then acts only on the
 * states it expects. Login saves the credentials before starting the service and calling logIn,
 * and logout clears them after logOut. Calls and collaboration are read through suppliers, so each
 * attempt sees the current instances.
 */
package com.lanvino.common.authentication

import android.content.Intent
import com.lanvino.common.controller.collaboration.CollaborationController
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl
import com.lanvino.common.controller.provisioning.core.EProvisioningState
import com.lanvino.common.controller.provisioning.core.Provisioning
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import com.lanvino.common.util.ThreadExecutors
import org.threeten.bp.Duration

/**
 * Supports intents for logging in and out with credentials supplied by a third-party launcher.
 * Support is enabled by a setting.
 *
 * custom.intent.action.LOGIN logs in with the USERNAME and PASSWORD extras and stores both in
 * settings. custom.intent.action.LOGOUT logs out and clears the stored credentials. Both are
 * postponed while a call or conference is in progress.
 */
class ThirdPartyLauncherSupport(
    private val settings: ISettings<ESetting>,
    private val callsApi: () -> CallsApiImpl?,
    private val collaborationController: () -> CollaborationController,
    private val startBriaVoipService: () -> Unit,
    private val provisioning: Provisioning
) {

    fun handleIntent(intent: Intent) {
        // The flag is checked once per intent; rescheduled retries call the handlers directly and
        // skip this check.
        if (!settings.getBool(ESetting.FeatureThirdPartyLauncherSupport)) {
            Log.e(TAG, "No feature.")
            return
        }

        Log.d(TAG, "Intent action: ${intent.action}.")

        when (intent.action) {
            ACTION_LOGIN -> handleLogin(intent)
            ACTION_LOGOUT -> handleLogout()
            else -> CrashInDebug.with(TAG, "Unknown action: ${intent.action}")
        }
    }

    private fun handleLogin(intent: Intent) {
        Log.d(TAG, "Parsing intent.")
        val username = intent.getStringExtra(USERNAME)
        val password = intent.getStringExtra(PASSWORD)

        // Missing or empty extras drop the intent without a retry.
        if (username.isNullOrEmpty() || password.isNullOrEmpty()) {
            Log.e(TAG, "No credentials.")
            return
        }

        // A null callsApi counts as no call, so then only a live conference can postpone login.
        val callsApi = callsApi()
        if (callsApi?.mostImportantCall != null || collaborationController().isConferenceLive) {
            Log.inDebug(TAG, "In conversation, postponing login.")
            // The same intent is parsed again on each retry, and attempts repeat every second
            // until no call or conference is active.
            ThreadExecutors.scheduleWorkWithDelay(Duration.ofSeconds(1)) { handleLogin(intent) }
            return
        }

        // If the same username is already logged in, nothing changes even if the password differs.
        // A different username logs out first.
        if (provisioning.loginState == EProvisioningState.LoggedIn) {
            if (settings.getStr(ESetting.ProvisioningUsername) == username) {
                Log.w(TAG, "User already logged in, nothing to do.")
                return
            }
            Log.d(TAG, "Changing user, logging out.")
            provisioning.logOut()
        }
        // The state is read again after any logOut above. InProgress aborts, LoggedOut continues
        // to login, and any other state reaches Log.fail.
        if (provisioning.loginState == EProvisioningState.InProgress) {
            Log.w(TAG, "In progress. Behavior undefined.")
            return
        }

        if (provisioning.loginState == EProvisioningState.LoggedOut) {
            Log.d(TAG, "Logging in.")
            // The credentials are saved before logIn, which takes the server URL from settings
            // rather than from the intent.
            settings.set(ESetting.ProvisioningUsername, username)
            settings.set(ESetting.ProvisioningPassword, password)
            startBriaVoipService.invoke()
            provisioning.logIn(username, password, settings.getStr(ESetting.ProvisioningServerUrl))
        } else {
            Log.fail(TAG, "Unexpected login state: ${provisioning.loginState}.")
        }
    }

    /**
     * Logout acts only from LoggedIn. In any other state it just logs, with no retry and without
     * clearing the stored credentials.
     */
    private fun handleLogout() {
        if (provisioning.loginState == EProvisioningState.LoggedIn) {
            val callsApi = callsApi()
            if (callsApi?.mostImportantCall != null || collaborationController().isConferenceLive) {
                Log.inDebug(TAG, "In conversation, postponing logout.")
                // The retry reruns handleLogout itself, so the login state is checked again on
                // each attempt.
                ThreadExecutors.scheduleWorkWithDelay(Duration.ofSeconds(1)) { handleLogout() }
                return
            }
            Log.d(TAG, "Logging out.")
            provisioning.logOut()
            // An empty stored password makes canShowBiometricAuthenticationDialog return false.
            settings.set(ESetting.ProvisioningUsername, "")
            settings.set(ESetting.ProvisioningPassword, "")
        } else {
            Log.i(TAG, "Login state: ${provisioning.loginState}.")
        }
    }

    companion object {
        private const val TAG = "ThirdPartyLauncherSupport"
        private const val ACTION_LOGIN = "custom.intent.action.LOGIN"
        private const val ACTION_LOGOUT = "custom.intent.action.LOGOUT"
        private const val USERNAME = "USERNAME"
        private const val PASSWORD = "PASSWORD"
    }
}
