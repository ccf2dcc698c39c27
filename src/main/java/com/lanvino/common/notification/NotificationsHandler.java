/*
 * Builds and owns the app's notification components (call log, remote debug, call reminders,
 * in-call, incoming calls, one-on-one and group messages, chat rooms and file transfers), and all
 * of them share one NotificationManagerCompat. The constructor creates every component first, then
 * sets up the chat-related ones and keeps them current through subscriptions to message-read
 * events and locale changes. A settings observer cancels all notifications when notifications are
 * switched off or the user logs out. Notification intents reach the components through
 * handleActions, and destroy() undoes the wiring; nothing rebuilds the components after it.
 */
package com.lanvino.common.notification;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.im.ChatApi;
import com.lanvino.common.controller.im.ImData;
import com.lanvino.common.controller.presence.OwnPresenceManager;
import com.lanvino.common.controller.presence.OwnPresenceRepository;
import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.localization.LocaleChangedObservable;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.uiframework.branding.Branding;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;

import io.reactivex.disposables.Disposable;

import java.util.EnumSet;
import java.util.Set;

/**
 * Implements ISettingsObserver so that changes to NotificationsEnabled and ProvisioningState
 * arrive in onSettingsChanged.
 */
public class NotificationsHandler implements ISettingsObserver {

    private static final String TAG = "NotificationsHandler";

    private Context mAppContext;
    private Settings mSettings;

    /**
     * Subscription to messages-read events; disposed and set to null in destroy().
     */
    private Disposable mControllersDisposable;
    /**
     * Subscription to locale-change signals; disposed and set to null in destroy().
     */
    private Disposable mLocaleChangeDisposable;

    /**
     * The one manager handed to every component and used by each bulk cancel in this class.
     */
    private final NotificationManagerCompat mNotificationManager;
    private final Branding mBranding;

    // Notifications
    private NotificationCallLog mNotificationCallLog;
    private NotificationRemoteDebug mNotificationRemoteDebug;
    private NotificationCallReminder mNotificationCallReminder;
    private NotificationInCall mNotificationInCall;
    private NotificationIncomingCall mNotificationIncomingCall;
    private NotificationMessages mNotificationMessages;
    private NotificationChatRoom mNotificationChatRoom;
    private NotificationFileTransfer mNotificationFileTransfer;


    /**
     * Of the arguments, accounts goes to the call log and incoming-call components, while the chat
     * room component takes its accounts from BriaGraph instead.
     */
    public NotificationsHandler(@NonNull final Context context, @NonNull final Settings settings,
                                @NonNull final IAccounts accounts, @NonNull final NotificationManagerCompat notificationManager,
                                @NonNull final OwnPresenceManager ownPresenceManager, @NonNull final OwnPresenceRepository ownPresenceRepository,
                                @NonNull final ChatApi chatApi, @NonNull final ImData imData,
                                @NonNull final LocaleChangedObservable localeChangedObservable, @NonNull final Branding branding) {
        // Keeps the application context, so holding it for the handler's lifetime does not pin a
        // shorter-lived context such as an activity.
        mAppContext = context.getApplicationContext();
        mSettings = settings;
        mNotificationManager = notificationManager;
        this.mBranding = branding;

        // Only these two settings reach onSettingsChanged; destroy() detaches the observer again.
        mSettings.attachWeakObserver(this, EnumSet.of(ESetting.NotificationsEnabled, ESetting.ProvisioningState));

        // Most collaborators come from BriaGraph.INSTANCE, while the caller supplies the shared
        // manager, settings, presence, IM data and branding.
        mNotificationCallLog = new NotificationCallLog(mAppContext, accounts, mNotificationManager, BriaGraph.INSTANCE.getCallLogRepo(),
                BriaGraph.INSTANCE.getPttCallLog(), BriaGraph.INSTANCE.getSettings());
        mNotificationRemoteDebug = new NotificationRemoteDebug(mAppContext, mNotificationManager, BriaGraph.INSTANCE.getRemoteDebugController(), mSettings);
        mNotificationCallReminder = new NotificationCallReminder(mAppContext, mSettings, mNotificationManager, BriaGraph.INSTANCE.getCallReminders(), mBranding);
        mNotificationInCall = new NotificationInCall(mAppContext, mSettings, BriaGraph.INSTANCE.getPhoneCtrl(), mNotificationManager, mBranding);
        // BriaGraph.INSTANCE::findContactByNumber is passed as a function, so the contact lookup
        // runs only when the component calls it.
        mNotificationIncomingCall = new NotificationIncomingCall(mAppContext, accounts, mNotificationManager,
                BriaGraph.INSTANCE.getNotificationChannelGroups(),
                ownPresenceManager, BriaGraph.INSTANCE.getPhoneCtrl(), BriaGraph.INSTANCE::findContactByNumber, mBranding,
                BriaGraph.INSTANCE.getSystemServices());

        // Serves one-on-one and group conversations; the intent creators supply the dismiss,
        // mark-read and reply actions for those notifications.
        mNotificationMessages = new NotificationMessages(mAppContext, mSettings, mNotificationManager,
                BriaGraph.INSTANCE.getNotificationChannelGroups(),
                ownPresenceManager, ownPresenceRepository, imData, mBranding,
                BriaGraph.INSTANCE.getImExecutorService(),
                BriaGraph.INSTANCE::getAvatarAndDisplayNameForNotifications,
                BriaGraph.INSTANCE.useCaseOneOnOneConversationNotificationDismissedIntentCreator(), //notification dismissed
                BriaGraph.INSTANCE.useCaseMultipleConversationsNotificationDismissedIntentCreator(), //notification dismissed
                BriaGraph.INSTANCE.useCaseChatRoomNotificationDismissedIntentCreator(),
                BriaGraph.INSTANCE.useCaseMarkReadChatRoomFromNotificationIntentCreator(),
                BriaGraph.INSTANCE.useCaseMarkReadOneOnOneConversationFromNotificationIntentCreator(),
                BriaGraph.INSTANCE.useCaseReplyToGroupChatFromNotificationIntentCreator(),
                BriaGraph.INSTANCE.useCaseReplyToOneOnOneConversationFromNotificationIntentCreator(), BriaGraph.INSTANCE.getPhoneCtrl(), BriaGraph.INSTANCE.getBuddies());

        // Reuses the chat room dismiss and mark-read creators given to mNotificationMessages, but
        // has its own chat room reply creator.
        mNotificationChatRoom = new NotificationChatRoom(mAppContext, mSettings, BriaGraph.INSTANCE.getAccounts(), mNotificationManager,
                BriaGraph.INSTANCE.getNotificationChannelGroups(),
                ownPresenceManager, ownPresenceRepository, imData, mBranding,
                BriaGraph.INSTANCE.useCaseChatRoomNotificationDismissedIntentCreator(),
                BriaGraph.INSTANCE.useCaseMarkReadChatRoomFromNotificationIntentCreator(),
                BriaGraph.INSTANCE.useCaseReplyToChatRoomFromNotificationIntentCreator(),
                BriaGraph.INSTANCE.getPhoneCtrl(), BriaGraph.INSTANCE.getXmppBuddies());

        mNotificationFileTransfer = new NotificationFileTransfer(mAppContext,
                mNotificationManager,
                BriaGraph.INSTANCE.getNotificationChannelGroups(), ownPresenceManager, ownPresenceRepository, BriaGraph.INSTANCE.getFileTransfer(),
                BriaGraph.INSTANCE.useCaseIncomingFileTransferDeclinedIntentCreator(), BriaGraph.INSTANCE.getBuddies(), imData, mBranding,
                BriaGraph.INSTANCE::getAvatarAndDisplayNameForNotifications);

        // Messages read (the conversation opened, its notification's action, or read elsewhere and
        // synced) take their conversation's notification away.
        mControllersDisposable = imData.getLocalStorage().messagesRead()
                .subscribe(read -> forceOneOnOneAndGroupChatNotifications(), error -> CrashInDebug.with(TAG, error));

        // Must run after every component exists, because it calls three of them. It runs again on
        // each locale signal, and stream errors go to CrashInDebug.
        setupNotifications();
        mLocaleChangeDisposable = localeChangedObservable.getRxObservable()
                .subscribe(nextSignal -> setupNotifications(),
                        error -> CrashInDebug.with(TAG, error));
    }

    public void destroy() {
        Log.d(TAG, "die: Destroying NotificationHandler");

        // The null check keeps a second destroy() from throwing.
        if (mControllersDisposable != null && !mControllersDisposable.isDisposed()) {
            mControllersDisposable.dispose();
            mControllersDisposable = null;
        }

        // No isDisposed() check is needed here, because RxJava's dispose() has no effect on an
        // already disposed subscription.
        if (mLocaleChangeDisposable != null) {
            mLocaleChangeDisposable.dispose();
            mLocaleChangeDisposable = null;
        }

        // Clears every posted notification before the components are destroyed one by one.
        NotificationHelper.cancelNotifications(mNotificationManager);
        mSettings.detachObserver(this);

        mNotificationCallLog.destroy();
        mNotificationCallReminder.destroy();
        mNotificationRemoteDebug.destroy();
        mNotificationInCall.destroy();
        mNotificationIncomingCall.destroy();
        mNotificationMessages.destroy();
        mNotificationChatRoom.destroy();
        mNotificationFileTransfer.destroy();

        Log.d(TAG, "die: Destroyed NotificationHandler");
    }

    /**
     * The else-if means a batch containing both settings only evaluates NotificationsEnabled. For
     * example, {NotificationsEnabled, ProvisioningState} with notifications still enabled cancels
     * nothing, even when the login state is LoggedOut.
     */
    @Override
    public void onSettingsChanged(Set<ESetting> eSettings) {
        if (eSettings.contains(ESetting.NotificationsEnabled)) {
            if (!mSettings.getBool(ESetting.NotificationsEnabled)) {
                NotificationHelper.cancelNotifications(mNotificationManager);
            }
        } else if (eSettings.contains(ESetting.ProvisioningState)) {
            // The login state is read from the provisioning controller, not from the changed
            // setting's value.
            if (BriaGraph.INSTANCE.getProvisioning().getLoginState() == EProvisioningState.LoggedOut) {
                Log.d(TAG, "onSettingsChanged: logged out - cancel notification");
                NotificationHelper.cancelNotifications(mNotificationManager);
            }
        }
    }

    /**
     * Does nothing while notifications are disabled, and it sets up only the messages, chat room
     * and file transfer components.
     */
    public void setupNotifications() {
        if (!mSettings.getBool(ESetting.NotificationsEnabled)) {
            return;
        }

        mNotificationMessages.setupNotification();
        mNotificationChatRoom.setupNotification();
        mNotificationFileTransfer.setupNotification();
    }

    /**
     * Every intent goes to all four components in this order; the call reminder, in-call, remote
     * debug and chat room components never receive it.
     */
    public void handleActions(Intent intent) {
        mNotificationCallLog.handleAction(intent);
        mNotificationIncomingCall.handleAction(intent);
        mNotificationMessages.handleAction(intent);
        mNotificationFileTransfer.handleAction(intent);
    }

    /**
     * Delegates to the chat room component only; one-on-one and group chats have their own method
     * below.
     */
    public void forceChatRoomNotifications() {
        mNotificationChatRoom.forceNotifications();
    }

    /**
     * Also run on each messages-read event subscribed in the constructor.
     */
    public void forceOneOnOneAndGroupChatNotifications() {
        mNotificationMessages.forceNotifications();
    }

    /**
     * Only cancels notifications; unlike destroy(), it keeps the subscriptions, the settings
     * observer and the components.
     */
    public void onShutdown() {
        NotificationHelper.cancelNotifications(mNotificationManager);
    }

    /**
     * Exposes the in-call component that this handler created; callers must not use it after
     * destroy().
     */
    public final NotificationInCall getNotificationInCall() {
        return mNotificationInCall;
    }

}
