/*
 * Turns intents delivered to the main activity into navigation, calls and shared-text handling.
 * When the activity is resumed and a coordinator exists, the intent's action picks a target
 * screen, and arguments go in a Bundle through getCoordinator().flow(...).goTo(...). Actions the
 * switch does not finish go to call-intent validation, then to scheme-based handlers. In any other
 * state the intent is queued on the ScreenManager and false is returned. The one exception is the
 * third-party login action, which is handled in any state. The SMS path also clears missed-call
 * state through Rx Completables, keeping one Disposable between calls.
 */
package com.lanvino.voip.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvino.common.analytics.Analytics;
import com.lanvino.common.authentication.ThirdPartyLauncherSupport;
import com.lanvino.common.controller.ClientConfig;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.im.roomdb.entities.ChatType;
import com.lanvino.common.controller.phone.CallIntentParseResult;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EGuiVisibility;
import com.lanvino.common.controller.settings.gui.EGuiElement;
import com.lanvino.common.javashims.JavaSupplier;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.uiframework.activities.EActivityState;
import com.lanvino.common.uiframework.helpers.AbstractIntentHandler;
import com.lanvino.common.uiframework.screens.ICoordinator;
import com.lanvino.common.uiframework.screens.ScreenManager;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.Utils;
import com.lanvino.voip.R;
import com.lanvino.voip.ui.main.calllog.CallLogFilter;
import com.lanvino.voip.ui.main.coordinator.AbstractMainCoordinatorPresenter;
import com.lanvino.voip.ui.main.im.ConversationListPresenter;
import com.lanvino.voip.ui.main.misc.EMainScreenList;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * getActivity(), getManager() and getCoordinator() come from the base class built by the super
 * call. Every method below reaches the activity, the screen manager and the navigation flow
 * through them.
 */
public class MainCoordinatorIntentHandler extends AbstractIntentHandler {

    private static final String TAG = "MainCoordinatorIntentHandler";

    /**
     * Resolved with get() only when the login action arrives, so the launcher support is not
     * created for any other intent.
     */
    private final JavaSupplier<ThirdPartyLauncherSupport> mThirdPartyLauncherSupport;

    private final AbstractMainCoordinatorPresenter mPresenter;
    /**
     * Subscription from the most recent markAllCallLogsAsSeen run. It is disposed and replaced on
     * each run, so at most one merge is alive at a time.
     */
    private Disposable mClearMissedCallsDisposable;

    public MainCoordinatorIntentHandler(Activity activity,
                                        ScreenManager screenManager,
                                        ICoordinator coordinator,
                                        JavaSupplier<ThirdPartyLauncherSupport> thirdPartyLauncherSupport,
                                        AbstractMainCoordinatorPresenter presenter
    ) {
        // The activity, screen manager and coordinator go to the base class. Only the third-party
        // launcher supplier and the presenter are kept here.
        super(activity, screenManager, coordinator);
        mThirdPartyLauncherSupport = thirdPartyLauncherSupport;
        mPresenter = presenter;
    }

    /**
     * Returns true when the intent was consumed, even if a branch chose to do nothing. Returns
     * false when the intent was queued, rejected by handleActionSend, or matched no handler.
     */
    @Override
    public boolean handle(Intent pendingIntent) {

        // Checked before the activity-state test, so a login intent is processed even when the
        // activity is not resumed. The activity is finished right after the handoff, and no screen
        // navigation happens.
        if ("custom.intent.action.LOGIN".equals(pendingIntent.getAction())) {
            // Handle incoming thirdparty intent:
            mThirdPartyLauncherSupport.get().handleIntent(pendingIntent);
            Log.d(TAG, "Finishing activity.");
            getActivity().finish();
            return true;
        }

        // Both conditions are needed because every branch below navigates through the coordinator.
        // If either fails, control skips to the queueing at the end of the method.
        if (getManager().getActivityState() == EActivityState.RESUMED && getCoordinator()!= null) {
            // Stops a redelivered intent, one already marked as handled by the ScreenManager, from
            // navigating a second time. Such an intent still returns true.
            if (ScreenManager.hasHandledIntentFlag(pendingIntent)) {
                Log.i(TAG, "Intent " + pendingIntent + " already handled, not handling again!");
                return true;
            }
            if (ClientConfig.get().isDebugMode()) {
                Log.d(TAG, "About to handle intent: " + pendingIntent);
            }

            // String.valueOf turns a null action or scheme into the text "null". A switch on a
            // null String would throw NullPointerException, and so would scheme.equals(...) in the
            // helpers.
            String action = String.valueOf(pendingIntent.getAction());
            String scheme = String.valueOf(pendingIntent.getScheme());
            // Shared by most cases and assigned a fresh Bundle in each one, so no arguments leak
            // from one case to another.
            Bundle b;

            switch (action) {
                case Intent.ACTION_SEND:
                    // Whatever handleActionSend returns is passed straight back. A rejected share
                    // returns false and does not fall through to the call or scheme handlers.
                    return handleActionSend(pendingIntent);
                case Intent.ACTION_CALL_BUTTON:
                    // On a Chromebook, navigation to the dialer waits 100 ms through the
                    // foreground scheduler instead of running at once.
                    if (Utils.System.isChromebook(getActivity())) {
                        ThreadExecutors.scheduleForegroundWork(() -> {
                            getCoordinator().flow().goTo(EMainScreenList.DIALER);}, 100);
                    } else {
                        getCoordinator().flow().goTo(EMainScreenList.DIALER);
                    }
                    return true;
                case "com.lanvino.voip.action.DECLINE_REMINDER":
                    String callReminderName = pendingIntent.getStringExtra("KEY_CALL_REMINDER_NAME");
                    String callReminderDate = pendingIntent.getStringExtra("KEY_CALL_REMINDER_DATE");
                    b = new Bundle();
                    // The reminder name and date are copied only when both extras exist. If either
                    // is missing, the call log list still opens, with an empty bundle.
                    if (callReminderName != null && callReminderDate != null) {
                        b.putString("KEY_CALL_REMINDER_NAME", callReminderName);
                        b.putString("KEY_CALL_REMINDER_DATE", callReminderDate);
                    }
                    getCoordinator().flow(b).goTo(EMainScreenList.CALL_LOG_LIST);
                    return true;
                case "NOTIFICATION_VOIP_MISSED_CALL":
                    b = new Bundle();
                    // The MISSED filter type is sent as a serializable enum, so the call log list
                    // opens already filtered to missed calls.
                    b.putSerializable("FILTER_CALL_TYPE", CallLogFilter.FilterType.MISSED);
                    getCoordinator().flow(b).goTo(EMainScreenList.CALL_LOG_LIST);
                    return true;
                case "NOTIFICATION_NEW_BUDDY_REQUEST":
                    b = new Bundle();
                    // The flag asks the contact root screen to show pending buddy requests.
                    b.putBoolean("KEY_SHOW_BUDDY_REQUESTS", true);
                    getCoordinator().flow(b).goTo(EMainScreenList.CONTACT_ROOT_SCREEN);
                    return true;
                case "NOTIFICATION_HDA":
                    getCoordinator().flow().goTo(EMainScreenList.HELP_DESK);
                    return true;
                case "ACTION_UNREAD_SMS" :
                case "ACTION_UNREAD_IM"  : {
                    Analytics.send("im_unread_notification_click");
                    // getLongExtra falls back to -1 when the extra is absent. For example, a
                    // missing id gives -1, fails the >= 0 test, and opens the conversation list on
                    // the tab that matches the action instead of a single conversation.
                    Long conversationId = pendingIntent.getLongExtra("UNREAD_IM_SMS_EXTRA_CONVERSATION_ID", -1L);

                    if (conversationId >= 0) {
                        b = new Bundle();
                        b.putLong("CONVERSATION_ID", conversationId);
                        getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION);
                    }
                    else {
                        b = new Bundle();
                        if ("ACTION_UNREAD_IM".equals(action)) {
                            b.putSerializable("SESSION_TYPE", ConversationListPresenter.ConversationTab.IM);
                        }
                        else if ("ACTION_UNREAD_SMS".equals(action)) {
                            b.putSerializable("SESSION_TYPE", ConversationListPresenter.ConversationTab.SMS);
                        }
                        else {
                            b.putSerializable("SESSION_TYPE", ConversationListPresenter.ConversationTab.IM);

                        }
                        getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION_LIST);
                    }
                    return true;
                }
                case "ACTION_SHOW_IM_ROOMS_TAB": {
                    Log.d(TAG, "Incoming ACTION_SHOW_IM_ROOMS_TAB");
                    b = new Bundle();
                    b.putSerializable("SESSION_TYPE", ConversationListPresenter.ConversationTab.Rooms);
                    getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION_LIST);
                    return true;
                }
                case "ACTION_SHOW_CHAT_ROOM": {
                    Analytics.send("im_unread_notification_click");
                    // Unlike the other conversation cases, the room id is not range-checked. A
                    // missing extra sends -1 under CHAT_ROOM.
                    long roomId = pendingIntent.getLongExtra("SHOW_CHAT_ROOM_EXTRA_ID", -1L);
                    Log.d(TAG, "Incoming chat room id: " + roomId);
                    b = new Bundle();
                    b.putLong("CHAT_ROOM", roomId);
                    getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION);
                    return true;
                }
                case "ACTION_SHOW_ONE_ON_ONE": {
                    Long conversationId = pendingIntent.getLongExtra("SHOW_ONE_ON_ONE_EXTRA_ID", -1L);
                    // A negative id opens nothing. It is reported through CrashInDebug, and the
                    // intent still counts as handled.
                    if (conversationId >= 0) {
                        b = new Bundle();
                        b.putLong("CONVERSATION_ID", conversationId);
                        getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION);
                    } else {
                        CrashInDebug.with(TAG, "No conversation id.");
                    }
                    return true;
                }
                case "INTENT_ACTION_SHOW_ACCOUNTS": {
                    // When the Accounts GUI element is configured as Hidden, the settings screen
                    // opens in place of the account list.
                    if (ClientConfig.get().getGuiVisibilities().get(EGuiElement.Accounts) == EGuiVisibility.Hidden) {
                        getCoordinator().flow().goTo(EMainScreenList.SETTINGS);
                    }
                    else {
                        getCoordinator().flow().goTo(EMainScreenList.ACCOUNT_LIST);
                    }
                    return true;
                }
                case "INTENT_ACTION_SHOW_CONTACT":
                    // The intent's own extras Bundle is handed to the flow as is. The screen
                    // depends only on whether the buddy-id key is present: present opens the XMPP
                    // buddy display, absent opens the contact display.
                    Bundle extras = pendingIntent.getExtras();
                    if (extras == null) {
                        CrashInDebug.with(TAG, "intent.getExtras() is null. intent: " + pendingIntent);
                    } else {
                        EMainScreenList screen = EMainScreenList.CONTACT_DISPLAY;
                        if (extras.containsKey("XmppBuddyDisplayPresenter.KEY_BUDDY_ID")) {
                            screen = EMainScreenList.XMPP_BUDDY_DISPLAY;
                        }
                        getCoordinator().flow(extras).goTo(screen);
                    }
                    return true;
                case "INTENT_ACTION_SHOW_IM_AND_REQUEST_STORAGE":
                    long conversationId = pendingIntent.getLongExtra("SHOW_IM_AND_REQUEST_STORAGE_EXTRA_CONVERSATION_ID", -1L);
                    long messageId = pendingIntent.getLongExtra("SHOW_IM_AND_REQUEST_STORAGE_EXTRA_MESSAGE_ID", -1L);
                    // Both the conversation id and the message id must be non-negative. With these
                    // values the conversation opens and is asked to accept the file transfer for
                    // that message. Otherwise the values are logged and the IM tab of the
                    // conversation list opens.
                    if (conversationId >= 0 && messageId >= 0) {
                        b = new Bundle();
                        b.putLong("CONVERSATION_ID", conversationId);
                        b.putLong("ACCEPT_FILE_TRANSFER_MESSAGE_ID", messageId);
                        getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION);
                    }
                    else {
                        Log.e(TAG, "Unexpected: ConvID: " + conversationId + " MessageID: " + messageId);
                        b = new Bundle();
                        b.putSerializable("SESSION_TYPE", ConversationListPresenter.ConversationTab.IM);
                        getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION_LIST);
                    }
                    return true;
                case "ACTION_NOTIFICATION_FILE_TRANSFER":
                    Analytics.send("im_unread_notification_click");
                    long incomingConversationId = pendingIntent.getLongExtra("ACTION_NOTIFICATION_FILE_TRANSFER_EXTRA_CONVERSATION_ID", -1L);
                    // A negative or missing conversation id opens nothing and is reported through
                    // CrashInDebug. True is returned either way.
                    if (incomingConversationId >= 0) {
                        b = new Bundle();
                        b.putLong("CONVERSATION_ID", incomingConversationId);
                        getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION);
                    } else {
                        CrashInDebug.with(TAG, "Unexpected conversation id: " + incomingConversationId);
                    }
                    return true;
                case "ACTION_SEND_SMS":
                    String accountId = pendingIntent.getStringExtra("SEND_SMS_FROM_ACCOUNT_IDENTIFIER");
                    // An SMS conversation opens only if three things hold: the account exists, the
                    // account has IsSMS set, and the global Sms setting is on. If any fails,
                    // nothing happens, yet true is still returned.
                    Account account = BriaGraph.INSTANCE.getAccounts().getAccount(accountId);
                    if (account != null && account.getBool(EAccountSetting.IsSMS)
                            && BriaGraph.INSTANCE.getSettings().getBool(ESetting.Sms)) {
                        // Call logs are marked seen asynchronously before navigation. The
                        // Completables run without blocking this method.
                        markAllCallLogsAsSeen();
                        String phone = pendingIntent.getStringExtra("SEND_SMS_TO");
                        // The recipient goes in as a one-element list under SMS_NUMBERS, together
                        // with the sending account's identifier.
                        ArrayList<String> phones = new ArrayList<>();
                        phones.add(phone);
                        b = new Bundle();
                        b.putInt("CONVERSATION_TYPE", ChatType.SMS.getTypeId());
                        b.putStringArrayList("SMS_NUMBERS", phones);
                        b.putString("KEY_CHAT_ACCOUNT_IDENTIFIER", accountId);
                        getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION);
                    }
                    return true;
                case "com.lanvino.voip.action.SHOW_CALL_HISTORY":
                    // Copies all extras into a new bundle for the call log screen. If getExtras()
                    // returns null, an empty bundle is used.
                    Bundle bundle = pendingIntent.getExtras() != null
                            ? new Bundle(pendingIntent.getExtras()) : new Bundle();
                    getCoordinator().flow(bundle).goTo(EMainScreenList.CALL_LOG_LIST);
                    return true;
                case "com.lanvino.voip.action.START_CHAT":
                    b = new Bundle();
                    // The conversation type falls back to 0 when the extra is missing. The buddy
                    // id list is passed through as read from the intent.
                    b.putInt("CONVERSATION_TYPE", pendingIntent.getIntExtra("START_CHAT_EXTRA_TYPE_ID", 0));
                    b.putStringArrayList("BUDDY_IDS", pendingIntent.getStringArrayListExtra("START_CHAT_EXTRA_BUDDY_IDS"));

                    getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION);
                    return true;
                // ACTION_VIEW leaves the switch on purpose. It then tries call validation first
                // and the collaboration and ws-api scheme handlers second, since a view intent can
                // carry any of these schemes.
                case Intent.ACTION_VIEW:
                    break;
                case "FAST_SHORTCUT_ACTION_CALL":
                    // The result of call handling is ignored. A shortcut call returns true even
                    // when its scheme is not in the accepted call-scheme set and no call is
                    // attempted.
                    handleCallActions(pendingIntent, action, scheme);
                    return true;
                case "FAST_SHORTCUT_ACTION_MESSAGE":
                    b = new Bundle();
                    // The action string itself, "FAST_SHORTCUT_ACTION_MESSAGE", is stored under
                    // the key of the same name. It works as a marker for the conversation list.
                    b.putString("FAST_SHORTCUT_ACTION_MESSAGE", pendingIntent.getAction());
                    getCoordinator().flow(b).goTo(EMainScreenList.CONVERSATION_LIST);
                    return true;
                case "NOTIFICATION_VOIP_VOICE_MAIL":
                    // If no voicemail number is found, nothing opens, but the intent still counts
                    // as handled.
                    String voicemailNumber = getVoicemailNumber();
                    if (voicemailNumber != null) {
                        // The bundle with the voicemail number is passed to flow(), so the dialer
                        // opens with it.
                        Bundle dialArgs = new Bundle();
                        dialArgs.putString("KEY_DIAL_NUMBER", voicemailNumber);
                        // On a Chromebook the dialer opens after the same 100 ms delay as the call
                        // button case.
                        if (Utils.System.isChromebook(getActivity())) {
                            ThreadExecutors.scheduleForegroundWork(
                                    () -> getCoordinator().flow(dialArgs).goTo(EMainScreenList.DIALER), 100);
                        }
                        else {
                            getCoordinator().flow(dialArgs).goTo(EMainScreenList.DIALER);
                        }
                    }
                    return true;
            }
            // This is the fallback for ACTION_VIEW and for any action the switch does not name.
            // Call handling is tried first, then the scheme-based handlers.
            if (handleCallActions(pendingIntent, action, scheme)) {
                return true;
            }
            else if (handleOtherActions(pendingIntent, action, scheme)) {
                return true;
            }
            else {
                // Nothing recognised the action or the scheme, so false tells the caller the
                // intent was not consumed.
                Log.e(TAG, "What's this? " +action+": "+pendingIntent);
                return false;
            }
        }

        // Reached when the activity is not resumed or the coordinator is null. The intent is kept
        // by the ScreenManager for later, and false is returned because it has not been handled
        // yet.
        getManager().queuePendingIntent(pendingIntent);
        Log.i(TAG, "Queued " + pendingIntent + ", activity was " + getManager().getActivityState() + ", coordinator was " + getCoordinator());
        return false;
    }

    /**
     * Accepts only a share that has a coordinator, the exact MIME type "text/plain" and non-empty
     * EXTRA_TEXT, checked in that order. The text then opens the conversation list in share mode.
     */
    private boolean handleActionSend(Intent pendingIntent) {
        ICoordinator coordinator = getCoordinator();
        if (coordinator == null) {
            CrashInDebug.with(TAG, "No coordinator..");
            return false;
        }

        String type = pendingIntent.getType();
        // TextUtils.equals accepts null, so an intent with no type is rejected here like any other
        // type. For example, "text/html" is logged through Log.fail and returns false.
        if (!TextUtils.equals(type, "text/plain")) {
            Log.fail(TAG, "Unsupported mime type: " + type);
            return false;
        }

        String text = pendingIntent.getStringExtra(Intent.EXTRA_TEXT);
        // TextUtils.isEmpty covers both null and "". Whitespace-only text is not rejected here.
        if (TextUtils.isEmpty(text)) {
            Log.d(TAG, "Empty string.");
            return false;
        }

        Bundle args = new Bundle();
        args.putBoolean("KEY_SHARE_TEXT", true);
        args.putString("KEY_SHARE_TEXT_VALUE", text);
        coordinator.flow(args).goTo(EMainScreenList.CONVERSATION_LIST);

        return true;
    }

    /**
     * Returns the voicemail number to dial, or null when the chosen account has no non-empty
     * number.
     */
    private String getVoicemailNumber() {
        Account result = null;
        // First account with a voicemail number, otherwise the primary account
        for (Account account : BriaGraph.INSTANCE.getAccounts().getAccounts()) {
            // Only accounts whose number is non-blank after trimming are taken in this loop. A
            // whitespace-only number is skipped, and the search moves on to the next account.
            if (account.getStr(EAccountSetting.VMNumber) != null
                    && !account.getStr(EAccountSetting.VMNumber).trim().isEmpty()) {
                result = account;
                break;
            }
        }
        if (result == null) {
            result = BriaGraph.INSTANCE.getAccounts().getPrimaryAccount();
        }
        // Covers the case where no account has a number and there is no primary account either.
        // Null is then returned, and the caller opens nothing.
        if (result != null) {
            String number = result.getStr(EAccountSetting.VMNumber);
            if (!TextUtils.isEmpty(number)) {
                return number;
            }
        }
        return null;
    }

    /**
     * Compares the scheme with two string resources from the activity. A match is routed to the
     * presenter or to the server controller's handshakes. Any other scheme returns false.
     */
    private boolean handleOtherActions(Intent pendingIntent, String action, String scheme) {

        if (scheme.equals(getActivity().getString(R.string.collaboration_scheme))) {
            // Only the intent's data URI goes to the presenter. The extras are not passed on.
            mPresenter.handleVccsIntent(pendingIntent.getData());
            return true;
        }
        if (scheme.equals(getActivity().getString(R.string.ws_api_scheme))) {
            boolean handled = BriaGraph.INSTANCE.getBriaServerController().getIntentHandshake().handleIntent(pendingIntent, getActivity());

            // The Firebase handshake is tried only when the intent handshake returns false. The
            // result is true if either one handled the intent.
            return !handled
                    ? BriaGraph.INSTANCE.getBriaServerController().getFirebaseHandshake().handleIntent(pendingIntent)
                    : handled;
        }
        return false;
    }

    private boolean handleCallActions(Intent pendingIntent, String action, String scheme) {
        // The action and scheme sets are rebuilt on every call. This also re-reads the package
        // name and the scheme resources each time.
        List<String> stringsActions = Arrays.asList(
                Intent.ACTION_VIEW,
                Intent.ACTION_DIAL,
                Intent.ACTION_CALL,
                Intent.ACTION_CALL_PRIVILEGED,
                "FAST_SHORTCUT_ACTION_CALL");
        // The package prefix is swapped for the running app's package name, so a build under
        // another package id matches its own call actions, e.g. "com.lanvino.voip.action.CALL"
        // becomes "<pkg>.action.CALL".
        String callAction = "com.lanvino.voip.action.CALL".replace("com.lanvino.voip", getActivity().getPackageName());
        String callActionNativePrompt = "com.lanvino.voip.action.CALL_NATIVE_PROMPT".replace("com.lanvino.voip", getActivity().getPackageName());
        List<String> packageActions = Arrays.asList(callAction, callActionNativePrompt);

        Set<String> actionSet = new HashSet<>(stringsActions);
        actionSet.addAll(packageActions);

        // Four fixed call schemes plus three from string resources. Duplicates collapse in the
        // HashSet.
        List<String> stringsSchemes = Arrays.asList("cpctel", "tel", "sip", "callto");
        List<String> strings = Arrays.asList(
                getActivity().getString(R.string.CallIntentScheme1),
                getActivity().getString(R.string.CallIntentScheme2),
                getActivity().getString(R.string.CallIntentScheme3));
        Set<String> schemeSet = new HashSet<>(stringsSchemes);
        schemeSet.addAll(strings);

        // Both the action and the scheme must be in their sets. For example, ACTION_DIAL with
        // "tel" is valid, but ACTION_DIAL with a scheme outside the set is not, and so is an
        // intent with no scheme, which arrives here as "null".
        boolean callIntentValid = actionSet.contains(action) && schemeSet.contains(scheme);
        Log.i(TAG, "Call intent validation: " + callIntentValid);

        // attemptCall returns true on every path, so this method returns exactly callIntentValid.
        if (callIntentValid && attemptCall(pendingIntent)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the call info and hands it to the presenter. The presenter then decides whether a
     * call is actually placed.
     */
    private boolean attemptCall(Intent pendingIntent) {

        CallIntentParseResult parseResult = null;
        try {
            // Any exception from parsing is caught and reported through CrashInDebug. parseResult
            // then stays null, and the presenter gets an empty Optional rather than no request at
            // all.
            parseResult = new CallIntentParseResult(pendingIntent);
        } catch (Exception e) {
            CrashInDebug.with(TAG, "Error parsing call Intent " + pendingIntent, e);
        }

        // Defaults to false when the extra is absent. It is passed along so the presenter can
        // clear the missed-call notification as part of the call.
        boolean clearMissedCallNotification = pendingIntent.getBooleanExtra("CLEAR_MISSED_CALL_NOTIFICATION", false);
        AbstractMainCoordinatorPresenter.IntentCallInfo intentCallInfo =
                new AbstractMainCoordinatorPresenter.IntentCallInfo(Optional.fromNullable(parseResult), clearMissedCallNotification);

        mPresenter.attemptIntentCall(intentCallInfo);

        return true;
    }

    /**
     * Builds the list of Completables that mark calls as seen and subscribes to their merge. The
     * legacy call log is always included. The PTT call log is added only while push-to-talk is
     * enabled.
     */
    private void markAllCallLogsAsSeen() {
        // Disposing first means an earlier, unfinished merge is cancelled before a new one starts,
        // so the field never leaves an older subscription running.
        dispose(mClearMissedCallsDisposable);
        ArrayList<Completable> completables = new ArrayList<>();
        Completable markAllWillSeenLegacy = BriaGraph.INSTANCE.getCallLogRepo().markAllRead();
        completables.add(markAllWillSeenLegacy);

        if (BriaGraph.INSTANCE.getPushToTalk().isEnabled()) {
            Completable markAllAsSeenPtt = BriaGraph.INSTANCE.getPttCallLog().markAllAsSeen();
            completables.add(markAllAsSeenPtt);
        }

        // merge subscribes to every Completable in the list and completes when all of them do. The
        // first error ends the merge and goes to CrashInDebug. Success needs no action.
        mClearMissedCallsDisposable = Completable.merge(completables).subscribe( () -> {}, e -> CrashInDebug.with(TAG,e));
    }

    /**
     * Accepts null, which matters on the first run, when no subscription has been stored yet.
     */
    private void dispose(Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
