/*
 * Posts and maintains the system notification for incoming calls, and turns calls-API events,
 * screen-off broadcasts, a face-down gesture and quick-response choices into notification updates.
 * The constructor creates four incoming-call channels: loud or silent, each with or without
 * heads-up. It also subscribes to the calls API and to UI-state streams. Each event funnels into
 * updateIncomingPhoneNotification, which picks a notification type from per-call marker fields
 * (quick response, silenced, shushed) and from settings, then posts on the matching channel.
 * Answer and decline buttons come back through handleAction, and call activation or end cancels
 * every variant for that call id.
 */
package com.lanvino.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.contacts.local.FindContactResult;
import com.lanvino.common.controller.notifications.NotificationParams;
import com.lanvino.common.controller.notifications.NotificationParams.ENotificationType;
import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.phone.callsapi.CallInfo;
import com.lanvino.common.controller.phone.callsapi.CallsApiExistenceNotifier;
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl;
import com.lanvino.common.controller.phone.callsapi.ICallsApiListener;
import com.lanvino.common.controller.presence.EPresenceStatus;
import com.lanvino.common.controller.presence.OwnPresenceManager;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.settings.core.defaults.SettingDefaults;
import com.lanvino.common.javashims.JavaFunction1;
import com.lanvino.common.metrics.PerfLog;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.ModuleClassFinder;
import com.lanvino.common.modules.android.BackgroundOrForegroundState;
import com.lanvino.common.modules.android.SystemServices;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.uiframework.branding.Branding;
import com.lanvino.common.uiframework.helpers.CallUiActive;
import com.lanvino.common.uiframework.helpers.QuickRensponseActive;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SipAddressUtils;
import com.lanvino.common.util.Utils;
import com.lanvino.common.util.genband.FriendUtils;

import io.reactivex.disposables.Disposable;

import java.util.EnumSet;
import java.util.Set;

import org.threeten.bp.Duration;

public class NotificationIncomingCall implements ICallsApiListener {
	private static final String TAG = "NotificationIncomingCall";
	/**
	 * Extra keys carrying the call id in the decline and answer button intents; handleAction reads
	 * them back with the same keys.
	 */
	private final static String NOTIFICATION_DECLINE_CALL_ID_EXTRA = "NOTIFICATION_DECLINE_CALL_ID_EXTRA";
	private final static String NOTIFICATION_ANSWER_CALL_ID_EXTRA = "NOTIFICATION_ANSWER_CALL_ID_EXTRA";

	/**
	 * Last orientation seen by the gravity listener; it starts as null and is reset to None when a
	 * call ends, so a shush needs a face-up reading first.
	 */
	private ESensorDevice mCurrentFacing;
	/**
	 * Assigned asynchronously when CallsApiExistenceNotifier emits, and null until then; each
	 * emission replaces it and registers this object as a listener on the new instance.
	 */
	private CallsApiImpl callsApiImpl;
	/**
	 * Id of the call the user picked a quick response for; -1 means none, and call ids compared
	 * against it decide whether the call is posted silent and without heads-up.
	 */
	private int mQuickResponseChosenForCallId = -1;
	/**
	 * Id of the incoming call that was ringing when the screen turned off; -1 means none, and only
	 * the most recent such call is remembered.
	 */
	private int mSilencedCallId = -1;
	/**
	 * Id of the call silenced by the face-down gesture; -1 means none, and it also lets the
	 * notification appear while the call activity is focused.
	 */
	private int mShushedCallId = -1;
	private final Settings mSettings;
	/**
	 * Held in a field so the observer stays reachable while it is attached through
	 * attachWeakObserver.
	 */
	private ISettingsObserver mSettingsRingtoneObserver;

	private final JavaFunction1<String, FindContactResult> mFindContactByNumber;
	private final PhoneController mPhoneC;
	private final IAccounts mAccounts;
	private final Context mAppContext;
	private final NotificationManagerCompat mNotificationManager;
	private final OwnPresenceManager mOwnPresenceManager;
	private final Branding mBranding;
	private final SystemServices mSystemServices;

	private final Disposable callsApiDisposable;
	private final Disposable mCallUIActive;
	private final Disposable mQuickRensponseActive;

	/**
	 * Latest value from CallUiActive; onNewCall reads it to decide whether a matched contact name
	 * may overwrite the call's display name.
	 */
	private Boolean mIsCallUIActive;

	private final SensorManager mSensorManager;

	NotificationIncomingCall(final Context appContext,
							 final IAccounts accounts,
							 final NotificationManagerCompat notificationManager,
							 final NotificationChannelGroups notificationChannelGroups,
							 final OwnPresenceManager ownPresenceManager,
							 final PhoneController phoneC,
							 final JavaFunction1<String, FindContactResult> findContactByNumber,
							 final Branding branding,
							 final SystemServices systemServices) {
		mAppContext = appContext;
		mAccounts = accounts;

		mNotificationManager = notificationManager;
		mOwnPresenceManager = ownPresenceManager;
		mPhoneC = phoneC;
		mFindContactByNumber = findContactByNumber;
		mBranding = branding;
		mSystemServices = systemServices;
		// Settings must be fetched before the channel setup below, which reads ringtone and
		// channel-id settings from it.
		mSettings = Settings.get(mAppContext);

		// Every later emission swaps in a new calls-API instance and adds this object as its
		// listener, so callbacks follow whichever instance is current.
		callsApiDisposable = CallsApiExistenceNotifier.INSTANCE.getFlowable().subscribe(cai -> {
			this.callsApiImpl = cai;
			this.callsApiImpl.addListener(this);
			Log.d(TAG, "added calls api listener");
		}, err -> CrashInDebug.with(TAG, err));

		mSensorManager = (SensorManager) mAppContext.getSystemService(Context.SENSOR_SERVICE);
		// Registers the screen-state receiver now; destroy unregisters the same receiver object.
		listenForScreenTurningOff();

        // Runs before the channels are built so that the channel sound below reads the corrected
        // ringtone setting, not a stale Chromebook one.
        checkAndCorrectRingtoneSetting();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			//delete old channel, update old id with new id
			mNotificationManager.deleteNotificationChannel("incoming_calls_channel_id");
			mNotificationManager.deleteNotificationChannel("incoming_calls_channel_id_updated");
			String name = mAppContext
					.getString(R.string.tNotificationChannelIncomingCallsTitle);
			// The heads-up channel id is an integer kept in settings; deleteOldAndCreateNewChannel
			// increments it whenever the sound has to change.
			String initialId = Integer.toString(mSettings.getInt(ESetting.IncomingCallChannelId));
			Log.d(TAG, "NotificationIncomingCall: creating new channel with id: " + initialId);
			// IMPORTANCE_HIGH is the Android level that allows heads-up display, which separates
			// this channel from the IMPORTANCE_DEFAULT one below.
			NotificationChannel channel = new NotificationChannel(initialId, name, NotificationManager.IMPORTANCE_HIGH);

			channel.enableVibration(true);
			// In an Android vibration pattern the first entry is the delay and later entries
			// alternate on and off times, so {0, 1000, 1000, …} with 16 entries of 1000 gives
			// eight one-second buzzes, each followed by a one-second pause, starting at once.
			long[] vibrate = new long[17];
			for (int vibIndex = 0; vibIndex < vibrate.length; vibIndex++) {
				vibrate[vibIndex] = (vibIndex == 0) ? 0 : 1000;
			}
			channel.setVibrationPattern(vibrate);
			channel.enableLights(true);

			final AudioAttributes att = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
					.build();

			final Uri uri;
			// On Chromebooks the app's own ringtone URI is used instead of the user setting; the
			// same uri is reused for the channel without heads-up.
			if(Utils.System.isChromebook(appContext)){
				uri = Uri.parse(Utils.getAppRingtoneUriStr(appContext));
				channel.setSound(uri, att);
			} else {
				uri = Uri.parse(mSettings.getStr(ESetting.Ringtone));
				channel.setSound(uri, att);
				Log.d(TAG, "NotificationIncomingCall: ringtone settings: " + mSettings.getStr(ESetting.Ringtone));
			}

			channel.setGroup(notificationChannelGroups.getIncomingCalls().getGroupId());
			Log.d(TAG, "NotificationIncomingCall: create channel : " + channel.getId() + " ,ringtone settings: " + mSettings.getStr(ESetting.Ringtone));
			mNotificationManager.createNotificationChannel(channel);

			mNotificationManager.deleteNotificationChannel("incoming_calls_without_headsup_channel_id");
			mNotificationManager.deleteNotificationChannel("incoming_calls_without_headsup_channel_id_updated");

			String nameWithoutHeadsUp = mAppContext
					.getString(R.string.tNotificationChannelIncomingCallsWithoutHeadsUpTitle);
			// Unlike the heads-up id, this id is stored as a string, because renamed versions take
			// the form "withoutHeadsUpId" plus a number.
			String initialIdWithoutHeadsUp = mSettings.getStr(ESetting.WithoutHeadsUpChannelId);
			Log.d(TAG, "NotificationIncomingCall: creating new channel without headsUp with id: " + initialIdWithoutHeadsUp);
			// IMPORTANCE_DEFAULT still plays sound and vibrates but does not pop up as heads-up;
			// the badge is hidden for it.
			NotificationChannel channelWithOutHeadsUp = new NotificationChannel(initialIdWithoutHeadsUp, nameWithoutHeadsUp, NotificationManager.IMPORTANCE_DEFAULT);
			channelWithOutHeadsUp.enableVibration(true);
			channelWithOutHeadsUp.enableLights(true);
			channelWithOutHeadsUp.setShowBadge(false);
			channelWithOutHeadsUp.setVibrationPattern(vibrate);

			final AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
			channelWithOutHeadsUp.setSound(uri, audioAttributes);
			channelWithOutHeadsUp.setGroup(notificationChannelGroups.getIncomingCalls().getGroupId());
			mNotificationManager.createNotificationChannel(channelWithOutHeadsUp);


			// Android does not let an app change a channel's sound after creation, so a ringtone
			// change is applied by deleting the channel and creating a copy under a new id.
			mSettingsRingtoneObserver = new ISettingsObserver() {
				@Override
				public void onSettingsChanged(final Set<ESetting> set) {
					if(set.contains(ESetting.Ringtone)||set.contains(ESetting.NotificationsUseHeadsUp)) {
						Log.d(TAG, "onSettingsChanged: ringtone : " + mSettings.getStr(ESetting.Ringtone) + " " +
								"NotificationsUseHeadsUp: " + mSettings.getBool(ESetting.NotificationsUseHeadsUp));
						//recreate incoming calls channel with new sound.
						String currentChannelId = Integer.toString(mSettings.getInt(ESetting.IncomingCallChannelId));
						NotificationChannel currentNotificationChannel = mNotificationManager.getNotificationChannel(currentChannelId);
						Log.d(TAG, "Current incoming notificationChannel id: " + currentChannelId);
						// Returning here exits the whole callback, so the channel without heads-up
						// is not checked either when the heads-up channel is missing.
						if(currentNotificationChannel == null){
							Log.d(TAG, "Current incoming NotificationChannel is null, id: " + currentChannelId);
							return;

						}
						else if(currentNotificationChannel.getSound() == null || !currentNotificationChannel.getSound().toString().equals(mSettings.getStr(ESetting.Ringtone))){
							Log.d(TAG, "NotificationIncomingCall: deleteOldAndCreateNewChannel for incoming channel");
							deleteOldAndCreateNewChannel(currentChannelId, false);
						}


						//recreate withoutHeadsUp channel with new sound
						if(!mSettings.getBool(ESetting.NotificationsUseHeadsUp)) {
							Log.d(TAG, "onSettingsChanged: NotificationsUseHeadsUp : " + mSettings.getStr(ESetting.NotificationsUseHeadsUp));

							String withoutHeadsUpId = mSettings.getStr(ESetting.WithoutHeadsUpChannelId);
							NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel(withoutHeadsUpId);
							Log.d(TAG, "without headsUp notificationChannel id: " + withoutHeadsUpId);
							if (notificationChannel == null) {
								Log.d(TAG, "without headsUp notificationChannel is null, id: " + withoutHeadsUpId);
								return;
							} else if (notificationChannel.getSound() != null && notificationChannel
									.getSound()
									.toString()
									.equals(mSettings.getStr(ESetting.Ringtone))) {
								Log.d(TAG, "WithOut HeadsUp Channel sound and ringtone setting are same, no need to update channel");
								return;
							}

							Log.d(TAG, "without headsUp NotificationChannel: " + notificationChannel);
							deleteOldAndCreateNewChannel(withoutHeadsUpId, true);

						}

					}
				}
			};
			// Only changes to Ringtone or NotificationsUseHeadsUp reach the observer, matching the
			// check inside onSettingsChanged.
			mSettings.attachWeakObserver(mSettingsRingtoneObserver,
					EnumSet.of(ESetting.Ringtone, ESetting.NotificationsUseHeadsUp));

			// new channel for silent calls
			String nameSilent = mAppContext
					.getString(R.string.tNotificationChannelSilentIncomingCallsTitle);

			// The silent channels use fixed ids and are never recreated, because their sound stays
			// null whatever the ringtone setting.
			NotificationChannel channelSilent = new NotificationChannel(
					"incoming_calls_silent_channel_id",
					nameSilent, NotificationManager.IMPORTANCE_HIGH);
			channelSilent.enableVibration(false);
			channelSilent.enableLights(false);
			// A null sound makes the channel silent while keeping IMPORTANCE_HIGH, so silenced
			// calls can still be shown as heads-up.
			channelSilent.setSound(null, channelSilent.getAudioAttributes());
			channelSilent.setGroup(notificationChannelGroups.getIncomingCalls().getGroupId());
			mNotificationManager.createNotificationChannel(channelSilent);


			String nameWithoutHeadsUpSilent = mAppContext
					.getString(R.string.tNotificationChannelSilenceIncomingCallsWithoutHeadsUpTitle);
			NotificationChannel channelWithOutHeadsUpSilence = new NotificationChannel("incoming_calls_silent_without_headsup_channel_id", nameWithoutHeadsUpSilent, NotificationManager.IMPORTANCE_DEFAULT);
			channelWithOutHeadsUpSilence.enableVibration(false);
			channelWithOutHeadsUpSilence.enableLights(false);
			channelWithOutHeadsUpSilence.setShowBadge(false);
			channelWithOutHeadsUpSilence.setSound(null, audioAttributes);
			channelWithOutHeadsUpSilence.setGroup(notificationChannelGroups.getIncomingCalls().getGroupId());
			mNotificationManager.createNotificationChannel(channelWithOutHeadsUpSilence);
		}

		mCallUIActive = CallUiActive.INSTANCE.getObservable().subscribe(isCallUIActive -> {
			mIsCallUIActive = isCallUIActive;
		}, error -> CrashInDebug.with(TAG, error));
		// A quick-response choice marks the current incoming call and reposts its notification,
		// which then takes the silent type without heads-up.
		mQuickRensponseActive = QuickRensponseActive.INSTANCE.getObservable().subscribe(quickResponse -> {
			Log.d(TAG, "Quick response chosen.");
			final CallInfo currentCall = callsApiImpl.getIncomingCall();
			if(currentCall == null) {
				Log.w(TAG, "No call.");
				return;
			}
			mQuickResponseChosenForCallId = currentCall.getCallId();
			Log.d(TAG, "Call id: " + mQuickResponseChosenForCallId);
			updateIncomingPhoneNotification(currentCall);
		}, error -> CrashInDebug.with(TAG, error));

	}

	/**
	 * Replaces a channel with a copy that has a new id and the current ringtone, copying
	 * importance, vibration, lights, DND bypass, badge and group from the old one. The new id is
	 * always derived from IncomingCallChannelId + 1: for the heads-up channel the increment is
	 * saved and the id is plain, so 5 becomes "6". For the channel without heads-up the result is
	 * "withoutHeadsUpId6", saved to WithoutHeadsUpChannelId, and IncomingCallChannelId stays 5. A
	 * missing old channel leaves everything unchanged.
	 */
	private void deleteOldAndCreateNewChannel(String channelId, boolean withoutHeadsUpChannel){
		NotificationChannel oldNotificationChannel = mNotificationManager.getNotificationChannel(channelId);
		Log.d(TAG, "Recreate notificationChannel id: " + channelId);
		if(oldNotificationChannel == null){
			Log.d(TAG, "Recreate notificationChannel is null, id: " + channelId);
			return;
		}

		// The old channel is read before it is deleted so its name and properties can be copied to
		// the replacement.
		mNotificationManager.deleteNotificationChannel(channelId);
		String name = oldNotificationChannel.getName().toString();

		int intChannelId = mSettings.getInt(ESetting.IncomingCallChannelId)+1;
		String newChannelID;
		if(!withoutHeadsUpChannel) {
			mSettings.set(ESetting.IncomingCallChannelId, intChannelId);
			newChannelID = Integer.toString(intChannelId);
		}else{
			newChannelID = "withoutHeadsUpId"+intChannelId;
			mSettings.set(ESetting.WithoutHeadsUpChannelId, newChannelID);
		}
		Log.d(TAG, "deleteOldAndCreateNewChannel: newChannelID: " + newChannelID);
		NotificationChannel channelForIncomingWithoutHeadsUp = new NotificationChannel(
				newChannelID,
				name,
				oldNotificationChannel.getImportance());
		channelForIncomingWithoutHeadsUp
				.setVibrationPattern(oldNotificationChannel
						.getVibrationPattern());
		channelForIncomingWithoutHeadsUp
				.enableVibration(oldNotificationChannel.shouldVibrate());
		channelForIncomingWithoutHeadsUp
				.enableLights(oldNotificationChannel.shouldShowLights());
		Uri customRingtoneUri;
		// An empty ringtone setting yields a null sound, so the new channel is silent rather than
		// given an unparseable URI.
		if (mSettings.getStr(ESetting.Ringtone).isEmpty()){
			customRingtoneUri = null;
		}else {
			customRingtoneUri = Uri.parse(mSettings.getStr(ESetting.Ringtone));
		}
		Log.d(TAG, "onSettingsChanged: customRingtoneUri: " + customRingtoneUri);
		channelForIncomingWithoutHeadsUp.setSound(customRingtoneUri,
				oldNotificationChannel.getAudioAttributes());
		channelForIncomingWithoutHeadsUp
				.setBypassDnd(oldNotificationChannel.canBypassDnd());
		channelForIncomingWithoutHeadsUp
				.setShowBadge(oldNotificationChannel.canShowBadge());
		channelForIncomingWithoutHeadsUp
				.setGroup(oldNotificationChannel.getGroup());
		Log.d(TAG, "new Channel: " + channelForIncomingWithoutHeadsUp);
		mNotificationManager
				.createNotificationChannel(channelForIncomingWithoutHeadsUp);
		Log.d(TAG, "onSettingsChanged: old incoming channel deleted and new is created with id: " + channelForIncomingWithoutHeadsUp.getId());

	}

    /**
     * A saved ringtone ending in "chromebook_ringtone" is reset to the default ringtone from
     * SettingDefaults; any other value is left as is.
     */
    private void checkAndCorrectRingtoneSetting() {
	    Log.d(TAG, "checkAndCorrectRingtoneSetting: current Ringtone settings: " + mSettings.getStr(ESetting.Ringtone));
	    if (mSettings.getStr(ESetting.Ringtone).endsWith("chromebook_ringtone")) {
            Log.d(TAG, "checkAndCorrectRingtoneSetting: set correct ringtone: " + SettingDefaults.get(mAppContext).getStr(ESetting.Ringtone));
            mSettings.set(ESetting.Ringtone, SettingDefaults.get(mAppContext).getStr(ESetting.Ringtone));
        }
    }

    /**
     * Undoes the constructor's registrations: the calls-API listener, the screen receiver and the
     * three Rx subscriptions. The gravity listener is not removed here.
     */
    void destroy() {
		callsApiImpl.removeListener(this);
		mAppContext.unregisterReceiver(mScreenOff);
		if (mQuickRensponseActive != null) {
			mQuickRensponseActive.dispose();
		}
		if(mCallUIActive != null) {
			mCallUIActive.dispose();
		}
		if(callsApiDisposable != null) {
			callsApiDisposable.dispose();
		}
	}

	/**
	 * Handles the answer and decline button intents built in updateIncomingPhoneNotification; a
	 * null intent, null action or unknown action does nothing.
	 */
	void handleAction(final  Intent intent) {

		if (intent != null && intent.getAction() != null) {
			switch (intent.getAction()) {
				case "NOTIFICATION_ANSWER_CALL":
					// A missing extra gives call id 0. All four notification types are cancelled
					// because this path does not know which variant was posted for the call.
					final int answerCallId = intent.getIntExtra(NOTIFICATION_ANSWER_CALL_ID_EXTRA, 0);
					NotificationHelper.cancelNotifications(NotificationHelper.generateIncomingCallNotificationId(answerCallId), ENotificationType.IncomingCall, mNotificationManager);
					NotificationHelper.cancelNotifications(NotificationHelper.generateIncomingCallNotificationId(answerCallId), ENotificationType.IncomingCallSilent, mNotificationManager);
					NotificationHelper.cancelNotifications(NotificationHelper.generateIncomingCallNotificationId(answerCallId), ENotificationType.IncomingCallWithoutHeadsUp, mNotificationManager);
					NotificationHelper.cancelNotifications(NotificationHelper.generateIncomingCallNotificationId(answerCallId), ENotificationType.IncomingCallSilentWithoutHeadsUp, mNotificationManager);
					// The gravity listener is removed before answering so a later face-down
					// movement cannot shush a call that is already taken.
					if (mSensorManager != null) {
						mSensorManager.unregisterListener(mSensorListener);
					}
					callsApiImpl.answer();
					final Intent showCall = new Intent(mAppContext, ModuleClassFinder.instance.getCallActivityClass());
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application
					// context, and CLEAR_TOP reuses an existing call activity in the stack.
					showCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					showCall.setAction(Intent.ACTION_VIEW);
					showCall.putExtra("AVOID_WIZARD", true);

					// A failure to launch the call screen is logged and leaves the answered call
					// in place.
					try {
						Log.d(TAG, "Starting activity: " + showCall);
						mAppContext.startActivity(showCall);
					} catch (Exception e) {
						Log.fail(TAG, "", e);
					}
					break;
				case "NOTIFICATION_DECLINE_CALL":
					final int declinedCallId = intent.getIntExtra(NOTIFICATION_DECLINE_CALL_ID_EXTRA, 0);
					NotificationHelper.cancelNotifications(NotificationHelper.generateIncomingCallNotificationId(declinedCallId), ENotificationType.IncomingCall, mNotificationManager);
					NotificationHelper.cancelNotifications(NotificationHelper.generateIncomingCallNotificationId(declinedCallId), ENotificationType.IncomingCallSilent, mNotificationManager);
					NotificationHelper.cancelNotifications(NotificationHelper.generateIncomingCallNotificationId(declinedCallId), ENotificationType.IncomingCallWithoutHeadsUp, mNotificationManager);
					NotificationHelper.cancelNotifications(NotificationHelper.generateIncomingCallNotificationId(declinedCallId), ENotificationType.IncomingCallSilentWithoutHeadsUp, mNotificationManager);
					if (mSensorManager != null) {
						mSensorManager.unregisterListener(mSensorListener);
					}
					// Unlike answer, decline passes the call id from the intent to the phone
					// controller.
					mPhoneC.incomingVoipCallDeclined(declinedCallId);
					break;
			}
		}
	}

	/**
	 * Chooses the ringtone for the current incoming call: a matching local contact's own ringtone
	 * first, then the Ringtone setting. A URI under "/external/" is swapped for the
	 * silent-ringtone string when READ_EXTERNAL_STORAGE is not granted, since such a file cannot
	 * be played. With no incoming call it goes straight to the setting.
	 */
	private String prepareRingtoneUri() {
		String ringToneUri = "";
		CallInfo currentCall = callsApiImpl.getIncomingCall();

        if (currentCall != null) {
			// The contact lookup runs under PerfLog with a 100 ms budget; only a LocalContact
			// result carries a ringtone, and other result kinds keep the empty string.
			FindContactResult contact = PerfLog.INSTANCE.logWithBudget("NotificationIncomingCall#incoming_call_ringtone", Duration.ofMillis(100), () -> mFindContactByNumber.apply(currentCall.getSearchData()));
			if(contact != null && contact instanceof FindContactResult.LocalContact) {
				ringToneUri = ((FindContactResult.LocalContact) contact).getContact().getRingToneUri();
			}
		}

		if (TextUtils.isEmpty(ringToneUri)) {
			Log.d(TAG,
					"playRingtone: using default ringtone, no ringtone found for user = "
							+ (currentCall != null ? currentCall.getRemoteUser() : "incomingCall is null"));

			ringToneUri = mSettings.getStr(ESetting.Ringtone);
		}

		final boolean isSilent = ringToneUri.contains("/external/") && !PermissionHandler.checkPermission(mAppContext, android.Manifest.permission.READ_EXTERNAL_STORAGE);	// external ringtone without storage permission can't be played

		if(isSilent)
			ringToneUri = mAppContext.getString(R.string.tSilentRingtone);

		return ringToneUri;
	}


	/**
	 * Builds and posts the notification for one call. It first decides visibility and text, then
	 * selects one of four types, maps the type to a channel, adds sound and vibration only below
	 * API 26, and attaches tap, full-screen and button intents. Calling it again for the same call
	 * reuses the notification id, so the posted notification is replaced.
	 */
	private void updateIncomingPhoneNotification(CallInfo newCall) {
		if (newCall == null) {
			Log.e(TAG, "No call info.");
			return;
		}
		Log.d(TAG, "updateIncomingPhoneNotification for call id: " + newCall.getCallId());

		AbstractActivity activity = AbstractActivity.getFocusedActivity();
		boolean showFloatingIcon = true;

		// While the call activity has focus the notification is skipped, except for a shushed
		// call, which is posted without the floating heads-up.
		if (activity != null && activity.getClass() == ModuleClassFinder.instance.getCallActivityClass()) {
			if(newCall.getCallId() != mShushedCallId){
				Log.d(TAG, "Call activity is shown, skipping notification.");
				return;
			}else {
				showFloatingIcon = false;
			}
		}

		String contentText;

		if (newCall.getRemoteDisplayName() != null && newCall.getRemoteDisplayName().equals("Anonymous")) {
			contentText = mAppContext.getString(R.string.tAnonymous);
		} else {
			contentText = newCall.getRemoteDisplayName();
		}

		// Example with ShowUriDomain off: display name "Alice" and a number without domain of
		// "1234" give "1234 Alice". A null display name gives just "1234", and a name already
		// containing "1234" is left unchanged.
		if (mSettings.getBool(ESetting.ShowNumberInNotification)) {
			String num = SipAddressUtils.unSipify(newCall.getRemoteUri());
			String numNoDomain = SipAddressUtils.removeDomain(num);

			final String displayNum = mSettings.getBool(ESetting.ShowUriDomain) ? num : numNoDomain;
			if (contentText == null) {
				contentText = displayNum;
			} else if (!contentText.contains(numNoDomain)) {
				contentText = displayNum + " " + contentText;
			}
		}

		Log.d(TAG, "updateIncomingPhoneNotification: contentText: " + contentText);

		String title;
		// The video title needs both an incoming video call and the VideoEnabled setting;
		// otherwise the call is labelled as audio.
		if (newCall.isIncomingVideoCall() && mSettings.getBool(ESetting.VideoEnabled))
			title = mAppContext.getString(R.string.tIncomingVideoCall);
		else
			title = mAppContext.getString(R.string.tIncomingAudioCall);
		if (mSettings.getBool(ESetting.NotificationsShowAccount)) {
			Account acc = newCall.getAccount();
			if (acc != null) {
				title = title + " (" + acc.getStr(EAccountSetting.AccountName) + ")";
			}
		}

		ENotificationType type;

		// The markers are checked in order: quick response, then screen-off silence, then shush,
		// so one call id matching several markers takes the first type that applies.
		if (newCall.getCallId() == mQuickResponseChosenForCallId){
			type = ENotificationType.IncomingCallSilentWithoutHeadsUp;
		}
		else if (newCall.getCallId() == mSilencedCallId){
			type = ENotificationType.IncomingCallSilentWithoutHeadsUp;
		}
		else if (newCall.getCallId() == mShushedCallId){
			// A shushed call keeps heads-up only when the setting allows it and the call activity
			// is not focused.
			if(mSettings.getBool(ESetting.NotificationsUseHeadsUp) && showFloatingIcon) {
				type = ENotificationType.IncomingCallSilent;
			}else {
				type = ENotificationType.IncomingCallSilentWithoutHeadsUp;
			}
		}
		else {
			// An unmarked call rings loudly, and mustUseHeadsUp can force heads-up even with the
			// setting off.
			if (mSettings.getBool(ESetting.NotificationsUseHeadsUp) || mustUseHeadsUp())
				type = ENotificationType.IncomingCall;
			else
				type = ENotificationType.IncomingCallWithoutHeadsUp;
		}
		Log.d(TAG, "Selected notification type: " + type);

		final int notificationID = NotificationHelper.generateIncomingCallNotificationId(newCall.getCallId());
		Log.d(TAG, "updateIncomingPhoneNotification: call status: " + newCall.getState() + " notificationID = " + notificationID);

		// With another call already active, the loud types are turned into their silent
		// counterparts, and heads-up or not is kept.
		final CallInfo activeCallFromOs = callsApiImpl.getActiveCall();
		if (activeCallFromOs != null) {
			Log.d(TAG, "updateIncomingPhoneNotification: if there is an active call, do not sound and vibrate");
			if (type == ENotificationType.IncomingCall)
				type = ENotificationType.IncomingCallSilent;
			if (type == ENotificationType.IncomingCallWithoutHeadsUp)
				type = ENotificationType.IncomingCallSilentWithoutHeadsUp;
			Log.d(TAG, "updateIncomingPhoneNotification: notificationType = " + type);

		}

		 // Each type maps to one of the four channels created in the constructor; the two loud ids
		 // are read from settings because recreation changes them.
		 String channelId;
		 switch (type) {
		 case IncomingCall:{
			  channelId = Integer.toString(mSettings.getInt(ESetting.IncomingCallChannelId));
			  break;
		 }
		 case IncomingCallSilent:{
			  channelId = "incoming_calls_silent_channel_id";
			  break;
		 }
		 case IncomingCallWithoutHeadsUp:{
			  channelId = mSettings.getStr(ESetting.WithoutHeadsUpChannelId);
			  break;
		 }
		 case IncomingCallSilentWithoutHeadsUp:{
			  channelId = "incoming_calls_silent_without_headsup_channel_id";
			  break;
		 }
		 default:{
			  CrashInDebug.with(TAG, "Unexpected type: " + type);
			  channelId = Integer.toString(mSettings.getInt(ESetting.IncomingCallChannelId));
		 }
		 }

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(mAppContext, channelId);
		builder.setShowWhen(false);

		// Leaving it not ongoing when Wear OS notifications are on lets the notification be
		// dismissed.
		if (!BriaGraph.INSTANCE.getSettings().getBool(ESetting.NotificationsWearOS)) {
			builder.setOngoing(true); // not ongoing when Wear OS notifications are enabled
		}
		builder.setContentTitle(title);
		builder.setContentText(contentText);
		builder.setSmallIcon(R.drawable.ic_stat_notify_incall);

        Uri ringtoneUri = null;

		// Sound and vibration are set on the builder only below API 26, where channels do not
		// exist; on newer systems the channel supplies them. Do Not Disturb presence suppresses
		// them too.
		if ((type == ENotificationType.IncomingCall
				|| type == ENotificationType.IncomingCallWithoutHeadsUp)
				&& mOwnPresenceManager.getPresence().getStatus() != EPresenceStatus.DoNotDisturb && android.os.Build.VERSION.SDK_INT < 26) {
			boolean alertSound = mSettings.getBool(ESetting.PlayRingtone);
			boolean alertVibrate = mSettings.getBool(ESetting.Vibrate);

			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
				// On M and older, vibration also needs the system "vibrate_when_ringing" setting
				// to be 1; a missing value reads as 0 and disables it.
				alertVibrate = alertVibrate && android.provider.Settings.System.getInt(mAppContext.getContentResolver(), "vibrate_when_ringing", 0) == 1;
			}

			// No alert if there are more then one call.
			if (mPhoneC.getCallCount() > 1) {
				alertSound = false;
				alertVibrate = false;
			}




			if (alertSound) {
			    String ringToneUri;
			    if(Utils.System.isChromebook(mAppContext)){
					ringToneUri = Utils.getAppRingtoneUriStr(mAppContext);
				}else {
					ringToneUri = prepareRingtoneUri();
				}
				if (!TextUtils.isEmpty(ringToneUri)){
					ringtoneUri = Uri.parse(ringToneUri);
					builder.setSound(ringtoneUri, AudioManager.STREAM_NOTIFICATION);
					Log.i(TAG, "playRingtone: ringtone uri = " + ringtoneUri);
				}
			}

			if (alertVibrate) {

				// Starts at once, vibrates for one second, then pauses for one second.
				long[] vibPattern = new long[] {0, 1000, 1000};
				builder.setVibrate(vibPattern);

			}
			Log.d(TAG, "alertSound: " + alertSound + ", alertVibrate: " + alertVibrate);
		}

		Intent showCall = new Intent(mAppContext, ModuleClassFinder.instance.getCallActivityClass());


		builder.setColor(mBranding.getColorBrandTint().getValue());
		builder.setColorized(true);

		showCall.setAction("com.lanvino.voip.action.ACTIVE_CALL");

		// Using the notification id as request code gives each call its own PendingIntent;
		// FLAG_CANCEL_CURRENT replaces any earlier one for that call.
		builder.setContentIntent(PendingIntent.getActivity(mAppContext, notificationID, showCall,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		builder.setCategory(NotificationCompat.CATEGORY_CALL);

		// Only the heads-up types get a full-screen intent and the answer and decline buttons;
		// types without heads-up show title and text only.
		if (type == ENotificationType.IncomingCall || type == ENotificationType.IncomingCallSilent) {

			final boolean isScreenOn = mSystemServices.getPowerManager().isInteractive();
			Log.d(TAG, "updateIncomingPhoneNotification: isInteractive " + isScreenOn);

			// With the screen off, the full-screen intent targets the call activity; with it on,
			// an intent with no target is used instead.
			Intent fullScreenIntent = isScreenOn ? new Intent() : new Intent(mAppContext, ModuleClassFinder.instance.getCallActivityClass());
			builder.setFullScreenIntent(
					PendingIntent.getActivity(mAppContext, notificationID, fullScreenIntent,
							PendingIntent.FLAG_IMMUTABLE),
					true
			);

			boolean addDeclineButton = false;

			// Buttons always appear without the Genband feature; with it, they are left out only
			// when the account, primary or else the incoming call's, has CCCD enabled.
			if (!mSettings.getBool(ESetting.FeatureGenband)) {
				addDeclineButton = true;
			} else {
				Account account = mAccounts.getPrimaryAccount();
				if (account == null && callsApiImpl.getIncomingCall() != null) {
					account = callsApiImpl.getIncomingCall().getAccount();
				}

				if (account == null || !FriendUtils.isCCCDEnabledForAccount(account, mAppContext)) {
					addDeclineButton = true;
				}
			}

			if (addDeclineButton) {
				// Both buttons send their action to the service class, where handleAction is
				// expected to receive them; FLAG_UPDATE_CURRENT refreshes the call id extra on the
				// reused request code.
				final Intent declineButtonIntent = new Intent(mAppContext, ModuleClassFinder.instance.getServiceClass());
				declineButtonIntent.setAction("NOTIFICATION_DECLINE_CALL");
				declineButtonIntent.putExtra(NOTIFICATION_DECLINE_CALL_ID_EXTRA, newCall.getCallId());
				final PendingIntent declineButtonPendingIntent = PendingIntent
						.getService(mAppContext,
								notificationID, declineButtonIntent,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				builder.addAction(R.drawable.ic_notification_dissmis,
						mAppContext.getString(R.string.tDecline),
						declineButtonPendingIntent);

				final Intent answerButtonIntent = new Intent(mAppContext,
						ModuleClassFinder.instance.getServiceClass());
				answerButtonIntent.setAction("NOTIFICATION_ANSWER_CALL");
				answerButtonIntent.putExtra(NOTIFICATION_ANSWER_CALL_ID_EXTRA, newCall.getCallId());
				final PendingIntent answerButtonPendingIntent = PendingIntent
						.getService(mAppContext,
								notificationID, answerButtonIntent,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

				builder.addAction(R.drawable.ic_notification_answer,
						mAppContext.getString(R.string.tAnswer),
						answerButtonPendingIntent);
			}
		}

		final Notification notification = builder.build();
		// FLAG_INSISTENT makes the sound repeat until the notification is cancelled or the user
		// opens it.
		notification.flags |= Notification.FLAG_INSISTENT;

		NotificationHelper.postNotification(notificationID, notification,
				mNotificationManager);
		// Records which type was posted under this id.
		NotificationHelper.addToActiveMap(type, notificationID);
	}

	/**
	 * From API 29, returns true when the app is in the background and lacks overlay permission,
	 * which forces heads-up for a ringing call; on older versions it is always false.
	 */
	private boolean mustUseHeadsUp() {
        if (Build.VERSION.SDK_INT >= 29) {

			BackgroundOrForegroundState currentBriaState = BriaGraph.INSTANCE.getBackgroundOrForegroundObservable().getCurrentState();

			return currentBriaState == BackgroundOrForegroundState.Background && !BriaGraph.INSTANCE.getPermissionChecker().getSpecialPermissions().canDrawOverlays();
        } else {
        	return false;
		}
	}

	private void listenForScreenTurningOff() {

		// Listen for screen state changes
		IntentFilter filter = new IntentFilter();
		// Three actions are registered, but the receiver only acts on ACTION_SCREEN_OFF.
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mAppContext.registerReceiver(mScreenOff, filter);

	}

	/**
	 * When the screen turns off during an incoming call, the call is marked as silenced and
	 * reposted, which selects the silent type without heads-up. On N and below the loud variants
	 * are cancelled first.
	 */
	private BroadcastReceiver mScreenOff = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final CallInfo currentCall = callsApiImpl.getIncomingCall();
			// only react to the screen turning off
			if(currentCall != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				Log.d(TAG, "onReceive: ACTION_SCREEN_OFF");
					// silence the incoming call when the screen turns off
					mSilencedCallId = currentCall.getCallId();
					Log.d(TAG, "Incoming call id: " + mSilencedCallId);
					if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
						NotificationHelper.cancelNotifications(
								NotificationHelper.generateIncomingCallNotificationId(currentCall.getCallId()), ENotificationType.IncomingCall,
								mNotificationManager);
						NotificationHelper.cancelNotifications(
								NotificationHelper.generateIncomingCallNotificationId(currentCall.getCallId()), ENotificationType.IncomingCallWithoutHeadsUp,
								mNotificationManager);
					}
					updateIncomingPhoneNotification(currentCall);
			}
		}
	};

	/**
	 * Orientation states for the flip-to-silence gesture; None is the state after a call ends.
	 */
	public enum ESensorDevice {
		None, FaceDown, FaceUp
	}

	/**
	 * Reads the gravity sensor during an incoming call, using values[2], the z axis. A value below
	 * the fixed negative threshold counts as face down, and anything else as face up. A shush
	 * fires only on a face-up to face-down transition, so a phone already lying face down when the
	 * call starts does not shush it.
	 */
	private SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			final Sensor gravitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
			if (event.sensor == gravitySensor) {
				float azimuth = event.values[2];
				if (azimuth < -9.316318f) {
					// Facing down

					if (mCurrentFacing == ESensorDevice.FaceUp) {
						Log.d(TAG, "Shush gesture.");
						CallInfo currentCall = callsApiImpl.getIncomingCall();
						if (currentCall != null) {
							// The call is marked shushed whether or not FlipToSilence is on, so
							// any later repost of this call uses a silent type.
							mShushedCallId = currentCall.getCallId();

							Log.d(TAG, "onSensorChanged: turn off the sound and vibration");
							if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
								NotificationHelper.cancelNotifications(
										NotificationHelper.generateIncomingCallNotificationId(currentCall.getCallId()), ENotificationType.IncomingCall,
										mNotificationManager);
								NotificationHelper.cancelNotifications(
										NotificationHelper.generateIncomingCallNotificationId(currentCall.getCallId()), ENotificationType.IncomingCallWithoutHeadsUp,
										mNotificationManager);
								NotificationHelper.cancelNotifications(
										NotificationHelper.generateIncomingCallNotificationId(currentCall.getCallId()), ENotificationType.IncomingCallSilentWithoutHeadsUp,
										mNotificationManager);
							}

							// The silent repost waits one second on the main thread and happens
							// only if the same call is still the incoming one, so a call answered
							// or ended in that second is not reposted.
							if (mSettings.getBool(ESetting.FlipToSilence)) {
								new Handler(Looper.getMainLooper()).postDelayed(() -> {
									final CallInfo stillIncoming = callsApiImpl.getIncomingCall();
									if (stillIncoming != null && stillIncoming.getCallId() == currentCall.getCallId()) {
										updateIncomingPhoneNotification(currentCall);
									}
								}, 1000);
							} else {
								Log.d(TAG, "onSensorChanged: Flip to silence is turned off, don't silence ringing");
							}
						}

					}

					if (mCurrentFacing != ESensorDevice.FaceDown) {
						Log.i(TAG, "DOWN");
						mCurrentFacing = ESensorDevice.FaceDown;
					}

				} else {
					if (mCurrentFacing != ESensorDevice.FaceUp) {
						Log.i(TAG, "UP");
						mCurrentFacing = ESensorDevice.FaceUp;
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	/**
	 * Once a call becomes ACTIVE, all four incoming variants for its id are cancelled; other state
	 * changes leave the notification alone.
	 */
	@Override
	public void onCallUpdated(final CallInfo nci) {
		if (nci.getState() == CallInfo.ECallState.ACTIVE) {

			Log.d(TAG, "onCallUpdated: call state: " + nci.getState() + " notificationID: " +
					NotificationHelper.generateIncomingCallNotificationId(nci.getCallId()));
			NotificationHelper.cancelNotifications(
					NotificationHelper.generateIncomingCallNotificationId(nci.getCallId()), ENotificationType.IncomingCall,
					mNotificationManager);
			NotificationHelper.cancelNotifications(
					NotificationHelper.generateIncomingCallNotificationId(nci.getCallId()), ENotificationType.IncomingCallSilent,
					mNotificationManager);
			NotificationHelper.cancelNotifications(
					NotificationHelper.generateIncomingCallNotificationId(nci.getCallId()), ENotificationType.IncomingCallWithoutHeadsUp,
					mNotificationManager);
			NotificationHelper.cancelNotifications(
					NotificationHelper.generateIncomingCallNotificationId(nci.getCallId()), ENotificationType.IncomingCallSilentWithoutHeadsUp,
					mNotificationManager);
		}
	}

	/**
	 * Handles only incoming calls that are not auto-answered. It can replace the display name with
	 * a matched contact, posts the notification, and starts the gravity listener used for the
	 * shush gesture.
	 */
	@Override
	public void onNewCall(CallInfo newCall, final boolean isOnlyCall) {
		if (newCall.isIncoming() && !newCall.isAutoAnswer()) {
			Log.d(TAG, "onNewCall: call id:" + newCall.getCallId());

			if (mSettings.getBool(ESetting.CallerIdContactsMatching)) {

				final PerfLog.Trace trace = PerfLog.INSTANCE.startTrace("NotificationIncomingCall#ContactMatching");
				final FindContactResult contact = mFindContactByNumber.apply(newCall.getSearchData());
				trace.stopAndPrintToLog();

				if (contact != null) {
					// Skips the name update while the call UI is active, so the UI's name for the
					// call is not changed underneath it.
					if(!mIsCallUIActive) {
						newCall.setRemoteDisplayName(contact.getDisplayName());
						Log.d(TAG, "onNewCall: contacts found, newCall id: " + newCall.getCallId());
					}else {
						Log.d(TAG, "onNewCall: contacts found, newCall id: " + newCall.getCallId() + "call UI is active, do not update incoming notif");
					}
				}
			}
			updateIncomingPhoneNotification(newCall);
			if (mSensorManager != null) {
				// Registration happens after posting, so the face-down check starts only once the
				// notification exists; onCallEnded and handleAction unregister it.
				mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	@Override
	public void onCallEnded(CallInfo nci, final boolean isOnlyCall) {
		Log.d(TAG, "onCallEnded: call state: " + nci.getState() + " notificationID: " +
				NotificationHelper.generateIncomingCallNotificationId(nci.getCallId()));
		NotificationHelper.cancelNotifications(
				NotificationHelper.generateIncomingCallNotificationId(nci.getCallId()), ENotificationType.IncomingCall,
				mNotificationManager);
		NotificationHelper.cancelNotifications(
				NotificationHelper.generateIncomingCallNotificationId(nci.getCallId()), ENotificationType.IncomingCallWithoutHeadsUp,
				mNotificationManager);
		NotificationHelper.cancelNotifications(
				NotificationHelper.generateIncomingCallNotificationId(nci.getCallId()), ENotificationType.IncomingCallSilentWithoutHeadsUp,
				mNotificationManager);
		NotificationHelper.cancelNotifications(
				NotificationHelper.generateIncomingCallNotificationId(nci.getCallId()), ENotificationType.IncomingCallSilent,
				mNotificationManager);
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
			mCurrentFacing = ESensorDevice.None;
		}
	}

	/**
	 * The remaining listener callbacks do not affect the incoming-call notification and are left
	 * empty.
	 */
	@Override
	public void onActiveCallChanged(CallInfo nci) {
	}

	@Override
	public void onCallRecordingStartRequested() {}

	@Override
	public void onCallRecordingStatusChanged() {}

	@Override
	public void onOutputChanged(EPhoneAudioOutput output) {
	}
}
