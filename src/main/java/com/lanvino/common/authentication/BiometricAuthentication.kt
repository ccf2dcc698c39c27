/*
 * Decides whether biometric login can be offered, and shows the prompt for it.
 * canShowBiometricAuthenticationDialog combines stored provisioning settings with the hardware
 * check in isBiometricAuthenticationPossible. That check also reports device capability to
 * analytics on every call. showBiometricAuthenticationDialog builds a prompt, runs its callbacks
 * on the supplied executor and maps terminal outcomes to AuthenticationResult. It does not
 * re-check settings or hardware itself, so callers check availability first.
 */
package com.lanvino.common.authentication

import android.os.Bundle
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.lanvino.common.R
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.android.SystemServices
import com.lanvino.common.uiframework.activities.AbstractActivity
import com.lanvino.common.util.CrashInDebug
import com.lanvino.common.util.Log
import java.util.concurrent.Executor

class BiometricAuthentication(
    private val settings: ISettingsReader<ESetting>,
    private val systemServices: SystemServices,
    private val executor: Executor,
    private val getString: (id: Int) -> String
) {

    /**
     * True only when a non-empty provisioning password is stored and the provisioning, biometric
     * and remember-login flags are all set. The hardware check comes last, so its analytics event
     * is sent only when every setting passes.
     */
    fun canShowBiometricAuthenticationDialog(): Boolean {
        val password = settings.getStr(ESetting.ProvisioningPassword)
        return !password.isNullOrEmpty()
                && settings.getBool(ESetting.FeatureProvisioning)
                && settings.getBool(ESetting.EnableBiometricAuthentication)
                && settings.getBool(ESetting.ProvisioningRememberLogin)
                && isBiometricAuthenticationPossible()
    }

    /**
     * Returns true only for BIOMETRIC_SUCCESS; every other branch records its status and falls
     * through to the final false. Each recognised status sends one fingerprint_capability event,
     * so repeated checks send repeated events.
     */
    fun isBiometricAuthenticationPossible(): Boolean {
        val canAuthenticate = systemServices.biometricManager.canAuthenticate()

        Log.d(TAG, "canAuthenticate(): $canAuthenticate")

        when (canAuthenticate) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                val data = Bundle()
                data.putBoolean("os_capable", true)
                data.putBoolean("has_hardware", true)
                data.putBoolean("has_enrolled", true)
                Analytics.send("fingerprint_capability", data)
                return true
            }

            // The hardware exists but cannot be used now, so only hw_unavailable is set here, not
            // has_hardware.
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                val data = Bundle()
                data.putBoolean("os_capable", true)
                data.putBoolean("hw_unavailable", true)
                Analytics.send("fingerprint_capability", data)
            }

            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                val data = Bundle()
                data.putBoolean("os_capable", true)
                data.putBoolean("has_hardware", false)
                Analytics.send("fingerprint_capability", data)
                Log.d(TAG, "hasHardware: false")
            }

            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                val data = Bundle()
                data.putBoolean("os_capable", true)
                data.putBoolean("has_hardware", true)
                data.putBoolean("has_enrolled", false)
                Analytics.send("fingerprint_capability", data)
                Log.d(TAG, "has_enrolled: false")
            }

            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> {
                val data = Bundle()
                data.putBoolean("os_capable", false)
                Analytics.send("fingerprint_capability", data)
            }

            // This status sends only the unknown flag, with no os_capable value.
            BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> {
                val data = Bundle()
                data.putBoolean("unknown", true)
                Analytics.send("fingerprint_capability", data)
            }

            else -> {
                // A code not listed above sends no analytics and still returns false.
                CrashInDebug.with(TAG, "Unknown code: $canAuthenticate")
            }
        }
        return false
    }

    /**
     * The callback receives Success once for a recognised biometric, or Fail on any terminal
     * error. A rejected attempt that the prompt lets the user retry reports neither.
     */
    fun showBiometricAuthenticationDialog(
        activity: AbstractActivity,
        callback: (AuthenticationResult) -> Unit
    ) {
        // Device credentials are disallowed, so BiometricPrompt requires the negative button text
        // set here. Tapping that button ends the prompt through onAuthenticationError, which
        // reports Fail.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.tBiometricAuthenticationLoginUsingYourBiometricAuthentication))
            .setNegativeButtonText(getString(R.string.tBiometricAuthenticationUsePassword))
            .setConfirmationRequired(false)
            .setDeviceCredentialAllowed(false)
            .build()

        // Callbacks run on the injected executor, not necessarily the main thread. In each
        // terminal case the callback is invoked before the analytics event.
        val biometricPrompt =
            BiometricPrompt(activity, executor, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    Log.d(TAG, "Authentication succeeded.")
                    callback(AuthenticationResult.Success)
                    sendOutcomeToAnalytics("success")
                }

                // A non-matching biometric leaves the prompt open for another try, so only
                // analytics are sent and the callback is not invoked.
                override fun onAuthenticationFailed() {
                    Log.d(TAG, "Authentication failed.")
                    sendOutcomeToAnalytics("transient_error")
                }

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    Log.d(TAG, "Authentication error. Code: $errorCode, message: $errString")
                    callback(AuthenticationResult.Fail)
                    sendOutcomeToAnalytics("authentication_error")
                }

                private fun sendOutcomeToAnalytics(outcome: String) {
                    Analytics.send("fingerprint_authentication", "action_outcome", outcome)
                }
            })

        biometricPrompt.authenticate(promptInfo)
    }

    /**
     * The terminal outcome passed to the caller; errors and cancellations both map to Fail.
     */
    enum class AuthenticationResult {
        Success,
        Fail
    }

    companion object {
        private const val TAG = "BiometricAuthentication"
    }
}
