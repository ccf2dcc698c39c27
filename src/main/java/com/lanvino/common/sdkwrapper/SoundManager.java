/*
 * Bridges the SIP SDK audio layer and the Android audio services for calls. It picks the SDK audio
 * device that captures and plays call audio, and applies echo, noise, VAD, gain and QoS processing
 * from settings. It also handles speaker and mic mute, stream volume, the native ringtone and
 * audio focus. start() registers an SDK handler and asks for the codec and device lists; the
 * device-list event chooses a device, then setAudioCaptureDevice maps its role to a
 * PhoneController output and reapplies processing. mAudio is non-null only between start() and
 * stop(), and the methods that use it assume that window.
 */
package com.lanvino.common.sdkwrapper;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.phone.MediaButtonReceiver;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.DeviceFeatures;
import com.lanvino.common.util.Log;
import com.rendator.sdk.MediaManager;
import com.rendator.sdk.SipAudio;
import com.rendator.sdk.android.SipAudioAndroid;
import com.rendator.sdk.android.SipPhoneAndroid;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.pb.Audio;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SoundManager implements AudioManager.OnAudioFocusChangeListener, ISettingsObserver
{

    private static final String LOG_TAG = "SoundManager";

    private final PhoneController mPhoneController;
    private final SipPhoneAndroid mSipPhoneAndroid;
    /**
     * Held weakly and only stored here; no method in this class reads it back.
     */
    private WeakReference<SipStackManager> mStackManagerRef;
    /**
     * Held weakly; the volume and ringtone methods call get() on it each time they need a Context.
     */
    private WeakReference<Context> mContextRef;
    private SipAudioAndroid mAudio;
    private SipAudioHandler.SipAudioHandlerAdapter mAudioHandler;
    private final AudioManager mAudioManager;
    private Handler mHandler;
    private boolean mSpeakerMuted = false;
    private boolean mSpeakerOn;
    private boolean mMicMuted;

    private List<Audio.AudioDeviceInfo> mAudioDevices;
    /**
     * Device currently routed for capture. It keeps its last value when an empty device list
     * arrives, and it stays null until the first non-empty list.
     */
    private Audio.AudioDeviceInfo mAudioDevice;
    /**
     * Snapshot of mAudioDevice taken at the start of each non-empty device-list event, so the
     * removal checks can compare it with the new list.
     */
    private Audio.AudioDeviceInfo mPreviousActiveAudioDevice;
    /**
     * Ids from the previous device-list event; null until the first event. New Bluetooth or
     * wired-headset ids are detected against it.
     */
    private List<Integer> mPreviousAudioDevicesList;
    /**
     * Null until the first codec-list event and again after stop(). getCodecs uses null to decide
     * whether to queue the callback.
     */
    private List<Audio.AudioCodecInfo> codecs;
    /**
     * Callbacks waiting for the first codec list, guarded by onCodecsReadySyncObj. They run once
     * and are then cleared.
     */
    private final List<AudioCodecCallback> onCodecsReady = new ArrayList<AudioCodecCallback>();
    private final Object onCodecsReadySyncObj = new Object();
    private final ComponentName mMediaButtonReceiver;
    private final Set<ESetting> mObservedSettings;
    private Settings mSettingsCtrl;
    /**
     * Saved STREAM_RING volume, with -1 meaning no volume is saved. The mute methods fill it and
     * unmuteNativeRingtone consumes it.
     */
    private int mNativeRingVolume = -1;
    public static final int STREAM_BLUETOOTH_SCO = 6;
    private Audio.GainSettings mGainSettings;

    private boolean mIsVideoCall;
    private final DeviceFeatures mDeviceFeatures;
    /**
     * Static and serialized, so onNext may be called from any thread and all SoundManager
     * instances publish to the same stream.
     */
    private static Subject<Object> mOutputSubjectObserver = PublishSubject.create().toSerialized();

    public SoundManager(SipStackManager stackManager, SipPhoneAndroid sipPhoneAndroid, Context context, Settings settingsController, PhoneController phoneController, DeviceFeatures deviceFeatures, AudioManager audioManager)
    {
        Log.d(LOG_TAG, "SoundManager constructor");
        mHandler = new Handler(Looper.getMainLooper());
        // Only these keys are registered in start(). ForceSoftware*, Vad and AutoGainControl are
        // not among them, so changes to those take effect only at the next device selection or
        // settings-driven reapply.
        mObservedSettings = EnumSet.of(
                ESetting.MicrophoneGain,
                ESetting.SpeakerGain,
                ESetting.NoiseReduction,
                ESetting.AECMode,
                ESetting.AECModeHeadset,
                ESetting.AECModeSpeaker,
                ESetting.EchoCancellation,
                ESetting.Qos,
                ESetting.QosAudioDscpValue, 
                ESetting.QosRtpDscpValue);

        mSettingsCtrl = settingsController;
        mPhoneController = phoneController;
        mSipPhoneAndroid = sipPhoneAndroid;
        mDeviceFeatures = deviceFeatures;
        mStackManagerRef = new WeakReference<SipStackManager>(stackManager);
        mContextRef = new WeakReference<Context>(context);
        mAudioManager = audioManager;
        mMediaButtonReceiver = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
        mMicMuted = false;
        mSpeakerOn = false;
        mAudio = null;
        // Static back-reference; whichever SoundManager was built last is the one the receiver
        // sees.
        MediaButtonReceiver.mSoundManager = this;
    }

    private SipPhoneAndroid getSdk()
    {
        return mSipPhoneAndroid;
    }

    /**
     * Starts the SoundManager: registers the audio handler and queries codecs and devices.
     */
    public void start()
    {
        Log.d(LOG_TAG, "SoundManager.start()");
        // The handler is added before the two queries so that the list events they trigger reach
        // AudioHandlerAdapter. setQosMediaAudioValue needs mAudio to be set first, because it does
        // nothing while mAudio is null.
        mAudio = SipAudioAndroid.get(getSdk());
        mAudioHandler = new AudioHandlerAdapter();
        mAudio.addHandler(mAudioHandler);
        mAudio.queryCodecList();
        mAudio.queryDeviceList();
        setQosMediaAudioValue();
        mSettingsCtrl.attachWeakObserver(this, mObservedSettings);
        setGainMode();
    }

    /**
     * Only detaches the settings observer. The SDK handler and cached state are released by
     * stop(), which is a separate call.
     */
    public void destroy()
    {
        Log.d(LOG_TAG, "SoundManager.destroy()");
        mSettingsCtrl.detachObserver(this);
    }

    /**
     * Removes the audio handler and clears the cached audio state
     */
    public void stop()
    {
        Log.d(LOG_TAG, "SoundManager.stop()");
        // mAudio is already null when stop() runs before start() or twice, so the handler removal
        // is skipped.
        if (mAudio != null)
        {
            mAudio.removeHandler(mAudioHandler);
            mAudio = null;
        }
        mAudioDevices = null;
        codecs = null;
        synchronized (onCodecsReadySyncObj)
        {
            // Queued codec callbacks are dropped without being invoked.
            onCodecsReady.clear();
        }
        mMicMuted = false;
        mSpeakerOn = false;
        // Drops pending main-thread posts, such as mute notifications, so they do not reach
        // PhoneController after stop. mAudioDevice, the id snapshot and mSpeakerMuted are left as
        // they are, so the next device list is compared with the snapshot taken before stop.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Maps an output choice to the SDK device role used by playSound. Earpiece and wired headset
     * share role 1, speaker is 2, Bluetooth is 4, and eDefault or anything else is 0.
     */
    private int convertAudioOutputToRole(EPhoneAudioOutput output)
    {
        switch (output)
        {
            case eHandsetEarpiece:
                return 1;
            case eWiredHeadset:
                return 1;
            case eSpeakerPhone:
                return 2;
            case eBluetooth:
                return 4;
            case eDefault:
            default:
                return 0;
        }
    }

    /**
     * Inverse mapping for a concrete device. Role 1 is split by the friendly-name prefix: a device
     * named "Wired..." becomes eWiredHeadset, otherwise earpiece, or speakerphone on hardware
     * without an earpiece. Roles other than 1, 2 and 4 stay eDefault.
     */
    private EPhoneAudioOutput convertRoleToAudioOutput(Audio.AudioDeviceInfo device)
    {
        EPhoneAudioOutput out = EPhoneAudioOutput.eDefault;
        switch (device.getRole())
        {
            case 0:
                break;
            case 1:
                if (device.getFriendlyName().startsWith("Wired"))
                    out = EPhoneAudioOutput.eWiredHeadset;
                else if (mDeviceFeatures.getHasEarpiece())
                    out = EPhoneAudioOutput.eHandsetEarpiece;
                else
                    out = EPhoneAudioOutput.eSpeakerPhone;
                break;
            case 2:
                out = EPhoneAudioOutput.eSpeakerPhone;
                // Side effect: only role 2 sets mSpeakerOn. A role-1 device on hardware without an
                // earpiece maps to eSpeakerPhone but leaves mSpeakerOn false.
                mSpeakerOn = true;
                break;
            case 4:
                out = EPhoneAudioOutput.eBluetooth;
                break;
        }
        return out;
    }

    /**
     * Starts playing a sound on a device.
     *
     * @return id of the sound playback
     */
    public int playSound(EPhoneAudioOutput output, final int id, final String fname, final boolean loop)
    {
        Log.d(LOG_TAG, "playSound output: " + output);
        // Requires start() to have set mAudio. The output is turned into a role, so eDefault plays
        // on role 0.
        return mAudio.playSound(convertAudioOutputToRole(output), id, fname, loop);
    }

    public void stopSound(int playbackID)
    {
        Log.d(LOG_TAG, "stopSound");
        mAudio.stopPlaySound(playbackID);
    }

    /**
     * A wired headset is a role-1 device whose friendly name starts with "Wired"; the earpiece
     * shares role 1 but has a different name.
     */
    private boolean isWiredHeadset(Audio.AudioDeviceInfo audioDevice)
    {
        return (audioDevice.getRole() == 1) && audioDevice.getFriendlyName().startsWith("Wired");
    }

    public List<Audio.AudioDeviceInfo> getAudioDevices()
    {
        return mAudioDevices;
    }

    /**
     * True only when there was a previously active device, no new Bluetooth or wired headset
     * appeared, and the previous device's id is missing from the current list. Example: snapshot
     * ids [1,2,5], active id 5, new list [1,2] gives true.
     */
    private boolean isActiveDeviceRemoved()
    {
        if (mPreviousActiveAudioDevice == null || isNewDeviceAdded()) {
            return false;
        }

        for (Audio.AudioDeviceInfo audioDevice : mAudioDevices)
        {
            if (mPreviousActiveAudioDevice.getId() == audioDevice.getId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when there was a previously active device, no new Bluetooth or wired headset appeared,
     * and the previous device's id is still in the current list. The event handler uses this to
     * keep the current device.
     */
    private boolean isInactiveDeviceRemoved()
    {
        if (isNewDeviceAdded() || mPreviousActiveAudioDevice == null) {
            return false;
        }

        for (Audio.AudioDeviceInfo audioDevice : mAudioDevices)
        {
            if (mPreviousActiveAudioDevice.getId() == audioDevice.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True on the first event, when there is no snapshot yet, or when a Bluetooth or wired-headset
     * id is not in the snapshot. Earpiece or speaker ids that newly appear do not count.
     */
    private boolean isNewDeviceAdded()
    {
        if (mPreviousAudioDevicesList == null) return true;
        
        for (Audio.AudioDeviceInfo audioDevice : mAudioDevices)
        {
            if ( !mPreviousAudioDevicesList.contains(audioDevice.getId()) &&
                    (audioDevice.getRole() == 4 || isWiredHeadset(audioDevice)) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes all call audio capture to the specified device.
     */
    private void setAudioCaptureDevice(Audio.AudioDeviceInfo audioDevice)
    {
        // Callers pass mAudioDevice, which is null before any non-empty device list, for example
        // when settings change early. In that case nothing is applied.
        if (audioDevice == null)
        {
            Log.e(LOG_TAG, "Missing Audio device");
            return;
        }
        
        // The route is mapped before the processing modes are applied, so noise suppression and
        // gain read mSpeakerOn and the output of the new device.
        mapAudioStates(audioDevice);
        BriaGraph.INSTANCE.getAndroidSoundInfo().dumpHWAudioEffectsSupportedByDeviceToLog();
        // These setters read the role from mAudioDevice rather than from the parameter, so they
        // assume the two are the same device, as they are at every call site.
        setNoiseSuppressionMode();
        setEchoCancellationMode();
        setVad();
        setAutomaticGainControlMode();
        setGainMode();
        
        Log.i(LOG_TAG, "Output device phone Audio Output : " + mPhoneController.getPhoneAudioOutput());
        Log.i(LOG_TAG, "Output device: " + audioDevice.getFriendlyName() + ", role: " + audioDevice.getRole());
        Log.i(LOG_TAG, "Audio capture device used is " + mAudioDevice.getFriendlyName() + " role = " + mAudioDevice.getRole());
        Log.i(LOG_TAG, "is speaker muted: " + mSpeakerMuted);

    }

    private void mapAudioStates(Audio.AudioDeviceInfo audioDevice)
    {
        mSpeakerOn = false; // reset speaker state, convertRoleToAudioOutput sets it again for the speaker role
        EPhoneAudioOutput outputDev = convertRoleToAudioOutput(audioDevice);
        mPhoneController.setPhoneAudioOutputVariable(outputDev);
        mPhoneController.fireOnAudioOutputStateChanged();
        Log.i(LOG_TAG, "mapAudioStates trigger output observer");
        mOutputSubjectObserver.onNext(new Object());
    }

    /**
     * When enabled, only the hardware AEC switch is set: true unless ForceSoftwareAEC is on. A
     * role-specific mode is set only to turn echo cancellation off (mode 0) for the current
     * device's role.
     */
    private void setEchoCancellationMode()
    {
        if (mSettingsCtrl.getBool(ESetting.EchoCancellation))
        {
            if (mSettingsCtrl.getBool(ESetting.ForceSoftwareAEC))
            {
                mAudio.setHardwareEchoCancellationEnabled(false);
                Log.i(LOG_TAG, "SW Echo Cancellation enabled for: " + mAudioDevice + " role = " + mAudioDevice.getRole());
            }
            else
            {
                mAudio.setHardwareEchoCancellationEnabled(true);
            }
        }
        else
        {
            mAudio.setEchoCancellationMode(mAudioDevice.getRole(), 0);
        }
    }
    
    private void setNoiseSuppressionMode()
    {
        
        if (mSettingsCtrl.getBool(ESetting.NoiseReduction))
        {
            // Use hardware when enabled and not forced SW
            if ( mSettingsCtrl.getBool(ESetting.ForceSoftwareNS) == false &&
                 BriaGraph.INSTANCE.getAndroidSoundInfo().isNoiseSuppressorAvailable())
            {
                mAudio.setHardwareNoiseSuppressionEnabled(true);
                Log.i(LOG_TAG, "HW Noise suppression: is enabled ");

            } 
            else // Otherwise use SW
            {
                int NSMode = 0;
                // mSpeakerOn was just refreshed by mapAudioStates, so the speaker profile is
                // chosen only for a role-2 device.
                if (mSpeakerOn)
                {               
                    NSMode = toNSMode(mSettingsCtrl.getInt(ESetting.NSModeSpeaker));  
                }
                else 
                {
                    NSMode = toNSMode(mSettingsCtrl.getInt(ESetting.NSModeHeadset));
                }
                
                mAudio.setNoiseSuppressionMode(mAudioDevice.getRole(), NSMode);
                Log.i(LOG_TAG, "SW Noise suppression enabled for : " + mAudioDevice + " role = " + mAudioDevice.getRole() + " Mode is " +  NSMode);             
            }
        }
        else
        {
            // Disabling turns off both the hardware switch and the software mode for the current
            // role.
            mAudio.setHardwareNoiseSuppressionEnabled(false);
            mAudio.setNoiseSuppressionMode(mAudioDevice.getRole(), 0);
        }
        
    }
    
    private void setAutomaticGainControlMode()
    {

        boolean enable = mSettingsCtrl.getBool(ESetting.AutoGainControl);
        // Controls only the hardware AGC. Software gain is configured separately by setGainMode
        // when ForceSoftwareAGC is on.
        mAudio.setHardwareAutomaticGainControlEnabled(enable);        
    }

    private void setVad()
    {
        if (mSettingsCtrl.getBool(ESetting.Vad))
        {
            // Mode 1 turns VAD on for the current device's role and 0 turns it off.
            mAudio.setVadMode(mAudioDevice.getRole(), 1);
        }
        else
        {
            mAudio.setVadMode(mAudioDevice.getRole(), 0);
        }
    }
    /**
     * Reapplies the full route and processing for the current device, including a new output
     * mapping and an observer notification, not just the changed setting.
     */
    private void setAudioDeviceParameters()
    {
        setAudioCaptureDevice(mAudioDevice);            
    }
    
    public boolean isWiredHeadsetOn()
    {
        return mAudioManager.isWiredHeadsetOn();
    }

    public int getPlaybackStream()
    {
        // Stream type comes from the SDK media settings, so volume, focus and mute all act on the
        // stream the SDK plays call audio on.
        return MediaManager.get(getSdk()).getSettings().getNano().streamType;
    }

    public interface AudioCodecCallback
    {
        public void onCodecsLoaded(List<Audio.AudioCodecInfo> codecs);
    }

    /**
     * If codecs are already known, the callback runs at once on the caller's thread. Otherwise it
     * is queued and later runs on the thread that delivers the SDK codec event, while
     * onCodecsReadySyncObj is held.
     */
    public void getCodecs(AudioCodecCallback audioCodecCallback)
    {
        // Read once into a local so the null check and the call see the same list, even if the
        // codec event or stop() changes the field meanwhile.
        List<Audio.AudioCodecInfo> codecList = codecs;
        if (codecList != null)
        {
            audioCodecCallback.onCodecsLoaded(codecList);
        }
        else
        {
            synchronized (onCodecsReadySyncObj)
            {
                this.onCodecsReady.add(audioCodecCallback);
            }
        }
    }

    public boolean isSpeakerphoneOn()
    {
        return mAudioManager.isSpeakerphoneOn();
    }

    public boolean isSpeakerMuted()
    {
        return mSpeakerMuted;
    }
    
    /**
     * The mute state flips only in these four cases. Otherwise, for example on an earpiece device
     * during an ordinary active call, the call logs and changes nothing.
     */
    public void toggleSpeaker()
    {
    	Log.w(LOG_TAG, "try to toggleSpeaker to mute state: " + mSpeakerMuted);
    	// Toggle without earpiece, for VCCS calls, while collaboration is connecting,
    	// or to unmute when there is no active call
    	if(!mDeviceFeatures.getHasEarpiece()
    			|| (mPhoneController.getActiveCall() != null && mPhoneController.getActiveCall().isVccsCall())
    			|| BriaGraph.INSTANCE.getCollaborationController().isCollabStatusConnecting()
    			|| (mPhoneController.getActiveCall() == null && mSpeakerMuted))
    	{
    		mSpeakerMuted = ! mSpeakerMuted;
    		mAudio.setSpeakerMute(mSpeakerMuted);
    		Log.w(LOG_TAG, "toggleSpeaker, speaker is now muted: " + mSpeakerMuted);
    	}
    }

    /**
     * Updates both the tracked flag and the SDK. setSpeakerMuted below only changes the flag, and
     * setSpeakerMute only changes the SDK.
     */
    public void muteSpeaker(boolean mute)
    {
        mSpeakerMuted = mute;
        mAudio.setSpeakerMute(mSpeakerMuted);

        Log.d(LOG_TAG, "speaker is now muted: " + mSpeakerMuted);
    }

    public void setSpeakerMuted(boolean muted)
    {
        mSpeakerMuted = muted;
    }

    public void setMicrophoneMute(boolean mute, boolean notifyTelecom)
    {
        // With no SDK audio, that is outside start()/stop(), the request is ignored and mMicMuted
        // is left unchanged.
        if (mAudio != null)
        {
            mAudio.setMicMute(mute);
            mMicMuted = mute;
            // With notifyTelecom false, the SDK and the flag change, but neither PhoneController
            // nor the Telecom framework is told.
            if (notifyTelecom == true)
            {
                // we initiated action, notify main thread for UI update and notify Telecom to change audio out state
                notifyMuteOnMainThread();
                if(mPhoneController.isTelecomFrameworkEnabled())
                    mPhoneController.getTelecomFramework().setMicrophoneMute(mute);
            }
        }
    }
    
    /**
     * Defaults to notifying PhoneController and, when enabled, Telecom.
     */
    public void setMicrophoneMute(boolean mute)
    {
        setMicrophoneMute(mute, true);
    }

    public boolean isMicrophoneMuted()
    {
        return mMicMuted;
    }
    
    private void notifyMuteOnMainThread()
    {
        // Needs to be done in main thread, since PhoneController#microphoneMuteChanged 
        // results in updates to UI
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Copied into a local before the null check because the Runnable runs later on the
                // main looper.
                final PhoneController phoneController = mPhoneController;
                if (phoneController != null)
                {
                    phoneController.microphoneMuteChanged();
                }
            }
        });
    }

    private int getInCallStream()
    {
        return getPlaybackStream();
    }

    public void increaseVolume()
    {
		NotificationManager notificationManager = (NotificationManager)mContextRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
		// On API 24 and above, the volume is raised only when notification policy access is
		// granted. Below that, it is raised unconditionally.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			if (notificationManager.isNotificationPolicyAccessGranted())
			{
				// FLAG_SHOW_UI shows the system volume panel, and FLAG_ALLOW_RINGER_MODES lets the
				// adjustment change the ringer mode.
				mAudioManager.adjustStreamVolume(getInCallStream(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
			}
		}
		else
		{
			mAudioManager.adjustStreamVolume(getInCallStream(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
		}
    }

    public void decreaseVolume()
    {
        // Unlike increaseVolume, this has no API-level branch; the volume is lowered only when
        // policy access is granted.
        NotificationManager notificationManager = (NotificationManager)mContextRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted())
        {
            mAudioManager.adjustStreamVolume(getInCallStream(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
    }

    /**
     * Mutes or unmutes the in-call stream by adjusting its volume,
     * only when notification policy access is granted.
     * @param mute true to mute, false to unmute
     */
    public void setStreamMute(boolean mute)
    {
        NotificationManager notificationManager = (NotificationManager)mContextRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted())
        {
            int adjust;
            // AudioManager.ADJUST_MUTE mutes the stream and ADJUST_UNMUTE restores it.
            adjust = mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE;

            // Flags 0, so no volume UI is shown for the mute change.
            mAudioManager.adjustStreamVolume(getInCallStream(), adjust, 0);
        }
    }

    /**
     * The log shows mNativeRingVolume before setStreamVolumeForWiredHeadset updates it.
     */
    public void muteNativeRingtoneForWiredHeadset()
    {
        Log.d(LOG_TAG, "muteNativeRingtoneForWiredHeadset vol = " + mNativeRingVolume);
        setStreamVolumeForWiredHeadset();
    }

    public void muteNativeRingtone()
    {
        final AudioManager am = mAudioManager;
        // The current ring volume is saved even when DND rules block the change below, so a later
        // unmute can restore it.
        mNativeRingVolume = am.getStreamVolume(AudioManager.STREAM_RING);
        Log.d(LOG_TAG, "muteNativeRingtone vol = " + mNativeRingVolume);
        if (AndroidUtils.canAlertInDndMode(mContextRef.get()))
        {
            try
            {
                Log.d(LOG_TAG, "setting ringer mode to silent");
                am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
            }
            catch (Throwable t)
            {
                // Any failure, such as a security exception on a DND-restricted change, is
                // reported as non-fatal and the method still finishes.
                Log.fail(LOG_TAG, "NON_FATAL", t);
            }
        }
        Log.d(LOG_TAG, "finishing with muteNativeRingtone");
    }

    public void unmuteNativeRingtone()
    {
        Log.d(LOG_TAG, "unmuteNativeRingtone vol = " + mNativeRingVolume);
        final AudioManager am = mAudioManager;

        if (AndroidUtils.canAlertInDndMode(mContextRef.get()))
        {
            // Restores only when a volume was saved. Example: a saved value of 5 sets STREAM_RING
            // back to 5, and the field then returns to -1.
            if (mNativeRingVolume != -1)
            {
                try
                {
                    am.setStreamVolume(AudioManager.STREAM_RING, mNativeRingVolume, 0);
                }
                catch (Throwable t)
                {
                    Log.fail(LOG_TAG, "NON_FATAL", t);
                }
            }
            // The reset to -1 happens only when DND alerting is allowed, so otherwise the saved
            // value stays for a later call.
            mNativeRingVolume = -1;
        }
    }

    private void setStreamVolumeForWiredHeadset()
    {
        // Acts when either PhoneController or AudioManager reports a wired headset. Otherwise the
        // ring volume and the saved value are untouched.
        if (mPhoneController.getWiredHeadsetIsPlugged() || isWiredHeadsetOn())
        {
            final AudioManager am = mAudioManager;
            mNativeRingVolume = am.getStreamVolume(AudioManager.STREAM_RING);
            if (AndroidUtils.canAlertInDndMode(mContextRef.get()))
            {
                try
                {
                    am.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                }
                catch (Throwable t)
                {
                    Log.fail(LOG_TAG, "NON_FATAL", t);
                }
            }
            Log.d(LOG_TAG, "muteNativeRingtoneForWiredHeadset ringtone volume = " + mNativeRingVolume);
        }
    }

    /**
     * Routes all main call audio to the appropriate output based on availability.
     * This method does not take care of routing all audio (e.g. ringing, pickup). For this you
     * might need use the AudioManager API's specific for the purpose.
     */
    public void setAudioOutput(EPhoneAudioOutput output)
    {
        Log.i(LOG_TAG, "setAudioOutput - " + output.name() + " AudioManager mode = " + mAudioManager.getMode());
        // Telecom is told first, even when the SDK device list is not yet known.
        if(mPhoneController.isTelecomFrameworkEnabled())
            mPhoneController.getTelecomFramework().setAudioOutput(output);
        if (mAudioDevices != null)
        {

            // Role 1 is the default for earpiece, wired headset and eDefault. The first role-1
            // device in the list wins, whether it is the earpiece or a wired headset.
            int role = 1;

            switch (output)
            {
                case eSpeakerPhone:
                    role = 2;
                    break;
                case eBluetooth:
                    role = 4;
                    break;
                default:
                    break;
            }

            // If no device has the role, for example eBluetooth with no Bluetooth device, the
            // capture device and routing stay unchanged.
            for (Audio.AudioDeviceInfo audioDevice : mAudioDevices)
            {
                if (audioDevice.getRole() == role)
                {
                    mAudioDevice = audioDevice;
                    // The SDK capture device is set before setAudioCaptureDevice remaps the output
                    // and reapplies processing.
                    mAudio.setCaptureDevice(audioDevice);
                    Log.i(LOG_TAG, "setAudioOutput - Output device: " + audioDevice.getFriendlyName());
                    setAudioCaptureDevice(mAudioDevice);
                    break;
                }
            }
        }
    }
    
    public void requestAudioFocus()
    {
        Log.v(LOG_TAG, "requestAudioFocus - " + getInCallStream());

        // The request uses transient exclusive focus on the in-call stream. A refusal is only
        // logged: the media button receiver is still registered and PhoneController is still
        // notified.
        int result = mAudioManager.requestAudioFocus(this, getInCallStream(), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
        if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        {
            Log.w(LOG_TAG, "Was not granted mAudio focus");
        }
        try
        {
            mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
        }
        catch (Exception e)
        {
            // Registration failures are routed to CrashInDebug, so they do not stop the focus
            // request from completing.
            CrashInDebug.with(LOG_TAG, e);
        }
        mPhoneController.onAudioStreamChanged(getInCallStream());
        
    }

    public void releaseAudioFocus()
    {
        Log.d(LOG_TAG, "Releasing Audio Focus");
        try
        {
            mAudioManager.abandonAudioFocus(this);
            mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
        }
        catch (Exception e)
        {
            CrashInDebug.with(LOG_TAG, e);
        }
        // Integer.MIN_VALUE is passed in place of a stream type once focus is released.
        mPhoneController.onAudioStreamChanged(Integer.MIN_VALUE);
    }
    
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        Log.d(LOG_TAG, "onAudioFocusChange " + focusChange);
        // With no calls, any focus change releases focus. During a call, losing focus permanently
        // or transiently triggers a new request, and gain or ducking changes are ignored.
        if (mPhoneController.getCallCount() < 1)
        {
            releaseAudioFocus();
        }
        else
        {
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    requestAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
            }
        }
    }

    public void setIsVideoCall(boolean isVideoCall)
    {
        mIsVideoCall = isVideoCall;
    }

    /**
     * SDK callbacks arrive here. They write mAudioDevices, codecs and mMicMuted directly, and only
     * mute notifications are moved to the main thread.
     */
    private class AudioHandlerAdapter extends SipAudioHandler.SipAudioHandlerAdapter
    {

        @Override
        public void onAudioDeviceListUpdatedEvent(SipAudio sender, Audio.AudioEvents.AudioDeviceListUpdatedEvent event)
        {
            Log.i(LOG_TAG, "onAudioDeviceListUpdatedEvent");
            Audio.AudioDeviceInfo audioDevice;
            Audio.AudioDeviceInfo btDevice = null;
            Audio.AudioDeviceInfo newWiredHeadset = null;
            Audio.AudioDeviceInfo speaker = null;
            boolean wiredHeadsetConnected = false;
            mAudioDevices = event.getDeviceInfoList();
            Log.i(LOG_TAG, "onAudioDeviceListUpdatedEvent mAudioDevices = " + mAudioDevices);
            // For an empty list, device selection is skipped and mAudioDevice is kept, but the id
            // snapshot below is still reset to empty.
            if (mAudioDevices.isEmpty())
            {
                Log.e(LOG_TAG, "Unable to retrieve mAudio device");
            }
            else
            {
                // Must happen before the removal checks, which compare this snapshot with the new
                // list.
                mPreviousActiveAudioDevice = mAudioDevice;
                mAudioDevice = null;
                // If several devices share a kind, the last one in the list is the one kept for
                // that kind.
                for(Iterator<Audio.AudioDeviceInfo> e = mAudioDevices.iterator(); e.hasNext(); )
                {
                    audioDevice = e.next();
                    if (isWiredHeadset(audioDevice))
                    {
                        newWiredHeadset = audioDevice;
                        wiredHeadsetConnected = true;
                    }
                    else if (audioDevice.getRole() == 4)
                    {
                        btDevice = audioDevice;
                    }
                    else if (audioDevice.getRole() == 2)
                    {
                        speaker = audioDevice;                        
                    }
                }

                /**
                 * 1. Keep the formerly active device if it is still present and nothing new was added,
                 * otherwise switch to a newly added BT device or to BT if the active device was removed
                */
                if (isInactiveDeviceRemoved())
                { 
                    for(Iterator<Audio.AudioDeviceInfo> e = mAudioDevices.iterator(); e.hasNext(); )
                    {
                        audioDevice = e.next();
                        if (mPreviousActiveAudioDevice.getId() == audioDevice.getId())
                        {
                            mAudioDevice = audioDevice;
                            break;
                        }
                    }
                }
                else if (btDevice != null && ((mPreviousAudioDevicesList == null || !mPreviousAudioDevicesList.contains(btDevice.getId())) || isActiveDeviceRemoved()))
                {
                    mAudioDevice = btDevice;
                }
                /**
                 * 2. Switch to headset only if connected in runtime or if the active device was removed
                */
                else if (newWiredHeadset != null && (mPreviousAudioDevicesList == null || !mPreviousAudioDevicesList.contains(newWiredHeadset.getId())) || isActiveDeviceRemoved())
                {
                    mAudioDevice = newWiredHeadset;
                }
                /**
                 * If there is still no audio, select speaker or earpiece
                */
                if (mAudioDevice == null)
                {
                    // Example: snapshot [1,2,5], active BT 5, new list [1,2] with no headset
                    // leaves mAudioDevice null. With mSpeakerOn false and no video call, device 1,
                    // the first in the list, is chosen.
                    if (mSpeakerOn || mIsVideoCall)
                    {
                    	if(speaker != null)
                    		mAudioDevice = speaker;
                    	else
                    		mAudioDevice = mAudioDevices.get(0); // no speaker device, fall back to the first one
                        
                    }
                    else
                    {
                        mAudioDevice = mAudioDevices.get(0);
                    }
                }

                Log.d(LOG_TAG, "audio setCaptureDevice :" + mAudioDevice.getFriendlyName());
                // The SDK is switched before the connection flags are published and before
                // setAudioCaptureDevice maps the output and reapplies processing.
                sender.setCaptureDevice(mAudioDevice);
                mPhoneController.setBluetoothConnected(btDevice != null);
                mPhoneController.setWiredHeadsetConnected(wiredHeadsetConnected);

                setAudioCaptureDevice(mAudioDevice);

                // Mapped again after setAudioCaptureDevice; for a speaker device this sets
                // mSpeakerOn to true again.
                EPhoneAudioOutput outputDev = convertRoleToAudioOutput(mAudioDevice);
                if (outputDev != EPhoneAudioOutput.eHandsetEarpiece)
                {
                    Log.e(LOG_TAG, "update ptt audio output value: " + outputDev);
                    BriaGraph.INSTANCE.getPttAudioDevice().updateOutputOrSaveUserChoice(outputDev);
                }
                mPhoneController.fireOnAudioOutputStateChanged();
            }
            
            // The snapshot is rebuilt after selection, so every check above compares with the
            // previous event, not the current one.
            mPreviousAudioDevicesList = new ArrayList<Integer>();

            for (Audio.AudioDeviceInfo audioDevice2 : mAudioDevices)
                mPreviousAudioDevicesList.add(audioDevice2.getId());
            
        }

        @Override
        public void onAudioCodecListUpdatedEvent(SipAudio sender, Audio.AudioEvents.AudioCodecListUpdatedEvent event)
        {
            Log.d(LOG_TAG, "SoundManager.onAudioCodecListUpdatedEvent()");
            // Stored before the callbacks run, so getCodecs calls made afterwards return
            // immediately instead of queuing.
            codecs = event.getCodecInfoList();
            synchronized (onCodecsReadySyncObj)
            {
                for (Iterator<AudioCodecCallback> e = onCodecsReady.iterator(); e.hasNext();)
                {
                    AudioCodecCallback audioCodecCallback = e.next();
                    audioCodecCallback.onCodecsLoaded(codecs);
                }
                // Cleared in the same locked block so that no callback runs twice.
                onCodecsReady.clear();
            }
        }

        @Override
        public void onAudioDeviceVolumeEvent(SipAudio sender, Audio.AudioEvents.AudioDeviceVolumeEvent event)
        {
            Log.i(LOG_TAG, "Old mute state is: " + mMicMuted + ", new state will be: " + event.getMicMuted());
            Log.i(LOG_TAG, "Old speaker mute state is: " + mSpeakerMuted + ", new state will be: " + event.getSpeakerMuted());
            // Only the mic state is taken from the SDK event. The speaker mute in the event is
            // logged but mSpeakerMuted is not updated.
            mMicMuted = event.getMicMuted();
            notifyMuteOnMainThread();
        }
    }

    private void setQosMediaAudioValue()
    {
        if(mAudio!= null)
        {
            // Qos off sends 0. When Qos is on, a positive audio DSCP value wins, otherwise the RTP
            // value is used. Example: audio 0, RTP 26 sends 26; audio 34 sends 34.
            int qosValue = 0;
            if(mSettingsCtrl.getBool(ESetting.Qos))
            {
                if(mSettingsCtrl.getInt(ESetting.QosAudioDscpValue) > 0)
                {
                    qosValue = mSettingsCtrl.getInt(ESetting.QosAudioDscpValue);
                }
                else
                {
                    qosValue = mSettingsCtrl.getInt(ESetting.QosRtpDscpValue);
                }

            }
            mAudio.SetAudioDscp(qosValue);
        }
    }
    
    private void setGainMode()
    {
    	// Software gain is configured only when ForceSoftwareAGC is on; otherwise the SDK gain
    	// settings are left untouched.
    	if(mSettingsCtrl.getBool(ESetting.ForceSoftwareAGC) == false) return; // do not set, we are not in SW mode
    	
    	Log.i(LOG_TAG, "setGainMode [start]");
    	// Created once and reused. Rx and Tx are replaced on every call, while SpkConfig keeps the
    	// object created here.
    	if(mGainSettings == null) // gain settings were not created yet
    	{
    		mGainSettings = new Audio.GainSettings();
    		mGainSettings.setRxConfig(new Audio.GainSettings.GainConfig());
    		mGainSettings.setTxConfig(new Audio.GainSettings.GainConfig());
    		mGainSettings.setSpkConfig(new Audio.GainSettings.SpeakerGainConfig());
    	}
    	// MIC GAIN settings
    	float microphoneGainFactor = mSettingsCtrl.getFloat(ESetting.MicrophoneGain);
		int tx_targetLeveldB = linear2dB(microphoneGainFactor);
		int tx_mode = 3;
		// Example: a mic factor of 0.5 gives target -15 dB and compression 1, with mode 3.
		int tx_compressionGaindB = linear2Compression(microphoneGainFactor);
		
		// on speaker, reset the mic gain to neutral
		if( mPhoneController.getPhoneAudioOutput() == EPhoneAudioOutput.eSpeakerPhone)
		{
			microphoneGainFactor = 1.0f;
			tx_targetLeveldB = 0;
			tx_compressionGaindB = linear2Compression(microphoneGainFactor);
		}
		mGainSettings.setTxConfig(new Audio.GainSettings.GainConfig()
		.setMode(tx_mode)
		.setTargetLeveldB(tx_targetLeveldB)
		.setCompressionGaindB(tx_compressionGaindB));
		
		// SPK gain settings
		float speakerGainFactor = mSettingsCtrl.getFloat(ESetting.SpeakerGain);
		int rx_targetLeveldB = linear2dB(speakerGainFactor);
		int rx_mode;
		// Above unity the speaker uses mode 3 with compression, and otherwise mode 0. Example: 1.8
		// gives mode 3, target 0, compression 5; 1.0 gives mode 0, target -3, compression 1.
		if(speakerGainFactor > 1.0)
		{
			rx_mode = 3;
			int rx_compressionGaindB = linear2Compression(speakerGainFactor);
			mGainSettings.setRxConfig(new Audio.GainSettings.GainConfig()
					.setMode(rx_mode)
					.setTargetLeveldB(rx_targetLeveldB)
					.setCompressionGaindB(rx_compressionGaindB));
		}
		else
		{
			rx_mode = 0;
			int rx_compressionGaindB = linear2Compression(speakerGainFactor);
			mGainSettings.setRxConfig(new Audio.GainSettings.GainConfig()
					.setMode(rx_mode)
					.setTargetLeveldB(rx_targetLeveldB)
					.setCompressionGaindB(rx_compressionGaindB));
		}
		// Before start() or after stop(), the settings are built but not sent, and they are
		// applied at the next call once mAudio exists.
		if(mAudio != null)
		{
			Log.i(LOG_TAG, "setGainMode - mGainSettings= " + mGainSettings.getNano().toString());
			mAudio.setGainSettings(mGainSettings);
		}
		
		Log.i(LOG_TAG, "setGainMode [end]");
    }
    
    @Override
    public void onSettingsChanged(Set<ESetting> keys)
    {
        // Gain, QoS and echo/noise changes are checked independently, so one notification can
        // trigger several reapplies.
        if (keys.contains(ESetting.MicrophoneGain) || keys.contains(ESetting.SpeakerGain) )
        {
            setGainMode();
        }
        if (keys.contains(ESetting.Qos) || keys.contains(ESetting.QosAudioDscpValue) || keys.contains(ESetting.QosRtpDscpValue))
        {
            setQosMediaAudioValue();
        }
        
        // The AECMode keys trigger the same full reapply as EchoCancellation, through
        // setAudioDeviceParameters.
        if ( echoSettingsChanged(keys) ||
        	 nrSettingsChanged(keys))
    	{
    		setAudioDeviceParameters();
    	}
    }
    
    private boolean echoSettingsChanged(Set<ESetting> keys)
    {
    	return (keys.contains(ESetting.AECMode) 		||
    			keys.contains(ESetting.AECModeHeadset) 	||
    			keys.contains(ESetting.AECModeSpeaker)	||
    			keys.contains(ESetting.EchoCancellation));
    }
    
    private boolean nrSettingsChanged(Set<ESetting> keys)
    {
    	return (keys.contains(ESetting.NoiseReduction));    			
    }

    public void setSpeakerMute( boolean mute )
    {
        mAudio.setSpeakerMute(mute);
    }

    public static Observable<Object> getAudioOutputChangeObservable()
    {
        return mOutputSubjectObserver;
    }

    /**
     * Step function: below 1.5 gives 1, below 2.0 gives 5, and 2.0 or above gives 10. Example: 1.6
     * gives 5.
     */
    private int linear2Compression(float linearGain)
    {
    	int result;
    	if(linearGain < 1.5)
    	{
    		result = 1;
    	}
    	else if(linearGain < 2.0)
    	{
    		result = 5;
    	}
    	else
    	{
    		result = 10;
    	}
    	return result;
    }
    
    /**
     * Step function: at most 0.25 gives -31, up to 0.5 gives -15, below 1.5 gives -3, otherwise 0.
     * Example: 1.0 gives -3, and 1.5 or 2.0 gives 0.
     */
    private int linear2dB(float linearGain)
    {
    	int result;
    	if(linearGain <= 0.25)
    	{
    		result = -31;
    	}
    	else if(linearGain > 0.25 && linearGain <= 0.5)
    	{
    		result = -15;
    	}
    	else if(linearGain > 0.5 && linearGain < 1.5)
    	{
    		result = -3;
    	}
    	else
    	{
    		result = 0;
    	}
    	return result;
    }
    
    /**
     * Settings values 1 to 4 pass through unchanged. Any other value, for example 0 or 7, becomes
     * 0.
     */
    private int toNSMode(int value)
    {
        int nsMode = 0;

        switch (value) 
        {
        case 1:
            nsMode = 1;
            break;
        case 2:
        	nsMode = 2;
            break;
        case 3:
        	nsMode = 3;
            break;
        case 4:
        	nsMode = 4;
            break;
        default:
        	nsMode = 0;
        }
        return nsMode;
    }
    
}
