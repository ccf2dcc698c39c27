/*
 * Builds the ordered list of first-run setup screens from current permissions, stored settings,
 * billing and licence state, and device features. The screens getter rereads everything on each
 * access and appends screens in its own fixed sequence: phone state, subscription, EULA, doze,
 * call head, microphone, location permission, location services, data collection, then What's New.
 * setWhatsNewComplete records the current version code, and the private check compares against it,
 * so What's New stays out of the list until the version code changes. The only state kept between
 * calls lives in settings.
 */
package com.lanvino.common.wizard

import android.Manifest
import android.content.Context
import android.text.TextUtils
import com.lanvino.common.R
import com.lanvino.common.analytics.Analytics
import com.lanvino.common.controller.billing.BillingUtils
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettings
import com.lanvino.common.controller.settings.ISettingsReader
import com.lanvino.common.modules.BriaGraph
import com.lanvino.common.permission.PermissionChecker
import com.lanvino.common.pushtotalk.aina.AinaPttVoiceResponderAdapter
import com.lanvino.common.util.AndroidUtils
import com.lanvino.common.util.Log
import com.lanvino.common.util.Utils

@Suppress("unused")
class WizardManager(
    private val context: Context,
    private val settings: ISettings<ESetting>,
    private val permissionChecker: PermissionChecker,
    private val ainaPttVoiceResponderAdapter: AinaPttVoiceResponderAdapter
) {

    /**
     * Declaration order here does not set display order; for example WHATS_NEW is declared fifth
     * but is always appended last by screens.
     */
    enum class Screen {
        WIZARD_EULA, // if not subscription
        SUBSCRIPTION_PHONE_STATE, // if subscription && (READ_PHONE_STATE not granted)
        WIZARD_DOZE,
        WIZARD_CALL_HEAD,
        WHATS_NEW,
        WIZARD_SUBSCRIPTION_INTRO, // if subscription
        WIZARD_SUBSCRIPTION, // if subscription
        WIZARD_LOCATION_PERMISSION,
        WIZARD_LOCATION_SERVICES,
        WIZARD_DATA_COLLECTION,
        WIZARD_PHONE_STATE, // if !subscription && (READ_PHONE_STATE not granted)
        WIZARD_MICROPHONE_PERMISSION
    }

    /**
     * Returns the steps required to be shown this run.
     *
     * @return Steps to be shown at launch
     */
    val screens: MutableList<Screen>
        get() {
            // A new list is built on every read, so callers may change it without affecting later
            // reads.
            val result: MutableList<Screen> = ArrayList()
            val hasPhonePermission: Boolean = permissionChecker.isPermissionGranted("android.permission.READ_PHONE_STATE")
            val eulaAccepted: Boolean = settings.getBool(ESetting.EulaAccepted)
            val eulaAvailable: Boolean = !AndroidUtils.isRawResourceEmpty(context, R.raw.eula)
            val neverShowDozeMode: Boolean = settings.getBool(ESetting.DozeModeNeverShow)
            val neverCallHead: Boolean = settings.getBool(ESetting.CallHeadNeverShow)
            // Subscription mode needs both billing availability and the feature flag; if either is
            // false, the non-subscription path applies (WIZARD_PHONE_STATE and possibly
            // WIZARD_EULA).
            val isSubscription: Boolean = BillingUtils.isBillingAvailable() && settings.getBool(ESetting.FeatureSubscriptionLicensing)
            val wasSubscription: Boolean = settings.getBool(ESetting.BillingWasSubscribed)
            val bypass: Boolean = settings.getBool(ESetting.WizardBackdoor)
            // The phone-state check runs before the backdoor check, so even with WizardBackdoor
            // set, a missing READ_PHONE_STATE still yields one phone-state screen.
            if (isSubscription) {
                if (!hasPhonePermission) {
                    result.add(Screen.SUBSCRIPTION_PHONE_STATE)
                }
            } else {
                if (!hasPhonePermission) {
                    result.add(Screen.WIZARD_PHONE_STATE)
                }
            }
            // developer backdoor
            if (bypass) {
                // Returns with at most the phone-state screen and skips every later check.
                return result
            }
            // Example: subscription mode, not licensed and never subscribed gives intro plus full
            // subscription; licensed with the EULA not accepted gives the intro only; licensed
            // with the EULA accepted gives neither.
            if (isSubscription) {
                val isLicensed: Boolean = BriaGraph.licenseController.isLicensed()
                // If the user is already licensed or was subscribed, show only the Intro, not the full-screen subscription
                if (!isLicensed && !wasSubscription) {
                    result.add(Screen.WIZARD_SUBSCRIPTION_INTRO)
                    result.add(Screen.WIZARD_SUBSCRIPTION)
                } else {
                    if (!eulaAccepted) {
                        result.add(Screen.WIZARD_SUBSCRIPTION_INTRO)
                    }
                }
            }
            // The EULA screen appears only outside subscription mode and only when the raw eula
            // resource is non-empty; in subscription mode EulaAccepted only decides whether the
            // intro is shown.
            if (!eulaAccepted && !isSubscription && eulaAvailable) {
                result.add(Screen.WIZARD_EULA)
            }
            val canWhitelistDoze = permissionChecker.isPermissionGranted(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            // Doze needs the app to hold the battery-optimization request permission, no opt-out,
            // and the app not already whitelisted.
            if ((canWhitelistDoze && !neverShowDozeMode) && !AndroidUtils.checkDozeModeWhitelist(context)) {
                result.add(Screen.WIZARD_DOZE)
            }
            val canShowCallHead = permissionChecker.specialPermissions.canDrawOverlays()
            // The log lines inside run only when the call head screen is actually added.
            if((!canShowCallHead && !neverCallHead) && !Utils.System.isChromebook(context)) {
                Log.i(TAG, "WIZARD_CALL_HEAD: eval_start")
                Log.i(TAG, "checkCallHeadsPermission(): $canShowCallHead")
                Log.i(TAG, "neverShowCallHead: $neverCallHead")
                Log.i(TAG, "Utils.System.isChromebook(getContext()): ${Utils.System.isChromebook(context)}")
                result.add(Screen.WIZARD_CALL_HEAD)
                Log.i(TAG, "WIZARD_CALL_HEAD: eval_stop")
            }
            // Show the microphone permission screen unless the user opted out
            var microphonePermissionNeverShow : Boolean = settings.getBool(ESetting.MicrophonePermissionNeverShow)
            // Shown when RECORD_AUDIO is missing, unless MicrophonePermissionNeverShow is set.
            if(!permissionChecker.isPermissionGranted(Manifest.permission.RECORD_AUDIO) && !microphonePermissionNeverShow) {
                result.add(Screen.WIZARD_MICROPHONE_PERMISSION)
            }
            // Needs fine location missing, no opt-out, and either the GPS SIP header feature or a
            // paired push-to-talk device whose implementation needs location.
            if (!permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !settings.getBool(ESetting.LocationServiceNeverShow)) {
                val shouldAddGPSSipHeader: Boolean = settings.getBool(ESetting.FeatureAddGpsSipHeader)
                val shouldShowPTTLocationScreen: Boolean =
                    settings.getBool(ESetting.FeaturePushToTalk) &&
                    ainaPttVoiceResponderAdapter.deviceIsPaired() &&
                    ainaPttVoiceResponderAdapter.implementationNeedsLocationPermissions
                if (shouldAddGPSSipHeader || shouldShowPTTLocationScreen) {
                    result.add(Screen.WIZARD_LOCATION_PERMISSION)
                }
            }
            // Uses a separate opt-out (LocationServicesNeverShow, not LocationServiceNeverShow)
            // and only the push-to-talk condition; the GPS SIP header flag alone never adds this
            // screen.
            if(!permissionChecker.specialPermissions.locationServicesEnabled && !settings.getBool(ESetting.LocationServicesNeverShow)) {
                if(settings.getBool(ESetting.FeaturePushToTalk)
                    && ainaPttVoiceResponderAdapter.deviceIsPaired()
                    && ainaPttVoiceResponderAdapter.implementationNeedsLocationPermissions) {
                    result.add(Screen.WIZARD_LOCATION_SERVICES)
                }
            }
            val featureProvisioning: Boolean = settings.getBool(ESetting.FeatureProvisioning)
            val collectDataPendingResponse: Boolean = !settings.getBool(ESetting.DataCollectionScreenComplete)
            // Asked only when analytics is available, no answer has been recorded yet, and
            // provisioning is off.
            if (Analytics.isAvailable() && collectDataPendingResponse && !featureProvisioning) {
                result.add(Screen.WIZARD_DATA_COLLECTION)
            }
            val whatsNewAvailable = settings.getBool(ESetting.WhatsNewFeature)
            if (whatsNewAvailable) {
                val whatsNewArray: Array<String> =
                    context.resources.getStringArray(R.array.whats_new_description_array)
                // Only show the screen if at least one description is not empty
                var ignoreWhatsNewScreen = true
                // Example: ["", "", "Faster calls"] clears the flag at the third entry; an
                // all-empty or empty array keeps the screen hidden.
                for (whatsNewDescription in whatsNewArray) {
                    if (!TextUtils.isEmpty(whatsNewDescription)) {
                        ignoreWhatsNewScreen = false
                        break
                    }
                }
                if (!isWhatsNewComplete(context, settings) && !ignoreWhatsNewScreen) {
                    result.add(Screen.WHATS_NEW)
                }
                // These logs run whenever the feature is on, even if the screen was not added; the
                // second isWhatsNewComplete call rereads settings.
                Log.i(TAG, "whatsNewFeature = $whatsNewAvailable")
                Log.i(TAG, "isWhatsNewComplete = ${isWhatsNewComplete(context, settings)}")
            }
            return result
        }



    /**
     * Marks the what's new screen as seen for the current version code.
     */
    fun setWhatsNewComplete() {
        // After an app update the version code differs from this stored value, so WHATS_NEW
        // returns on the next read of screens.
        settings.set(ESetting.WhatsNewRevision, Utils.Build.getVersionCode(context))
    }

    /**
     * True only when the stored WhatsNewRevision equals the current version code; a never-written
     * or different revision gives false.
     */
    private fun isWhatsNewComplete(context: Context, settingsCtrl: ISettingsReader<ESetting>): Boolean {
        val currentRevision = Utils.Build.getVersionCode(context)
        val displayedRevision = settingsCtrl.getStr(ESetting.WhatsNewRevision)
        return currentRevision == displayedRevision
    }

    companion object {
        private const val TAG = "WizardManager"
    }
}
