package com.lanvino.common.controller.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.broadworks.BroadworksModule;
import com.lanvino.common.controller.collaboration.CollaborationController;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.phone.adapter.PhoneObserverAdapter;
import com.lanvino.common.controller.phone.callsapi.CallsApiExistenceNotifier;
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl;
import com.lanvino.common.controller.phone.telecom.ITelecomFramework;
import com.lanvino.common.controller.phone.telecom.TelecomFramework;
import com.lanvino.common.controller.phone.telecom.phone.IPhoneApi;
import com.lanvino.common.controller.presence.OwnPresenceManager;
import com.lanvino.common.controller.presence.OwnPresenceRepository;
import com.lanvino.common.controller.provisioning.core.EProvisioningState;
import com.lanvino.common.controller.provisioning.core.IProvisioningObserver;
import com.lanvino.common.controller.provisioning.core.Provisioning;
import com.lanvino.common.controller.provisioning.core.ProvisioningError;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.IVideoCtrlObserver;
import com.lanvino.common.controller.video.VideoController;
import com.lanvino.common.controller.video.VideoData;
import com.lanvino.common.javashims.JavaFunction1;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.ModuleClassFinder;
import com.lanvino.common.modules.android.BackgroundOrForegroundState;
import com.lanvino.common.modules.android.Toaster;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.sdkwrapper.telephony.features.OutgoingCallFeature;
import com.lanvino.common.tapi.ITAPICallSession;
import com.lanvino.common.tapi.ITAPISessionObserver;
import com.lanvino.common.tapi.TAPICallSession;
import com.lanvino.common.util.BriaError;
import com.lanvino.common.util.DeviceFeatures;
import com.lanvino.common.util.LocationTracker;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.lanvino.common.util.device.Device;
import com.rendator.sdk.pb.Conversation;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Central call controller that observes call-state, native telephony, call-manager, setting and
 * video events. The constructor only stores its dependencies; onStartCtrl must run before
 * onReadyCtrl, and the stack manager arrives later through onStackManagerInitialized.
 */
public class PhoneController implements ICallStateObserver, ITAPISessionObserver,
		ICallManagerObserver, ISettingsObserver, IVideoCtrlObserver, LocationTracker.LocationCallback {

	private static final String LOG_TAG = "PhoneController";
	private static final long MIN_DURATION = 3L;

	private static final int NETWORK_CONNECTED_INDICATOR_TONE_LENGTH = 250;
	private static final int NETWORK_LOST_INDICATOR_TONE_LENGTH = 300;
	private static final int MAX_PLAY_DTMF_VOLUME = 50;

	protected static String mCleanNumberToBeCalledWithNativeDialer;

	protected static final String TEL_COLON_PREFIX = "tel:";
	protected static final String SIP_COLON_PREFIX = "sip:";
	
    public interface IGenericAnalyticsObserver {
        void onCallEnded(CallData call, VideoData video, Conversation.ConversationStatistics stats, EPhoneAudioOutput mode);
    }

	protected BriaError mBriaError;
	protected IAccounts mAccounts;
	protected List<String> mEmergencyNumberList; 

	protected Settings mSettings;
    private final DeviceFeatures mDeviceFeatures;
    private final AudioManager mAudioManager;
    private final JavaFunction1<Account, Boolean> mCanUseVideoWithAccount;
	private final Device mDevice;
	private final Context mContext;
	private SyncObservableDelegate<IPhoneCtrlObserver> mObservers = new SyncObservableDelegate<IPhoneCtrlObserver>();
    private SyncObservableDelegate<IGenericAnalyticsObserver> mGenericAnalyticsObservers = new SyncObservableDelegate<>();

	protected NetworkStateReceiver mNetworkStateReceiver;
	private Disposable networkDisposable;
	private boolean mLowNetworkQualityFired;

	private boolean mReady;

	private CallsApiImpl mCallsApi;
	private ITelecomFramework mTelecomFramework;
	private ITAPICallSession mTapiCallSession;

	private boolean mRestoreDevice;
	private boolean mWiredHeadset;

	private ToneGenerator mToneGeneratorDtmf;
	private ToneGenerator mToneGeneratorCallWaiting;

    // QoS statistics of the current call
    private ActiveCallStats mCurrentCallStats;

	protected final List<CallData> mCalls = Collections.synchronizedList(new ArrayList<CallData>());
	private CallData mCDLastCall;

	private boolean mIsAboutToCallPark;
	private boolean mIsAboutToTransfer;
	private boolean mVideoEnabled;

	private int mRequestedCallId;
	private String mSavedDialerNumber;
	protected String mNumberForCallLog = "";
	protected String mPrevNumberForCallLog = "";
    public String getNumberForCallLog() {
        return mNumberForCallLog;
    }

    public void setNumberForCallLog(final String numberForCallLog) {
        mNumberForCallLog = numberForCallLog;
    }


	protected String mLastGoodDialledUri = "";

	protected String lNormalizedNumber = "";
	protected String lOutUri = "";
	
	private EPhoneAudioOutput mPhoneAudioOutput = EPhoneAudioOutput.eHandsetEarpiece;
	private IPhoneCtrlEvents.EPhoneState mPhoneState;
	private ITAPICallSession.ECallStatus prevCallStatus = ITAPICallSession.ECallStatus.EStatusIdle;
	private boolean mInternalMicState;
	
	protected String pausesString = "";
	private boolean mSwapCall;

    private volatile boolean mNativeCallInProgress;
    private volatile boolean mNativeCallRinging;
	private Handler mNativeForceHoldHandler = new Handler(Looper.getMainLooper());
	private boolean mBluetoothConnected;
	private boolean mWiredHeadsetWithoutMic;

	private NetworkStateReceiver.ENetworkType mLastGoodConnType = NetworkStateReceiver.ENetworkType.NONE;

	private int mToneGeneratorHandle = -1;
	private Thread mDtmfPausesThread;
	private Thread mStartTimerForDtmfThread;
	private static String[] ARRAY_DTMF = { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "*", "#", "A", "B", "C", "D" };
	private volatile boolean playing;

	private List<IPhoneAudioAutoFixAdapter> mAudioAutoFixAdapters = new ArrayList<>();
    private EPhoneAudioOutput mPreviousAudioChoice = EPhoneAudioOutput.eDefault;

	private static int mCurVol = -1;

	private boolean mIsUserChangedSpeakerMode = false;

	private final static int DTMF_TONE_PLAY_LENGTH = 200;
	
	// for audio fix support 
	private List<DialingPauseBean> dialingPauseBeans;
	private boolean audioFixFeature;
	private IPhoneAudioAutoFixAdapter noAudioController;
	private int[] audioFixIgnoreCallIds;
	private int MAX_CALLS;
	private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
	private DialData mDialData;
	OutgoingCallFeature preparedDial;
    private WeakReference<SipStackManager> mStackManagerRef;

	/**
	 * One-shot observer. It detaches itself after the first call-ended event, and if exactly one
	 * call remains at that point it hangs up all calls.
	 */
	private final PhoneObserverAdapter mDtmfTransferCallEndedObserver = new PhoneObserverAdapter() {

		@Override
		public void onCallEnded(int callCount) {
			super.onCallEnded(callCount);
			Log.d(LOG_TAG, "DtmfTransfer : first call ended by server, number of calls = " + callCount);
			if (callCount == 1) {
				Log.d(LOG_TAG, "DtmfTransfer : hangup second call");
				hangupAll();
			}
			Log.d(LOG_TAG, "DtmfTransfer : detach observer for call ended event");
			mObservers.detachObserver(this);
		}
	};
	private CallRecordingStateChanged pendingRecordingRequest = null;

	private ActiveCallStats.ICallStatisticsCallback mCallStatisticsCallback = new ActiveCallStats.ICallStatisticsCallback() {

		@Override
		public void networkIssue(boolean lowQuality) {
			fireNetworkLowQuality(lowQuality);
		}
	};
	private SparseBooleanArray mAutoRefreshCallStatisticsMap = new SparseBooleanArray();

	// Clears the number kept for the call log once the user is logged out
	private IProvisioningObserver mProvisioningCtrlObserver = new IProvisioningObserver() {

		@Override
		public void onProvisioningStateChanged() {
			if (getProvisioning().getLoginState() == EProvisioningState.LoggedOut) {
				setNumberForCallLog("");
			}
		}

		@Override
		public void onProvisioningError(ProvisioningError error) {
		}
	};

	// Tracks whether a wired headset without a microphone is plugged in
	private final BroadcastReceiver mWiredHeadsetReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				// A missing "state" extra reads as -1, so an intent without it counts as
				// unplugged.
				boolean isWiredHeadsetOn = intent.getIntExtra("state", -1) == 1;
				// A missing "microphone" extra reads as -1 and counts as having a microphone. This
				// flag and mWiredHeadsetWithoutMic therefore disagree only when the extra is
				// absent.
				boolean hasMicrophone = intent.getIntExtra("microphone", -1) != 0;

				Log.d(LOG_TAG, "plugged in wired headset: "
						+ isWiredHeadsetOn + " with mic: " + hasMicrophone);
				mWiredHeadsetWithoutMic = isWiredHeadsetOn
						&& intent.getIntExtra("microphone", -1) == 0;
				Log.d(LOG_TAG, "mWiredHeadsetWithoutMic: "
						+ mWiredHeadsetWithoutMic);
				// Fires for any intent whose microphone extra is 0, including an unplug. Headsets
				// with a microphone never trigger an output-state event here.
				if (!hasMicrophone) {
					fireOnAudioOutputStateChanged();
				}
			}
		}
	};

	// Call control entry points used by the telecom framework
	private IPhoneApi mPhoneApi = new IPhoneApi() {

		@Override
		public CallData getCall(int callId) {
			return PhoneController.this.getCall(callId);
		}

		@Override
		public List<CallData> getCalls() {
			return getCallListCopy();
		}

		// Returns a single id, preferring incoming, then outgoing, then active. Only when none of
		// these exist does it fall back to every call marked as in conference, which may be an
		// empty list.
		@Override
		public List<Integer> getActiveCalls() {
			List<Integer> callIds = new ArrayList<>();
			CallData call = getIncomingCall();
			if (call == null) {
				call = getOutgoingCall();
			}
			if (call == null) {
				call = getActiveCall();
			}
			if (call != null) {
				callIds.add(Integer.valueOf(call.getCallId()));
			} else {
				callIds = getConferenceCalls();
			}
			return callIds;
		}

		@Override
		public boolean isConference() {
			return isConferenceCall();
		}

		@Override
		public boolean isPrimaryConferenceCall(int callId) {
			CallData call = getCall(callId);
			return call != null && call.getInConference() && !call.getPreConfHold();
		}

		@Override
		public boolean isSecondaryConferenceCall(int callId) {
			CallData call = getCall(callId);
			return call != null && call.getInConference() && call.getPreConfHold();
		}

		@Override
		public ArrayList<Integer> getConferenceCalls() {
			ArrayList<Integer> callIds = new ArrayList<>();
			for (CallData call : mCalls) {
				if (call != null && call.getInConference()) {
					callIds.add(Integer.valueOf(call.getCallId()));
				}
			}
			return callIds;
		}

		@Override
		public void call(String uri, String displayName) {
			PhoneController.this.call(uri, null, displayName, CallData.ECallType.Generic);
		}

		@Override
		public void answer(int callId, boolean withVideo) {
			// Unknown call ids are ignored rather than passed on to the accept path.
			if (getCall(callId) == null) {
				return;
			}
			incomingVoipCallAccepted(callId, withVideo);
		}

		@Override
		public void decline(int callId) {
			incomingVoipCallDeclined(callId);
		}

		@Override
		public void hangup(int callId) {
			PhoneController.this.hangup(callId);
		}

		@Override
		public void hold(int callId) {
			PhoneController.this.hold(callId);
		}

		@Override
		public void resume(int callId) {
			PhoneController.this.resume(callId);
		}

		@Override
		public void showUi(int callId) {
			// An id of -1 means no particular call. The app is brought forward only when it is in
			// the background, opening the call screen if any call exists and the main screen
			// otherwise.
			if (callId == -1) {
				// No particular call: bring the app to front if it is in the background
				if (BriaGraph.INSTANCE.getBackgroundOrForegroundObservable().getCurrentState()
						== BackgroundOrForegroundState.Background) {
					if (getCallCount() > 0) {
						Intent intent = new Intent(getContext().getApplicationContext(),
								ModuleClassFinder.instance.getCallActivityClass());
						intent.setAction("com.lanvino.voip.action.ACTIVE_CALL");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					} else {
						Intent intent = new Intent(getContext().getApplicationContext(),
								ModuleClassFinder.instance.getMainActivityClass());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(intent);
					}
				}
				return;
			}
			CallData call = getCall(callId);
			if (call == null) {
				return;
			}
			if (!call.getShowUi()) {
				call.setShowUi(true);
				fireOnCallDataUpdated(call);
			}
			if (call.getCallState() == ECallStates.STATE_INCOMING) {
				// Intercom one-to-one calls get the incoming UI but no ringtone.
				if (call.getCallType() != CallData.ECallType.INTERCOM_1TO1) {
					playRingtone();
				}
				fireOnIncomingCallUiNeeded();
				// Auto-answered calls also force the call UI, so the user sees the call that was
				// already picked up.
				if (call.isAutoAnswered()) {
					fireOnForceCallUi();
				}
				restorePreviousAudioChoice();
			} else {
				fireOnForceCallUi();
			}
		}

		@Override
		public void sendDtmf(int callId, String digits, boolean playSound) {
			if (playSound) {
				PhoneController.this.sendDtmf(callId, digits);
			} else {
				sendDtmfWithoutSound(callId, digits);
			}
		}

		@Override
		public void silence(int callId) {
			muteRingtone();
		}

		// The call id is not used. The output is switched only when it differs from the current
		// one, so repeated requests cause no extra switch.
		@Override
		public void setAudioOutput(int callId, EPhoneAudioOutput output) {
			if (getPhoneAudioOutput() != output) {
				setPhoneAudioOutput(output);
			}
		}

		@Override
		public void setMute(boolean mute) {
			setMicrophoneMute(mute);
		}

		@Override
		public void playCallWaitingTone(boolean play) {
			if (play) {
				PhoneController.this.playCallWaitingTone();
			} else {
				stopCallWaitingTone();
			}
		}

		@Override
		public void enableTAPI() {
			// Idempotent. The first status is read once and used to seed both flags and
			// prevCallStatus, so later transitions are compared against the real native state
			// instead of idle.
			if (mTapiCallSession == null) {
				mTapiCallSession = new TAPICallSession(getContext());
				mTapiCallSession.getObservable().attachWeakObserver(PhoneController.this);
				mNativeCallInProgress = mTapiCallSession.getCallStatus()
						!= ITAPICallSession.ECallStatus.EStatusIdle;
				mNativeCallRinging = mTapiCallSession.getCallStatus()
						== ITAPICallSession.ECallStatus.EStatusRinging;
				prevCallStatus = mTapiCallSession.getCallStatus();
			}
		}

		@Override
		public void disableTAPI() {
			// Flags and prevCallStatus go back to idle, so a later enableTAPI starts fresh.
			if (mTapiCallSession != null) {
				mTapiCallSession.unsubscribe();
				mTapiCallSession.getObservable().detachObserver(PhoneController.this);
				mNativeCallInProgress = false;
				mNativeCallRinging = false;
				prevCallStatus = ITAPICallSession.ECallStatus.EStatusIdle;
				mTapiCallSession = null;
			}
		}
	};
    private LocationTracker mLocationTracker;

	protected Context getContext() {
		return mContext;
	}

	public PhoneController(final Context context, final Settings settings,
                           final DeviceFeatures deviceFeatures,
                           final AudioManager audioManager,
                           final JavaFunction1<Account, Boolean> canUseVideoWithAccount, final Device device, final NetworkStateReceiver networkStateReceiver) {
		mContext = context;
		mSettings = settings;
		mDeviceFeatures = deviceFeatures;
        mAudioManager = audioManager;
        mCanUseVideoWithAccount = canUseVideoWithAccount;
        mDevice = device;
        mNetworkStateReceiver = networkStateReceiver;
	}

	private CallBlockingHelper getCallBlockingHelper() {
		return BriaGraph.INSTANCE.getCallBlockingHelper();
	}

	private CollaborationController getCollaborationController() {
		return BriaGraph.INSTANCE.getCollaborationController();
	}

	private VideoController getVideoController() {
		return BriaGraph.INSTANCE.getVideoController();
	}

	private Provisioning getProvisioning() {
		return BriaGraph.INSTANCE.getProvisioning();
	}

	private Toaster getToaster() {
	    return BriaGraph.INSTANCE.getToaster();
    }

    private OwnPresenceManager getOwnPresenceManager() {
        return BriaGraph.INSTANCE.getOwnPresenceManager();
    }

    private OwnPresenceRepository getOwnPresenceRepository() {
	    return BriaGraph.INSTANCE.getOwnPresenceRepository();
    }

    private BroadworksModule getBroadworksModule() {
	    return BriaGraph.INSTANCE.getBroadWorksModule();
    }

	public void onStartCtrl() {
		Log.d(LOG_TAG, "Starting up...");
	
		// Only AutoRecordCalls changes are observed here.
		mSettings.attachWeakObserver(this, EnumSet.of(ESetting.AutoRecordCalls));
		mEmergencyNumberList = mSettings.getList(ESetting.EmergencyNumbers, String.class);

		mAccounts = BriaGraph.INSTANCE.getAccounts();
		mPhoneState = IPhoneCtrlEvents.EPhoneState.eIdle;

		// MAX_CALLS must be read before the array is sized. A setting below -1 makes the
		// allocation throw.
		MAX_CALLS = mSettings.getInt(ESetting.MaxCallsAllowed);
		Log.d(LOG_TAG, "Max allowed calls = " + MAX_CALLS);
		audioFixIgnoreCallIds = new int[MAX_CALLS + 1];
		for(int i = 0; i < MAX_CALLS; i++) audioFixIgnoreCallIds[i] = -1;
		audioFixFeature = mSettings.getBool(ESetting.AudioFixFeature);
		noAudioController = null;
		// The observer attaches to the video controller from BriaGraph, so that graph entry must
		// already exist when this runs.
		getVideoController().getObservable().attachWeakObserver(this);

		// The logout observer is attached only when provisioning is enabled, so without it the
		// call-log number is never cleared this way.
		if (mSettings.getBool(ESetting.FeatureProvisioning)) {
			getProvisioning().attachObserver(mProvisioningCtrlObserver);
		}

        if(mSettings.getBool(ESetting.FeatureAddGpsSipHeader)) {
            mLocationTracker = new LocationTracker(getContext(), this);
        }
        // Flags network switches during calls and plays the network indicator tones
        networkDisposable = mNetworkStateReceiver.getNetworkEventFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if(event.getHasNetwork()) {
                        // The wifi-to-mobile switch is flagged only while calls exist. For
                        // mobile-to-wifi, an empty call list makes the loop a no-op. Each
                        // comparison is against the type before this event, because the update
                        // comes after.
                        if ((!mCalls.isEmpty() && event.getNetworkType() == NetworkStateReceiver.ENetworkType.MOBILE && mLastGoodConnType == NetworkStateReceiver.ENetworkType.WIFI) ||
                                (event.getNetworkType() == NetworkStateReceiver.ENetworkType.WIFI && mLastGoodConnType == NetworkStateReceiver.ENetworkType.MOBILE)) {
                            for (CallData call : mCalls) {
                                call.getAnalyticsData().setNetworkAddressChanged(true);
                            }
                        }
                        // A lost-network event leaves this unchanged. A sequence of wifi, then
                        // loss, then mobile still counts as a wifi-to-mobile switch.
                        mLastGoodConnType = event.getNetworkType();

                        // The reconnect tone uses the shorter length constant and the loss tone
                        // the longer one. Neither plays unless a call exists and
                        // NetworkLostIndicator is on.
                        if (!mCalls.isEmpty() && mSettings.getBool(ESetting.NetworkLostIndicator)) {
                            playCallWaitingTone(Integer.valueOf(NETWORK_CONNECTED_INDICATOR_TONE_LENGTH), true);
                        }
                    } else if(!mCalls.isEmpty() && mSettings.getBool(ESetting.NetworkLostIndicator)){
                        playCallWaitingTone(Integer.valueOf(NETWORK_LOST_INDICATOR_TONE_LENGTH), false);
                    }
                });

		// Needs mAccounts, which is assigned above. Moving this earlier would pass null accounts.
		mCallsApi = new CallsApiImpl(mSettings, mAccounts, getVideoController(), mCanUseVideoWithAccount, this);
		CallsApiExistenceNotifier.INSTANCE.notifyCreated(mCallsApi);

		IntentFilter mIntentFiler = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// This receiver stays registered for the life of the context given here.
		mContext.registerReceiver(mWiredHeadsetReceiver, mIntentFiler);
	}

	/**
	 * Depends on onStartCtrl having created mCallsApi; calling this first throws on the null
	 * field.
	 */
	public void onReadyCtrl() {
		mVideoEnabled = BriaGraph.INSTANCE.getLicenseController().checkFeature(
				EFeature.Video);

		mReady = true;
		
		mCallsApi.initialize();
	}

	public SipStackManager getStackManager() {
        // Null means onStackManagerInitialized has not run yet. get() may also return null once
        // the manager is no longer referenced elsewhere, so callers must handle null either way.
        if (mStackManagerRef != null) {
            return mStackManagerRef.get();
        } else {
            String message = "getStackManager: method invocation after the app is destroyed, check your callbacks on " + Thread.currentThread().getName();
            Log.e(getClass().getSimpleName(), message);
            return null;
        }
	}

	/**
	 * Keeps the stack manager, attaches to its call manager and places a pending call, if any.
	 */
	public void onStackManagerInitialized(final SipStackManager nStackManager) {
		// Only the first manager is kept while it is still reachable. A later, different manager
		// still gets its call manager observed below, but this reference keeps pointing at the
		// first one.
		if (mStackManagerRef == null || mStackManagerRef.get() == null) {
			mStackManagerRef = new WeakReference<>(nStackManager);
		}
		CallManager callManager = nStackManager.getCallManager();        
		
		// Attach call state observer to the new stack manager .
		callManager.attachObserver(this);

        callManager.attachWeakObserver(this);

		// The telecom bridge exists only from API 26 up. On older devices mTelecomFramework stays
		// null.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			mTelecomFramework = new TelecomFramework(getContext(), mPhoneApi);
		}

		// A dial requested before the stack was ready is placed now. It is cleared afterwards so a
		// later initialization does not place it again.
		if(mDialData != null) {
			call(mDialData.contact,
					mDialData.account, mDialData.contactDisplayName,
					mDialData.offerVideo, mDialData.forGrab, mDialData.intercomCallType, mDialData.callType, mDialData.isPrefixCall, mDialData.callingMode, mDialData.isVccs);
			mDialData = null;
		}
	}
}
