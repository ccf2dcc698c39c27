/*
 * Builds the sound and call managers around an already created SDK phone and prepares its media
 * stack. The constructor creates SoundManager first, because CallManager takes it as an argument.
 * It then runs initMediaStack and start, which starts the call manager before the sound manager.
 * stop stops the managers in that same order, closes the analytics event and waits briefly.
 * Playout uses AudioTrack when a setting forces it, or when it is auto-selected because the device
 * is blacklisted for OpenSL ES or lacks the low-latency feature.
 */
package com.lanvino.common.sdkwrapper;

import android.app.Application;
import android.media.AudioManager;

import com.lanvino.common.analytics.BIAnalytics;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.presence.OwnPresenceManager;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.VideoController;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.android.Toaster;
import com.lanvino.common.util.DeviceFeatures;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.device.Device;
import com.rendator.sdk.MediaManager;
import com.rendator.sdk.android.SipAudioAndroid;
import com.rendator.sdk.android.SipPhoneAndroid;
import com.rendator.sdk.android.WebRtcAudioUtils;
import com.rendator.sdk.pb.Media;

public class SipStackManager {

	private static final String TAG = "SipStackManager";

	private SoundManager mSoundManager;
	private CallManager mCallManager;

	private ISettingsReader<ESetting> mSettingsCtrl;

	private SipPhoneAndroid mSipPhoneAndroid;

	public SipStackManager(
			Application androidApplication,
			VideoController videoCtrl,
			PhoneController phoneCtrl,
			SipPhoneAndroid aSipPhoneAndroid,
			Settings settingsCtrl,
			IAccounts accCtrl,
			OwnPresenceManager opmCtrl,
			AudioManager am,
			MediaEncryption me,
			Toaster toaster,
			Device device, DeviceFeatures deviceFeatures) {
		Log.d(TAG, "SipStackManager constructor [start]");

		mSettingsCtrl = settingsCtrl;
		mSipPhoneAndroid = aSipPhoneAndroid;

		Log.d(TAG, "Initializing the Sip Stack");

		Log.d(TAG, "Initializing the Managers");
		// The object under construction is passed in as this; at that point only mSettingsCtrl and
		// mSipPhoneAndroid have been set.
		mSoundManager = new SoundManager(this, mSipPhoneAndroid, androidApplication, settingsCtrl, phoneCtrl, deviceFeatures, am);
		mCallManager = new CallManager(androidApplication, mSipPhoneAndroid, mSoundManager, settingsCtrl,  accCtrl, videoCtrl, phoneCtrl, opmCtrl, me, toaster, device);

		Log.d(TAG, "Initialized the Sip Stack");

		// Media setup runs after both managers exist and before start, so the managers start
		// against a configured stack.
		initMediaStack();
		start();

		Log.d(TAG, "SipStackManager constructor [end]");
	}

	public SipPhoneAndroid getSipPhone() {
		return mSipPhoneAndroid;
	}
	
	/**
	 * When AudioTrack is auto-selected, the low-latency playout flag is left untouched; otherwise
	 * it is enabled only if ForceAudioTrackApi is off. For example, with auto-select false and the
	 * setting false, isATApiUsed is false, so low-latency playout is enabled and OpenSL ES is
	 * logged.
	 */
	private void initAudioApi () {
		boolean isAutoSelected = isAudioTrackAutoSelected();
		boolean isATSetting = mSettingsCtrl.getBool(ESetting.ForceAudioTrackApi);
		boolean isATApiUsed = isATSetting || isAutoSelected ? true : false;
		
		boolean isSupportedOpenSLES = !WebRtcAudioUtils.deviceIsBlacklistedForOpenSLESUsage();
		
		if (!isAutoSelected) {
			SipAudioAndroid.get(getSipPhone()).setLowLatencyPlayoutEnabled(!isATApiUsed);
		}
		
		// A blacklisted device is always auto-selected, so isATApiUsed is already true here and
		// only the blacklist message is logged.
		if (!isSupportedOpenSLES) {
			Log.d(TAG, "Device is blacklisted for OpenSL usage, defaulting to AudioTrack");
		} else {
			Log.d(TAG, "Audio API used is " + (isATApiUsed ? "Audio Track" : "OpenSL ES"));
		}
		
		if (isATApiUsed) {
			// The AudioTrack low-latency setting is applied only on the AudioTrack path.
			boolean isLowLatency = mSettingsCtrl.getBool(ESetting.AudioTrackLowLatency);
			SipAudioAndroid.get(getSipPhone()).setLowLatencyAudioTrackEnabled(isLowLatency);
			Log.d(TAG, "Audio Track low latency mode: " + isLowLatency);
		}
	}

	private void initMediaStack() {
		Log.d(TAG, "Initializing the Media Stack");

		Media.MediaStackSettings mediaSettings = null;

		// The stack is initialized only when the SDK has no media settings yet; when settings
		// already exist, the stream type and keep-alive choice below are not reapplied.
		if (MediaManager.get(getSipPhone()).getSettings() == null) {
			mediaSettings = new Media.MediaStackSettings();

			mediaSettings.setStreamType(mSettingsCtrl.getInt(ESetting.PlaybackStream));
			MediaManager.get(getSipPhone()).initializeMediaStack(mediaSettings);

			if (!mSettingsCtrl.getBool(ESetting.RTPKeepAlive)) {
				// Called only when the RTPKeepAlive setting is off; otherwise the SDK's interval
				// is left as it is.
				MediaManager.get(getSipPhone()).setRtpKeepAliveIntervalSeconds(-1);
			}
		}

		// The audio API choice and codec options below run even when the initialization block
		// above was skipped.
		initAudioApi();
		
		SipAudioAndroid.get(getSipPhone()).setG729AnnexBMode(false);
		SipAudioAndroid.get(getSipPhone()).setTelephoneEventPayloadType(mSettingsCtrl.getInt(ESetting.TelephonyCodecPayloadType));
		
		Log.d(TAG, "Telephony Event type set to" + mSettingsCtrl.getInt(ESetting.TelephonyCodecPayloadType));

		Log.d(TAG, "Initialized");
	}

	public void start() {
		Log.d(TAG, "Starting the Managers");
		mCallManager.start();
		mSoundManager.start();
		Log.d(TAG, "Started");
	}

	/**
	 * The managers stop in the same order they were started; an interrupt during the 200 ms sleep
	 * ends the wait early and is logged as a warning.
	 */
	public void stop() {
		Log.d(TAG, "Stopping the managers");
		mCallManager.stop();
		mSoundManager.stop();
		BIAnalytics.get().closeBIEvent();

		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			Log.w(TAG, "Exception", e);
		}

		Log.d(TAG, "Stopped");
	}

	public SoundManager getSoundManager() {
		return mSoundManager;
	}

	public CallManager getCallManager() {
		return mCallManager;
	}
	
	/**
	 * Needs no instance; it returns true if the device is blacklisted for OpenSL ES or reports no
	 * low-latency audio feature.
	 */
	public static boolean isAudioTrackAutoSelected() {
		return WebRtcAudioUtils.deviceIsBlacklistedForOpenSLESUsage() ||
				!BriaGraph.INSTANCE.getAndroidSoundInfo().isLowLatencyFeatureAvailable();
	}
}
