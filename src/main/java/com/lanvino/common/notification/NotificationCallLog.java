/*
 * Keeps one missed-call notification in step with the call log's unread missed calls while the
 * missed-call setting is on. The constructor subscribes to that setting and switches to the
 * repository's unread stream. Each emitted list either rebuilds the notification or cancels it,
 * via updateMissedCallNotification. On API 26 and above the constructor also swaps the old call
 * history channel for the updated one. Dismissing the notification sends an intent whose action
 * handleAction turns into markAllRead. destroy releases both subscriptions.
 */
package com.lanvino.common.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.broadworks.BroadworksModule;
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity;
import com.lanvino.common.controller.calllog.repository.CallLogRepository;
import com.lanvino.common.controller.calllog.repository.PttCallLogRepo;
import com.lanvino.common.controller.notifications.NotificationParams.ENotificationType;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.ModuleClassFinder;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Validator;
import com.lanvino.common.util.rx.BoolSettingRxObservable;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class NotificationCallLog {
    private static final String TAG = "NotificationCallLog";

    private final Context mAppContext;
    private final NotificationManagerCompat mNotificationManager;
    private final Settings mSettings;
    private final IAccounts mAccountsC;
    private final CallLogRepository mCallLogRepo;
    private final PttCallLogRepo mPttCallLog;

    private final BoolSettingRxObservable mNotificationsMissedCallEnabled;
    /**
     * Setting-driven subscription to the unread missed call stream; created in the constructor and
     * released in destroy.
     */
    private Disposable mMainDisposable;
    /**
     * Latest mark-all-read operation; it is disposed before each new one starts, so only one merge
     * runs at a time, and again in destroy.
     */
    private Disposable mClearMissedCallsDisposable;

    /**
     * Work starts here: the subscription is made and the channel is set up at once, so no separate
     * start call exists; destroy is the matching teardown.
     */
    NotificationCallLog(Context context, IAccounts accountsC, NotificationManagerCompat nm, CallLogRepository callLogRepo, PttCallLogRepo pttCallLog, Settings settings) {
        mAppContext = context;
        mNotificationManager = nm;
        mSettings = settings;
        mAccountsC = accountsC;
        mCallLogRepo = callLogRepo;
        mPttCallLog = pttCallLog;

        mNotificationsMissedCallEnabled = new BoolSettingRxObservable(settings, ESetting.NotificationsMissedCallEnabled);
        // Each time the setting turns off, the notification is cancelled and switchMap drops the
        // earlier subscription. Each time it turns on, switchMap subscribes to the unread list
        // again and drops any earlier subscription, so only one query stream feeds the notification.
        mMainDisposable = mNotificationsMissedCallEnabled.getObservable()
                .doOnNext(missedCallsEnabled -> {
                    Log.d(TAG, "NotificationCallLog: NotificationsMissedCallEnabled = " + missedCallsEnabled);

                    if (!missedCallsEnabled) {
                        // Cancels by the same id the notification is posted with, the MissedCall
                        // enum ordinal.
                        mNotificationManager.cancel(ENotificationType.MissedCall.ordinal());
                    }
                })
                .switchMap(aBoolean -> aBoolean
                        ? callLogRepo.getUnreadMissedCalls().toObservable()
                        : Observable.<List<CallLogEntity>>empty())
                .subscribe(this::updateMissedCallNotification, e -> CrashInDebug.with(TAG, e));

        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id given to the builder.
        if (Build.VERSION.SDK_INT >= 26) {
            // Replace the old call history channel with the updated one
            mNotificationManager.deleteNotificationChannel(NotificationChannelId.CALL_HISTORY_CHANNEL_ID_OLD);

            String channelName = mAppContext.getString(R.string.tNotificationChannelCallHistoryTitle);
            // Low importance keeps the channel from making sound; vibration is also off, while
            // lights stay on.
            NotificationChannel channel = new NotificationChannel(NotificationChannelId.CALL_HISTORY_CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.enableLights(true);
            // A null sound URI, kept with the channel's current audio attributes, silences the
            // channel.
            channel.setSound(null, channel.getAudioAttributes());

            // Creating a channel id that already exists does not reset the user's changes to it,
            // so this can run on every construction.
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Disposes the mark-read operation first, then the main subscription; after that, setting and
     * call log changes no longer touch the notification. Null fields are skipped.
     */
    public void destroy() {
        dispose(mClearMissedCallsDisposable);
        dispose(mMainDisposable);
	}

    /**
     * Only ACTION_CALL_LOG_DISMISS is handled, the action carried by the notification's delete
     * intent; a null intent, a null action or any other action is ignored.
     */
    void handleAction(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if ("ACTION_CALL_LOG_DISMISS".equals(intent.getAction())) {
                markAllRead();
            }
        }
    }

    /**
     * An action button for calling  back and one for sending sms
     */
    public void addActionButtons(NotificationCompat.Builder notificationBuilder, int missedCount, String aNumber,
                                 Account account, int notificationId) {
        // Nothing is added for a null builder or an empty number; the multiple-missed case passes
        // a null number, so it never gets buttons.
        if (notificationBuilder == null) {
            return;
        }

        if (TextUtils.isEmpty(aNumber)) {
            return;
        }

        Log.d(TAG, "number: " + aNumber);

        // Anonymous callers get no buttons, and buttons are added only when exactly one call was
        // missed.
        if (!Validator.isAnonymousAddress(aNumber) && !"anonymous".equalsIgnoreCase(aNumber)) {
            if (missedCount == 1) {

                // CALL
                String accountIdentifier = account != null ? account.getIdentifier() : "";

                Intent callIntent = new Intent(mAppContext, ModuleClassFinder.instance.getMainActivityClass());
                callIntent.setAction("FAST_SHORTCUT_ACTION_CALL");
                // The number goes into a cpctel URI with a dial query; for example, number 1001
                // gives cpctel:1001?dial.
                callIntent.setData(Uri.parse("cpctel:" + aNumber + "?dial"));
                callIntent.putExtra("CLEAR_MISSED_CALL_NOTIFICATION", true);
                callIntent.putExtra("EXTRA_CALL_ACCOUNT_IDENTIFIER", accountIdentifier);
                // The call and SMS pending intents share the notification id as request code but
                // differ in action, so Android keeps them apart; FLAG_ONE_SHOT lets each fire
                // once.
                PendingIntent callPendingNotifyIntent =
                        PendingIntent.getActivity(mAppContext, notificationId, callIntent,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.addAction(R.drawable.btn_call__comm_log_details,
                        mAppContext.getString(R.string.callLog), callPendingNotifyIntent);

                // SMS
                if (account != null && account.getBool(EAccountSetting.IsSMS) && mSettings.getBool(ESetting.Sms)) {
                    Intent smsIntent = new Intent(mAppContext, ModuleClassFinder.instance.getMainActivityClass());
                    smsIntent.setAction("ACTION_SEND_SMS");
                    smsIntent.putExtra("SEND_SMS_TO", aNumber); // number
                    smsIntent.putExtra("SEND_SMS_FROM_ACCOUNT_IDENTIFIER", account.getIdentifier());
                    PendingIntent smsPendingNotifyIntent = PendingIntent.getActivity(mAppContext, notificationId, smsIntent, PendingIntent.FLAG_ONE_SHOT |
                            PendingIntent.FLAG_IMMUTABLE);
                    notificationBuilder.addAction(R.drawable.btn_sms_comm_log_details,
                            mAppContext.getString(R.string.tSendSms), smsPendingNotifyIntent);
                }
            }
        }
    }

    /**
     * Runs when the notification is dismissed. Any earlier mark operation is dropped first, so
     * repeated dismissals do not stack.
     */
    private void markAllRead() {
        Log.d(TAG, "markAllRead");
        dispose(mClearMissedCallsDisposable);

        List<Completable> completableList = new ArrayList<>();
        completableList.add(mCallLogRepo.markAllRead());

        // The push-to-talk log is marked only when push-to-talk is both available and enabled, so
        // the list holds one or two completables.
        if (mSettings.getBool(ESetting.FeaturePushToTalk) && mSettings.getBool(ESetting.PushToTalkEnabled)) {
            completableList.add(mPttCallLog.markAllAsSeen());
        }

        // merge subscribes to every completable at once and completes when all have completed; an
        // error from any of them goes to CrashInDebug.
        mClearMissedCallsDisposable = Completable.merge(completableList)
                .subscribe(
                        () -> Log.d(TAG, "Mark all stream. Stream count: " + completableList.size()),
                        e -> CrashInDebug.with(TAG, e)
                );
    }

    /**
     * More than one entry gives a count title with no message, number or account. Exactly one
     * gives that call's contact text, number and account. An empty list cancels the notification
     * and returns.
     */
    private void updateMissedCallNotification(List<CallLogEntity> missedEntities) {
        Log.d(TAG, "updateMissedCallNotification: missedEntities size = " + missedEntities.size());

        String title;
        String message;
        String notifyNumber;
        Account account;

        if (missedEntities.size() > 1) {
            // With three entries, for example, the format string is filled with 3.
            title = String.format(mAppContext.getString(R.string.tMultipleMissedCalls), missedEntities.size());
            message = "";
            notifyNumber = null;
            account = null;
        } else if (missedEntities.size() == 1) {
            CallLogEntity entity = missedEntities.get(0);
            title = mAppContext.getString(R.string.tSingleMissedCall);
            message = entity.getContactNameOnFailNumberWithDomain(mSettings, mAppContext);
            // This account supplies the notification subtext and decides whether the SMS button is
            // offered.
            account = mAccountsC.getAccount(entity.getLogicalAccountId());
            notifyNumber = entity.getNumberForContacts();

            // NOTIFICATION SUBTEXT
            BroadworksModule broadWorksModule = BriaGraph.INSTANCE.getBroadWorksModule();
            // With Broadworks fully enabled, the Broadworks account replaces the entry's account
            // for the subtext and the SMS check.
            if (broadWorksModule != null && broadWorksModule.isBroadworksFullEnabled()) {
                try {
                    account = broadWorksModule.getBroadWorksAccount();
                } catch (Exception e) {
                    throw new RuntimeException("bw");
                }
            }

        } else {
            Log.d(TAG, "updateMissedCallNotification: cancel notification");
            mNotificationManager.cancel(ENotificationType.MissedCall.ordinal());
            return;
        }

        // The same id serves as notification id, pending intent request code and cancel id, so
        // each update replaces the previous notification rather than adding another.
        int notificationId = ENotificationType.MissedCall.ordinal();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext, NotificationChannelId.CALL_HISTORY_CHANNEL_ID);
        builder.setShowWhen(false);
        builder.setAutoCancel(true);

        NotificationHelper.setLightsOn(builder, mSettings, mAppContext);
        builder.setContentTitle(title);
        builder.setContentText(message);

        Intent stubIntent = new Intent(mAppContext, ModuleClassFinder.instance.getMainActivityClass());
        stubIntent.setAction("NOTIFICATION_VOIP_MISSED_CALL");
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with this request code and intent
        // before making the new one.
        builder.setContentIntent(PendingIntent.getActivity(mAppContext, notificationId, stubIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        builder.setSmallIcon(R.drawable.ic_stat_notify_call_missed);
        if (account != null)
            builder.setSubText(account.getStr(EAccountSetting.AccountName));

        // Clear notification intent
        Intent clearIntent = new Intent(mAppContext, ModuleClassFinder.instance.getServiceClass());
        clearIntent.setAction("ACTION_CALL_LOG_DISMISS");
        // Fires when the user dismisses the notification; its action is the one handleAction
        // checks, which leads to markAllRead.
        PendingIntent clearPendingIntent = PendingIntent.getService(mAppContext, notificationId, clearIntent,
                PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(clearPendingIntent);

        // The badge shows the unread missed call count; only a count of 1 can receive the call and
        // SMS buttons.
        builder.setNumber(missedEntities.size());
        addActionButtons(builder, missedEntities.size(), notifyNumber, account, notificationId);

        NotificationHelper.postNotification(notificationId, builder.build(), mNotificationManager);
        // Records the posted id under the MissedCall type in NotificationHelper's active map.
        NotificationHelper.addToActiveMap(ENotificationType.MissedCall, notificationId);
    }


    /**
     * Accepts null, since both disposable fields can stay null until first set.
     */
    private void dispose(Disposable disposable) {
        if (disposable != null)
            disposable.dispose();
    }
}
