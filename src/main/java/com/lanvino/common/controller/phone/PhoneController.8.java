package com.lanvino.common.controller.phone;

import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import com.lanvino.common.analytics.cp.CpAnalytics;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents.EPhoneState;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.IVideoCtrlObserver;
import com.lanvino.common.controller.video.VideoData;
import com.lanvino.common.controller.video.VideoData.EVideoState;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.network.NetworkStateReceiver.ENetworkType;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.tapi.ITAPISessionObserver;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.LocationTracker;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.device.Device;
import com.rendator.sdk.pb.Conversation;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PhoneController implements ICallStateObserver, ITAPISessionObserver, ICallManagerObserver, ISettingsObserver, IVideoCtrlObserver, LocationTracker.LocationCallback {

	protected Settings mSettings;
	protected IAccounts mAccounts;
	
	// audio fix object
	private IPhoneAudioAutoFixAdapter noAudioController;
	
	private IPhoneCtrlEvents.EPhoneState mPhoneState;
	
	private boolean mLowNetworkQualityFired;
	private final AudioManager mAudioManager;
	protected final List<CallData> mCalls = Collections.synchronizedList(new ArrayList<>());
	private ToneGenerator mToneGeneratorDtmf;
	private ToneGenerator mToneGeneratorCallWaiting;
	private int mToneGeneratorHandle = -1;
	private static int mCurVol = -1;
	private LocationTracker mLocationTracker;
	private int mRequestedCallId;
	private final Device mDevice;

	private boolean mIsAboutToTransfer;
	private boolean mIsAboutToCallPark;

	private SyncObservableDelegate<IGenericAnalyticsObserver> mGenericAnalyticsObservers = new SyncObservableDelegate<>();

	private IPhoneAudioAutoFixAdapter createPhoneAudioFixAdapter(Account account,
			ENetworkType type) {
		return new PhoneAudioAutoFixAdapter(account, type, mAccounts,mSettings);
	}

	private volatile boolean playing;
	private EPhoneAudioOutput mPhoneAudioOutput = EPhoneAudioOutput.eHandsetEarpiece;
	private boolean mIsUserChangedSpeakerMode = false;
	private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

	private void playCallWaitingTone() {
		try {
            if( mToneGeneratorCallWaiting == null ) {
                // The generator is created on first use and reused afterwards, playing on the
                // voice-call stream at volume 100.
                mToneGeneratorCallWaiting = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
            }
            mToneGeneratorCallWaiting.startTone(ToneGenerator.TONE_SUP_CALL_WAITING);
            Log.d("PhoneController", "playCallWaitingTone: started");
		} catch (Exception e) {
            Log.e("PhoneController", "playCallWaitingTone: Unable to start tone generator ", e);
		}
	}

	private void stopCallWaitingTone() {
		try {
            if( mToneGeneratorCallWaiting != null ) {
                mToneGeneratorCallWaiting.stopTone();
                Log.d("PhoneController", "playCallWaitingTone: stopped");
            }
		} catch (Exception e) {
            Log.e("PhoneController", "stopCallWaitingTone: Unable to stop tone generator ", e);
		}
	}

	private void playCallWaitingTone(Integer durationInMs  ,boolean mDeviceDisconnectedTone) {
		try {
			if( mToneGeneratorCallWaiting == null ) {
				mToneGeneratorCallWaiting = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
			}
			if (mDeviceDisconnectedTone){
				// The tone id depends on the flag, and the tone ends on its own after
				// durationInMs.
				mToneGeneratorCallWaiting.startTone(92, durationInMs);
			}else{
				mToneGeneratorCallWaiting.startTone(44, durationInMs);
			}
            Log.d("PhoneController", "playCallWaitingTone: started");
		} catch (Exception e) {
            Log.e("PhoneController", "playCallWaitingTone: Unable to start tone generator ", e);
		}
	}

	/**
	 * don't fix audio
	 * @param type network type the audio fix UI was presented for
	 * @param accountId account identifier
	 */
	public void doNotFixAudio(ENetworkType type, String accountId) {
		// Wi-Fi sets the Wi-Fi flag and any other type except NONE sets the cell flag. NONE sets
		// neither.
		Account acc = mAccounts.getAccount(accountId);		
		if (acc != null) {
			if (type == ENetworkType.WIFI) {
				acc.getData().set(EAccountSetting.AudioFixUIPresentedWifi, true);    				
			} else if (type != ENetworkType.NONE) {            
				acc.getData().set(EAccountSetting.AudioFixUIPresentedCell, true);
			}
		} else {
			Log.e("PhoneController", "Unable to retrieve account info for " + accountId);
		}
		// This runs even when the account lookup fails, so a pending adapter is always cleared.
		revertFixAudio(); // remove the corresponding controller
	}

	/**
	 * @return true if audio was fixed
	 */
	public boolean tryToFixAudio() {
		Log.d("PhoneController", "tryToFixAudio called");
		boolean didFix = false;
		// The adapter is single-use and is cleared after one attempt, successful or not. Returns
		// false when no adapter is pending.
		if (noAudioController != null) {
			didFix = noAudioController.tryFixAudio();
			if (!didFix) {
				Log.d("PhoneController", "Tried all combinations");																
				Account acc = noAudioController.getAccount();				
				// Once every combination has failed, the adapter for this account and network is
				// removed.
				removeAudioFixCtrlForAccount(acc, noAudioController.getNetworkType());				
			}
			noAudioController = null;
		}		
		return didFix;
	}

	public void revertFixAudio() {
        // Does nothing when no adapter is pending.
        if(noAudioController != null) {
            noAudioController.revertToOriginal();
            Account acc = noAudioController.getAccount();
            removeAudioFixCtrlForAccount(acc, noAudioController.getNetworkType());
            noAudioController = null;
        }
	}

	public boolean isIncomingCallInProgress() {		
		// This is true for an established call as well, not only while ringing.
		return ((EPhoneState.eInCall == mPhoneState) ||
				(EPhoneState.eIncomingVoipCall == mPhoneState) || 
				(EPhoneState.eRinging == mPhoneState));
	}

	private int getRelativeToneVolume(int streamType) {
		int toneVolume;
		// scale the stream volume to a tone volume of 0..50
		final SipStackManager stackManager = getStackManager();
		if (stackManager == null) return 0;

		int streamVol = mAudioManager.getStreamVolume(streamType);
		int streamMax = mAudioManager.getStreamMaxVolume(streamType);
		// The stream volume is scaled onto 0..50 by integer arithmetic, multiplying before
		// dividing so low levels are not lost. For example, 7 of a maximum of 15 gives 7*50/15 =
		// 350/15 = 23.
		toneVolume = (streamVol * 50) / streamMax;
		return toneVolume;
	}

	private synchronized void playToneRelativeVolume(final int toneId) {
		final SipStackManager stackManager = getStackManager();
		if (stackManager == null) return;

		// The tone is set up off the calling thread. A request that arrives while the playing flag
		// is set is dropped, not queued.
		boolean offloaded = ThreadExecutors.scheduleLightWork(() -> {
			if (!playing) {
				playing = true;
				try {
					// Only one tone source is kept at a time. The stack sound handle and any local
					// generator are stopped and released before a new tone is prepared, so key
					// tones never overlap.
					if (mToneGeneratorHandle != -1) {
						stackManager.getSoundManager().stopSound(mToneGeneratorHandle);
						mToneGeneratorHandle = -1;
					}
					if (mToneGeneratorDtmf != null) {
						mToneGeneratorDtmf.stopTone();
						mToneGeneratorDtmf.release();
						mToneGeneratorDtmf = null;
						Thread.sleep(100);
					}

					// mCurVol is static, so every instance shares and overwrites the last computed
					// level.
					mCurVol = getRelativeToneVolume(AudioManager.STREAM_MUSIC);

					final EPhoneAudioOutput audioOutput = getPhoneAudioOutput();
					// During an active call the tone goes through the stack's sound manager.
					// mToneGeneratorDtmf stays null on this path, because it was cleared above, so
					// the startTone below is skipped.
					if (hasActiveCall()) {
						mToneGeneratorHandle = stackManager.getSoundManager().playSound(audioOutput, AudioManager.STREAM_MUSIC, "tone:" + Integer.toString(toneId), false);
					} else if(audioOutput == EPhoneAudioOutput.eWiredHeadset &&
							mDevice.getModel()==Device.EModel.SamsungS8Plus){
						mToneGeneratorDtmf = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, mCurVol);
					} else if(audioOutput == EPhoneAudioOutput.eHandsetEarpiece &&
							(mDevice.getModel() == Device.EModel.SamsungS9Plus ||
							mDevice.getModel() == Device.EModel.GooglePixel2)) {
						mCurVol = getRelativeToneVolume(AudioManager.STREAM_VOICE_CALL);
						// On these models the voice-call level is doubled, so 23 becomes 46.
						// Because the scale above tops out at 50, the value stays within the
						// 0..100 range ToneGenerator accepts.
						mToneGeneratorDtmf = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, mCurVol*2);
					}else {
						mToneGeneratorDtmf = new ToneGenerator(AudioManager.STREAM_RING, mCurVol);
					}
				} catch (Exception e) {
					Log.e("PhoneController", "playToneRelativeVolume: Unable to release tone generator ", e);
				}
				try {
					if (mToneGeneratorDtmf != null) {
						// Each key tone plays for 200 ms.
						mToneGeneratorDtmf.startTone(toneId, 200);
					}
				} catch (Exception e) {
					Log.e("PhoneController", "playToneRelativeVolume: Unable to start tone generator ", e);
				}
				playing = false;
			}

		});
		Log.d("PhoneController", "playToneRelativeVolume: offloaded = " + offloaded);
	}

	private void playRingtone() {
		int calls_count = 0;
		// Iterating a synchronizedList requires holding its lock. Without it, a concurrent add or
		// remove could throw during the loop.
		synchronized (mCalls) {
			for (final CallData call : mCalls) {
				if (ECallStates.STATE_DISCONNECTED != call.getCallState()) {
					++calls_count;
				}
			}
		}

		Log.i("PhoneController", "playRingtone: calls count = " + calls_count);

		if( mPhoneState == EPhoneState.eIncomingVoipCall ) {
			if (!isTelecomFrameworkEnabled()
					&& getPhoneAudioOutput() == EPhoneAudioOutput.eBluetooth && calls_count == 1) {
				final AudioManager audioManager = BriaGraph.INSTANCE.getSystemServices().getAudioManager();
				final int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				final int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

				if( ringVolume == 0 && notificationVolume == 0 ) {
                    final SipStackManager stackManager = getStackManager();
					if( stackManager != null ) {
						Log.d("PhoneController", "playRingtone: BT is active and phone is on silent, play incoming call beep sound");
						stackManager.getSoundManager().playSound(EPhoneAudioOutput.eBluetooth, AudioManager.STREAM_MUSIC, "tone:23", false);
					}
				}
			}

			// A second live call while ringing starts the call-waiting tone. Otherwise any waiting
			// tone already playing is stopped.
			if( calls_count > 1 ) {
				playCallWaitingTone();
			} else {
				stopCallWaitingTone();
			}
		} else if (calls_count > 1) {
			playCallWaitingTone();
		} else {
			// don't play ringtone for outgoing calls
			stopRingtone();
		}
	}

	// shutdown tone generators
	protected synchronized void stopRingtone() {
        Log.d("PhoneController", "stopRingtone()");
		stopCallWaitingTone();
	}
	
	private void fireOnPhoneStateChanged(EPhoneState phoneState) {
		fireOnPhoneStateChanged(phoneState, null);
	}
	
	protected void fireOnPhoneStateChanged(EPhoneState phoneState, CallData callData) {
		// Pending transfer and park intents are cleared on every return to idle, so they never
		// carry over into the next call.
		if (phoneState == EPhoneState.eIdle) {
			mIsAboutToTransfer = false;
			mIsAboutToCallPark = false;
		}

		// Suppression is only logged. When callData is null, "null" is printed instead.
		boolean isSuppressUI = (callData != null && callData.isSuppressCallUI());
		Log.i("PhoneController", "fireOnPhoneStateChanged - New phone state: " +
				phoneState.name() + " - SuppressedCallUI: " + (callData != null ? isSuppressUI : "null"));
		notifyObserver(o -> o.onPhoneStateChanged(phoneState, callData));
        PhoneStateRxObservable.INSTANCE.publishValue(phoneState);

		// The telecom listener is told after the app observers and the Rx publisher.
		if (isTelecomFrameworkEnabled()) {
			getTelecomFramework().getPhoneListener().onPhoneStateChange(phoneState);
		}
	}
	
	protected void fireOnCallRecordingStateChanged(final CallRecordingStateChanged type) {
		Log.i("PhoneController", "fireOnCallRecordingStateChanged, type: " + type);
		notifyObserver(o -> o.onCallRecordingStateChanged(type));
	}
	
	/**
	 * This is edge-triggered: observers hear only a change of state, and repeated reports of the
	 * same value are ignored.
	 */
	private void fireNetworkLowQuality(boolean isPoor) {
		if(mLowNetworkQualityFired != isPoor) {
            // status of low quality is changed, we fire the event
            if (!mLowNetworkQualityFired && isPoor ) {
            	reallyFireNetworkLowQuality(true);
            	mLowNetworkQualityFired = true;
            } else if (mLowNetworkQualityFired && !isPoor) {
            	reallyFireNetworkLowQuality(false);
            	mLowNetworkQualityFired = false;
            }
            
		}
	}
	
	private void reallyFireNetworkLowQuality(final boolean isPoor) {
		notifyObserver(o -> o.onPoorNetworkQuality(isPoor));
	}
	
	private void fireOnNoAudioFix(CallData callData, final ENetworkType networkType) {
		Log.i("PhoneController", "fireOnoAudioFix");
		notifyObserver(o -> o.onNoAudioFix(callData, networkType));
	}

	private void fireOnIncomingCallUiNeeded() {
		notifyObserver(o -> o.onIncomingCallUiNeeded());
	}
	
	public void fireOnAudioOutputStateChanged() {
		notifyObserver(IPhoneCtrlObserver::OnAudioOutputChanged);
	}
	
	protected void fireOnCallDataUpdated(CallData callData) {
		// Here the telecom listener is told before the app observers. callData must be non-null.
		if (isTelecomFrameworkEnabled()) {
			getTelecomFramework().getPhoneListener().onCallDataChanged(callData.getCallId());
		}
		notifyObserver(o -> o.OnCallDataUpdated(callData));
	}

	private void fireMicrophoneMuteChanged() {
		notifyObserver(o -> o.onMicrophoneMuteChanged());
	}

	private void fireOnForceCallUi() {
		notifyObserver(o -> o.onForceCallUi());
	}

	@Override
    public void onVideoStateChanged(EVideoState state, VideoData videoData) {
		final SipStackManager stackManager = getStackManager();
		if (stackManager == null) return;

		// Conference calls leave audio routing and the video flag untouched. Otherwise the video
		// flag is reset first and set again only when video starts.
		if (!isConferenceCall()) {
			stackManager.getSoundManager().setIsVideoCall(false);
			final CallData callData = getCall(videoData.getCallId());
			if(state == EVideoState.Started){
				stackManager.getSoundManager().setIsVideoCall(true);
				// The call switches to speaker only if it is still on the earpiece and no user
				// choice is recorded, either in the video data or in this controller.
				if (mPhoneAudioOutput == EPhoneAudioOutput.eHandsetEarpiece
						&& videoData.isVideoSpeakerphoneOn()
						&& !videoData.isUserChangedSpeakerMode()
						&& !mIsUserChangedSpeakerMode) {
					Log.d("PhoneController", "onVideoStateChanged: EPhoneAudioOutput.eSpeakerPhone");
					setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone);
				}
			}
			// The call returns to the earpiece only for the active call whose video stopped, only
			// when it is not on remote hold, and only if the user never changed speaker mode.
			if (state == EVideoState.Stopped && getActiveCall() != null
					&& getActiveCall().getCallId() == videoData.getCallId()
					&& !callData.getRemoteHold()
					&& videoData.isVideoSpeakerphoneOn()
					&& mPhoneAudioOutput == EPhoneAudioOutput.eSpeakerPhone
					&& !videoData.isUserChangedSpeakerMode()
					&& !getActiveCall().isUserChangedSpeakerMode()) {

				Log.d("PhoneController", "onVideoStateChanged: EPhoneAudioOutput.eHandsetEarpiece");
				setPhoneAudioOutput(EPhoneAudioOutput.eHandsetEarpiece);
			}
		}
	}

	private void fireCallStartedEvent(final int callId) {
		notifyObserver(o -> o.onCallStarted(callId));
	}

	private void fireCallEndedEvent(int callId) {
		notifyObserver(o -> o.onCallEnded(callId));
	}

	private void fireCallConnectedEvent(final int callId) {
		notifyObserver(o->o.onCallConnected(callId));
		final SipStackManager stackManager = getStackManager();
		onAudioStreamChanged(stackManager.getSoundManager().getPlaybackStream());
	}

	private void fireFallbackCallToNativeEvent(final String number) {
		notifyObserver(o->o.onFallbackCallToNative(number));
	}

	/**
	 * Part of implementation of LocationTracker.LocationCallback.  Not expected to be called directly.
	 */
	@Override
    public void handleNewLocation(Location location) {
        Log.d("PhoneController", "Recieved new location from GoogleApi: " + Double.toString(location.getLatitude()) + ", "
				+ Double.toString(location.getLongitude()) + ";");
		final SipStackManager stackManager = getStackManager();
		// Location updates are stopped after the first location is received.
		stackManager.getCallManager().setLatestLocation(location);
        mLocationTracker.stopLocationUpdate();
    }

	/**
	 * Returns "" without a stack manager and null when sending is disabled or no report exists.
	 * Otherwise it returns the report, even a blank one.
	 */
	private String sendVqMonReport(final CallData callData) {
		String report = null;
		final SipStackManager stackManager = getStackManager();
		if (stackManager == null) return "";

		boolean isEnabledForProvisioning = mSettings.getBool(ESetting.FeatureProvisioning);
		boolean doSendVqmon = mSettings.getBool(ESetting.FeatureVQmon);

		boolean isAnalyticsEnabled = CpAnalytics.Enabled.INSTANCE.isCallAnalyticsEnabled(mSettings);

		if (isEnabledForProvisioning && (doSendVqmon || isAnalyticsEnabled)) {
			report = stackManager.getCallManager().getVQmonFinalReport(callData);
			if (report == null) {
				Log.e("PhoneController", "sendVqMonReport: null report for callId " + callData.getCallId());
			} else if (report.trim().isEmpty()) {
				Log.e("PhoneController", "sendVqMonReport: empty report for callId " + callData.getCallId());
			} else {

				// sending report to VQmon, Analytics is not sending the report, but raw data
				if (doSendVqmon && !isAnalyticsEnabled) {
					Log.d("PhoneController", "sendVqMonReport: " + report);
					Log.printlnSimplified(4, "PhoneController", report);
					asyncPostToServer(report);
				}
			}
		} else {
			Log.d("PhoneController", "VQmon not sending. Reason:");
			Log.d("PhoneController", "\tProvisioning: " + Boolean.toString(isEnabledForProvisioning));
			Log.d("PhoneController", "\tVQmon: " + Boolean.toString(doSendVqmon));
			Log.d("PhoneController", "\tAnalytics: " + Boolean.toString(isAnalyticsEnabled));
		}

		return report;
	}



	/**
	 * Returns null during a conference, or when no call qualifies.
	 */
	public CallData getActiveCall() {
		CallData ret = null;

		if( isConferenceCall() )
			return null;
		
		// With a single non-disconnected call, that call is returned even when it is held. With
		// more calls, the first one that is neither held locally, held remotely nor about to be
		// held wins.
		if( mCalls.size() == 1 && mCalls.get(0).getCallState() != ECallStates.STATE_DISCONNECTED ) {
			ret = mCalls.get(0);
		} else {
			CallData call;
			for(Iterator<CallData> i = mCalls.iterator(); i.hasNext(); ) {
				call = i.next();
				if( call.getOnHold() == false && call.isAboutToBeHeld() == false && call.getRemoteHold() == false && call.getCallState() != ECallStates.STATE_DISCONNECTED) {
					ret = call;
					break;
				}
			}
		}
		return ret;
	}

	public CallData getOutgoingCall() {
		CallData ret = null;

		if( isConferenceCall() )
			return null;
		
		if( mCalls.size() == 1 ) {
			CallData call = mCalls.get(0);
			// An early call counts as outgoing only with direction 0. getIncomingCall takes
			// direction 1, so an early call never matches both.
			if( call.getCallState() == ECallStates.STATE_CALLING || (call.getCallState() == ECallStates.STATE_EARLY && call.getDirection() == 0) ) {
				ret = call;
			}
		} else {
			CallData call;
			for(Iterator<CallData> i = mCalls.iterator(); i.hasNext(); ) {
				call = i.next();
				if( call.getCallState() == ECallStates.STATE_CALLING || (call.getCallState() == ECallStates.STATE_EARLY && call.getDirection() == 0) ) {
					ret = call;
					break;
				}
			}
		}
		return ret;
	}
	
	public CallData getIncomingCall() {
		CallData ret = null;

		if( isConferenceCall() )
			return null;
		
		if( mCalls.size() == 1 ) {
			CallData call = mCalls.get(0);
			if( call.getCallState() == ECallStates.STATE_INCOMING || (call.getCallState() == ECallStates.STATE_EARLY && call.getDirection() == 1)) {
				ret = call;
			}
		} else {
			CallData call;
			for(Iterator<CallData> i = mCalls.iterator(); i.hasNext(); ) {
				call = i.next();
				if( call.getCallState() == ECallStates.STATE_INCOMING || (call.getCallState() == ECallStates.STATE_EARLY && call.getDirection() == 1) ) {
					ret = call;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * @return True if the active (not immerged) call exists, false otherwise.
	 */
	public boolean hasActiveCall() {
		return (getActiveCall() != null);
	}

	public List<CallData> getHeldCalls() {

		if (mCalls == null) {
			return new ArrayList<>();
		}

		List<CallData> heldCalls = new ArrayList<>();

		CallData activeCall = getActiveCall();

		for (CallData call : mCalls) {
			if (call != null && (call.getRemoteHold() || call.getOnHold() || call.isAboutToBeHeld())) {
				// getActiveCall can return a held sole call, so it is skipped here. This keeps a
				// call from being reported both as active and as held.
				if (activeCall != null && call.getCallId() == activeCall.getCallId()) {
					continue;
				}
				heldCalls.add(call);
			}
		}

		// Always returns a new, non-null list.
		return heldCalls.isEmpty() ? new ArrayList<>() : heldCalls;
	}

	public void setRequestedCallId(int requestedCallId) {
		this.mRequestedCallId = requestedCallId;
	}
	
	public int getRequestedCallId() {
		return mRequestedCallId;
	}

    private void collectAnalyticsData(CallData call) {
    	if (CpAnalytics.Enabled.INSTANCE.isCallAnalyticsEnabled(mSettings)) {
			final SipStackManager stackManager = getStackManager();
			if (stackManager == null) return;

            VideoData videoData = getVideoController().getVideoData(call.getCallId());
            Conversation.ConversationStatistics callStatistics = stackManager.getCallManager().getConversationStatistics();

            mGenericAnalyticsObservers.notifyObservers(
                (generic) -> generic.onCallEnded(call, videoData, callStatistics, getPhoneAudioOutput()));

        }
	}

	protected void updateCallDataAsync(final String remoteUri, CallData callData) {
		updateCallDataAsync(remoteUri, callData, null);
	}

	private void updateCallDataAsync(final String remoteUri,
									 final CallData callData,
									 final String included_numbers) {
		Log.d("PhoneController", "updateCallDataAsync called");
		boolean doLocalLookup = mSettings.getBool(ESetting.CallerIdContactsMatching);
		if(doLocalLookup) {
			final Disposable disposable = Maybe
				.fromCallable(() -> {
					// For direction 1 the extra numbers are ignored and an empty string is passed.
					String remoteNumbers = callData.getDirection() == 1 ? "" : included_numbers;
					return BriaGraph.INSTANCE.findContactByNumberAndName(remoteUri, remoteNumbers);
				})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(contact -> {
						callData.setContactDisplayName(contact.getDisplayName());
						handleCallDataUpdated(callData);
					}, e -> CrashInDebug.with("PhoneController", e));
			mCompositeDisposable.add(disposable);
		}
	}

	private void handleCallDataUpdated(final CallData callData){
		CallData curCall = null;

		for (Iterator<CallData> iCall= mCalls.iterator(); iCall.hasNext();) {
			final CallData callIter = iCall.next();
			// Calls are matched by remote URI, not by call id, and only the first match is
			// updated.
			if (callIter.getRemoteUri().equals(callData.getRemoteUri())) {
				curCall = callIter;
				break;
			}
		}
		if (curCall != null) {
			curCall.setContactMethod(callData.getContactMethod());
			curCall.setContactDisplayName(callData.getContactDisplayName());
		}
		// A rejected call still receives the new contact fields, but no update event is fired for
		// it.
		if (curCall != null && !curCall.getCallRejected()) {
			fireOnCallDataUpdated(curCall);
		}
	}
	@Override
    public void onCallListChanged(final int callId, final ECallListChangeType changeType) {
		if (changeType == ECallListChangeType.Add){
			final SipStackManager stackManager = getStackManager();
			// Without a stack manager the Add is dropped.
			if (stackManager == null) return;

			final CallData callData = stackManager.getCallManager().getCall(callId);
			if (callData == null) {
				CrashInDebug.with("PhoneController", new RuntimeException("Call " + callId + " not found."));
			} else {
				// position of the existing entry with the same call id, -1 if none
				int replaceIndex = -1;
				for (int index = 0; index < mCalls.size(); index++) {
					if (mCalls.get(index).getCallId() == callId) {
						replaceIndex = index;
						break;
					}
				}
				// An Add for an id already listed replaces that entry in place, so duplicate ids
				// never accumulate and list order is kept.
				if (replaceIndex != -1) {
					mCalls.set(replaceIndex, callData);
				} else {
					mCalls.add(callData);
				}
			}
			return;
		}
		// Every change type other than Add is routed to idle for that call.
		idle(callId);
	}

}
