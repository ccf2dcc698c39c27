/*
 * Turns presenter events for the main phone UI into dialogs, toasts, screen changes and activity
 * launches, and turns the user's answers in those dialogs back into presenter calls. Lifecycle
 * callbacks drive the wiring. onCreate builds the intent and undo handlers and raises the startup
 * restriction dialogs, onStart brings the chat tab in line and subscribes to the presenter, and
 * onStop unsubscribes, so events arrive only between start and stop. Dialogs are built lazily by
 * integer ID in createDialog, with their data carried in a Bundle whose keys are shared with the
 * event handler. Subclasses supply the tab layout, the chat-tab rebuild and badge updates.
 */
package com.lanvino.voip.ui.main.coordinator;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.viewbinding.ViewBinding;

import com.lanvino.common.analytics.Analytics;
import com.lanvino.common.analytics.BIAnalytics;
import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EPushNagState;
import com.lanvino.common.customelements.internal.views.tabs.SimpleTab;
import com.lanvino.common.customelements.internal.views.tabs.TabsLayout;
import com.lanvino.common.customelements.internal.views.undo.UndoActionHandler;
import com.lanvino.common.debugging.StrictMode;
import com.lanvino.common.logoutwhencharging.LogoutWhenChargingWarningDialog;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.ui.util.EScreenSet;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.activities.Orion;
import com.lanvino.common.uiframework.dialogs.ScreenHolderDialog;
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler;
import com.lanvino.common.uiframework.helpers.badges.BadgeId;
import com.lanvino.common.uiframework.presenters.PresenterEvent;
import com.lanvino.common.uiframework.screens.AbstractScreen;
import com.lanvino.common.uiframework.screens.ICoordinator;
import com.lanvino.common.uiframework.screens.INavigationFlow;
import com.lanvino.common.uiframework.screens.IScreenEnum;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.LogoutByUserAction;
import com.lanvino.common.util.Utils;
import com.lanvino.voip.R;
import com.lanvino.voip.ui.main.MainCoordinatorIntentHandler;
import com.lanvino.voip.ui.main.misc.EMainScreenList;
import com.lanvino.voip.ui.main.misc.EPhoneActivityList;
import com.lanvino.voip.ui.wizard.WizardActivity;
import com.lanvino.voip.ui.wizard.misc.EWizardScreenList;

import io.reactivex.disposables.CompositeDisposable;

import java.util.EnumSet;
import java.util.Set;

/**
 * Presenter is bounded to AbstractMainCoordinatorPresenter so the handlers can call its call,
 * push, audio-fix and shutdown methods without casts. The ICoordinator contract is met through
 * flow(Bundle), getIntentHandler and getUndoAction below.
 */
public abstract class AbstractMainCoordinatorScreen<Presenter extends AbstractMainCoordinatorPresenter, Binding extends ViewBinding> extends AbstractScreen<Presenter, Binding> implements ICoordinator
{
    /**
     * These keys name the extras that createDialog reads back from the Bundle carried by the
     * NO_AUDIO_FIX or REQUEST_VCCS_PROMPT event. The audio-fix dialogs read the account identifier
     * and the network type, and the conference dialog reads the join URI.
     */
    public static final String KEY_AUDIO_FIX_ACCOUNT_IDENTIFIER = "KEY_AUDIO_FIX_ACCOUNT_IDENTIFIER";
    public static final String KEY_VCCS_INTENT_URI = "KEY_VCCS_INTENT_URI";
    public static final String KEY_AUDIO_FIX_NETWORK = "KEY_AUDIO_FIX_NETWORK";
    private static final String TAG = AbstractMainCoordinatorScreen.class.getSimpleName();
    /**
     * The array and the set list the same five screens. The array keeps this order and the EnumSet
     * gives fast membership tests, so a change to one has to be mirrored in the other.
     */
    static final IScreenEnum[] ROOT_SCREENS = {EMainScreenList.DIALER, EMainScreenList.CONTACT_ROOT_SCREEN, EMainScreenList.CALL_LOG_LIST, EMainScreenList.CONVERSATION_LIST, EMainScreenList.SETTINGS};
    static final EnumSet<EMainScreenList> ROOT_SCREENS_SET = EnumSet.of(EMainScreenList.DIALER, EMainScreenList.CONTACT_ROOT_SCREEN, EMainScreenList.CALL_LOG_LIST, EMainScreenList.CONVERSATION_LIST, EMainScreenList.SETTINGS);
    /*
    Additional dialog IDs
    */
    private final static int DIALOG_CALL_CONFIRM = 13631491;
    /**
     * Each dialog ID must be distinct because createDialog switches on them, and duplicate case
     * labels would not compile. IDs the switch does not match fall through to the base class.
     */
    private final static int DIALOG_LICENSE_EXPIRED = 13631505;
    private final static int DIALOG_DEVICE_RESTRICTED = 13631507;
    private final static int DIALOG_DEVICE_ROOTED = 13631508;
    private final static int DIALOG_TELECOM_NATIVE_INTEGRATION = 13631509;
    private static final int DIALOG_VCCS_CONFIRM = 13631492;
    private static final int DIALOG_AUDIO_FIX_WITH_SUPPORT_PAGE = 13631506;
    private static final int DIALOG_AUDIO_FIX = 13631493;
    private static final int DIALOG_APP_RATER = 13631498;
    private static final int DIALOG_NO_VOIP_CONNECTION_CONFIRM = 13631499;
    private static final int DIALOG_ACCOUNT_DETAILS = 13631502;
    private static final int DIALOG_PUSH_NAG = 13631503;
    private static final int DIALOG_WARNING_AND_WIPE_ON_LOGOUT = 13631504;
    private static final int DIALOG_DROP_CALLS = 13631489;
    private static final int DIALOG_PROGRESS = 13631490;
    private static final int DIALOG_EMERGENCY_MESSAGE = 13631495;
    private static final int DIALOG_PUSH = 13631496;
    private static final int DIALOG_PUSH_REGISTERING = 13631497;
    /**
     * Unlike the other IDs this one is protected, so subclasses can request the send-log dialog.
     * createDialog builds that dialog only while logging is enabled.
     */
    protected final static int DIALOG_SEND_LOG = 13631494;


    /*
    Additional dialog keys
    */
    static final String KEY_LAST_SCREEN = "KEY_LAST_SCREEN";
    /**
     * Both handlers are created in onCreate and returned by the ICoordinator getters, so those
     * getters yield null before onCreate runs.
     */
    private UndoActionHandler mUndoHandler;
    private MainCoordinatorIntentHandler mIntentHandler;
    /**
     * Holds the tab index recorded by the previous updateMissedCalls call. The value -1 means no
     * index has been recorded yet.
     */
    private int mPrevSelectedTabIndex = -1;
    /**
     * Reassigned from the graph on every worker-thread start, so it always refers to the helper of
     * the current start cycle.
     */
    private LogoutWhenChargingWarningDialog logoutWhenChargingWarningDialog;

    /**
     * Obtains the helper from the shared BriaGraph for the given activity instead of constructing
     * it here.
     */
    private LogoutWhenChargingWarningDialog logoutWhenChargingWarningDialog(AbstractActivity activity) {
        return BriaGraph.INSTANCE.logoutWhenChargingWarningDialog(activity);
    }


    //==========================================================================================================
    //                                          MVP INTERFACE
    //==========================================================================================================

    @Override
    public void onPresenterEvent(PresenterEvent event) {
        // Every event that reaches this screen must carry an
        // AbstractMainCoordinatorPresenter.Events type. Any other type fails this cast with a
        // ClassCastException before the switch runs.
        AbstractMainCoordinatorPresenter.Events type = (AbstractMainCoordinatorPresenter.Events) event.getType();

        switch (type) {
            case COORDINATED_EVENT:
                // The coordinated event is surfaced only in debug mode. Its data is cast to a Pair
                // of two strings, shown as a label and a detail.
                if (ClientConfig.get().isDebugMode()) {
                    final Pair<String, String> data = (Pair<String, String>) event.getData();
                    toastShort("Coordinated event [" + data.first + "]: " + data.second);
                }
                break;

            case FIRE_TO_CALL_MODE_SCREEN:

                // With no Bundle, no call-mode screen is opened. Otherwise the screen is shown for
                // result with request code 8 and receives the same Bundle.
                final Bundle data = (Bundle) event.getData();

                //Launch CALL_MODE_SCREEN to choose call mode.
                if (data != null)
                    showScreenForResult(EMainScreenList.GENBAND_CALL_MODE_SCREEN,
                            8, data);
                break;

            case GENBAND_REQUEST_MOBILE_DN:
                Bundle bundle = (Bundle) event.getData();
                if (bundle != null) {
                    // The account-details dialog receives the event's Bundle unchanged, and a long
                    // toast says that a mobile number is needed.
                    showDialog(DIALOG_ACCOUNT_DETAILS, bundle);
                    toastLong(R.string.tMobileDnRequired);
                }
                break;

            case SHOW_TOAST:
                toastLong((String) event.getData());
                break;

            case SHOW_EMERGENCY_MESSAGE:
                final String[] msg = (String[]) event.getData();
                final Bundle emergencyBundle = new Bundle(1);
                // The array is stored under this dialog's persistence key, which is the same key
                // createDialog reads for DIALOG_EMERGENCY_MESSAGE. Index 0 becomes the title and
                // index 1 the body.
                emergencyBundle.putStringArray(getDialogPersistenceKey(DIALOG_EMERGENCY_MESSAGE), msg);
                showDialog(DIALOG_EMERGENCY_MESSAGE, emergencyBundle);
                break;

            case CLOSE_ACTIVITY:
                // Finishing is skipped when the activity is no longer living, so a late event does
                // nothing.
                if (AndroidUtils.isActivityLiving(getActivity())) {
                    AbstractActivity activity = getActivity();
                    activity.finish();
                }
                break;

            case CALL_DROP_DIALOG_REQUIRED:
                showDialog(DIALOG_DROP_CALLS);
                break;

            case WARNING_DIALOG_AND_WIPE_ON_LOGOUT:
                showDialog(DIALOG_WARNING_AND_WIPE_ON_LOGOUT);
                break;

            case PUSH_DIALOG_REQUIRED:
                showDialog(DIALOG_PUSH);
                break;

            case PUSH_REGISTERING_DIALOG_REQUIRED:
                showDialog(DIALOG_PUSH_REGISTERING);
                break;

            case PROGRESS_DIALOG_REQUIRED:
                showDialog(DIALOG_PROGRESS);
                break;

            case CALLS_DROPPED:
                // Closing the progress dialog also triggers onDialogDismissed, which runs the
                // presenter's pending task. The drop-calls warning is closed as well in case it is
                // still open.
                dismissDialog(DIALOG_PROGRESS);
                dismissDialog(DIALOG_DROP_CALLS);
                break;

            case LOGGED_OUT:
                // The event's extras are copied first and AVOID_WIZARD is put afterwards, so it
                // ends up true even if the data carried its own value under that key.
                Bundle b = new Bundle();
                if (event.getData() != null)
                    b.putAll((Bundle) event.getData());
                b.putBoolean("AVOID_WIZARD", true);

                Orion.get().showActivity(getActivity(), EPhoneActivityList.LOGIN, b);
                break;

            case CALL_PROMPT_REQUIRED:
                showDialog(DIALOG_CALL_CONFIRM);
                break;

            case EMERGENCY_PHONE_PERMISSION:
                // Request code 107 is matched in onRequestPermissionsResult, where a granted
                // result runs the pending task.
                requestPermission(android.Manifest.permission.CALL_PHONE, 107, getString(R.string.tCallPhonePermMissingExpl));
                break;

            case GO_TO_DIALER:
                final Bundle dialerBundle = new Bundle(1);
                // The number travels as KEY_DIAL_NUMBER in a Bundle that is attached through
                // flow(Bundle) before navigating to the dialer.
                dialerBundle.putString("KEY_DIAL_NUMBER", (String) event.getData());
                flow(dialerBundle).goTo(EMainScreenList.DIALER);
                break;

            case GO_TO_SETTINGS:
                flow().goTo(EMainScreenList.SETTINGS);
                break;

            case REQUEST_VCCS_PROMPT:
                showDialog(DIALOG_VCCS_CONFIRM, (Bundle) event.getData());
                break;

            case NO_AUDIO_FIX:
                // When there is no support page URL, the plain audio-fix dialog is chosen;
                // otherwise the variant that links to the page is used. This event therefore picks
                // the support-page dialog only when the URL is non-null.
                int id = null == ((AbstractMainCoordinatorPresenter) getPresenter()).getAudioSupportPageUrl() ? DIALOG_AUDIO_FIX : DIALOG_AUDIO_FIX_WITH_SUPPORT_PAGE;
                showDialog(id, (Bundle) event.getData());
                break;

            case CHAT_VISIBILITY_CHANGED:
                onChatVisibilityChanged();
                break;

            case BADGE_INFO_CHANGED:
                updateBadge((BadgeId) event.getData());
                break;

            case SHOW_GOOD_REVIEW_PROMPT:
                // The good-call rating is reported to analytics before the rater dialog is
                // requested.
                BIAnalytics.get().reportGoodCallRater();
                showDialog(DIALOG_APP_RATER);
                break;

            case START_WIZARD_ACTIVITY:
                Intent i = new Intent(getActivity(), WizardActivity.class);
                Log.d(TAG, "Starting activity: " + WizardActivity.class);
                // The wizard is started from the current activity first, and only then is this
                // activity finished.
                getActivity().startActivity(i);

                //Finish main activity, wizard as initial activity.
                getActivity().finish();
                break;

            case NO_VOIP_CONNECTION:
                // This reuses the bundle variable declared in the GENBAND_REQUEST_MOBILE_DN case,
                // which stays in scope across the whole switch. The account name goes under the
                // dialog's persistence key, and createDialog reads it back from there.
                bundle = new Bundle();
                bundle.putString(getDialogPersistenceKey(DIALOG_NO_VOIP_CONNECTION_CONFIRM), (String) event.getData());
                showDialog(DIALOG_NO_VOIP_CONNECTION_CONFIRM, bundle);
                break;

            case PIN_REQUIRED_DIALOG:
                bundle = new Bundle();
                // The PIN entry screen opens with pin_entry_mode 2. createDialogForResult gives
                // PIN_ENTRY a holder dialog of its own.
                bundle.putInt("pin_entry_mode", 2);
                showScreenForResult(EMainScreenList.PIN_ENTRY, bundle);
                break;

            case FIRE_DATA_COLLECTION_DIALOG:
                Bundle bundle2 = new Bundle();
                // The flag goes to the data-collection screen, which createDialogForResult shows
                // in a holder dialog with style 4.
                bundle2.putBoolean("DATA_COLLECTION_FROM_MAIN_COORDINATOR", true);
                showScreenForResult(EWizardScreenList.DATA_COLLECTION, bundle2);
                break;

            case SHOW_PUSH_NAG_DIALOG:
                showDialog(DIALOG_PUSH_NAG);
                break;

            case SHOW_TELECOM_NATIVE_INTEGRATION_DIALOG:
                showDialog(DIALOG_TELECOM_NATIVE_INTEGRATION);
                break;
            case INVALIDATE_MENU:
                invalidateMenu();
                break;
            default:
                // Event types not matched above are ignored outside debug mode. In debug mode a
                // toast shows the type name and the data.
                if (ClientConfig.get().isDebugMode())
                    toastShort("Unhandled event: " + type.name() + ", data={" + event.getData() + "}");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The third-party launcher support is passed as a method reference, so BriaGraph is asked
        // for it only when the handler invokes that reference, not at construction.
        mIntentHandler = new MainCoordinatorIntentHandler(
                getActivity(),
                getScreenManager(),
                this,
                BriaGraph.INSTANCE::getThirdPartyLauncherSupport,
                getPresenter()
        );

        // Takes the activity's undo handler, recolors it and brings it to the front, then stores
        // the result of the chain. onColorsChanged recolors this stored handler again later.
        mUndoHandler = getActivity().getUndoAction()
                .recolor()
                .bringToFront();

        // The three startup checks are independent, so the licence-expired, restricted and rooted
        // dialogs can all be requested in the same onCreate.
        if (getPresenter().isLicenseExpired(getActivity()))
            showDialog(DIALOG_LICENSE_EXPIRED, null);
        if (getPresenter().isDeviceRestricted()) {
            Log.i(TAG, "onCreate: Device restricted!");
            showDialog(DIALOG_DEVICE_RESTRICTED, null);
        }
        if (getPresenter().isDeviceRestrictedRooted()) {
            Log.i(TAG, "onCreate: Device restricted (rooted)!");
            showDialog(DIALOG_DEVICE_ROOTED, null);
        }
        // Analytics are sent only after the startup dialogs have been requested.
        getPresenter().sendSomeAnalytics();
    }

    @Override
    public void onStart(Bundle savedInstanceState) {
        super.onStart(savedInstanceState);
        /*
        Make the tabs layout match the current chat availability.
         */
        if (getPresenter().isChatAllowed() != getTabsLayout().hasTab(EScreenSet.CHAT))
            onChatVisibilityChanged();
        // Subscribing comes after the tab check. Because onStop unsubscribes, a chat change made
        // while the screen was stopped produces no event here, and the check above catches it
        // instead.
        getPresenter().subscribe(this);
    }

    @Override
    protected void onStartOnWorkerThread(CompositeDisposable onStopDispatcher) {
        super.onStartOnWorkerThread(onStopDispatcher);
        // The helper is fetched and started on the worker thread and receives the
        // CompositeDisposable that the base screen passes in for this start.
        logoutWhenChargingWarningDialog = logoutWhenChargingWarningDialog(getActivity());
        logoutWhenChargingWarningDialog.onStart(onStopDispatcher);
    }

    @Override
    public void onStop(boolean isFinishing) {
        // Unsubscribing before the base onStop stops presenter events from reaching this screen
        // while it is being stopped.
        getPresenter().unsubscribe(this);
        super.onStop(isFinishing);
    }

    @Override
    public void onDestroy(boolean isFinishing) {
        // The presenter's components are detached before the base class tears down the screen.
        getPresenter().detachComponents();
        super.onDestroy(isFinishing);
    }

    @Override
    public INavigationFlow.NavigationProxy flow(Bundle data) {
        // Returns the navigation proxy from flow() with the Bundle attached, so the next goTo
        // carries that data. GO_TO_DIALER relies on this to pass the dial number.
        return flow().withBundle(data);
    }

    @Override
    public AbstractIntentHandler getIntentHandler() {
        return mIntentHandler;
    }

    @Override
    public UndoActionHandler getUndoAction() {
        return mUndoHandler;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_POWER:
                consumed = false;
                // Volume and power keys are left unconsumed so the system still handles them, yet
                // each press silences the ringtone. silenceRingtone() runs while the debug string
                // is being built, so it is called whatever debug does with the text.
                debug("Main Coordinator muted ringtone (" + getPresenter().silenceRingtone() + ") due to key press " + Integer.toHexString(keyCode));
                break;
            default:
                // All other keys go to the base class, whose answer decides whether they are
                // consumed.
                consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean onBackPressed(boolean isSystemBack) {
        // Back is delegated to the navigation flow for system and non-system presses alike,
        // because isSystemBack is ignored.
        return flow().goBack();
    }

    @Override
    public void onColorsChanged(Set<ESetting> settings) {
        super.onColorsChanged(settings);
        // The undo handler is recolored after the base class applies the new colors, which keeps
        // it in step with them.
        mUndoHandler.recolor();
    }

    @Override
    public void updateMenuItems(Menu menu, String currentState) {
        super.updateMenuItems(menu, currentState);

        // In debug mode every item stays, and only the strict-mode check mark is synced with
        // StrictMode. Outside debug mode the restart, strict-mode, force-stop and kill-signal
        // items are removed.
        if (ClientConfig.get().isDebugMode()) {
            //reflect the current strict mode state in the menu
            MenuItem item = menu.findItem(R.id.default_menu_strict_mode);
            if (item != null)
                item.setChecked(StrictMode.INSTANCE.isStrictMode());
        } else {
            menu.removeItem(R.id.default_menu_restart);
            menu.removeItem(R.id.default_menu_strict_mode);

            menu.removeItem(R.id.default_menu_force_stop);
            menu.removeItem(R.id.default_menu_kill_signal);
        }

        // In either mode, the presenter decides whether the clear, logout and exit items appear.
        if (!getPresenter().isClearDataAllowed())
            menu.removeItem(R.id.default_menu_clear);

        if (!getPresenter().isLogOutAllowed())
            menu.removeItem(R.id.default_menu_logout);

        if (!getPresenter().isExitAllowed())
            menu.removeItem(R.id.default_menu_exit);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case R.id.default_menu_clear:
                Log.i(TAG, "Clearing app data!");
                getPresenter().clearData();
                consumed = true;
                break;
            case R.id.default_menu_exit:
                Log.i(TAG, "Shutting down!");
                Analytics.send("user_exit");
                getPresenter().shutDown();
                consumed = true;
                break;
            case R.id.default_menu_force_stop:
                Log.i(TAG, "Force stopping process...");
                // Force stop and kill signal both call forceStop and differ only in its flag:
                // false here, true for the kill-signal item.
                getPresenter().forceStop(false);
                consumed = true;
                break;
            case R.id.default_menu_kill_signal:
                Log.i(TAG, "Sending kill signal...");
                getPresenter().forceStop(true);
                consumed = true;
                break;
            case R.id.default_menu_logout:
                Log.i(TAG, "Logging out!");
                // Logout notes the user action and sends analytics first, then revokes the grace
                // period before signing out.
                LogoutByUserAction.INSTANCE.note();
                Analytics.send("user_logout");
                getPresenter().revokeGracePeriod();
                getPresenter().signOut(true);
                consumed = true;
                break;
            case R.id.default_menu_restart:
                Log.i(TAG, "Restarting!");
                getPresenter().restart();
                consumed = true;
                break;
            case R.id.default_menu_strict_mode:
                Log.i(TAG, "Toggling strict mode!");
                getPresenter().toggleStrictMode();
                consumed = true;
                break;
            default:
                // Items not handled here go to the base class, which decides whether they are
                // consumed.
                consumed = super.onMenuItemClick(item);
        }
        return consumed;
    }

    @Override
    protected ScreenHolderDialog createDialogForResult(IScreenEnum screenEnum, Bundle data) {
        ScreenHolderDialog dialog;
        // PIN entry and data collection get their own holder dialogs, with styles -1 and 4, and
        // the request Bundle is passed through. Every other screen uses the base class dialog.
        if (screenEnum == EMainScreenList.PIN_ENTRY)
            dialog = ScreenHolderDialog.builder(getActivity())
                    .screen(screenEnum)
                    .style(-1)
                    .bundle(data)
                    .build();
        else if (screenEnum == EWizardScreenList.DATA_COLLECTION)
            dialog = ScreenHolderDialog.builder(getActivity())
                    .screen(screenEnum)
                    .style(4)
                    .bundle(data)
                    .build();
        else
            dialog = super.createDialogForResult(screenEnum, data);
        return dialog;
    }

    @Override
    protected Dialog createDialog(int id, final Bundle bundle) {
        Dialog dialog;
        switch (id) {
            case DIALOG_DROP_CALLS:
                // Continue shows the progress dialog before asking the presenter to drop calls.
                // The later CALLS_DROPPED event closes both dialogs, and closing the progress
                // dialog runs the pending task.
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tWarningTitle)
                        .setMessage(R.string.tWarningCallsDropping)
                        .setCancelable(true)
                        .setPositiveButton(R.string.tWarningContinue, (dialog1, which) -> {
                            showDialog(DIALOG_PROGRESS);
                            getPresenter().dropCalls();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog12, which) -> {
                            // Cancel clears the push-dialog flag and resets the pending task, so
                            // the task that required dropping calls is discarded rather than left
                            // for a later progress dismissal.
                            getPresenter().setAlreadyOpenedPushDialog(false);
                            getPresenter().resetPendingTask();
                        }).create();
                break;

            case DIALOG_PROGRESS:
            case DIALOG_PUSH_REGISTERING:
                String title, message;
                // Both IDs share one layout and differ only in their text. Neither can be
                // cancelled, so each stays up until code dismisses it, as CALLS_DROPPED does for
                // DIALOG_PROGRESS.
                if (id == DIALOG_PUSH_REGISTERING) {
                    title = getString(R.string.tPushRegisteringTitle);
                    message = getString(R.string.tPushRegisteringMessage);
                } else {
                    title = getString(R.string.tDroppingCallsMessage);
                    message = getString(R.string.tDroppingCallsMessage);
                }
                // The layout is inflated without a parent and set as the dialog's custom view. The
                // message goes into its loading_msg text view.
                final View progressView = getActivity().getLayoutInflater().inflate(R.layout.progress_alert_dialog, null);
                ((TextView) progressView.findViewById(R.id.loading_msg)).setText(message);

                dialog = new AlertDialog.Builder(getActivity())
                        .setView(progressView)
                        .setTitle(title)
                        .setCancelable(false).create();
                break;

            case DIALOG_CALL_CONFIRM:
                // Title and body pass through the branded-string lookup. OK calls
                // makeIntentCall(false) and Cancel calls makeIntentCall(true), so either answer
                // reaches the presenter.
                title = LocalString.getBrandedString(getActivity(), getString(R.string.tShowUrlHandlerOptionsTitle));
                message = LocalString.getBrandedString(getActivity(), getString(R.string.tShowUrlHandlerOptionsBody));

                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, (dialog13, which) -> getPresenter().makeIntentCall(false))
                        .setNegativeButton(android.R.string.cancel, (dialog14, which) -> getPresenter().makeIntentCall(true))
                        .create();
                break;

            case DIALOG_VCCS_CONFIRM:
                // Without the event's Bundle there is no URI to join, so no dialog is created and
                // null is returned.
                if (bundle == null)
                    return null;
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tCollab_AnotherConferenceTitle)
                        .setMessage(R.string.tCollab_AnotherConferenceText)
                        .setPositiveButton(R.string.tCollab_AnotherConferencePositive, (dialog15, which) -> {
                            // The URI is read from the captured Bundle only when the user
                            // confirms. The negative button has no listener, so it just closes the
                            // dialog.
                            final Uri uri = bundle.getParcelable(KEY_VCCS_INTENT_URI);
                            getPresenter().tryToJoinConference(uri, false);
                        })
                        .setNegativeButton(R.string.tCollab_AnotherConferenceNegative, null)
                        .setCancelable(true)
                        .create();
                break;

            case DIALOG_AUDIO_FIX:
                if (bundle == null)
                    return null;
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tCallNoAudioTitle)
                        .setMessage(R.string.tCallNoAudioMsg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.tCallNoAudioYes, (dialog16, which) -> {
                            // The dialog cannot be cancelled, so one of its three buttons must be
                            // picked. Yes leaves audio alone during active calls and only shows a
                            // toast. Otherwise it runs tryToFixAudio, and a false result shows a
                            // toast that every option was tried.
                            if (getPresenter().hasActiveCalls()) {
                                toastLong(R.string.tCallNoAudioInCall);
                            } else {
                                boolean ok = getPresenter().tryToFixAudio();
                                if (!ok) {
                                    toastLong(R.string.tCallNoAudioTriedAllMsg);
                                }
                            }
                        })
                        .setNegativeButton(R.string.tCallNoAudioNever, (dialog17, which) -> {
                            // Never stops fixing audio for the account and network stored in the
                            // event Bundle under the shared keys. Not now reverts the current fix
                            // instead.
                            String accountIdentifier = bundle.getString(KEY_AUDIO_FIX_ACCOUNT_IDENTIFIER);
                            getPresenter().stopFixingAudio(accountIdentifier, (NetworkStateReceiver.ENetworkType) bundle.getSerializable(KEY_AUDIO_FIX_NETWORK));
                        })
                        .setNeutralButton(R.string.tCallNoAudioNotNow, (dialog18, which) -> getPresenter().revertAudioFix())
                        .create();
                break;

            case DIALOG_SEND_LOG:
                // With logging disabled, a failure toast is shown and null is returned, so no
                // send-log dialog appears.
                if (!Log.isLoggingEnabled()) {
                    toastShort(R.string.msgSendingLogFailure);
                    return null;
                }
                dialog = ScreenHolderDialog.builder(getActivity())
                        .screen(EMainScreenList.SEND_LOG)
                        .style(0)
                        .build();
                break;

            case DIALOG_APP_RATER:
                // Unlike the send-log dialog, the rater receives the Bundle passed to showDialog.
                dialog = ScreenHolderDialog.builder(getActivity())
                        .screen(EMainScreenList.APPLICATION_RATER_SCREEN)
                        .style(0)
                        .bundle(bundle)
                        .build();
                break;

            case DIALOG_NO_VOIP_CONNECTION_CONFIRM:
                if (bundle == null)
                    return null;
                // The account name is read back from the persistence key that the
                // NO_VOIP_CONNECTION event wrote. OK falls back to a native call for that account,
                // and Cancel just closes.
                final String accountName = bundle.getString(getDialogPersistenceKey(DIALOG_NO_VOIP_CONNECTION_CONFIRM));
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tNoVoIPConnectionTitle)
                        .setMessage(R.string.tNoVoIPConnectionMessage)
                        .setPositiveButton(android.R.string.ok, (dialog19, which) -> getPresenter().fallbackCallToNative(accountName))
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                break;

            case DIALOG_ACCOUNT_DETAILS:
                // Opened both by GENBAND_REQUEST_MOBILE_DN and from the push-nag dialog, and each
                // caller passes its own Bundle.
                dialog = ScreenHolderDialog.builder(getActivity())
                        .screen(EMainScreenList.ACCOUNT_DETAILS)
                        .style(4)
                        .bundle(bundle)
                        .build();
                break;

            case DIALOG_PUSH_NAG:
                // The dialog cannot be cancelled, and each of its buttons records a push-nag
                // state: ResponseOk, ResponseNoThanks or ResponseLater.
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tPushNagTitle)
                        .setMessage(R.string.tPushNagMessage)
                        .setCancelable(false)
                        .setPositiveButton(R.string.tPushNagButtonOk, (dialog110, which) -> {
                            getPresenter().setPushNagState(EPushNagState.ResponseOk);
                            Account candidate = getPresenter().getPushNagAccountCandidate();

                            //one more check if candidate account with push still exists, could be removed in the meantime.
                            if (candidate != null) {
                                final Bundle accountBundle = new Bundle();
                                accountBundle.putString("mode", "edit");
                                accountBundle.putInt("account", candidate.getId());

                                // The account list is shown first, and the details dialog for the
                                // candidate then opens over it in edit mode with the candidate's
                                // id.
                                flow().goTo(EMainScreenList.ACCOUNT_LIST);
                                showDialog(DIALOG_ACCOUNT_DETAILS, accountBundle);
                            }
                        })
                        .setNegativeButton(R.string.tPushNagButtonNo, (dialog111, which) -> getPresenter().setPushNagState(EPushNagState.ResponseNoThanks))
                        .setNeutralButton(R.string.tPushNagButtonLater, (dialog112, which) -> getPresenter().setPushNagState(EPushNagState.ResponseLater)).create();
                break;

            case DIALOG_WARNING_AND_WIPE_ON_LOGOUT:
                // Both buttons close the dialog through dismissDialog by ID, and OK wipes all data
                // before closing.
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tWarningTitle)
                        .setMessage(R.string.tWarningDescriptions)
                        .setCancelable(true)
                        .setPositiveButton(R.string.tOk, (dialog113, which) -> {
                            getPresenter().wipeAllData();
                            dismissDialog(DIALOG_WARNING_AND_WIPE_ON_LOGOUT);
                        }).setNegativeButton(android.R.string.cancel, (dialog114, which) -> dismissDialog(DIALOG_WARNING_AND_WIPE_ON_LOGOUT)).create();
                break;

            case DIALOG_EMERGENCY_MESSAGE:
                String messageTitle = null;
                String messageBody = null;
                if (bundle != null) {
                    // Reads the array stored by SHOW_EMERGENCY_MESSAGE. For an array of an empty
                    // title and Body, TextUtils.isEmpty skips the title and the dialog shows only
                    // Body. With no Bundle or no array, both title and body stay null.
                    final String[] messages = bundle.getStringArray(getDialogPersistenceKey(id));
                    messageTitle = messages != null ? messages[0] : null;
                    messageBody = messages != null ? messages[1] : null;
                }
                final AlertDialog.Builder messageDialogBuilder = new AlertDialog.Builder(getActivity());
                if (!TextUtils.isEmpty(messageTitle)) {
                    messageDialogBuilder.setTitle(messageTitle);
                }
                messageDialogBuilder.setMessage(messageBody);
                messageDialogBuilder.setCancelable(false);
                // The dialog cannot be cancelled, so it closes only through the OK button, which
                // cancels it.
                messageDialogBuilder.setPositiveButton(getResources().getString(R.string.tOk), (dialog115, which) -> dialog115.cancel());
                dialog = messageDialogBuilder.create();
                break;
            case DIALOG_PUSH:
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tUsePushNotifications)
                        .setMessage(R.string.tUsePushOnExit)
                        .setCancelable(false)
                        .setPositiveButton(R.string.tExitMenuItem, (dialog116, which) -> {
                            // When there are active calls or file transfers, Exit marks the push
                            // dialog as already opened and calls shutDown(true, false) directly.
                            // Otherwise it sends analytics, shows the push-registering progress
                            // dialog and starts prepareShutdown.
                            if (getPresenter().hasActiveCallsOrFileTransfers(true)) {
                                getPresenter().setAlreadyOpenedPushDialog(true);
                                getPresenter().shutDown(true, false);
                            } else {
                                /* Send analytics info */
                                Analytics.send("user_push_ok");

                                showDialog(DIALOG_PUSH_REGISTERING);
                                getPresenter().prepareShutdown();
                            }
                        }).setNegativeButton(R.string.tCancel, (dialog117, which) -> {
                            /* Send analytics info */
                            Analytics.send("user_push_cancel");
                            // Cancel sends its own analytics event and then closes this dialog by
                            // ID.
                            dismissDialog(DIALOG_PUSH);
                        }).create();
                break;

            case DIALOG_AUDIO_FIX_WITH_SUPPORT_PAGE:
                // As with the plain audio-fix dialog, a missing Bundle means no dialog.
                if (bundle == null)
                    return null;
                final Uri url = getPresenter().getAudioSupportPageUrl();
                final String msg = String.format(getString(R.string.tCallNoAudioMsgSupport), url.getScheme() + "://" + url.getHost());
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.tCallNoAudioTitle)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.tCallNoAudioSupportPage, (dialog118, which) -> {
                            final Intent i = new Intent(Intent.ACTION_VIEW, url);
                            getActivity().startActivity(i);
                        })
                        .setNegativeButton(R.string.tCallNoAudioNever, (dialog119, which) -> {
                            String accountIdentifier = bundle.getString(KEY_AUDIO_FIX_ACCOUNT_IDENTIFIER);
                            // Never and OK act like Never and Not now in the plain audio-fix
                            // dialog.
                            getPresenter().stopFixingAudio(accountIdentifier, (NetworkStateReceiver.ENetworkType) bundle.getSerializable(KEY_AUDIO_FIX_NETWORK));
                        })
                        .setNeutralButton(R.string.tOk, (dialog120, which) -> getPresenter().revertAudioFix())
                        .create();
                break;

            case DIALOG_DEVICE_RESTRICTED:
                title = LocalString.getBrandedString(getActivity(), getString(R.string.tDeviceRestrictedTitle));
                message = LocalString.getBrandedString(getActivity(), getString(R.string.tDeviceRestrictedMsg));

                // When the restriction is only a warning, OK gets a null listener and just closes
                // the dialog. Otherwise OK calls shutDown(false, true).
                boolean chatOnly = getPresenter().isDeviceRestrictionWarningOnly();
                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNeutralButton(android.R.string.ok, chatOnly ? null : (dialog121, which) -> getPresenter().shutDown(false, true))
                        .create();
                break;

            case DIALOG_DEVICE_ROOTED:
                title = LocalString.getBrandedString(getActivity(), getString(R.string.tDeviceRootedTitle));
                message = LocalString.getBrandedString(getActivity(), getString(R.string.tDeviceRootedMsg));

                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNeutralButton(android.R.string.ok, (dialog122, which) -> getPresenter().shutDown(false, true))
                        .create();
                break;

            case DIALOG_TELECOM_NATIVE_INTEGRATION:
                title = getString(R.string.tTelecomNativeDialerIntegration);
                message = LocalString.getBrandedString(getActivity(), getString(R.string.tTelecomNativeDialerIntegrationDialogMessage));

                dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.tTelecomNativeDialerIntegrationDialogOkButton, (dialog123, which) -> {
                            // The dialog cancels itself before launching the telecom settings
                            // activity by explicit component name in a new task. Cancel disables
                            // native dialer integration instead.
                            dialog123.cancel();

                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.android.server.telecom", "com.android.server.telecom.settings.EnableAccountPreferenceActivity"));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            getActivity().startActivity(intent);
                        })
                        .setNegativeButton(R.string.tTelecomNativeDialerIntegrationDialogCancelButton, (dialog124, which) -> getPresenter().disableNativeDialerIntegration())
                        .create();
                break;

            default:
                // Any ID not matched above, such as one defined by a subclass or the base class,
                // is built by the base class.
                dialog = super.createDialog(id, bundle);
        }
        return dialog;
    }

    @Override
    protected void onDialogDismissed(int id, DialogInterface dialog) {
        super.onDialogDismissed(id, dialog);
        // Every dismissal of the progress dialog runs the pending task, including the one that
        // CALLS_DROPPED causes after calls are dropped.
        if (id == DIALOG_PROGRESS) {
            getPresenter().executePendingTask();
        }
    }


    //==========================================================================================================
    //                                      OTHER
    //==========================================================================================================

    protected final SimpleTab createDialerTab() {
        // Each tab factory pairs a screen set with a normal icon, a selected icon and a label. The
        // CHAT tab built here is the one onStart looks for with hasTab(EScreenSet.CHAT).
        return new SimpleTab(EScreenSet.DIALER, R.drawable.tab_icon_phone, R.drawable.tab_icon_phone_selected, R.string.tTabDial);
    }

    protected final SimpleTab createContactsTab() {
        return new SimpleTab(EScreenSet.CONTACTS, R.drawable.tab_icon_contacts, R.drawable.tab_icon_contacts_selected, R.string.tTabContacts);
    }

    protected final SimpleTab createHistoryTab() {
        return new SimpleTab(EScreenSet.HISTORY, R.drawable.tab_icon_call_log, R.drawable.tab_icon_call_log_selected, R.string.tTabCallHistory);
    }

    protected final SimpleTab createChatTab() {
        return new SimpleTab(EScreenSet.CHAT, R.drawable.tab_icon_im, R.drawable.tab_icon_im_selected, R.string.tTabMessaging);
    }

    protected final SimpleTab createSettingsTab() {
        return new SimpleTab(EScreenSet.SETTINGS, R.drawable.tab_icon_more, R.drawable.tab_icon_more_selected, R.string.tTabSettings);
    }

    /**
     * onStart uses this to check whether the chat tab is present.
     */
    protected abstract TabsLayout getTabsLayout();

    /**
     * Called when the presenter reports a chat visibility change, and from onStart when the chat
     * tab and the chat permission disagree.
     */
    protected abstract void onChatVisibilityChanged();

    /**
     * Receives the BadgeId carried by each BADGE_INFO_CHANGED event.
     */
    protected abstract void updateBadge(BadgeId badgeId);

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 107, used by the emergency CALL_PHONE request, is handled, and only
        // the first result is checked. An empty or denied result leaves the pending task unrun.
        if (requestCode == 107) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPresenter().executePendingTask();
            }
        }
    }

    @Override
    protected String getPersistenceKey() {
        // Fixed key for this screen's persisted state, shared by every subclass that does not
        // override it.
        return "MAIN_COORDINATOR_SCREEN";
    }

    void updateMissedCalls(int currentTabIndex, int clickedTabIndex) {

        // clear missed calls when the clicked tab is the previously selected one
        if (currentTabIndex != clickedTabIndex && mPrevSelectedTabIndex == clickedTabIndex) {
            getPresenter().clearMissedCalls();
        }
        // The current index is recorded on every call, whether or not missed calls were cleared.
        mPrevSelectedTabIndex = currentTabIndex;
    }


}
