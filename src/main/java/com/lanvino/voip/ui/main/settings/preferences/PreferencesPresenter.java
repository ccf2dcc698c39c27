/*
 * Decides, row by row, whether each entry on a preferences screen is shown, read-only or hidden,
 * and reads and writes the values behind those rows in the shared Settings store.
 * getPreferenceVisibility starts from the base class result and overrides it using settings flags,
 * license checks, the OS level, device hardware and whether a call is active. Push-to-talk-only
 * mode overrides nearly every row. mCallInProgress is kept current by a calls listener and is
 * rechecked on subscribe. A change in that flag, or in certain settings, fires REFRESH so the
 * screen recomputes. Quick responses and call-blocking numbers are dynamic rows backed by one list
 * setting each, and any add, remove or edit rewrites the whole list.
 */
package com.lanvino.voip.ui.main.settings.preferences;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import com.lanvino.common.analytics.Analytics;
import com.lanvino.common.analytics.BIAnalytics;
import com.lanvino.common.authentication.BiometricAuthentication;
import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.controller.license.LicenseController;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.phone.CallBlockingHelper;
import com.lanvino.common.controller.phone.CallBlockingItem;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.phone.callsapi.CallInfo;
import com.lanvino.common.controller.phone.callsapi.CallsApiAdapter;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.branding.GuiVisibilityStore;
import com.lanvino.common.controller.settings.branding.TelecomAudioFixParameters;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.core.storage.ESettingDataOrigin;
import com.lanvino.common.controller.settings.gui.CustomGuiElement;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.controller.settings.gui.IGuiElement;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.permission.PermissionChecker;
import com.lanvino.common.uiframework.presenters.IPresenterEventTypeEnum;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.DeviceOrientationSensor;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Utils;
import com.lanvino.common.util.Validator;
import com.lanvino.voip.R;
import com.lanvino.voip.ui.main.settings.AbstractPreferencePresenter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as both the screen's presenter and a settings observer. Call listening and settings
 * observation are active only between onSubscribe and onUnsubscribe.
 */
public class PreferencesPresenter extends AbstractPreferencePresenter implements ISettingsObserver {

    private static final String TAG = "PreferencesPresenter";

    /**
     * Settings handed to the base class through getSettingsThatInfluenceVisibilities. Most of
     * these entries are read by a branch of getPreferenceVisibility, so changing one can show or
     * hide rows.
     */
    private Set<Object> mSettingsThatInfluenceVisibilities = new HashSet<>();
    {
        // Filled in an instance initializer, so each presenter builds its own copy of the set.
        mSettingsThatInfluenceVisibilities.add(ESetting.VideoEnabled);
        mSettingsThatInfluenceVisibilities.add(ESetting.Allow3gCall);
        mSettingsThatInfluenceVisibilities.add(ESetting.ImPresence);
        mSettingsThatInfluenceVisibilities.add(ESetting.Sms);
        mSettingsThatInfluenceVisibilities.add(ESetting.CustomPrefixCallingEnabled);
        mSettingsThatInfluenceVisibilities.add(ESetting.ForwardCalls);
        mSettingsThatInfluenceVisibilities.add(ESetting.NotificationsEnabled);
        mSettingsThatInfluenceVisibilities.add(ESetting.NabSyncEnabled);
        mSettingsThatInfluenceVisibilities.add(ESetting.CallReminderEnabled);
        mSettingsThatInfluenceVisibilities.add(ESetting.LdapEnabled);                   //LDAP
        mSettingsThatInfluenceVisibilities.add(ESetting.TelecomFrameworkIntegrationEnabled);
        mSettingsThatInfluenceVisibilities.add(ESetting.PlayPttTone);
        mSettingsThatInfluenceVisibilities.add(ESetting.NotificationsUseHeadsUp);
        mSettingsThatInfluenceVisibilities.add(ESetting.PushHeartbeatEnabled);
    }

    /**
     * Cached "at least one call exists" flag. The telecom rows read it to become Readonly, and
     * updateCallInProgress compares against it so that REFRESH fires only when the flag flips. Its
     * first value comes from the live call list when the instance is constructed.
     */
    private boolean mCallInProgress;

    /**
     * Both callbacks ignore their arguments and recompute from the full call list. The flag
     * therefore always matches the list, even if an event arrives twice.
     */
    private CallsApiAdapter mCallsApiListener = new CallsApiAdapter() {

        @Override
        public void onNewCall(CallInfo callInfo, boolean hasVideo) {
            updateCallInProgress();
        }

        @Override
        public void onCallEnded(CallInfo callInfo, boolean b) {
            updateCallInProgress();
        }
    };

    /**
     * Each accessor looks up BriaGraph.INSTANCE on every call instead of holding a reference in a
     * field.
     */
    private Settings getSettings(){
        return BriaGraph.INSTANCE.getSettings();
    }

    private LicenseController getLicenseController(){
        return BriaGraph.INSTANCE.getLicenseController();
    }

    private PhoneController getPhoneCtrl(){
        return BriaGraph.INSTANCE.getPhoneCtrl();
    }

    private BiometricAuthentication getBiometricAuthentication(){
        return BriaGraph.INSTANCE.getBiometricAuthentication();
    }

    private SensorManager getSensorManager(){
        return BriaGraph.INSTANCE.getSystemServices().getSensorManager();
    }

    private CallBlockingHelper getCallBlockingHelper() {
        return BriaGraph.INSTANCE.getCallBlockingHelper();
    }

    private GuiVisibilityStore getGuiVisibilityStore() {
        return BriaGraph.INSTANCE.getGuiVisibilityStore();
    }

    { mCallInProgress = ! getPhoneCtrl().getCallsApi().getCalls().isEmpty(); }

    /*========================================================================*/
    /*===================== Preferences Presenter Events =====================*/
    /*========================================================================*/


    public enum Events implements IPresenterEventTypeEnum {
        /**
         * Fired by checkWifiLockSystemSetting after it has switched the stored WifiLock setting
         * off.
         */
        WIFI_LOCK_DISABLED,
        /**
         * Fired from onSettingsChanged when a newly stored forward-to number passes neither
         * validator.
         */
        INVALID_FORWARD_TO_NUMBER,
    }

    /**
     * Nothing is preloaded, because the get*Value methods read each value from Settings on demand.
     */
    @Override
    protected void prepareData() {

    }
    /**
     * Nothing is saved in bulk, because every update*Value method writes its change to Settings
     * immediately.
     */
    @Override
    protected void saveData() {

    }


    @Override
    public void onSettingsChanged(Set<ESetting> changedSettings) {
        // The branches are exclusive. If one batch changes both CallBlockingList and
        // ForwardToNumber, only REFRESH fires and the forward number is not checked.
        if (     changedSettings.contains(ESetting.CallBlockingList)
              || changedSettings.contains(ESetting.TelecomFrameworkIntegrationEnabled)
              || changedSettings.contains(ESetting.TelecomNativeDialerIntegration) ) {
            firePresenterEvent(AbstractPreferencePresenter.Events.REFRESH);
        }
        else if (changedSettings.contains(ESetting.ForwardToNumber)) {
            // Reads the value now stored, not a value passed in with the change set.
            String number = getSettings().getStr(ESetting.ForwardToNumber);
            // The number is reported invalid only when it fails both the user-name check and the
            // phone-number check.
            if (! Validator.isValidUserName(number) && ! Validator.isValidPhoneNumber(number)) {
                firePresenterEvent(Events.INVALID_FORWARD_TO_NUMBER);
            }
        }
    }

    /*========================================================================*/
    /*============================= Call Events ==============================*/
    /*========================================================================*/

    private void updateCallInProgress() {
        // Checks the live call list rather than counting callbacks, so duplicate or missed events
        // cannot leave the flag stale.
        boolean callExist = ! getPhoneCtrl().getCallsApi().getCalls().isEmpty();
        // Refreshes only on a transition. If a second call starts while one is already active,
        // callExist is true and the flag is already true, so no REFRESH fires.
        if (callExist != mCallInProgress) {
            mCallInProgress = callExist;
            firePresenterEvent(AbstractPreferencePresenter.Events.REFRESH);
        }
    }

    /*========================================================================*/
    /*=========================== Events Processing ==========================*/
    /*========================================================================*/


    @Override
    protected void onSubscribe() {
        super.onSubscribe();
        updateCallInProgress(); // refresh in case we already missed some call events
        // Registered after the catch-up check, so later call events keep the flag current from
        // this point on.
        getPhoneCtrl().getCallsApi().addListener(mCallsApiListener);
        // Paired with detachObserver in onUnsubscribe; onSettingsChanged runs only while attached.
        getSettings().attachWeakObserver(this);
    }

    @Override
    protected void onUnsubscribe() {
        // Listeners are removed before super.onUnsubscribe, the reverse of the order used in
        // onSubscribe.
        getPhoneCtrl().getCallsApi().removeListener(mCallsApiListener);
        getSettings().detachObserver(this);
        super.onUnsubscribe();
    }

    /*========================================================================*/
    /*======================= AbstractPreferencesPresenter ===================*/
    /*========================================================================*/

    @Override
    protected Set<Object> getSettingsThatInfluenceVisibilities() {
        // Returns the same set instance on every call, not a copy.
        return mSettingsThatInfluenceVisibilities;
    }

    @Override
    protected Map<EGuiElement, EGuiVisibility> getVisibilities() {
        // The base visibility map comes from the GUI visibility store held in BriaGraph.
        return getGuiVisibilityStore().getGuiVisibilities();
    }

    @Override
    protected EGuiVisibility getPreferenceVisibility(IGuiElement pref) {
        // Starts from the base class visibility. Each branch below overrides it only where its own
        // condition applies, otherwise the base value passes through.
        EGuiVisibility res = super.getPreferenceVisibility(pref);

        // Push-to-talk-only mode applies only when PushToTalkOnly, FeaturePushToTalk and
        // PushToTalkEnabled are all true.
        if (getSettings().getBool(ESetting.PushToTalkOnly) && getSettings().getBool(ESetting.FeaturePushToTalk) && getSettings().getBool(ESetting.PushToTalkEnabled)) {
            // In this mode every row defaults to Hidden, and only the push-to-talk rows listed
            // below are switched back to Enabled.
            res = EGuiVisibility.Hidden;

            if (pref == EGuiElement.UserPrefsScreen) {
                res = EGuiVisibility.Enabled;
            } else if (pref == EGuiElement.VibratePtt) {
                res = EGuiVisibility.Enabled;
            } else if (pref == EGuiElement.PlayPttTone) {
                res = EGuiVisibility.Enabled;
            } else if (pref == EGuiElement.PttCategory) {
                res = EGuiVisibility.Enabled;
            } else if (pref == EGuiElement.EndPttTone || pref == EGuiElement.StartPttTone || pref == EGuiElement.ErrorPttTone) {
                // Tone pickers are enabled only while PlayPttTone is on. With it off they stay
                // hidden even in push-to-talk-only mode.
                res = EGuiVisibility.Enabled;
                if (!getSettings().getBool(ESetting.PlayPttTone)) {
                    res = EGuiVisibility.Hidden;
                }
            }
            // Returns early, so in push-to-talk-only mode the call-blocking list rule at the end
            // of this method is never applied.
            return res;
        } else {
            if (pref == EGuiElement.VideoSendLandscape) {
                // Always hidden outside push-to-talk-only mode, whatever the base visibility was.
                res = EGuiVisibility.Hidden;
            }
            else if (pref == EGuiElement.VideoQualityWifi || pref == EGuiElement.VideoQualityMobile) {
                if (!getSettings().getBool(ESetting.VideoEnabled)) {
                    // When video is off, FeatureDontHideRelatedSettings keeps the quality rows
                    // visible but read-only instead of hiding them.
                    if (getSettings().getBool(ESetting.FeatureDontHideRelatedSettings)) {
                        res = EGuiVisibility.Readonly;
                    } else {
                        res = EGuiVisibility.Hidden;
                    }
                }
            } else if (pref == EGuiElement.AllowVoipCalls) {
                // Hidden when Allow3gCall is off; otherwise the base visibility stays.
                if (!getSettings().getBool(ESetting.Allow3gCall))
                    res = EGuiVisibility.Hidden;
            } else if (pref == EGuiElement.VideoSettingsCateg) {
                if (!getLicenseController().checkFeature(EFeature.Video)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.GlobalSMS) {
                if (!getSettings().getBool(ESetting.FeatureSms)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.MessagingCateg) {
                if (!getLicenseController().checkFeature(EFeature.IMPS)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.ImAlertSound || pref == EGuiElement.ImAlertVibration
                    || pref == EGuiElement.ImAlertTextTone || pref == EGuiElement.ImNotificationChannelSettings
                    || pref == EGuiElement.ChatRoomNotificationChSettings) {
                // These alert rows appear only when IM presence or SMS is on. Per-row filters then
                // apply. On API 26 and above, ImAlertSound is hidden while the two
                // channel-settings rows stay. Below 26 the channel rows are hidden and the sound
                // row stays.
                if (getSettings().getBool(ESetting.ImPresence) || getSettings().getBool(ESetting.Sms)) {
                    if (Build.VERSION.SDK_INT >= 26 && !(pref == EGuiElement.ImNotificationChannelSettings || pref == EGuiElement.ChatRoomNotificationChSettings)) {
                        res = EGuiVisibility.Hidden;
                    }
                    // Hides the vibration option on devices whose Vibrator service reports no
                    // vibrator.
                    if (pref == EGuiElement.ImAlertVibration && !((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator()) {
                        res = EGuiVisibility.Hidden;
                    }
                    // Hides the text tone row on Chromebooks.
                    if (pref == EGuiElement.ImAlertTextTone && Utils.System.isChromebook(getContext())) {
                        res = EGuiVisibility.Hidden;
                    }
                    if ( (pref == EGuiElement.ChatRoomNotificationChSettings || pref == EGuiElement.ImNotificationChannelSettings) && Build.VERSION.SDK_INT < 26) {
                        res = EGuiVisibility.Hidden;
                    }
                } else {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.LdapSettingsCateg) {
                if (!getSettings().getBool(ESetting.FeatureLdap)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.LdapSettingsScreen) {
                if (!getSettings().getBool(ESetting.LdapEnabled)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.NabSyncCateg) {
                if (!getSettings().getBool(ESetting.FeatureRogersNabSync)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.CallRecordingCateg || pref == EGuiElement.AutoRecordCalls) {
                // Tied to the phone controller's call recording state rather than a settings flag.
                if (! getPhoneCtrl().callRecordingEnabled()) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.CustomPrefixCallingNumber) {
                if (!getSettings().getBool(ESetting.CustomPrefixCallingEnabled))
                    res = EGuiVisibility.Hidden;
            } else if (pref == EGuiElement.CustomPrefixCallingCateg) {
                if (!getSettings().getBool(ESetting.FeatureCustomPrefixCalling))
                    res = EGuiVisibility.Hidden;
            } else if (pref == EGuiElement.AutoLoginCateg || pref == EGuiElement.AutoLogin) {
                if (!getSettings().getBool(ESetting.FeatureProvisioning))
                    res = EGuiVisibility.Hidden;
            } else if (pref == EGuiElement.ForwardToNumber) {
                if (!getSettings().getBool(ESetting.ForwardCalls))
                    res = EGuiVisibility.Hidden;
            } else if (pref == EGuiElement.NotificationsStatusEnabled
                    || pref == EGuiElement.NotificationsActiveCallEnabled
                    || pref == EGuiElement.NotificationsMissedCallEnabled
                    || pref == EGuiElement.NotificationsVoicemailEnabled
                    || pref == EGuiElement.NotificationsIMEnabled
                    || pref == EGuiElement.NotificationsSMSEnabled
                    || pref == EGuiElement.NotificationsBuddyRequestEnabled
                    || pref == EGuiElement.NotificationsRemoteDebugEnabled
                    || pref == EGuiElement.NotificationsUseHeadsUp
                    || pref == EGuiElement.NotificationsWearOS) {
                // Each per-type notification toggle is hidden while the master
                // NotificationsEnabled setting is off.
                if (!getSettings().getBool(ESetting.NotificationsEnabled)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.NotificationsSnoozeTime) {
                // Snooze time is always hidden below API 24; on 24 and above it follows
                // NotificationsEnabled.
                if (Build.VERSION.SDK_INT >= 24) {
                    if (!getSettings().getBool(ESetting.NotificationsEnabled)) {
                        res = EGuiVisibility.Hidden;
                    }
                } else {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.ProvisionLogout) {
                // Always hidden in this presenter.
                res = EGuiVisibility.Hidden;
            } else if (pref == EGuiElement.CallReminderDelay) {
                if (!getSettings().getBool(ESetting.CallReminderEnabled)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.PlayRingtone) {
                // Hidden on API 26 and above; below that the base visibility stays.
                if (Build.VERSION.SDK_INT >= 26) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.Ringtone) {
                if (Utils.System.isChromebook(getContext())) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.Vibrate) {
                // Hidden on API 26 and above, and also on any device without a vibrator. Both
                // checks run, so either one is enough to hide the row.
                if (Build.VERSION.SDK_INT >= 26) {
                    res = EGuiVisibility.Hidden;
                }
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (!vibrator.hasVibrator()) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.RingtoneNotificationChannel) {
                // Shown only on API 26 and above, the reverse of the PlayRingtone rule.
                if (Build.VERSION.SDK_INT < 26) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.UseProximitySensor) {
                if (!AndroidUtils.hasProximitySensor(getContext())) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.UseLEDNotifications) {
                if (Build.VERSION.SDK_INT >= 26) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.EnableBiometricAuthentication) {
                // Needs both device support for biometrics and the provisioning feature. Each
                // input and the decision to hide are logged at debug level.
                boolean systemRequirementsOk = getBiometricAuthentication().isBiometricAuthenticationPossible();
                Log.d(TAG, "systemRequirementsOk: " + systemRequirementsOk);
                boolean hasProvisioning = getSettings().getBool(ESetting.FeatureProvisioning);
                Log.d(TAG, "hasProvisioning: " + hasProvisioning);
                if (!systemRequirementsOk || !hasProvisioning) {
                    Log.d(TAG, "Hiding EnableBiometricAuthentication");
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.UsePhoneticSorting) {
                // Always hidden in this presenter.
                res = EGuiVisibility.Hidden;
            } else if (pref == EGuiElement.UseCallHeads) {
                if (Utils.System.isChromebook(getContext())) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.ImHyperlinkPreview) {
                // Hidden only when both IM presence and SMS are off.
                if (!getSettings().getBool(ESetting.ImPresence) && !getSettings().getBool(ESetting.Sms)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.CallBlocking) {
                // CallBlocking visibility is the combination of CallBlockingFeature (feature flag)
                // and ShowCallBlock (branding feature flag)
                if (! Settings.get(getContext()).getBool(ESetting.CallBlockingFeature)
                        || ! Settings.get(getContext()).getBool(ESetting.ShowCallBlock)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.QuickResponses) {
                // Requires the IMPS settings flag, the IMPS license feature and IM presence all
                // together; any one missing hides the row.
                if (!(getSettings().getBool(ESetting.FeatureImps)
                        && getLicenseController().checkFeature(EFeature.IMPS)
                        && getSettings().getBool(ESetting.ImPresence))) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.TelecomCateg || pref == EGuiElement.EnableTelecomFramework) {
                // Needs a telecom framework object that reports support; otherwise the row is
                // hidden. During a call a visible row becomes Readonly, but an already hidden row
                // stays hidden. For example, a base result of Enabled with a call active gives
                // Readonly.
                if (getPhoneCtrl().getTelecomFramework() != null
                        && getPhoneCtrl().getTelecomFramework().isTelecomSupported()) {
                    if (mCallInProgress && res != EGuiVisibility.Hidden) {
                        res = EGuiVisibility.Readonly;
                    }
                }
                else {
                    res = EGuiVisibility.Hidden;
                }
            } else
            if (pref == EGuiElement.TelecomCallIntercept || pref == EGuiElement.TelecomNativeCallLog || pref == EGuiElement.TelecomNativeDialerIntegration) {
                // The integration sub-options need both the feature flag and the integration
                // setting on. They follow the same call-in-progress rule as the telecom category.
                if (getSettings().getBool(ESetting.FeatureTelecomFrameworkIntegration)
                        && getSettings().getBool(ESetting.TelecomFrameworkIntegrationEnabled)) {
                    if (mCallInProgress && res != EGuiVisibility.Hidden) {
                        res = EGuiVisibility.Readonly;
                    }
                }
                else {
                    res = EGuiVisibility.Hidden;
                }
            }
            else if (pref == EGuiElement.TelecomAudioFixParameters) {
                // Sets Enabled outright when all three conditions hold, so this row can appear
                // even if the base visibility hid it.
                if (getSettings().getBool(ESetting.FeatureTelecomFrameworkIntegration) && getSettings().getBool(ESetting.TelecomFrameworkIntegrationEnabled) && ClientConfig.get().isDebugMode())
                    res = EGuiVisibility.Enabled;
                else
                    res = EGuiVisibility.Hidden;
            }
            // A separate if, not part of the chain above, so it runs after that chain for every
            // row. It hides the face-down option unless the feature flag is on and the device has
            // both a proximity sensor and a supported orientation sensor.
            if (pref == EGuiElement.DisableCallMediaInputWhenFaceDown) {
                if (!getSettings().getBool(ESetting.FeatureDisableCallMediaInputWhenFaceDown)) {
                    res = EGuiVisibility.Hidden;
                } else if (
                        !AndroidUtils.hasProximitySensor(getContext()) || !DeviceOrientationSensor.Companion.isSupported(getSensorManager())
                ) {
                    res = EGuiVisibility.Hidden;
                }
            }
            // A second chain, also run after everything above. A row matched earlier can still be
            // hidden here.
            if (pref == EGuiElement.PttCategory) {
                if (!getSettings().getBool(ESetting.FeaturePushToTalk) || !getSettings().getBool(ESetting.PushToTalkEnabled)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.EndPttTone || pref == EGuiElement.StartPttTone || pref == EGuiElement.ErrorPttTone) {
                // Start, end and error tone pickers are hidden while PlayPttTone is off.
                if (!getSettings().getBool(ESetting.PlayPttTone)) {
                    res = EGuiVisibility.Hidden;
                }
            } else if (pref == EGuiElement.PushHeartbeatWifi || pref == EGuiElement.PushHeartbeatMobile) {
                // Heartbeat interval rows follow PushHeartbeatEnabled.
                if (!getSettings().getBool(ESetting.PushHeartbeatEnabled)) {
                    res = EGuiVisibility.Hidden;
                }
            }
        }

        // Runs last and replaces any earlier result for rows under CallBlockingList: Readonly for
        // provisioned entries, Enabled for all others.
        IGuiElement parent = pref.getParent();
        if (parent == EGuiElement.CallBlockingList) {
            // callblocking prefs are dramatically dynamic, so we have to compute their visibility based on their position and "provisionable" attribute
            int pos = (int) pref.getSetting();
            List<CallBlockingItem> callBlockingItemList =
                    getSettings().getList((ESetting) parent.getSetting(), CallBlockingItem.class);
            boolean provisionable = false;
            // An index outside the list leaves provisionable false. For example, with a two-item
            // list and pos 2 the row is Enabled.
            if (pos >=0 && pos < callBlockingItemList.size()) {
                CallBlockingItem item = callBlockingItemList.get(pos);
                provisionable = item.getProvisionable();
            }
            if (provisionable)
                res = EGuiVisibility.Readonly;
            else
                res = EGuiVisibility.Enabled;
        }

        return res;
    }

    /*========================================================================*/
    /*======================= AbstractPreferencesPresenter ===================*/
    /*========================================================================*/

    @Override
    protected int getDynamicCount(IGuiElement element) {
        // Both dynamic rows report the size of their stored list. All other elements defer to the
        // base class.
        if (element == EGuiElement.QuickResponses) {
            List<?> list = getSettings().getList((ESetting) element.getSetting(), String.class);
            return list.size();
        } else
        if (element == EGuiElement.CallBlockingList) {
            List<?> list = getSettings().getList((ESetting) element.getSetting(), CallBlockingItem.class);
            return list.size();
        }
        return super.getDynamicCount(element);
    }

    @Override
    protected void addDynamicElement(IGuiElement element) {
        if (element == EGuiElement.QuickResponses) {
            List<String> list = getSettings().getList((ESetting) element.getSetting(), String.class);
            // Appends an empty response and writes the whole list back with the User origin. Only
            // an analytics click is reported here; no REFRESH is fired.
            list.add("");
            Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set((ESetting) element.getSetting(), list);
            BIAnalytics.get().reportUIClick("quick-responses-added-one");
        } else
        if (element == EGuiElement.CallBlockingList) {
            List<CallBlockingItem> list = getSettings().getList((ESetting) element.getSetting(), CallBlockingItem.class);
            // New entries are not provisionable, so the call-blocking rule in
            // getPreferenceVisibility makes them Enabled. REFRESH is fired so the new row appears.
            list.add(new CallBlockingItem("", false));
            Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set((ESetting) element.getSetting(), list);
            firePresenterEvent(AbstractPreferencePresenter.Events.REFRESH);
        }
    }

    @Override
    protected void removeDynamicElement(IGuiElement element, int pos) {
        if (element == EGuiElement.QuickResponses) {
            List<String> list = getSettings().getList((ESetting) element.getSetting(), String.class);
            // Removes by index and rewrites the whole list. An index outside the list makes
            // List.remove throw before anything is written.
            list.remove(pos);
            Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set((ESetting) element.getSetting(), list);
            BIAnalytics.get().reportUIClick("quick-responses-removed-one");
        } else
        if (element == EGuiElement.CallBlockingList) {
            List<CallBlockingItem> list = getSettings().getList((ESetting) element.getSetting(), CallBlockingItem.class);
            // Same whole-list rewrite as for quick responses, followed by REFRESH so the removed
            // row disappears.
            list.remove(pos);
            Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set((ESetting) element.getSetting(), list);
            firePresenterEvent(AbstractPreferencePresenter.Events.REFRESH);
        }
    }


    /*========================================================================*/
    /*================================= Get Info =============================*/
    /*========================================================================*/


    @Override
    protected String getStringValue(IGuiElement element) {
        // Returns null when the element has no bound setting. A failed read is logged with the
        // element and setting names and then rethrown.
        if (element.getSetting() != null) {
            try {
                return getSettings().getStr((ESetting) element.getSetting());
            } catch (Exception e) {
                Log.e(TAG, "getStringValue - preference \"" + element.getName() + "\" setting \"" + element.getSetting(), e);
                throw e;
            }
        }
        return null;
    }

    @Override
    protected String getStringValue(IGuiElement element, int pos) {
        if (element == EGuiElement.QuickResponses) {
            List<String> list = getSettings().getList((ESetting) element.getSetting(), String.class);
            // The raw stored entry is passed through replaceStringResource before display.
            // updateStringValue compares edits against this same displayed form.
            String msg = list.get(pos);
            return AndroidUtils.replaceStringResource(getContext(), msg);
        } else
        if (element == EGuiElement.CallBlockingList) {
            List<CallBlockingItem> list = getSettings().getList((ESetting) element.getSetting(), CallBlockingItem.class);
            String num = list.get(pos).getNumber();
            // Only the number of the item at pos is shown; the provisionable flag is used in
            // getPreferenceVisibility instead.
            return AndroidUtils.replaceStringResource(getContext(), num);
        }
        return super.getStringValue(element, pos);
    }

    @Override
    protected boolean getBoolValue(IGuiElement element) {
        try {
            // Short-circuits, so an element with no setting reads as false without touching
            // Settings.
            return element.getSetting() != null && getSettings().getBool((ESetting) element.getSetting());
        } catch (Exception e) { // ie. preference.getSetting() is String
            Log.e(TAG, "getBoolValue - preference \"" + element.getName() + "\" setting \"" + element.getSetting(), e);
            throw e;
        }
    }

    @Override
    protected Object getObjectValue(IGuiElement element) {
        try {
            // Only TelecomAudioFixParameters is read as a typed object here. All other elements go
            // to the base class inside the same logging try block.
            if (element.getSetting() != null &&
                    element.getSetting() == ESetting.TelecomAudioFixParameters) {
                return getSettings().getObject((ESetting) element.getSetting(), TelecomAudioFixParameters.class);
            } else
                return super.getObjectValue(element);
        } catch(Exception e) {
            Log.e(TAG, "getObjectValue - preference \""+element.getName()+"\" setting \""+element.getSetting(), e);
            throw e;
        }
    }

    /*========================================================================*/
    /*================================= Set Info =============================*/
    /*========================================================================*/


    @Override
    protected void updateBoolValue(IGuiElement element, boolean val) {
        try {
            // Stores the value first with the User origin, then calls the base class. If the write
            // throws, the base method is skipped and the exception propagates.
            Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set((ESetting) element.getSetting(), val);
        } catch (Exception e) {
            Log.e(TAG, "updateBoolValue - preference \""+element.getName()+"\" setting \""+element.getSetting(), e);
            throw e;
        }
        super.updateBoolValue(element, val);
        // Only the biometric toggle sends an analytics event, as a bundle keyed by the element
        // name and holding the new value.
        if (element == EGuiElement.EnableBiometricAuthentication) {
            Bundle activationBundle = new Bundle();
            activationBundle.putBoolean(element.getName(), val);
            Analytics.send("preference_changed", activationBundle);
        }
    }

    @Override
    protected void updateStringValue(IGuiElement element, String val) {
        try {
            // Same write-then-super order as updateBoolValue, with the same log-and-rethrow on
            // failure.
            Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set((ESetting) element.getSetting(), val);
        } catch (Exception e) {
            Log.e(TAG, "updateStringValue - preference \""+element.getName()+"\" setting \""+element.getSetting(), e);
            throw e;
        }
        super.updateStringValue(element, val);
    }

    @Override
    protected void updateStringValue(IGuiElement element, int pos, String val) {
        if (element == EGuiElement.QuickResponses) {
            List<String> list = getSettings().getList((ESetting) element.getSetting(), String.class);
            // Compares the new text to the displayed form of the stored entry. Saving text that
            // matches what was shown leaves the stored entry untouched, while any real change
            // replaces it at the same index. The analytics click is reported in both cases.
            if (!val.equals(AndroidUtils.replaceStringResource(getContext(), list.get(pos)))) {
                list.remove(pos);
                list.add(pos, val);
                Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set((ESetting) element.getSetting(), list);
            }
            BIAnalytics.get().reportUIClick("quick-responses-changed-one");
        } else
        if (element == EGuiElement.CallBlockingList) {
            List<CallBlockingItem> list = getSettings().getList((ESetting) element.getSetting(), CallBlockingItem.class);
            // Same comparison as for quick responses, made against the displayed number of the
            // item at pos.
            if (!val.equals(AndroidUtils.replaceStringResource(getContext(),list.get(pos).getNumber()))) {
                list.remove(pos);
                // An edited entry is stored as a new non-provisionable item, so after editing it
                // is always Enabled.
                list.add(pos, new CallBlockingItem(val, false));
                Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set((ESetting) element.getSetting(), list);
            }
        }
        // The base class is called for every element, including the two list types handled above.
        super.updateStringValue(element, pos, val);
    }

    @Override
    protected void updateObjectValue(IGuiElement element, Object val) {
        try {
            // Any object value is stored with the User origin, then passed to the base class;
            // failures are logged and rethrown.
            Settings.get(getContext()).useOrigin(ESettingDataOrigin.User).set((ESetting) element.getSetting(), val);
        } catch (Exception e) {
            Log.e(TAG, "updateObjectValue - preference \""+element.getName()+"\" setting \""+element.getSetting(), e);
            throw e;
        }
        super.updateObjectValue(element, val);
    }

    @Override
    protected ValidateResult validate(IGuiElement element, Object val) {
        // Starts from the base result. The cases below overwrite its valid and message fields for
        // their own elements.
        ValidateResult res = super.validate(element, val);

        if (element instanceof EGuiElement) {
            switch ((EGuiElement)element) {
                case WifiLock:
                    Boolean isEnabled = (Boolean)val;
                    // Turning WifiLock on is rejected unless the system Wi-Fi sleep policy
                    // resolves to NEVER. Turning it off is always accepted here.
                    if (isEnabled && getWifiPolicy() != WifiPolicy.NEVER) {
                        res.valid = false;
                        res.message = "";
                    }
                    break;

                case UseCallHeads:
                    // Needs both overlay permission and no active call. If both fail, the
                    // during-call message wins because it is checked first.
                    res.valid = (canDrawOverlays() && hasNoCalls());
                    if (! res.valid) {
                        if (!hasNoCalls()) {
                            res.message = getString(R.string.tPreferenceCannotSwitchDuringCall);
                        } else if (!canDrawOverlays()) {
                            res.message = getString(R.string.tCallHeadsPermissionInfo);
                        }
                    }
                    break;

                case NetworkLostIndicator:
                    final boolean isNetworkLostIndicatorOn = (Boolean) val;
                    // Only reports the new value to analytics; validity stays as the base class
                    // returned it.
                    BIAnalytics.get().reportNetworkLostIndicator(isNetworkLostIndicatorOn);
                    break;
                case VideoEnabled:
                    // Video cannot be switched while any call exists.
                    res.valid = hasNoCalls();
                    if (!res.valid) {
                        res.message = getString(R.string.tPreferenceCannotSwitchDuringCall);
                    }
                    break;
                default:
                    break;
            }
        }

        if (element instanceof CustomGuiElement) {
            CustomGuiElement customElement = (CustomGuiElement) element;
            if (customElement.getParent() == EGuiElement.QuickResponses) {
                String msg = (String) val;
                // Null is accepted. Otherwise at most 1000 characters pass, so a 1001-character
                // response is rejected.
                res.valid = msg == null || msg.length() <= 1000;
                if (!res.valid) {
                    res.message = getString(R.string.tMaximumLengthOfMessageReached);
                }
            }
            if (customElement.getParent() == EGuiElement.CallBlockingList) {
                // voicemail numbers cannot be added to the block list
                String num = (String)val;
                // Assigns valid directly, replacing whatever the base class decided for this
                // value.
                res.valid = ! getCallBlockingHelper().isVMNumber(num);
                if (! res.valid) {
                    res.message = getString(R.string.tCannotAddVMNumber);
                }
            }
        }

        return res;
    }

    /**
     * True while the phone has no call at all; settings that cannot change during a call check it.
     */
    public boolean hasNoCalls() {
        // Reads the live call list each time, unlike the cached mCallInProgress.
        return getPhoneCtrl().getCallsApi().getCalls().isEmpty();
    }

    public boolean canDrawOverlays() {
        // Reads the draw-overlays special permission from the shared permission checker.
        return getPermissionChecker().getSpecialPermissions().canDrawOverlays();
    }

    private PermissionChecker getPermissionChecker() {
        return BriaGraph.INSTANCE.getPermissionChecker();
    }

    /**
     * Turns the stored WifiLock off when the system policy is anything other than NEVER. It writes
     * through getSettings().set without the User origin, then fires WIFI_LOCK_DISABLED followed by
     * REFRESH.
     */
    public void checkWifiLockSystemSetting() {
        boolean userSettingValue = getSettings().getBool(ESetting.WifiLock);
        if (userSettingValue && getWifiPolicy() != WifiPolicy.NEVER) {
            getSettings().set(ESetting.WifiLock, false);
            firePresenterEvent(Events.WIFI_LOCK_DISABLED);
            firePresenterEvent(AbstractPreferencePresenter.Events.REFRESH);
        }
    }

    /*========================================================================*/
    /*================================= WifiPolicy  ==========================*/
    /*========================================================================*/

    public enum WifiPolicy {
        NEVER,
        DEFAULT,
        WHILE_PLUGGED
    }

    /**
     * On API 30 and above this returns NEVER without reading anything. Below that it reads the
     * wifi_sleep_policy system value, using 0 when it is absent, which maps to DEFAULT.
     */
    private WifiPolicy getWifiPolicy() {
        if (Build.VERSION.SDK_INT >= 30) {
            return WifiPolicy.NEVER;
        }
        String sleepPolicy = "wifi_sleep_policy";
        WifiPolicy wifiPolicy = wifiPolicySwitcher(android.provider.Settings.System.getInt(BriaGraph.application.getContentResolver(), sleepPolicy,
                0));
        return wifiPolicy;
    }

    /**
     * Maps the system integer to the enum, and any value outside 0 to 2 falls back to DEFAULT. For
     * example, 2 gives NEVER and 5 gives DEFAULT.
     */
    WifiPolicy wifiPolicySwitcher(int value) {
        final int WIFI_SLEEP_POLICY_DEFAULT = 0;
        final int WIFI_SLEEP_POLICY_WHILE_PLUGGED = 1;
        final int WIFI_SLEEP_POLICY_NEVER = 2;

        switch (value) {
            case WIFI_SLEEP_POLICY_DEFAULT:
                return WifiPolicy.DEFAULT;
            case WIFI_SLEEP_POLICY_WHILE_PLUGGED:
                return WifiPolicy.WHILE_PLUGGED;
            case WIFI_SLEEP_POLICY_NEVER:
                return WifiPolicy.NEVER;
            default:
                return WifiPolicy.DEFAULT;
        }
    }

    public boolean showAutoRecordCellWarning() {
        // Returns the stored flag as is; nothing here changes it.
        return getSettings().getBool(ESetting.ShowPreferenceAutoRecordCallWarning);
    }
}
