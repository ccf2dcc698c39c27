/*
 * Builds the preference pages for either the advanced settings tree or the user preferences tree,
 * and reacts to row clicks, validation errors, presenter events and permission or activity results
 * on those rows. Most handled clicks open a system settings page, navigate to another screen or
 * show a warning. Every warning goes through showAlertDialog, which packs its content into a
 * Bundle and requests DIALOG_RANDOM_ALERT; createDialog then rebuilds an AlertDialog from that
 * Bundle in createAlertDialog. Setting values are read and flipped through the presenter. Request
 * codes 3 and 130 pair the overlay-permission and storage-permission requests with their result
 * callbacks.
 */
package com.lanvino.voip.ui.main.settings.preferences;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.SwitchPreference;

import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.controller.settings.gui.IGuiElement;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.permission.ManageOverlaysPermissionKt;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.ui.CreateDialogThreadCheck;
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog;
import com.lanvino.common.uiframework.presenters.PresenterEvent;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.RecordingUtils;
import com.lanvino.common.util.device.Device;
import com.lanvino.voip.R;
import com.lanvino.voip.databinding.PreferenceScreenBinding;
import com.lanvino.voip.ui.main.misc.EMainScreenList;
import com.lanvino.voip.ui.main.settings.AbstractPreferenceScreen;
import com.lanvino.voip.ui.main.settings.core.CpcPreferenceFragment;

import java.util.ArrayList;
import java.util.List;

public class PreferencesScreen extends AbstractPreferenceScreen<PreferencesPresenter, PreferenceScreenBinding> {
    private static final String TAG = "PreferencesScreen";

    //***** Specific dialog IDs
    public static final int DIALOG_RANDOM_ALERT = 0x00d00001;
    /**
     * Together with DIALOG_RANDOM_ALERT, these ids are matched in createDialog before anything
     * reaches the parent, so an id the parent also uses would be taken over by this screen.
     */
    public static final int DIALOG_SEND_LOG = 0x00d00002;

    //***** Parameters for generic alert
    private static final String KEY_ALERT_PREF_GUI_KEY_ID = "KEY_ALERT_PREFERENCE_ID";
    /**
     * Bundle keys written by showAlertDialog and read back by createAlertDialog. The GUI element
     * key's stored string is KEY_ALERT_PREFERENCE_ID, not the constant's name.
     */
    private static final String KEY_ALERT_TITLE = "KEY_ALERT_TITLE";
    private static final String KEY_ALERT_MESSAGE = "KEY_ALERT_MESSAGE";
    private static final String KEY_ALERT_POSITIVE = "KEY_ALERT_POSITIVE";
    private static final String KEY_ALERT_NEGATIVE = "KEY_ALERT_NEGATIVE";
    private static final String KEY_ALERT_CANCELABLE = "KEY_ALERT_CANCELABLE";

    /**
     * Fetched from the global graph on every call rather than cached. Only the Wi-Fi lock positive
     * button uses it, to choose a Samsung-specific Wi-Fi settings action.
     */
    private Device getDevice() {
        return BriaGraph.INSTANCE.getDevice();
    }

    @Override
    public PreferenceScreenBinding inflateLayoutAndGetBinding(LayoutInflater inflater) {
        return PreferenceScreenBinding.inflate(inflater);
    }

    @Override
    protected List<PreferencePage> getPreferencePages() {
        List<PreferencePage> list = new ArrayList<PreferencePage>();

        // The Advanced settings item shows the AdvancedSettingsGlobalScreen tree of the same global
        // settings; the push-to-talk-only twin keeps the user preferences, whose push-to-talk rows it shows.
        if (getDescriptor() == EMainScreenList.ADVANCED) {
            list.add(new PreferencePage(EGuiElement.AdvancedSettingsGlobalScreen, R.string.tAdvancedSettings, R.xml.preferences_v2_advanced, null));
            return list;
        }

        // The last argument is the parent page. Decline options, push heartbeat, call blocking and
        // LDAP hang off the user preferences page, and LDAP filters hangs off the LDAP page, which
        // gives a two-level tree.
        PreferencePage page = new PreferencePage(EGuiElement.UserPrefsScreen,   R.string.tUserPreferences,           R.xml.preferences_v2, null);
        PreferencePage declineOptionsPage = new PreferencePage(EGuiElement.DeclineOptions,   R.string.tDeclineOptions,  R.xml.preferences_v2_quick_responses, page);
        PreferencePage pushHeartbeat = new PreferencePage(EGuiElement.PushHeartbeatCateg,   R.string.tPushHeartbeat,  R.xml.preferences_v2_push_heartbeat, page);
        PreferencePage callBlocking = new PreferencePage(EGuiElement.CallBlocking,   R.string.tCallBlocking,  R.xml.preferences_v2_call_blocking_list, page);
        PreferencePage ldapPage = new PreferencePage(EGuiElement.LdapSettingsScreen,   R.string.tLdapSettings,  R.xml.preferences_v2_ldap_settings, page);
        PreferencePage ldapFilterPage = new PreferencePage(EGuiElement.LdapFilters,   R.string.tLdapFilters,  R.xml.preferences_v2_ldap_settings_filters, ldapPage);

        // The root page goes in first and each child follows its parent, so LDAP filters comes
        // after LDAP.
        list.add(page);
        list.add(declineOptionsPage);
        list.add(pushHeartbeat);
        list.add(callBlocking);
        list.add(ldapPage);
        list.add(ldapFilterPage);

        return list;
    }

    @Override
    public void onPresenterEvent(PresenterEvent ev) {
        // Both alerts are keyed to a GUI element, which decides what their buttons do. For
        // WifiLock, OK opens Wi-Fi settings and turns the lock on, and Dismiss only toasts.
        // ForwardToNumber has no special handling, so its lone OK button just closes the dialog.
        if (PreferencesPresenter.Events.WIFI_LOCK_DISABLED == ev.getType()) {
            final String wifiLock = getString(R.string.tWifiLock);
            // The warning text is formatted with the Wi-Fi lock label as its argument, the same
            // label used as the title.
            final String infoTxt = getString(R.string.tInformWiFiChange, wifiLock);
            showAlertDialog(getString(R.string.tWifiLock), infoTxt, true, getString(R.string.tOk), getString(R.string.tDismiss), EGuiElement.WifiLock);
        } else if (PreferencesPresenter.Events.INVALID_FORWARD_TO_NUMBER == ev.getType()) {
            showAlertDialog(getString(R.string.tWarningTitle), getString(R.string.tInvalidForwardToNumberFormat), false, getString(R.string.tOk), null, EGuiElement.ForwardToNumber);
        }
        // The parent sees every event, including the two handled above.
        super.onPresenterEvent(ev);
    }

    @Override
    public Class<? extends PreferencesPresenter> getPresenterClass() {
        return PreferencesPresenter.class;
    }

    @Override
    public void onStart(Bundle savedInstanceState) {
        super.onStart(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the Wi-Fi settings page that the Wi-Fi
        // lock alert can open.
        getPresenter().checkWifiLockSystemSetting();
    }

    @Override
    protected void onValidateError(CpcPreferenceFragment.PrefInfo info, String msg) {
        // WifiLock asks a Yes/No question with no title and no way to cancel. For UseCallHeads, a
        // short toast appears while calls exist. With no calls and no overlay permission, a long
        // toast appears and the overlay permission page opens. With no calls and the permission
        // already held, nothing is shown. Every other row gets the parent's handling.
        if (info.guiElement == EGuiElement.WifiLock) {
            showAlertDialog(null, getString(R.string.tRequestWiFiChange), false, getString(R.string.tYes), getString(R.string.tNo), info.guiElement);
        } else if (info.guiElement == EGuiElement.UseCallHeads) {
            if (!getPresenter().hasNoCalls()){
                toastShort(msg);
            } else if (!getPresenter().canDrawOverlays()) {
                toastLong(msg);
                // Request code 3 must match the check in onActivityResult.
                ManageOverlaysPermissionKt.showManageOverlayPermissionActivity(getActivity(), 3);
            }
        } else {
            super.onValidateError(info, msg);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // The result code is ignored. The permission is judged only by re-checking canDrawOverlays
        // one second later, and if it is still missing, no toast appears.
        if (requestCode == 3) {
            post(() -> {
                if (getPresenter().canDrawOverlays()) toastShort(R.string.tCallHeadsPermissionGranted);
            }, 1000);
        }
    }

    @Override
    protected boolean onPreferenceClick(CpcPreferenceFragment.PrefInfo info) {
        // Each handled row returns true to consume the click. NotificationsUseHeadsUp is the
        // exception: it reaches the parent unless it has to request a permission.
        if (info.guiElement == EGuiElement.ViewRecordings) {
            toastShort("Unsupported operation");
            // This entry has no action, so clicking it shows a message and consumes the click.
            return true;

        } else if (info.guiElement == EGuiElement.DeleteRecordings) {
            RecordingUtils.deleteAllRecordingsAndDisplayMessage(getActivity());
            return true;

        } else if (info.guiElement == EGuiElement.SendLog) {
            showDialog(DIALOG_SEND_LOG);
            return true;

        } else if (info.guiElement == EGuiElement.CustomColor) {
            // Custom color has no in-place editor and navigates to the color picker screen.
            getCoordinator().flow().goTo(EMainScreenList.COLOR_PICKER);
            return true;

        } else if (info.guiElement == EGuiElement.UsePhoneticSorting) {
            // The cast assumes this row is a SwitchPreference. The notice appears only when the
            // switch reads checked, and the click is consumed either way.
            if (((SwitchPreference) info.preference).isChecked()) {
                showAlertDialog(getString(R.string.tEnablingPhoneticTitle),
                                getString(R.string.tEnablingPhoneticMessage), false, getString(R.string.tOk), null, info.guiElement);
            }
            return true;

        } else if (info.guiElement == EGuiElement.AutoRecordCalls) {
            // Both conditions must hold: the switch reads checked and the presenter reports that
            // the cellular warning applies.
            if (((SwitchPreference) info.preference).isChecked() && getPresenter().showAutoRecordCellWarning()) {
                showAlertDialog(getString(R.string.tWarning),
                        getString(R.string.tAutoRecordCallWarning), false, getString(R.string.tOk), null, info.guiElement);
            }
            return true;

        } else if (info.guiElement == EGuiElement.ImNotificationChannelSettings) {
            // These three branches each open the system page for one notification channel of this
            // package. If no activity resolves the intent, it is logged and a toast appears
            // instead of a crash. Below API 26 the row is reported through CrashInDebug and the
            // click is still consumed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "im_channel_id_updated_updated");
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());

                if (AndroidUtils.canHandleIntent(intent, getActivity())) {
                    getActivity().startActivity(intent);
                } else {
                    Log.w(TAG, "Can't handle intent: " + intent);
                    toastShort("Unsupported operation");
                }

            } else {
                CrashInDebug.with(PreferencesScreen.class.getSimpleName(), "How did you get here? This should be hidden for devices running an OS lower than O.");
            }

            return true;

        } else if (info.guiElement == EGuiElement.ChatRoomNotificationChSettings) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                // The same intent pattern as the IM channel above, aimed at the chat room channel
                // id.
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "chat_room_channel_id_updated");
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());

                if (AndroidUtils.canHandleIntent(intent, getActivity())) {
                    getActivity().startActivity(intent);
                } else {
                    Log.w(TAG, "Can't handle intent: " + intent);
                    toastShort("Unsupported operation");
                }

            } else {
                CrashInDebug.with(PreferencesScreen.class.getSimpleName(), "How did you get here? This should be hidden for devices running an OS lower than O.");
            }

            return true;

        } else if (info.guiElement == EGuiElement.RingtoneNotificationChannel) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                // The channel depends on the heads-up setting. When heads-up is on, the integer
                // IncomingCallChannelId is used as a string (for example 5 becomes "5"). When it
                // is off, the WithoutHeadsUpChannelId string is used.
                String headsUpCallChannelId = Integer.toString(BriaGraph.INSTANCE.getSettings().getInt(ESetting.IncomingCallChannelId));

                intent.putExtra(Settings.EXTRA_CHANNEL_ID, BriaGraph.INSTANCE.getSettings().getBool(ESetting.NotificationsUseHeadsUp) ?
                                                            headsUpCallChannelId :
                                                            BriaGraph.INSTANCE.getSettings().getStr(ESetting.WithoutHeadsUpChannelId));
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());

                if (AndroidUtils.canHandleIntent(intent, getActivity())) {
                    getActivity().startActivity(intent);
                } else {
                    Log.w(TAG, "Can't handle intent: " + intent);
                    toastShort("Unsupported operation");
                }

            } else {
                CrashInDebug.with(PreferencesScreen.class.getSimpleName(), "How did you get here? This should be hidden for devices running an OS lower than O.");
            }

            return true;

        } else if (info.guiElement == EGuiElement.EnableBiometricAuthentication) {
            if (((SwitchPreference) info.preference).isChecked()) {
                showAlertDialog(getString(R.string.tWarning),
                        LocalString.getBrandedString(getActivity(), getString(R.string.tUseBiometricAuthenticationWaiver)), false, getString(R.string.tOk), null, info.guiElement);
            }
            return true;
        } else if (info.guiElement == EGuiElement.NotificationsUseHeadsUp) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The permission step applies only from API 26 up, to a ringtone URI containing
                // "/external/", while READ_EXTERNAL_STORAGE is not granted. In every other case
                // the click falls through to the parent.
                String curRingtoneUri = BriaGraph.INSTANCE.getSettings().getStr(ESetting.Ringtone);

                if (curRingtoneUri.contains("/external/")) {
                    if (!PermissionHandler.checkPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Request code 130 must match the check in onRequestPermissionsResult.
                        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 130, getString(R.string.tRingtoneFromExtPermMissingExpl));
                        // The stored value is flipped and the click consumed. If the permission is
                        // granted, onRequestPermissionsResult flips it once more. If it is denied,
                        // it stays flipped and a warning is shown.
                        boolean curValue = getPresenter().getBoolValue(EGuiElement.NotificationsUseHeadsUp);
                        getPresenter().updateBoolValue(EGuiElement.NotificationsUseHeadsUp, !curValue);
                        return true;
                    }
                }
            }
        }
        return super.onPreferenceClick(info);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 130) {
            // An empty result array counts as a denial. Only the first entry is checked because a
            // single permission is requested under this code.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean curValue = getPresenter().getBoolValue(EGuiElement.NotificationsUseHeadsUp);
                getPresenter().updateBoolValue(EGuiElement.NotificationsUseHeadsUp, !curValue);

            } else {
                showAlertDialog(getString(R.string.tWarningTitle),
                                getString(R.string.tRingtoneFromExtPermMissingExpl), true, getString(R.string.tOk), null, EGuiElement.NotificationsUseHeadsUp);
            }
        }
    }

    @Override
    protected Dialog createDialog(int id, Bundle args) {
        // The send-log dialog and DIALOG_RANDOM_ALERT with arguments are built here; any other
        // id, or an alert without a bundle, goes to the parent screen.
        if (id == DIALOG_SEND_LOG) {
            // The send-log dialog hosts the SEND_LOG screen inside a dialog instead of a plain
            // alert.
            return ScreenHolderDialog.builder(getActivity())
                    .screen(EMainScreenList.SEND_LOG)
                    .style(0)
                    .build();
        }
        if (id != DIALOG_RANDOM_ALERT || args == null) {
            return super.createDialog(id, args);
        }
        return createAlertDialog(args);
    }

    private Dialog createAlertDialog(Bundle args) {
        // Every field falls back to a default when missing. Bundle.getString also returns its
        // default for a stored null, so a null title or negative label from showAlertDialog
        // becomes "" and the title or button is then left out.
        final IGuiElement guiElement = EGuiElement.getValue(args.getString(KEY_ALERT_PREF_GUI_KEY_ID, ""));
        final String title = args.getString(KEY_ALERT_TITLE, "");
        final String message = args.getString(KEY_ALERT_MESSAGE, "");
        final String positive = args.getString(KEY_ALERT_POSITIVE, "");
        final String negative = args.getString(KEY_ALERT_NEGATIVE, "");
        final boolean cancelable = args.getBoolean(KEY_ALERT_CANCELABLE, false);

        CreateDialogThreadCheck.check();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(positive)) {
            // Only WifiLock does extra work before dismissing. The Wi-Fi lock is set to true and
            // the rows are refreshed even when no settings activity can handle the intent.
            builder.setPositiveButton(positive, (dialog, which) -> {
                if (guiElement == EGuiElement.WifiLock) {
                    final Intent intent;

                    if (getDevice().getManufacturer() == Device.EManufacturer.Samsung) {
                        intent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
                    } else {
                        intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    }
                    if (AndroidUtils.canHandleIntent(intent, getActivity())) {
                        getActivity().startActivity(intent);
                    }

                    getPresenter().updateBoolValue(guiElement, true);
                    refreshPreferences();
                }
                dialog.dismiss();
            });
        }

        // The message is set even when empty, unlike the title and buttons, which are skipped when
        // empty.
        builder.setMessage(message);
        builder.setCancelable(cancelable);

        if (!TextUtils.isEmpty(negative)) {
            // For WifiLock, declining toasts that the Wi-Fi setting stays as it is. The stored
            // value is left unchanged.
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (guiElement == EGuiElement.WifiLock) {
                    toastLong(getString(R.string.tWifiRemainsSame, getString(R.string.tWifiLock)));
                }
                dialog.dismiss();
            });
        }
        return builder.create();
    }

    private void showAlertDialog(String title, String message, boolean cancelable, String positive, String negative, final IGuiElement guiElement) {
        // The capacity of 6 matches the six entries below. The GUI element is stored by name so
        // createDialog can rebuild the dialog from the Bundle alone, and getName requires a
        // non-null element, which every caller in this class passes.
        Bundle b = new Bundle(6);
        b.putString(KEY_ALERT_PREF_GUI_KEY_ID, guiElement.getName());
        b.putString(KEY_ALERT_TITLE, title);
        b.putString(KEY_ALERT_MESSAGE, message);
        b.putString(KEY_ALERT_POSITIVE, positive);
        b.putString(KEY_ALERT_NEGATIVE, negative);
        b.putBoolean(KEY_ALERT_CANCELABLE, cancelable);
        showDialog(DIALOG_RANDOM_ALERT, b);
    }
}
