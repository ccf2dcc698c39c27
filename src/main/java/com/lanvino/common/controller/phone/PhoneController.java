/*
 * Coordinates VoIP calls on top of a SIP stack manager. It mirrors the stack's call list in
 * mCalls, reacts to call state and call list changes from the CallManager, and turns them into
 * phone-state events for IPhoneCtrlObserver listeners and, when present, the platform telecom
 * framework. Outgoing calls go through callWithDialData, which checks limits, native calls and the
 * account, builds the outbound URI with rearrangeCallingString, then dials at once or after
 * holding the active call; incoming calls go through handleIncomingCall, which blocks, rejects,
 * forwards or hands them to answerIncomingCall. onStartCtrl must run before onReadyCtrl, a dial
 * requested before onStackManagerInitialized is kept in mDialData and placed when the stack
 * arrives, and destroy releases the observers, receiver and subscriptions. It also drives audio
 * routing, DTMF tones, call recording, native-call handling through TAPI, call logging and
 * end-of-call quality reporting.
 */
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
import android.net.Uri;
import android.text.TextUtils;
import com.lanvino.common.R;
import com.lanvino.common.analytics.BIAnalytics;
import com.lanvino.common.controller.accounts.helpers.DialPlanHelper;
import com.lanvino.common.controller.phone.telecom.actions.IIncomingCallActions;
import com.lanvino.common.controller.presence.EPresenceStatus;
import com.lanvino.common.controller.presence.OwnPresence;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.ECallDispositionMode;
import com.lanvino.common.modules.android.IncomingCallWakeLock;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.SipAddressUtils;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.Validator;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.sdkwrapper.CallData.ECallType;
import com.lanvino.common.tapi.CallWithOtherThanBria;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.Utils;
import com.lanvino.common.util.genband.ssd.GenbandCallMode;
import com.lanvino.common.util.http.HttpBasicUtility;
import com.lanvino.common.util.http.v2.CpcHttpConnection;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;
import static android.media.AudioManager.STREAM_ALARM;
import static android.media.AudioManager.STREAM_DTMF;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_NOTIFICATION;
import static android.media.AudioManager.STREAM_RING;
import static android.media.AudioManager.STREAM_SYSTEM;
import static android.media.AudioManager.STREAM_VOICE_CALL;
import android.util.SparseIntArray;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.collaboration.utils.SimpleVccsConference;
import com.lanvino.common.controller.phone.telecom.actions.IOutgoingCallActions;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.sdkwrapper.telephony.event.CallFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.listener.CallFeatureListener;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.phone.PhoneNumberUtils;
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity;
import com.lanvino.common.controller.calllog.db.calllogtable.CallType;
import java.util.StringTokenizer;
import android.Manifest;
import android.content.pm.PackageManager;
import com.lanvino.common.controller.settings.branding.EDtmfType;
import java.util.HashSet;
import java.util.Set;
import com.lanvino.common.controller.phone.GoodCallQualityProvenObservable.CallQuality;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents.EPhoneState;
import com.lanvino.common.network.NetworkStateReceiver.ENetworkType;
import com.lanvino.common.sdkwrapper.SoundManager;
import com.lanvino.common.tapi.ITAPICallSession.ECallStatus;
import android.location.Location;
import com.lanvino.common.analytics.cp.CpAnalytics;
import com.lanvino.common.controller.video.VideoData.EVideoState;
import io.reactivex.Maybe;
import com.lanvino.common.controller.phone.utils.AudioOutputHelper;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import io.reactivex.Observable;
import io.reactivex.Single;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Implements the call manager, call state, TAPI session, settings, video controller and location
 * callbacks itself, so it registers by passing this to each source; destroy detaches it from the
 * call manager once per observer interface, using explicit casts.
 */
public class PhoneController implements ICallStateObserver, ITAPISessionObserver,
		ICallManagerObserver, ISettingsObserver, IVideoCtrlObserver, LocationTracker.LocationCallback {

	private static final String LOG_TAG = "PhoneController";
	private static final long MIN_DURATION = 3L;

	/**
	 * Durations in milliseconds passed to playCallWaitingTone(Integer, boolean) by the network
	 * subscription in onStartCtrl: the shorter one when connectivity returns during a call, the
	 * longer one when it is lost.
	 */
	private static final int NETWORK_CONNECTED_INDICATOR_TONE_LENGTH = 250;
	private static final int NETWORK_LOST_INDICATOR_TONE_LENGTH = 300;
	private static final int MAX_PLAY_DTMF_VOLUME = 50;

    /**
     * Number waiting for the native dialer. It is static so the static directCallToNativeDialer
     * can fall back to it when passed null. It is set while the CALL_PHONE permission is still
     * being requested, so dialNative() can replay the dial afterwards, and dialNative(String)
     * resets it to "" after handing the number on.
     */
    protected static String mCleanNumberToBeCalledWithNativeDialer;

	protected static final String TEL_COLON_PREFIX = "tel:";
	protected static final String SIP_COLON_PREFIX = "sip:";

	/**
	 * Listener for end-of-call analytics. collectAnalyticsData notifies it with the call, its
	 * video data, the stack's conversation statistics and the audio output in use, and only when
	 * call analytics are enabled in settings.
	 */
	public interface IGenericAnalyticsObserver
	{

		public void onCallEnded( CallData call, VideoData videoData, Conversation.ConversationStatistics stats, EPhoneAudioOutput phoneAudioOutput );
	}

	/**
	 * Last user-facing error. The failing paths of callWithDialData, transfer, dtmfTransfer and
	 * the hold-then-accept path overwrite it before returning; no path here resets it, so callers
	 * read it through getLastError right after a false result.
	 */
	protected BriaError mBriaError;
	protected IAccounts mAccounts;
	/**
	 * Loaded once in onStartCtrl; callWithDialData and dialNative test dialled numbers against it
	 * through Validator.isEmergencyNumber.
	 */
	protected List<String> mEmergencyNumberList; 
	
    // Utilities
    protected Settings mSettings;
    private final DeviceFeatures mDeviceFeatures;
    
	//ICallManagerObserver
	private final AudioManager mAudioManager;
    /**
     * Per-account video predicate, handed unchanged to CallsApiImpl in onStartCtrl.
     */
    private final JavaFunction1<Account, Boolean> mCanUseVideoWithAccount;
	private final Device mDevice;
	private final Context mContext;
	/**
	 * Observer set for phone events. Every fire* helper goes through notifyObserver into this
	 * delegate, and getObservable exposes it so listeners can attach.
	 */
	private SyncObservableDelegate<IPhoneCtrlObserver> mObservers = new SyncObservableDelegate<IPhoneCtrlObserver>();
	private SyncObservableDelegate<IGenericAnalyticsObserver> mGenericAnalyticsObservers = new SyncObservableDelegate<IGenericAnalyticsObserver>();

	protected NetworkStateReceiver mNetworkStateReceiver;
	private Disposable networkDisposable;
	/**
	 * Latch used by fireNetworkLowQuality so observers hear only changes between good and poor
	 * quality, not every statistics callback.
	 */
	private boolean mLowNetworkQualityFired;

	/**
	 * Set by onReadyCtrl and cleared first thing in destroy; hangupAll asks the stack to end calls
	 * only while it is true.
	 */
	private boolean mReady;

	private CallsApiImpl mCallsApi;
	private ITelecomFramework mTelecomFramework;
	/**
	 * Created by the phone API's enableTAPI and dropped by disableTAPI. OnTAPICallStatusChanged
	 * reads native call status from it, and dialNative uses it when the telecom framework is not
	 * active.
	 */
	private ITAPICallSession mTapiCallSession;

	/**
	 * Raised when a call that was on hold ends while a native call is active. While it is set,
	 * idle skips setDefaultAudioOutput; OnTAPICallStatusChanged clears it once the native call
	 * ends, reapplying mPhoneAudioOutput if no VoIP call remains.
	 */
	private boolean mRestoreDevice;
	/**
	 * Headset state pushed in through setWiredHeadsetConnected; isWiredHeadsetOn trusts this value
	 * over the sound manager when the two disagree.
	 */
	private boolean mWiredHeadset;

	private ToneGenerator mToneGeneratorDtmf;
	/**
	 * Created lazily on the voice-call stream by both playCallWaitingTone overloads and reused for
	 * the network indicator tones; stopCallWaitingTone stops whatever it is playing.
	 */
	private ToneGenerator mToneGeneratorCallWaiting;

    // QoS statistics of the current call
    private ActiveCallStats mCurrentCallStats;
    /**
     * The synchronized wrapper guards single operations only, so loops that must not see
     * concurrent changes run inside synchronized(mCalls). onCallListChanged adds or replaces
     * entries and removeCall deletes them, which keeps the list aligned with the stack's call
     * manager.
     */
    protected final List<CallData> mCalls = Collections.synchronizedList(new ArrayList<CallData>()); //List with all calls known to the controller
	/**
	 * Snapshot of the first disconnected call. copyLastCallData takes it when a call ends
	 * normally, and getLastCall reads it back.
	 */
	private CallData mCDLastCall;

	/**
	 * Set by callers before a park attempt. handleCallConnected, onCallStateChange and
	 * handleParkCallTermination act on it according to the CallParkMode setting, and any
	 * transition to eIdle clears it together with mIsAboutToTransfer.
	 */
	private boolean mIsAboutToCallPark;
	private boolean mIsAboutToTransfer;
	private boolean mVideoEnabled;

	/**
	 * Call id that swap treats as the one the user asked for; a successful swap stores the id of
	 * the resumed call here.
	 */
	private int mRequestedCallId;
	private String mSavedDialerNumber;
	/**
	 * Number recorded in the call log for the next outgoing call, written by
	 * rearrangeCallingString. mPrevNumberForCallLog keeps the value it replaced, so writeToCallLog
	 * can put it back for calls that are not logged.
	 */
	protected String mNumberForCallLog = "";
	protected String mPrevNumberForCallLog = "";
    public String getNumberForCallLog() {
        return mNumberForCallLog;
    }

    public void setNumberForCallLog(final String numberForCallLog) {
        mNumberForCallLog = numberForCallLog;
    }


	/**
	 * Outbound URI of the last dial the stack accepted, set once a non-negative call id comes
	 * back.
	 */
	protected String mLastGoodDialledUri = "";

	/**
	 * Outputs of rearrangeCallingString: the number after the dial plan and the full sip: or tel:
	 * URI to dial. They are instance fields, so each rearrangeCallingString run replaces the
	 * values the dial listener in callWithDialData reads.
	 */
	protected String lNormalizedNumber = "";
	protected String lOutUri = "";

    //By default the phone audio output should be the earphone (vs speaker)
    private EPhoneAudioOutput mPhoneAudioOutput = EPhoneAudioOutput.eHandsetEarpiece;
	/**
	 * Controller-level phone state. fireOnPhoneStateChanged publishes it, and isConferenceCall and
	 * the recording helpers read it.
	 */
	private IPhoneCtrlEvents.EPhoneState mPhoneState;


    /**
     * Last native call status seen by OnTAPICallStatusChanged. enableTAPI seeds it from the
     * session and disableTAPI resets it to idle; it drives the transition checks there.
     */
    private ITAPICallSession.ECallStatus prevCallStatus = ECallStatus.EStatusIdle;
	/**
	 * Mute state saved just before a VoIP call is held for a native call;
	 * restoreInternalMicrophoneState applies it again when the native call ends.
	 */
	private boolean mInternalMicState;
	/**
	 * Suffix of the dialled string starting at its first comma, e.g. ",,12" for "555,,12".
	 * rearrangeCallingString appends it to the call-log number so the log shows the pauses too.
	 */
	protected String pausesString = "";
	/**
	 * True while a swap is in flight. swap refuses to start another one, and its listeners or its
	 * exception path reset the flag.
	 */
	private boolean mSwapCall;
    /**
     * Written from the TAPI callback and read by the dialing and incoming-call checks, hence
     * volatile. enableTAPI sets it for any non-idle native status; afterwards
     * OnTAPICallStatusChanged clears it on idle and sets it from the off-hook status once a
     * transition passes its checks.
     */
    private volatile boolean mNativeCallInProgress;
    private volatile boolean mNativeCallRinging;
	/**
	 * Main-looper handler whose pending callbacks destroy removes.
	 */
	private Handler mNativeForceHoldHandler = new Handler(Looper.getMainLooper());
	private boolean mBluetoothConnected;
	private boolean mWiredHeadsetWithoutMic;

	/**
	 * Type of the last connection that had network; the network subscription compares it with the
	 * new type to detect switches between Wi-Fi and mobile.
	 */
	private NetworkStateReceiver.ENetworkType mLastGoodConnType = NetworkStateReceiver.ENetworkType.NONE;

	/**
	 * Handle returned by SoundManager.playSound for a DTMF tone played into an active call, -1
	 * when none; the next tone stops it first.
	 */
	private int mToneGeneratorHandle = -1;
	/**
	 * Thread sending the DTMF digits that followed commas in the dialled number;
	 * terminatePausesThread interrupts it.
	 */
	private Thread mDtmfPausesThread;
	/**
	 * Thread that unmutes the microphone 220 ms after a local DTMF tone; playDtmfLocally
	 * interrupts a running one before it starts the next.
	 */
	private Thread mStartTimerForDtmfThread;

    //DTMF CODES SUPPORTED
    private static String[] ARRAY_DTMF = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "*", "#", "A", "B", "C", "D"};
	/**
	 * Set while a tone task runs on the light executor. A request that arrives meanwhile is
	 * skipped, not queued.
	 */
	private volatile boolean playing;
    /**
     * One adapter per account and network type. processNoAudio creates it the first time no audio
     * is detected for that pair, and it is removed when audio works again or when the user
     * declines or runs out of fixes.
     */
    private List<IPhoneAudioAutoFixAdapter> mAudioAutoFixAdapters = new ArrayList<IPhoneAudioAutoFixAdapter>();
    /**
     * Output in use when the last call ended, saved by setDefaultAudioOutput in the eCallEnded
     * state; restorePreviousAudioChoice reapplies it only for a wired headset that is still
     * plugged in.
     */
    private EPhoneAudioOutput mPreviousAudioChoice = EPhoneAudioOutput.eDefault;

	/**
	 * Tone volume last computed by playToneRelativeVolume; static and shared across instances, -1
	 * before the first tone.
	 */
	private static int mCurVol = -1;

    /**
     * Indicate that speaker mode was changed by user purposely.
     */
    private boolean mIsUserChangedSpeakerMode = false;

	private final static int DTMF_TONE_PLAY_LENGTH = 200;
	
	// for audio fix support 
	private List<DialingPauseBean> dialingPauseBeans;
	/**
	 * AudioFixFeature setting, read in onStartCtrl. Without it, processNoAudio only marks one-way
	 * audio in analytics and offers no fix.
	 */
	private boolean audioFixFeature;
	
	// audio fix object
	private IPhoneAudioAutoFixAdapter noAudioController;

    /**
     * Slots holding the ids of calls ended with hangup(callId, true); -1 marks a free slot.
     * processNoAudio skips those calls, and idle frees the slot when the call ends.
     */
    private int[] audioFixIgnoreCallIds;
    /**
     * MaxCallsAllowed, read in onStartCtrl. callWithDialData refuses a new outgoing call once
     * mCalls holds this many, and the value bounds the scans of audioFixIgnoreCallIds.
     */
    private int MAX_CALLS;
	/**
	 * Holds the contact lookup and call-log subscriptions so destroy can clear them.
	 */
	private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
	/**
	 * Dial request held back until it can run. It is stored when no stack manager exists yet or
	 * when the microphone permission is missing, and onStackManagerInitialized or
	 * microphonePermissionResult replays it.
	 */
	private DialData mDialData;
	/**
	 * Dial prepared while an active call is being held. When the hold completes, the
	 * callWithDialData listener executes it instead of dialing afresh.
	 */
	OutgoingCallFeature preparedDial;
    /**
     * Weak, so this controller does not keep the stack manager alive. getStackManager returns null
     * before it is set or once its target is gone.
     */
    private WeakReference<SipStackManager> mStackManagerRef;

	/**
	 * Attached by dtmfTransfer only for attended transfers. The first call-ended event detaches
	 * it; if exactly one call is left at that moment, that call is hung up too, finishing the
	 * transfer.
	 */
	private final PhoneObserverAdapter mDtmfTransferCallEndedObserver = new PhoneObserverAdapter() {

		@Override
		public void onCallEnded(int callCount) {
			super.onCallEnded(callCount);
			Log.d(LOG_TAG, "DtmfTransfer : first call ended by server, number of calls = " + callCount);
			// callCount is the number of calls left after the ended one, since idle calls
			// fireCallEndedEvent with mCalls.size() - 1.
			if (callCount == 1) {
				Log.d(LOG_TAG, "DtmfTransfer : hangup second call");
				hangupAll();
			}
			Log.d(LOG_TAG, "DtmfTransfer : detach observer for call ended event");
			mObservers.detachObserver(this);
		}
	};

    /**
     * Recording request parked while permissions are requested; onRequestPermissionsResult replays
     * it when granted or drops it when denied.
     */
    private CallRecordingStateChanged pendingRecordingRequest = null;
	
	// Reports poor network quality detected in the call statistics
	private ActiveCallStats.ICallStatisticsCallback mCallStatisticsCallback = new ActiveCallStats.ICallStatisticsCallback() {
		@Override
		public void networkIssue(boolean hasIssue) {
			fireNetworkLowQuality(hasIssue);
		}
	};
	/**
	 * Call ids whose statistics view asked for auto-refresh. Absent ids read as false, and
	 * handleCallDisconnected deletes the entry when a call ends normally.
	 */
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
				// The platform headset broadcast reports state 1 when a headset is plugged in. A
				// missing microphone extra reads as -1 and so counts as having a microphone.
				boolean isWiredHeadsetOn = intent.getIntExtra("state", -1) == 1;
				boolean hasMicrophone = intent.getIntExtra("microphone", -1) != 0;

				Log.d(LOG_TAG, "plugged in wired headset: "
						+ isWiredHeadsetOn + " with mic: " + hasMicrophone);
				// Only an explicit microphone value of 0 on a plugged headset counts as mic-less,
				// so unplug events always clear the flag.
				mWiredHeadsetWithoutMic = isWiredHeadsetOn
						&& intent.getIntExtra("microphone", -1) == 0;
				Log.d(LOG_TAG, "mWiredHeadsetWithoutMic: "
						+ mWiredHeadsetWithoutMic);
				// Observers re-read the audio outputs on any event that reports no microphone,
				// whether the headset was plugged or unplugged.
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

		// Returns a single id, trying incoming, then outgoing, then active. Only when none of
		// these exists does it fall back to every call flagged as in conference, which may be an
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
			// A conference member counts as primary when it was not held before the merge and as
			// secondary when it was; unknown ids are neither.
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
			// Ids the controller no longer tracks are ignored.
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
			// Id -1 means no specific call. The app is brought forward only when it is in the
			// background: to the call screen if calls exist, otherwise to the main screen.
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
			// Marks the call visible once and tells observers, so a call whose UI was suppressed
			// appears when the framework asks to show it.
			if (!call.getShowUi()) {
				call.setShowUi(true);
				fireOnCallDataUpdated(call);
			}
			// A ringing call gets the ringing treatment: sounds except for one-to-one intercom,
			// the incoming-call UI, a forced UI when auto-answered, and the headset restore. Any
			// other state just forces the call UI.
			if (call.getCallState() == ECallStates.STATE_INCOMING) {
				if (call.getCallType() != CallData.ECallType.INTERCOM_1TO1) {
					playRingtone();
				}
				fireOnIncomingCallUiNeeded();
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
			// Runs once; later calls do nothing while a session exists. The session's current
			// status seeds the native-call flags and prevCallStatus, so a native call already
			// active when TAPI is enabled is respected at once.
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
			if (mTapiCallSession != null) {
				// Resetting the flags and prevCallStatus to idle means a native call seen earlier
				// no longer blocks VoIP calls.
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

	/**
	 * Stores the dependencies only; onStartCtrl sets up the observers, the receiver and the calls
	 * API later.
	 */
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
	
		// Only AutoRecordCalls changes reach onSettingsChanged, which starts recording on
		// confirmed calls when auto-recording becomes possible.
		mSettings.attachWeakObserver(this, EnumSet.of(ESetting.AutoRecordCalls));
		mEmergencyNumberList = mSettings.getList(ESetting.EmergencyNumbers, String.class);

		mAccounts = BriaGraph.INSTANCE.getAccounts();
		mPhoneState = IPhoneCtrlEvents.EPhoneState.eIdle;

		// The array gets MAX_CALLS + 1 slots and the loop marks the first MAX_CALLS as free; idle,
		// hangup(callId, true) and processNoAudio scan only those MAX_CALLS slots.
		MAX_CALLS = mSettings.getInt(ESetting.MaxCallsAllowed);
		Log.d(LOG_TAG, "Max allowed calls = " + MAX_CALLS);
		audioFixIgnoreCallIds = new int[MAX_CALLS + 1];
		for(int i = 0; i < MAX_CALLS; i++) audioFixIgnoreCallIds[i] = -1;
		audioFixFeature = mSettings.getBool(ESetting.AudioFixFeature);
		noAudioController = null;
		getVideoController().getObservable().attachWeakObserver(this);

		// destroy repeats this setting check to decide whether to detach, so the registration and
		// the detach match only if the setting has the same value at both times.
		if (mSettings.getBool(ESetting.FeatureProvisioning)) {
			getProvisioning().attachObserver(mProvisioningCtrlObserver);
		}

        // A LocationTracker exists only with the GPS-header feature on. callWithDialData requests
        // a location after isAddGpsHeaderEnabled checks the same setting plus the fine-location
        // permission.
        if(mSettings.getBool(ESetting.FeatureAddGpsSipHeader)) {
            mLocationTracker = new LocationTracker(getContext(), this);
        }
        // Flags network switches during calls and plays the network indicator tones
        networkDisposable = mNetworkStateReceiver.getNetworkEventFlowable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if(event.getHasNetwork()) {
                        // Example: during a call, a switch from Wi-Fi to mobile marks every call's
                        // analytics with a network address change. A switch from mobile to Wi-Fi
                        // is marked too, and with no calls the loop over the empty list does
                        // nothing.
                        if ((!mCalls.isEmpty() && event.getNetworkType() == NetworkStateReceiver.ENetworkType.MOBILE && mLastGoodConnType == NetworkStateReceiver.ENetworkType.WIFI) ||
                                (event.getNetworkType() == NetworkStateReceiver.ENetworkType.WIFI && mLastGoodConnType == NetworkStateReceiver.ENetworkType.MOBILE)) {
                            for (CallData call : mCalls) {
                                call.getAnalyticsData().setNetworkAddressChanged(true);
                            }
                        }
                        // Updated on every connected event, so the next comparison is against the
                        // latest connected type even when no switch was flagged.
                        mLastGoodConnType = event.getNetworkType();

                        // The indicator tones play only during calls and with the
                        // NetworkLostIndicator setting on; the boolean argument selects which tone
                        // type playCallWaitingTone(Integer, boolean) starts.
                        if (!mCalls.isEmpty() && mSettings.getBool(ESetting.NetworkLostIndicator)) {
                            playCallWaitingTone(Integer.valueOf(NETWORK_CONNECTED_INDICATOR_TONE_LENGTH), true);
                        }
                    } else if(!mCalls.isEmpty() && mSettings.getBool(ESetting.NetworkLostIndicator)){
                        playCallWaitingTone(Integer.valueOf(NETWORK_LOST_INDICATOR_TONE_LENGTH), false);
                    }
                });

		// Built here so its dependencies exist, but its initialize call waits for onReadyCtrl,
		// which therefore needs onStartCtrl to have run first.
		mCallsApi = new CallsApiImpl(mSettings, mAccounts, getVideoController(), mCanUseVideoWithAccount, this);
		CallsApiExistenceNotifier.INSTANCE.notifyCreated(mCallsApi);

		// Paired with unregisterReceiver in destroy; the receiver keeps mWiredHeadsetWithoutMic
		// current.
		IntentFilter mIntentFiler = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mContext.registerReceiver(mWiredHeadsetReceiver, mIntentFiler);
	}

	public void onReadyCtrl() {
		// The video licence is cached here and checked again, together with the VideoEnabled
		// setting, every time an incoming call is accepted.
		mVideoEnabled = BriaGraph.INSTANCE.getLicenseController().checkFeature(
				EFeature.Video);

		mReady = true;
		
		mCallsApi.initialize();
	}

	public SipStackManager getStackManager() {
        // Null before onStackManagerInitialized, which is logged as a late callback, or after the
        // weakly held manager has been collected, which is not logged. Callers check for null and
        // mostly return early.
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
		// The stored manager is replaced only when none is held or the old one has been collected,
		// yet the new manager's call manager is observed in either case.
		if (mStackManagerRef == null || mStackManagerRef.get() == null) {
			mStackManagerRef = new WeakReference<>(nStackManager);
		}
		CallManager callManager = nStackManager.getCallManager();        
		
		// Attach call state observer to the new stack manager .
		callManager.attachObserver(this);

        callManager.attachWeakObserver(this);

		// Telecom framework integration needs Android 8.0 (API 26). On older versions
		// isTelecomFrameworkEnabled stays false and native-call handling relies on TAPI alone.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			mTelecomFramework = new TelecomFramework(getContext(), mPhoneApi);
		}

		// Places a dial that callWithDialData stored while no stack manager existed, then drops it
		// so it runs only once.
		if(mDialData != null) {
			call(mDialData.contact,
					mDialData.account, mDialData.contactDisplayName,
					mDialData.offerVideo, mDialData.forGrab, mDialData.intercomCallType, mDialData.callType, mDialData.isPrefixCall, mDialData.callingMode, mDialData.isVccs);
			mDialData = null;
		}
	}
	
	public void destroy() {
		Log.d("PhoneController", "Shutting down...");
		mReady=false;

		// Calls still tracked at shutdown get a disconnect time of now and a call-log entry before
		// the stack's call manager is destroyed below.
		if(mCalls.size() > 0) {
			for (CallData callData : mCalls) {
				Date endTime = new Date();
				callData.setCallDisconnectTimestamp(endTime.getTime());
				writeToCallLog(callData);
			}
		}
		
		// The statistics for the current call are finished and dropped before the stack goes away.
		if(mCurrentCallStats != null) { mCurrentCallStats.finish(); mCurrentCallStats = null; }
		
		terminatePausesThread();
		
		mNativeForceHoldHandler.removeCallbacksAndMessages(null);
		
		SipStackManager stackMgr = getStackManager();
		if(stackMgr != null) {
			// TAPI is disabled only when a stack manager is still reachable.
			mPhoneApi.disableTAPI();
			
			stackMgr.getCallManager().detachObserver((ICallManagerObserver)this);
			stackMgr.getCallManager().detachObserver((ICallStateObserver)this);
			
			stackMgr.getCallManager().destroy();
		}

		// Stop observing the video controller
		getVideoController().getObservable().detachObserver(this);

		mSettings.detachObserver(this);

		if (networkDisposable!=null) {
			networkDisposable.dispose();
		}

		if(mSettings.getBool(ESetting.FeatureProvisioning)) {
			getProvisioning().detachObserver(mProvisioningCtrlObserver);
		}
		
		if(mCallsApi != null)
			mCallsApi.destroy();
		
		if (mTelecomFramework != null)
			mTelecomFramework.destroy();
		
		// clear disposes the pending lookups and call-log writes but, unlike dispose, leaves the
		// container usable.
		mCompositeDisposable.clear();
		mContext.unregisterReceiver(mWiredHeadsetReceiver);
	}

	/**
	 * Reports whether any call other than iNotThis is still being set up (calling, connecting,
	 * incoming or early). An incoming one-to-one intercom call with direction 1 is exempt, and a
	 * missing stack or a failed iteration both count as no other call.
	 */
	private boolean isAnyOtherCallInProgress(int iNotThis) {
		SipStackManager mgr = getStackManager();
		if (mgr == null)
			return false;
		CallData callData = mgr.getCallManager().getCall(iNotThis);
		
		// An incoming 1-to-1 intercom call is not blocked by other calls in progress
		if(callData != null && callData.getCallType() == CallData.ECallType.INTERCOM_1TO1 && callData.getDirection() == 1) {
			return false;
		}
		
		synchronized(mCalls) {
			try {
				Iterator<CallData> itr = mCalls.iterator();
				while (itr.hasNext()) {
					CallData cd = itr.next();
					ECallStates callState = cd.getCallState();
	
					if (iNotThis != cd.getCallId() && 
							(callState == ECallStates.STATE_CALLING || 
							callState == ECallStates.STATE_CONNECTING || 
							callState == ECallStates.STATE_INCOMING || 
							callState == ECallStates.STATE_EARLY))
					{
						Log.d("PhoneController", "CallId " + cd.getCallId() + " in progress state");
						return true;
					}
				}
			} catch (Exception e) {
				CrashInDebug.with("PhoneController", e);
			}
		}
		return false;
	}

	/**
	 * Ends a parked call in CallParkMode 2: when exactly one call is left, the park flag is set
	 * and the call's audio is active, the call is hung up, the flag cleared and a success toast
	 * shown. A null argument means the active call.
	 */
	private void handleParkCallTermination(CallData cdOut) {
		Log.d("PhoneController", "handleParkCallTermination");
		final int iCallParkMode = mSettings.getInt(ESetting.CallParkMode);
		CallData callData = cdOut;
		if(callData == null) {
			callData = getActiveCall();
		}
		if (mCalls.size() == 1 && isAboutToCallPark() && iCallParkMode == 2 && callData != null && callData.getAudioMediaStatus() == EMediaStatus.ACTIVE) {
			Log.d("PhoneController", "Hanging up the parked call");
			hangup(callData.getCallId());
			setAboutToCallPark(false);
			getToaster().toastLongWhenInForeground(getContext().getString(R.string.tCallParkSuccessful));
		}
	}

//Events
	
	@Override
	public void onTransferStatus(int callId, int statusCode) {
		Log.d("PhoneController", "onTransferStatus call-id - " + callId + " statusCode = " + statusCode);
		
		CallData callData = getCall(callId);
		if(callData != null)
			callData.setTransferStatus(statusCode);
		else 
			Log.e("PhoneController", "unexpected: callData == null");
		
		// Any final code above 200 forces the call UI, e.g. a 202 Accepted or a 486 Busy Here; a
		// plain 200 does not.
		if(statusCode  > SipResponseCode.SC_OK.getCode()) {
			fireOnForceCallUi();
		}
	}

	/**
	 * Handles a state change of the given call.
	 */
	@Override
	public void onCallStateChange(int iCallId) {
		// The stack is read again on every callback, and with none attached the event is dropped.
		// The telecom framework is told before the call lookup, so it hears of the change even
		// when the call manager no longer knows the call.
		final SipStackManager mgr = getStackManager();
		if (mgr == null)
			return;

		if(isTelecomFrameworkEnabled()) {
			getTelecomFramework().getPhoneListener().onCallStateChange(iCallId);
		}
		
		CallData callData = mgr.getCallManager().getCall(iCallId);
		if(callData == null) {
			Log.e("PhoneController", "onCallStateChange: Could not find call data for call-id = " + iCallId);
			return;
		}
		
		ECallStates callState = callData.getCallState();

		ECallStates callStatePrev = callData.getPrevCallState();

		Log.d("PhoneController", "onCallStateChange: call-id = " + callData.getCallId() + " newState = " + callState + " oldState = " + callStatePrev);
		
		//Checking if call has been forwarded.
		if(callData.getStatusCode() == SipResponseCode.SC_MOVED_TEMPORARILY.getCode()) {
			// A 302 response ends processing here: ringing stops, and neither the UI block, the
			// recording handling nor the analytics report below runs for this callback.
			Log.d("PhoneController", "Call has been forwarded, status code 302");
			stopRingtone();
			return;
		}
		else if(callState == ECallStates.STATE_INCOMING){
			handleIncomingCall(callData);
		} else if(callState == ECallStates.STATE_CONFIRMED) {			
			handleCallConnected(callData, callStatePrev != callState);
		} else if(callState == ECallStates.STATE_DISCONNECTED) {
			handleCallDisconnected(callData, callData.getCallRejected());
		}  else if(callState == ECallStates.STATE_ON_HOLD) {
			// During a consultative setup (a second call still dialing), the held state is treated
			// locally as CALLING, so the block below reports eRinging instead of publishing
			// eInCall.
			if (mCalls.size() > 1 && getOutgoingCall() != null) { // consultative
				callState = ECallStates.STATE_CALLING;
			} else {
				mPhoneState = IPhoneCtrlEvents.EPhoneState.eInCall;
				fireOnPhoneStateChanged(mPhoneState, callData);
			}
		} else if(callState == ECallStates.STATE_EARLY) {
			// Call info from an early response is copied to every tracked call whose remote user
			// appears in this call's remote URI.
			if(!TextUtils.isEmpty(callData.getCallInfo())) {
				synchronized(mCalls) {
					for(CallData cd : mCalls) {
						if(callData.getRemoteUri().contains(cd.getRemoteUser())) {
							cd.setCallInfo(callData.getCallInfo());
						}
					}
				}
			}
			
			if(callData.isCallForwarded()) {
				updateCallDataAsync(callData.getRemoteUri(), callData);
			}
			fireOnPhoneStateChanged(mPhoneState, callData);
			// In CallParkMode 2, once the parking call has early media it is hung up 2000 ms later
			// from a java.util.Timer thread, and the park flag is cleared at once.
			// handleParkCallTermination handles the same mode when a call disconnects.
			final int iCallParkMode = mSettings.getInt(ESetting.CallParkMode);
			if (isAboutToCallPark() && iCallParkMode == 2
					&& callData.getAudioMediaStatus() == EMediaStatus.ACTIVE) {
				Log.d("PhoneController", "Starting a timer for hanging up the parked call");
				new Timer().schedule(new TimerTask() {
						@Override
						public void run() {
							Log.d("PhoneController", "Hanging up the parked call");
							hangup(iCallId);
						}
					}, 2000);
			setAboutToCallPark(false);
			}
		}

		// Notify UI
		if(callState == ECallStates.STATE_CALLING) {
			// A new CALLING state publishes eRinging once. Repeated CALLING callbacks only refresh
			// the call data, and the contact lookup runs again each time.
			mPhoneState = IPhoneCtrlEvents.EPhoneState.eRinging;

			if(callStatePrev != callState) 
				fireOnPhoneStateChanged(mPhoneState, callData);
			else 
				fireOnCallDataUpdated(callData);

			updateCallDataAsync(callData.getRemoteUri(), callData, callData.getRemoteDisplayName());
		}

		// Keeps recording in step with hold: recording pauses when every recorded party is held
		// locally or remotely and resumes otherwise. For a conference, the other call is whichever
		// of entries 0 and 1 is not this call, e.g. ids [4, 9] with this call 9 gives 4, and both
		// ids are passed together.
		if(!mCalls.isEmpty() && callRecordingEnabled()) {
			if(mgr.getCallManager().isPartOfActiveCallRecording(iCallId)) {
				if(callState == ECallStates.STATE_CONFIRMED || callState == ECallStates.STATE_ON_HOLD) {
					boolean currCallOnHold = callData.getOnHold() || callData.getRemoteHold();
					boolean otherCallOnHold = false;
					if(isConferenceCall()) {
						int otherCallPos = 0;
						//Get the other call Id
						if(mCalls.get(otherCallPos).getCallId() == callData.getCallId()) {
							otherCallPos = 1;
						}
						CallData otherCall = mCalls.get(otherCallPos);
						otherCallOnHold = otherCall.getOnHold() || otherCall.getRemoteHold();
						int[] callIds = new int[2];
						callIds[0] = iCallId;
						callIds[1] = otherCall.getCallId();
						if(mgr.getCallManager().isCallRecordingActive(callIds)) {
							if(currCallOnHold && otherCallOnHold) {
								mgr.getCallManager().pauseCallRecording(callIds, true);
							} else {
								mgr.getCallManager().resumeCallRecording(callIds, true, shouldPlayRecordingTone());
							}
							fireOnCallRecordingStateChanged(CallRecordingStateChanged.CALL_RECORDING_STATE_CHANGED);
						}
					} else {
						int[] callIds = new int[1];
						callIds[0] = iCallId;
						if(mgr.getCallManager().isCallRecordingActive(callIds)) {
							if(currCallOnHold) {
								mgr.getCallManager().pauseCallRecording(callIds, true);
							} else {
								mgr.getCallManager().resumeCallRecording(callIds, true, shouldPlayRecordingTone());
							}
							fireOnCallRecordingStateChanged(CallRecordingStateChanged.CALL_RECORDING_STATE_CHANGED);
						}
					}
				}
			}
		}
		
		// Reached on every path except the 302 return and the early exits for a missing stack or
		// missing call data.
		BIAnalytics.get().reportCallInfo(iCallId, callData.getAccount(), callState);
	}

// Calls handling

	/* return true if call was rejected */
	protected boolean handleIncomingCallRejection(Account account, boolean fDnd, boolean fRejectBusy, CallData callData) {
		// Returns true after rejecting; the call is also marked rejected, so its disconnect goes
		// through the rejected branch of handleCallDisconnected. On a mobile network a call is
		// rejected as busy unless both the account and the global AllowVoipCalls setting permit
		// VoIP. DND uses the configured RejectCallResponseCodeDnd instead of busy. Without a stack
		// nothing is rejected.
		SipStackManager mgr = getStackManager();
		if (mgr == null)
			return false;

		// Reject calls during cell data if specified
		// Rejects unless account has VoIP calls permission and 'VoIP' setting is true 
		if(mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.MOBILE
				&& (!mgr.getCallManager().getAllowVoipCallAcc(account)
						|| !mSettings.getBool(ESetting.AllowVoipCalls))) {
			Log.d("PhoneController", "Incoming call : Voip calls not allowed on cell data");
			fRejectBusy = true;
		}

		if (fRejectBusy || fDnd) {
			callData.setCallRejected(true);
			
			if(fDnd) {
				final int rc = mSettings.getInt(ESetting.RejectCallResponseCodeDnd);
				Log.d("PhoneController", "Incoming call : Rejected with " + rc + " (DND)");
				mgr.getCallManager().hangupCallByCode(callData.getCallId(), rc);
			} else {
				Log.d("PhoneController", "Incoming call : Rejected with 486");
				mgr.getCallManager().hangupCallBusy(callData.getCallId());
			}
			return true; // call was rejected, no need to travel further
		}
		
		return false;
	}
	
	private String normalizeSipUri(String idd, Account account, String domain) {
		idd = idd.trim();
		if(TextUtils.isEmpty(idd)){
			return idd;
		}
		
		final String AT = "@";
		final String SIP_PREFIX = "sip:";
		StringBuilder sb = new StringBuilder(64);
		
		// A lone "@" fails the length test and is handled like a number.
		if(idd.contains(AT)  && idd.length() > 1) {
			if(idd.startsWith(SIP_PREFIX)) {
				sb.append(idd);
			} else {
				sb.append(SIP_PREFIX);
				sb.append(idd);
			}
		} else {
			final String idd2 = !Character.isLetter(idd.charAt(0)) ? DialPlanHelper.applyDialPlan(Validator.cleanSipUri(idd), account) : idd;
	
			sb.append(SIP_PREFIX);
			sb.append(idd2);
			sb.append('@');
			sb.append(domain);
	
			// Mark the URI as a phone number when the account uses tel URIs
			if(Boolean.valueOf(account.getBool(EAccountSetting.TelUri))) 
				sb.append(";user=phone");
		}
		
		return sb.toString();
	}
	
	/**
	 * Decides whether incoming call should be rejected before it causes UI update
	 */
	private void handleIncomingCall(CallData cd) {
		// The checks run in a fixed priority: blocking, DND, forwarding, then the max-call,
		// in-progress, native-call and call-waiting limits. Blocked and DND calls never reach the
		// forwarding rules, and only the first matching reason is logged.
		SipStackManager mgr = getStackManager();
		if (mgr == null)
			return;
		
		{{
			Account account = cd.getAccount();
			if(account == null) {
				Log.d("PhoneController", "Incoming Call : No account.");
				return;
			}

			boolean fCallRejected = false;
			boolean fDnd = false;
		
			if(isCallBlocked(cd)) {
				Log.d("PhoneController", "Incoming Call : Rejecting due to call blocking");
				fCallRejected = true;
				cd.setBlocked(true);
			} else if (isDNDEnabled(cd)) {
				Log.d("PhoneController", "Incoming Call : Presence status is set to DND");
				fDnd = true;
				fCallRejected = true;
			} else {
				if (forwardCall(cd, account)) {
					// Returning here also skips the contact lookup and the rejection step, since
					// callDisposition has already handed the call on.
					Log.d("PhoneController", "Incoming Call : Forwarded");
					// if call was forwarded, we are done here, do not answer
					return;
				}
		
				// Check for max calls. If too many calls are in progress, send busy to the incoming call.
				if(mCalls.size() > MAX_CALLS) {
					// Incoming calls are refused only when mCalls already holds more than
					// MAX_CALLS entries, whereas callWithDialData refuses outgoing calls at
					// MAX_CALLS.
					Log.d("PhoneController", "Incoming Call : Too many calls - Busy");
					fCallRejected = true;
				} 
				else if(isAnyOtherCallInProgress(cd.getCallId())) {
					Log.d("PhoneController", "Incoming Call : Another call in progress, decline incoming call");
					fCallRejected = true;
				}
				else if (!isTelecomFrameworkEnabled() && mNativeCallInProgress && !mSettings.getBool(ESetting.AllowIncomingCallDuringNativeCall)) {
					// The native-call rule applies only without the telecom framework; with the
					// framework this check is skipped.
					Log.d("PhoneController", "Incoming Call : Native call in progress, decline incoming call");
					fCallRejected = true;
				}
				// If more than one call is ongoing and our call waiting setting is disabled, decline the incoming call. 
				else if(mSettings.getBool(ESetting.DisableCallWaiting) && (mCalls.size() > 1)) {
					Log.d("PhoneController", "Incoming Call : Call waiting is off, more than one call, rejecting");
					fCallRejected = true;
				}
			}

			// Runs for rejected calls as well, before the rejection is sent.
			updateCallDataAsync(cd.getRemoteUri(), cd, cd.getRemoteDisplayName());

			if (handleIncomingCallRejection(account, fDnd, fCallRejected, cd)) 
				return;
		}}

		// Only calls that passed every check get here; forwarded and rejected calls returned
		// above.
		answerIncomingCall(cd);
	}

	private void answerIncomingCall(CallData cd) {
		// Accept and decline are packaged so the telecom framework can decide when to run them;
		// without the framework, accept runs at once and the UI is shown directly.
		IIncomingCallActions incomingCallActions = new IIncomingCallActions() {
			@Override
			public CallData accept() {
				// Statistics start at acceptance only when nothing is tracked yet, so a second
				// incoming call does not replace the statistics of a call in progress.
				if (mCurrentCallStats == null) {
					mCurrentCallStats = new ActiveCallStats(getStackManager(), cd.getCallId(), mCallStatisticsCallback);
				}
				
				// A previous state of NULL means the call has not been announced yet. It is marked
				// incoming, switched to telecom mode when the framework is active, and the ringing
				// response goes to the caller only once, even if accept runs again.
				if(cd.getPrevCallState() == ECallStates.STATE_NULL) {
					cd.setPrevCallState(ECallStates.STATE_INCOMING);
					
					if (isTelecomFrameworkEnabled())
						getStackManager().getCallManager().getConversation(cd.getCallId()).setTelecomFrameworkMode();
					
					getStackManager().getCallManager().sendRinging(cd.getCallId());
				}

				Log.d("PhoneController", "mCalls size = " + mCalls.size());
				
				// If the speaker is already on, speaker output is set explicitly so the incoming
				// call keeps using it.
				if(isSpeakerphoneOn()) {
					Log.d("PhoneController", "accept: EPhoneAudioOutput.eSpeakerPhone");

					setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone);
				}

				IncomingCallWakeLock.INSTANCE.acquireWakeLock(getContext());
				
				resetPhoneState(IPhoneCtrlEvents.EPhoneState.eIncomingVoipCall);

				// Auto-answered calls are accepted on the foreground executor after their
				// configured delay, 0 ms when none is set.
				if (cd.isAutoAnswered()) {
					ThreadExecutors.scheduleForegroundWork(() ->
							incomingVoipCallAccepted(cd.getCallId()),
							cd.getAutoAnswerDelay() == null ? 0 : cd.getAutoAnswerDelay().intValue()
					);
				}

				return cd;
			}

			@Override
			public void decline() {
				getStackManager().getCallManager().hangupCallBusy(cd.getCallId());
			}
		};

		if (isTelecomFrameworkEnabled()) {
			// The framework receives a tel: URI built from the remote user part only.
			getTelecomFramework().incomingCall(Uri.fromParts("tel", cd.getRemoteUser(), null), incomingCallActions);
		} else {
			incomingCallActions.accept();
			mPhoneApi.showUi(cd.getCallId());
		}
	}

	/**
	 * With CallBlockingFeature on, a call is blocked when any blocked entry for the caller's
	 * domain contains the caller's user@domain with the port removed; e.g. an entry
	 * "sip:1234@host" matches caller "1234@host". Regardless of that feature, it is also blocked
	 * when CallBlockingNoName is on and the SIP display name is empty or "Unknown", or when the
	 * caller is "Anonymous" and anonymous blocking is enabled.
	 */
	private boolean isCallBlocked(CallData cd) {
		boolean bCallBlocking = mSettings.getBool(ESetting.CallBlockingFeature);
		List<CallBlockingItem> blockingListOnDomain = getCallBlockingHelper().getBlockedListWithDomain(cd.getRemoteDomain());
		boolean bAnonymous = cd.getRemoteUser().equalsIgnoreCase("Anonymous");
		boolean bCallBlockingAnonymous = getCallBlockingHelper().isAnonymousBlockCallEnabled();
		if (bCallBlocking) {
			for(CallBlockingItem item : blockingListOnDomain){
				if (item.getNumber().contains(SipAddressUtils.removePort(cd.getRemoteUserWithDomain()))) {
					return true;
				}
			}
		}
		return (
				(
						mSettings.getBool(ESetting.CallBlockingNoName) &&  
						(cd.getRemoteSipDisplayName().isEmpty() || cd.getRemoteSipDisplayName().equalsIgnoreCase("Unknown"))
				) || (bAnonymous && bCallBlockingAnonymous)
		);
	}

	/**
	 * Asks internal and openfire presence APIs for status to tell if DND is ON
	 */
	private boolean isDNDEnabled(CallData cd) {
		// DND needs both the IMPS licence and the ImPresence setting. Calls that arrived through
		// push (push account id other than -1) use the presence stored in settings, falling back
		// to the branded online status; other calls use the live presence from OwnPresenceManager.
		boolean fImpsFeatureEnabled = BriaGraph.INSTANCE.getLicenseController().checkFeature(EFeature.IMPS);
		if(fImpsFeatureEnabled && mSettings.getBool(ESetting.ImPresence)) {
			CallManager mgr = getStackManager().getCallManager();
			OwnPresence presence;
			if(mgr != null && mgr.getPushCallAccountId(cd.getCallId()) != -1) {
				EPresenceStatus ps = EPresenceStatus.Companion.getBrandedOnlineStatus(mSettings);
				presence = new OwnPresence(ps, "");
				Optional<OwnPresence> presenceFromSettings = getOwnPresenceRepository().getPresenceFromSettings();
				if (presenceFromSettings.getHasValue()) presence = presenceFromSettings.getValue();
			} else {
				presence = getOwnPresenceManager().getPresence();
			}
			
			if(presence != null && presence.getStatus() == EPresenceStatus.DoNotDisturb) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Decides whether call should be forwarded, does forwarding and returns true if call was forwarded.
	 * 
	 * @return True if call was forwarded, false otherwise
	 */
	private boolean forwardCall(CallData cd, Account account) {
		// Rules are tried in order: global forwarding, per-account always, busy (more than one
		// call tracked), then no-answer; only the first applicable rule sets the target. True
		// means an immediate forward; a delayed no-answer forward returns false so the call keeps
		// ringing until the timer fires.
		SipStackManager mgr = getStackManager();
		if (mgr == null)
			return false;
		String idd = null;
		int delay = 0;
		
		// Global forwarding or per-account forwarding?
		if(mgr.getCallManager().isGlobalForwardingEnabled()) {
			// The remote domain, stripped of a trailing ">", supplies the domain when the
			// configured global target has none.
			String username = "";
			if(!TextUtils.isEmpty(cd.getRemoteDomain()))
				username = cd.getRemoteDomain().trim();
			
			if(username.endsWith(">")){
				username = username.substring(0, username.length() - 1);
			}
			
			idd = mSettings.getStr(ESetting.ForwardToNumber);
			idd = normalizeSipUri(idd, account, username);
			
		} else if(mgr.getCallManager().isAccountForwardingAlwaysEnabled(account)) {
			String domain = account.getStr(EAccountSetting.Domain);
			idd = account.getStr(EAccountSetting.ForwardNumberAlways);
			idd = normalizeSipUri(idd, account, domain);
			
		} else if(mCalls.size() > 1 && account.getBool(EAccountSetting.ForwardCallBusy) && !TextUtils.isEmpty(account.getStr(EAccountSetting.ForwardNumberBusy))) {
			String domain = account.getStr(EAccountSetting.Domain);
			idd = account.getStr(EAccountSetting.ForwardNumberBusy);
			idd = normalizeSipUri(idd, account, domain);
			
		} else if(account.getBool(EAccountSetting.ForwardCallNoAnswer) && !TextUtils.isEmpty(account.getStr(EAccountSetting.ForwardNumberNoAnswer))) {
			String domain = account.getStr(EAccountSetting.Domain);
			idd = account.getStr(EAccountSetting.ForwardNumberNoAnswer);
			idd = normalizeSipUri(idd, account, domain);

			// Example: ForwardDelay 15 schedules the forward 15000 ms later. When the task runs,
			// the call is forwarded only if it is still incoming or early, so an answered or ended
			// call is left alone. With a delay of 0 the forward happens below straight away.
			delay = account.getInt(EAccountSetting.ForwardDelay);
			if (delay > 0 && !TextUtils.isEmpty(idd)) {
					String finalIdd = idd; // use final for lambda
					final boolean scheduled = ThreadExecutors.scheduleForegroundWork(() -> {
						if((cd.getCallState() != ECallStates.STATE_INCOMING) && (cd.getCallState() != ECallStates.STATE_EARLY)) {
							return;
						}

						cd.setForwardTo(finalIdd);
						callDisposition(cd.getCallId(), ECallDispositionMode.callForward, finalIdd);

					}, (account.getInt(EAccountSetting.ForwardDelay)) * 1000);

					if(!scheduled) {
						Log.d("PhoneController", "Could not schedule delayed call forwarding!");
						return false;
					}
			}
		}
		
		// A target that is empty after normalization means no forward, even when a rule matched.
		if(delay == 0 && !TextUtils.isEmpty(idd)) {
			Log.d("PhoneController", "Forwarding call to " + idd);
			cd.setForwardTo(idd);
			callDisposition(cd.getCallId(), ECallDispositionMode.callForward, idd);
			return true;
		}
		return false;
	}

    /**
     *   Restore previous audio choice if any
     * @return has previous audio choice been restored
     */
    private boolean restorePreviousAudioChoice() {
        // restore to headset only
        if (getWiredHeadsetIsPlugged() && mPreviousAudioChoice == EPhoneAudioOutput.eWiredHeadset) {
            Log.d("PhoneController", "restorePreviousAudioChoice: switch to wired headset since it used in previously choice ");
            setPhoneAudioOutput(EPhoneAudioOutput.eWiredHeadset); 
            return true;
        }

        // A saved choice that cannot be honoured is dropped so later calls start from the default
        // routing; when the headset is restored, the choice stays saved.
        mPreviousAudioChoice = EPhoneAudioOutput.eDefault;
        return false;
    }
    
    // <ICallManagerObserver>
    private void handleCallDisconnected(CallData callData, boolean rejected) {
        // Without a stack none of the cleanup below runs, including the removal of the call.
        final SipStackManager stackManager = getStackManager();
        if(stackManager == null){
            //stackManager it's needed in following code!
            return;
        }
        // A disconnect time that is already set, e.g. by destroy, is kept.
        if (callData.getCallDisconnectTimestamp() == 0) {
            callData.setCallDisconnectTimestamp(System.currentTimeMillis());
        } 
        if(mCurrentCallStats != null && mCurrentCallStats.getID() == callData.getCallId()) {
            mCurrentCallStats.finish();
        }

        // A held call ending during a native call makes idle leave audio routing alone;
        // OnTAPICallStatusChanged restores it when the native call ends.
        if (mNativeCallInProgress && callData.getPrevCallState() == ECallStates.STATE_ON_HOLD) {
            mRestoreDevice = true;
        }

        // Rejected calls are finished here instead of in idle. They are logged, unless one
        // specific feature flag is on and the status is 408 Request Timeout; reported to analytics
        // if they own the current statistics; and removed from mCalls and the call manager.
        CallData foundCall = null;
        if (rejected) {
            synchronized(mCalls) {
                for (Iterator<CallData> i = mCalls.iterator(); i.hasNext(); ) {
                    // "foundCall" is the rejected call
                    CallData call = i.next();
                    if (callData.getCallId() == call.getCallId()) { 
                        foundCall = call;
                        if(!mSettings.getBool(ESetting.FeatureGenband) || (callData.getStatusCode() != SipResponseCode.SC_REQUEST_TIMEOUT.getCode())){
                            writeToCallLog(foundCall);
                        }
                        if (mCurrentCallStats != null && callData.getCallId() == mCurrentCallStats.getID()) {
                            Log.d("PhoneController", "collectAnalyticsData for rejected call");
                            Account account = callData.getAccount();
                            if (account != null) {
                                callData.setIsAudioEncrypted(account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class) == EEncryptAudio.Always);
                            }
                            collectAnalyticsData(callData);
                            sendVqMonReport(callData);
                            mCurrentCallStats = null;
                        }
                        break;
                    }
                }
                if (foundCall != null) {
                    // Found and removed
                    removeCall(foundCall.getCallId());
                    Log.d("PhoneController", "Removed rejected call, mCalls size =" + mCalls.size());
                }
            }
        }

        handleParkCallTermination(null);
        String nextCallName = null;
        // if another incoming call is still ringing, keep the ringtone playing
        for (CallData data : mCalls) {
            // Ringing continues if any call is still an unanswered incoming one (direction 1 in
            // the early or incoming state); otherwise the ringing sounds stop.
            switch (data.getCallState())
            {
                case STATE_EARLY:
                case STATE_INCOMING:
                    if (   1 == data.getDirection()
                        && ! data.getAnswered()        ) {
                        nextCallName = data.getRemoteUser();
                    }
                    break;
                default:
                    break;
            }
        }
        if (nextCallName != null) {
            playRingtone();
        } else {
            stopRingtone();
        }
        
        if (!rejected) {
            // Normal ends set eCallEnded first, so setDefaultAudioOutput, reached through idle
            // when no call remains, saves the output in use as mPreviousAudioChoice.
            mPhoneState = IPhoneCtrlEvents.EPhoneState.eCallEnded;
            setAutoRefreshCallStatistics(callData.getCallId(), false);
            copyLastCallData();
            CallData lastCall = getLastCall();
            // An incoming call that ended with 486 Busy Here and was not cancelled by the user is
            // logged and removed here, so idle no longer finds it and does not log it again. A
            // call declined through incomingVoipCallDeclined carries the cancelled flag, skips
            // this branch and is logged by idle instead.
            if(lastCall != null && lastCall.getStatusCode() == SipResponseCode.SC_BUSY_HERE.getCode() &&
                    lastCall.getDirection() == 1 && !lastCall.getCallCancelled()){
                writeToCallLog(lastCall);
                
                removeCall(lastCall.getCallId());
                // eInCall is published again only when more than two calls remain after the
                // removal.
                if(mCalls.size() > 2){
                    resetPhoneState(IPhoneCtrlEvents.EPhoneState.eInCall);
                }
            }
            fireOnPhoneStateChanged(mPhoneState);
            // set idle
            idle(callData.getCallId());
        }
        // Only relinquish audio focus if there are no remaining calls
        if (mCalls.isEmpty()) {
            // Audio focus is released only after the last call, so a remaining call keeps it.
            stackManager.getSoundManager().releaseAudioFocus();
        }
    }

    /**
     *   Handles a call that became connected
     * @param data call data
     */
    private void handleCallConnected(CallData data, boolean incoming) {

        // start CallPark
        if (isAboutToCallPark() && mSettings.getInt(ESetting.CallParkMode) == 1 && mCalls.size() > 1) {
            // attended transfer
            Log.d("PhoneController", "CallPark: call added. Initiate attended transfer");
            // CallPark mode 1 with two or more calls starts an attended transfer, with the held
            // one of the first two entries first. Example: entries [A held, B active] call
            // transferReplace(A, B); if entry 0 is not held, entry 1 is taken as the held call.
            int ixFirst = mCalls.get(0).getOnHold() ? mCalls.get(0).getCallId() : mCalls.get(1).getCallId();
            int ixSecond = mCalls.get(0).getOnHold() ? mCalls.get(1).getCallId() : mCalls.get(0).getCallId();
            transferReplace(ixFirst, ixSecond);
        } else {
            // Any other connect cancels a pending park, so the flag does not carry over to a later
            // call.
            setAboutToCallPark(false);
        }

        if (!data.getShowUi()) {
            data.setShowUi(true);
            fireOnCallDataUpdated(data);
        }

        // Check if we have a Call-Forward and obtain corresponding data
        if (data.isCallForwarded()) {
            updateCallDataAsync(data.getRemoteUri(), data);
        }

        // The answer time is set on the first connect only; later CONFIRMED callbacks, e.g. after
        // a resume, keep it, and the DTMF digits that followed commas are sent just once.
        if (0 == data.getCallAnswerTimestamp()) {
            data.setCallAnswerTimestamp(System.currentTimeMillis());

            executePauses(data.getCallId());
        }

        // Start collect analytics data
        if(mCurrentCallStats != null && mCurrentCallStats.getID() != data.getCallId()) {
            // Statistics follow the most recently connected call: statistics tracking another call
            // are finished and replaced.
            mCurrentCallStats.finish();
            mCurrentCallStats = null;
        }
        if (mCurrentCallStats == null) {
            mCurrentCallStats = new ActiveCallStats(getStackManager(), data.getCallId(), mCallStatisticsCallback);
        }

        // Change phone state and notify
        mPhoneState = IPhoneCtrlEvents.EPhoneState.eInCall;

        // start recording if we are allowed
        if (canAutoRecordCall(data)) {
            // The flag is set before recording starts, so a later CONFIRMED callback or a settings
            // change does not start auto-recording a second time.
            data.setAutoRecordStarted(true);
            turnOnCallRecording(CallRecordingStateChanged.CALL_RECORDING_FROM_AUTO);
        }

        // While another outgoing call is still ringing, the state reported is eRinging rather than
        // eInCall.
        CallData outboundData = getOutgoingCall();
        if (outboundData != null) {
            Log.d("PhoneController", "At least one pending outbound call with callid " + outboundData.getCallId());
            mPhoneState = IPhoneCtrlEvents.EPhoneState.eRinging;

            // onCallStateChange passes true when the call has just changed into CONFIRMED, so only
            // repeated CONFIRMED callbacks get this extra data update.
            if (!incoming) {
                fireOnCallDataUpdated(data);
            }
        }
        fireOnPhoneStateChanged(mPhoneState, data);
        fireCallConnectedEvent(mCalls.size());
        // Uses the same state-changed flag, so the workaround runs once per connect; switching to
        // the other output and back leaves the chosen output in place.
        if (mDevice.getModel() == Device.EModel.ModelsNeedSpeakerToggle && incoming) {
            // workaround: toggle the speakerphone so these devices start sending audio
            Log.d("PhoneController", "Perform Speakerphone toggle to start sending audio");
            if (!mAudioManager.isSpeakerphoneOn()) {
                EPhoneAudioOutput audioOutput = getPhoneAudioOutput();
                setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone);
                setPhoneAudioOutput(audioOutput);
            } else {
                setPhoneAudioOutput(EPhoneAudioOutput.eHandsetEarpiece);
                setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone);
            }
        }
    }

    /**
     * Auto-recording needs the recording feature, recording enabled, AutoRecordCalls, and no
     * earlier auto-start for this call; the module from getBroadworksModule vetoes it when its
     * full mode is enabled.
     */
    public boolean canAutoRecordCall(CallData data) {
        boolean canAuto = (mSettings.getBool(ESetting.FeatureCallRecording)
                && mSettings.getBool(ESetting.CallRecordingEnabled)
                && mSettings.getBool(ESetting.AutoRecordCalls)
                && !data.isAutoRecordStarted());
        if (getBroadworksModule() != null) {
            canAuto = canAuto && !getBroadworksModule().isBroadworksFullEnabled();
        }
        return canAuto;
    }
    
    /**
     * Posts XML to the configured URL
     * @param postString report to post
     */
    private void asyncPostToServer(final String postString) {
        // On thread...
        ThreadExecutors.scheduleWork(new Runnable() {
            // Runs on a background executor. The report is posted once without credentials;
            // HttpBasicUtility.getAuthorizationRequest then builds an authorization header from
            // that connection and the configured username and password, and the same body is
            // posted again with it. Only the second response is inspected, so the loop runs at
            // most twice.
            public void run() {
                CpcHttpConnection connection = null;
                try {
                    // Post the VQmon report to the configured server
                    final String postUrl = mSettings.getStr(ESetting.VQmonFeedbackPostUrl);
                    // The server URL, credentials and user agent come from settings; the query
                    // adds the provisioning user and a hashed device id.
                    final String username = mSettings.getStr(ESetting.VQmonFeedbackUsername);
                    final String password2 = mSettings.getStr(ESetting.VQmonFeedbackPassword);
                    final String userAgent = LocalString.getBrandedString(getContext(), mSettings.getStr(ESetting.HttpUserAgent));

                    HashMap<String, String> queryMap = new HashMap<String, String>(2);
                    queryMap.put("user", mSettings.getStr(ESetting.ProvisioningUsername));
                    queryMap.put("device", Utils.System.getHashedDeviceId(getContext()));
                    String query = HttpBasicUtility.getQuery(queryMap);
                    URL url = new URL(postUrl + "?" + query);
                    String authHeader = "";
                    boolean firstAttempt = true;
                    do // authorization retry loop
                    {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        connection = Factories.getHttpClientFactory().newHttpConnection(url);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("User-Agent", userAgent);
                        connection.setRequestProperty("Accept", "text/plain");
                        connection.setRequestProperty("Cache-Control", "no-cache");
                        connection.setRequestProperty("Content-Type", "application/xml");
                        connection.setRequestProperty("Expect", "100-continue");

                        final byte[] strBytes = postString.getBytes(Charset.defaultCharset());
                        connection.setRequestProperty("Content-Length", String.valueOf(strBytes.length));

                        if (!TextUtils.isEmpty(authHeader)) {
                            connection.setRequestProperty("authorization", authHeader);
                        }

                        Log.d("PhoneController", "VQMon: Adding report to POST request");
                        connection.setDoOutput(true);
                        HttpBasicUtility.writeToOutputStream(connection.getOutputStream(), postString);
                        connection.connect();

                        // On the second pass the response code is read and any non-200 error body
                        // is logged, then the loop ends.
                        if (!firstAttempt) {
                            final int status = connection.getResponseCode();
                            Log.d("PhoneController", "VQMon: POST response code is " + status);
                            logMalfunction(connection, status);
                            break;
                        }
                        firstAttempt = false;

                        authHeader = HttpBasicUtility.getAuthorizationRequest(connection, username, password2);
                    } while (true);
                }
                catch (MalformedURLException e) {
                    Log.e("PhoneController", "Error posting VQmon: ", e);
                } catch (IOException e) {
                    Log.e("PhoneController", "Error posting VQmon: ", e);
                }
                catch (Exception e) {
                    Log.e("PhoneController", "Error posting VQmon: ", e);
                }
                finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * <p>Logs error stream data if server returned not successful status code.</p>
     *
     * @param connect CPC HTTP connection.
     * @param status status code received from the server.
     * @throws IOException on stream IO error.
     */
    private static void logMalfunction (
        final CpcHttpConnection connect,
        final int status
    ) throws IOException {
        // Reads the whole error stream as one token, because the "\\A" delimiter matches only at
        // the start of input, and logs it with the status and message; a 200 status logs nothing.
        final int successCode = 200;
        if (status != successCode) {
            final BufferedInputStream errStream =
                    new BufferedInputStream(connect.getErrorStream());
            final Scanner scanner = new Scanner(errStream).useDelimiter("\\A");
            final String errBody = scanner.hasNext() ? scanner.next() : "";
            final String error = String.format(
                    Locale.getDefault(),
                    "VQMon sending malfunctioned with status %d and " +
                            "message \"%s\".\nError stream output:\n%s",
                    status,
                    connect.getResponseMessage(),
                    errBody
            );
            Log.w("PhoneController", error);
        }
    }

    /**
     *   Get call result instance
     * @param num number to call
     * @param acc Bonded account or null for first/default account
     * @param displayName - display name of call resipient. May be null
     */
    public boolean call(final String num, final Account acc, final String displayName) {
        // Every public call overload builds a DialData and goes through callWithDialData, so all
        // dial checks apply to each of them.
        return call(num, acc, displayName, ECallType.Generic);
    }

    public boolean call(final String num, final Account acc, final String displayName, ECallType genesysCallType) {
        return callWithDialData(new DialData(
                num, acc, displayName, false, false, genesysCallType, CallData.ECallType.Generic, false, null));
    }

    public boolean call(final String num, final Account acc, final String displayName, ECallType genesysCallType, boolean shouldPrefixBeUsed) {
        return callWithDialData(new DialData(
                num, acc, displayName, false, false, genesysCallType, CallData.ECallType.Generic, false, null, shouldPrefixBeUsed));
    }

    public boolean call7Params(final String num, final Account acc, final String displayName, boolean isVideo,
                       boolean privacyrequested, boolean isEncryptAudioCall, GenbandCallMode genbandCallMode) {
        return callWithDialData(new DialData(
                num, acc, displayName, isVideo, privacyrequested, CallData.ECallType.Generic, CallData.ECallType.Generic, isEncryptAudioCall, genbandCallMode));
    }

    public boolean callVideo(final String num, final Account acc, boolean shouldPrefixBeUsed) {
        return callWithDialData(new DialData(
                num, acc, null, true, false, CallData.ECallType.Generic, CallData.ECallType.Generic, false, null, shouldPrefixBeUsed));
    }

    /**
     * Delegates to the protected seven-argument overload with video requested.
     */
    public boolean callVideo(String num, Account acc, String displayName) {
        return call(num, acc, displayName, true, false, ECallType.Generic, false);
    }

    /**
     *   Places a prefix call
     * @param num  number to call
     * @return true if call was successful
     */
    public boolean prefixCall(final String num,final Account acc, final String displayName) {
        return call(num, acc, displayName, false, false, ECallType.Generic, true);
    }


    /**
     * Parses "num" string, with pauses.
     * Collects all the pauses to a list and returns the number to dial.
     */
    protected String arrangePauses(final String num) {

        // Example: "5551234,,12,3" sets pausesString to ",,12,3" and returns "5551234"; the digits
        // "12" get a 2 s wait (two commas) and "3" a 1 s wait. Trailing commas add nothing,
        // because String.split drops trailing empty parts.
        int ixOfFirstComma = num.indexOf(",");
        if (ixOfFirstComma < 0) {
            // No pauses in number 
            pausesString = ""; 
        } else {
            pausesString = num.substring (ixOfFirstComma);
        }

        dialingPauseBeans = new ArrayList<DialingPauseBean>();
        int pauseValue = 1;
        final String [] pauses = num.split(",");
        for (int i = 1; i < pauses.length; i++) {
            if (TextUtils.isEmpty(pauses[i])) {
                //pause
                pauseValue++;
            } else {
                //dtmf
                DialingPauseBean dialingPauseBean = new DialingPauseBean();
                dialingPauseBean.setTime(pauseValue);
                dialingPauseBean.setDtmfDigits(pauses[i]);
                dialingPauseBeans.add(dialingPauseBean);
                pauseValue = 1;
            }
        }
        // Input made only of commas splits into an empty array, so "" is returned.
        if (pauses.length == 0) {
            return "";
        }
        else {
            return pauses[0];
        }
    }

    /**
     * Each bean sleeps its number of seconds and then sends its digits with a local tone, on a new
     * thread so the caller does not wait; an interrupt stops the remaining digits. Any earlier
     * pauses thread is stopped first, and handleCallConnected calls this once per call.
     */
    private void executePauses(final int callId) {
        if (dialingPauseBeans != null && !dialingPauseBeans.isEmpty()) {
            terminatePausesThread();

            Runnable  task = new Runnable() {
                public void run() {
                    for (DialingPauseBean bean : dialingPauseBeans) {
                        try {
                            Thread.sleep(bean.getTime() * 1000L);
                            sendDtmf(callId, bean.getDtmfDigits());
                        } catch (InterruptedException interruptedException) {
                            Log.w("PhoneController", interruptedException.toString());
                            break;
                        }
                    };
                }
            };
            mDtmfPausesThread = new Thread(task, "PausesBeanThread");
            mDtmfPausesThread.start();
        }
    }

    /**
     * Interrupts only a live thread and forgets it; a thread that has already finished stays
     * referenced.
     */
    private void terminatePausesThread() {
        if (mDtmfPausesThread != null && mDtmfPausesThread.isAlive()) {
            mDtmfPausesThread.interrupt();
            mDtmfPausesThread = null;
        }
    }

    /**
     * Start native dialer
     * @param context context
     * @param number calling number
     * @param fullVersion do not show chooser window
     */
    public static void directCallToNativeDialer(Context context, String number, boolean fullVersion) {
        // Null selects the number saved for the native dialer. The number is lower-cased, and the
        // ACTION_CALL path also strips the letters a to z, e.g. "555abc12" is dialled as
        // tel:55512; the fullVersion path hands the lower-cased number on without that stripping.
        String phoneNumber = number == null ? mCleanNumberToBeCalledWithNativeDialer : number;
        phoneNumber = phoneNumber.toLowerCase(Locale.getDefault());
        String cleanPhoneStr = "";
        for (int i = 0; i < phoneNumber.length(); i++) {
            if (phoneNumber.charAt(i) < 'a' || phoneNumber.charAt(i) > 'z'){
                cleanPhoneStr += phoneNumber.charAt(i); // Don't add alphabetical chars
            }
        }
        if (fullVersion) {
            CallWithOtherThanBria.dialWithoutChooser(context, phoneNumber);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + cleanPhoneStr));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
	
    protected boolean call(final String num, final Account fromAccount,
        String remoteDisplayName, boolean withVideo, boolean privacyrequested, ECallType callType, boolean isEncryptAudioCall) {
        return call(num, fromAccount, remoteDisplayName, withVideo, privacyrequested, callType, ECallType.Generic, isEncryptAudioCall, null, false);
    }

    /**
     *   Get call result instance
     * @param num  number to call
     * @param accDial Bonded account or null for first/default account
     * @param displayName - display name of call recipient. May be null
     * @param withVideo with video
     * @param privacyrequested allow privacy
     * @param callType call type
     * @param callTypeGenesys specific type of genesys call
     * @return true if call was successful
     */
    public boolean call(
          final String num
        , final Account accDial
        , String displayName
        , boolean withVideo
        , boolean privacyrequested
        , ECallType callType
        , ECallType callTypeGenesys
        , boolean isEncryptAudioCall
        , GenbandCallMode genbandCallModeToDial
        , boolean shouldPrefixBeUsed) {
        return callWithDialData(new DialData(num, accDial, displayName, withVideo, privacyrequested, callTypeGenesys, callType, isEncryptAudioCall, genbandCallModeToDial, shouldPrefixBeUsed));
    }

    /**
     * Returns false with mBriaError set when the call cannot be attempted. True means the request
     * was handed on: queued for the microphone permission, sent to the native dialer or the
     * enterprise call, or passed to the dialer, whose outcome arrives later in the listener.
     * Without a stack the request is stored in mDialData for onStackManagerInitialized.
     */
    protected boolean callWithDialData(DialData dialData)
    {
        final SipStackManager stackMgr = getStackManager();
        if (stackMgr == null)
        {
            String msgNoSipAccountAvailable = getContext().getString(R.string.msgNoSipStackAvailable);
            mBriaError = new BriaError(msgNoSipAccountAvailable);
            mDialData = dialData;
            return false;
        }

        // The location is only requested here; handleNewLocation passes it to the call manager
        // when it arrives.
        if (isAddGpsHeaderEnabled())
        {
            mLocationTracker.requestLocation();
        }
        dialData.contact = Validator.cleanSipAsPrefix(dialData.contact);
        Log.d("PhoneController", "call " + dialData.contact + " using " + dialData.account
                + (TextUtils.isEmpty(dialData.contactDisplayName) ? "" : " " + dialData.contactDisplayName));
        
        Log.d("PhoneController", "offerVideo " + dialData.offerVideo + " forGrab=" + dialData.forGrab + " callingMode=" + dialData.callingMode);
        // The conversion runs before the emergency check, so that check sees the converted digits.
        if (mSettings.getBool(ESetting.TurnLettersToNumbers))
        {
        	dialData.contact = PhoneNumberUtils.convertedLettersToNumbers(dialData.contact);
        }

        // We need the microphone - if we don't get it, just exit early
        if (!PermissionHandler.checkPermission(getContext(), android.Manifest.permission.RECORD_AUDIO))
        {
            // Returns true although no call is placed yet: the request is stored, and
            // microphonePermissionResult places it once the permission is granted.
            Log.w("PhoneController", "Missing microphone permission.");
            PermissionHandler.notify(android.Manifest.permission.RECORD_AUDIO, 120,
                    getContext().getString(R.string.tPermissionMicrophone));
            mDialData = dialData;
            return true;
        }

        // If it's an emergency number and filtering is on, dial using the native phone dialler if it's available, else we just use VoIP
        if (Validator.isEmergencyNumber(mEmergencyNumberList, dialData.contact))
        {
        	// Emergency numbers go to the native dialer only with filtering on, telephony present
        	// and the E911 enhancement off; true is then returned whether the number is dialled
        	// now or after the CALL_PHONE prompt. In every other case they continue as ordinary
        	// VoIP calls.
        	Log.d("PhoneController", dialData.contact + " is emergency number. " + mDeviceFeatures.getHasTelephony());
        	
        	if(mSettings.getBool(ESetting.EmergencyNumbersFiltering))
        	{ 
        		if (mDeviceFeatures.getHasTelephony() && !mSettings.getBool(ESetting.FeatureE911Enhancement))
        		{
        			Log.d("PhoneController", "Broadcasting intent ACTION_CALL number is " + dialData.contact);
        			/*
                 * If CALL_PHONE permission is granted, we proceed, otherwise we ask for permission.
                 */
        			if (!PermissionHandler.checkPermission(getContext(), android.Manifest.permission.CALL_PHONE))
        			{
        				mCleanNumberToBeCalledWithNativeDialer = dialData.contact;
        				PermissionHandler.notify(android.Manifest.permission.CALL_PHONE, 107,
        						getContext().getString(R.string.tCallPhonePermMissingExpl));
        			}
        			else
        			{
        				directCallToNative(dialData.contact, true);
        			}
        			
        			return true;
        		}
        		Log.d("PhoneController", "Processing Emergency call over VoIP");
        	}
        }

        Account primaryAccount = mAccounts.getPrimaryAccount();
        Account broadworksAccount = mAccounts.getAccount(mSettings.getStr(ESetting.BroadWorksAccountId));

        // An enterprise call goes through the module from getBroadworksModule when its full mode
        // is on, the primary account is that module's account and the enterprise-call setting is
        // set; bare numbers get "@" plus the primary domain. None of the SIP checks below apply on
        // this path.
        if (getBroadworksModule() != null && getBroadworksModule().isBroadworksFullEnabled()
                && primaryAccount != null && broadworksAccount != null
                && primaryAccount.getIdentifier().equals(broadworksAccount.getIdentifier())
                && mSettings.getBool(ESetting.BroadWorksEnterpriseCall))
        {
            try
            {
                String numberToCall = dialData.contact;
                if (!numberToCall.contains("@"))
                    numberToCall += "@" + primaryAccount.getStr(EAccountSetting.Domain);
                getBroadworksModule().callEnterpriseNumber(numberToCall);
            }
            catch (Exception e)
            {
                String msgBwServerDown = getContext().getString(R.string.tBroadWorksServerIsBroken);
                String msgBwEntCallCantBeComp = getContext().getString(R.string.tBroadWorksEnterpriseCallCannotBeCompleted);
                String msgCantCompleteCall = msgBwServerDown + "\n" + msgBwEntCallCantBeComp;
                mBriaError = new BriaError(msgCantCompleteCall);
                return false;
            }
        }
        else
        {
			Log.d("PhoneController", "mCalls size " + mCalls.size());
			// ensure we are not over maximum calls
			if (mCalls.size() >= MAX_CALLS)
			{
				// At MAX_CALLS existing calls a new outgoing call is refused, e.g. with a limit of
				// 2 and two calls up.
				Log.d("PhoneController", "Too many calls");
				String msgTooManyCalls = getContext().getString(R.string.msgTooManyCalls);
				mBriaError = new BriaError(msgTooManyCalls);
				return false;
			}
			else if (!isTelecomFrameworkEnabled() && mNativeCallInProgress)
			{
				String msgNativeCallInProgress = getContext().getString(R.string.msgNativeCallInProgress);
				mBriaError = new BriaError(msgNativeCallInProgress);
				Log.w("PhoneController", "Can not proceed with the call! Native call is in progress.");
				return false;
			}
			
			// if an active call exists we will need to hold it now
			int holdCallId = -1;
			// One pass over the calls: a confirmed call not on hold becomes the call to hold
			// before dialing (the last one if several); a pending outgoing call aborts this dial;
			// any ringing incoming call is rejected as busy because the user is placing a call.
			synchronized (mCalls)
			{
				for (CallData call : mCalls)
				{
					if (call.getCallState() == ECallStates.STATE_CONFIRMED)
					{
						if(call.getOnHold() == false)
						{
							holdCallId = call.getCallId();
							Log.d("PhoneController", "Call-id " + holdCallId + " is currently active, need to hold before making a new call");
						}
					}
					else if ((call.getCallState() == ECallStates.STATE_CALLING) || (call.getCallState() == ECallStates.STATE_EARLY && call.getDirection() == 0))
					{
						Log.d("PhoneController", "Ignoring outbound attempt while one is pending");
						String tOutgoingCallInProgress = getContext().getString(R.string.tOutgoingCallInProgress);
						mBriaError = new BriaError(tOutgoingCallInProgress);
						return false;
					}
					else if (call.getDirection() == 1 && (call.getCallState() == ECallStates.STATE_INCOMING || call.getCallState() == ECallStates.STATE_EARLY))
					{
						// We are placing an outbound call, so send busy back to the incoming caller
						Log.d("PhoneController", "Rejecting incoming call, since we are placing an outbound call");
						stackMgr.getCallManager().hangupCallBusy(call.getCallId());
					}
				}
			}

        	// Normal sip account preconditions
            Account lAcc = dialData.account;
            
            // Account choice: the requested account if it can place calls, else the primary
            // account if it can, else the first enabled SIP account, which also becomes the
            // primary. If none is found, the native fallback or the error below applies.
            if(lAcc != null && !lAcc.isCallCapable())
            	lAcc = null;
            
            // If we haven't requested a usable account
            if (lAcc == null)
            {
                /*
                 * Determine what Sip account to use:
                 * First, check do we have primary account, then we take that, otherwise check all
                 * enabled Sip accounts and pick the first one. Provided that there is no usable
                 * Sip account, we will return an error to the user.
                 */
                if (primaryAccount != null && primaryAccount.isCallCapable())
                {
                    lAcc = primaryAccount;
                }
                else
                {
                    List<Account> lAccounts = mAccounts.getAccounts(riAccount ->
                            riAccount.getType() == EAccountType.Sip && riAccount.getBool(EAccountSetting.Enabled));

                    if (!lAccounts.isEmpty())
                    {
                        lAcc = lAccounts.get(0);
                        mAccounts.setPrimaryAccount(lAcc);
                        Log.i("PhoneController", lAcc.getIdentifier() + " is now the Primary Account");
                    }
                }

            }
            
            //Feature X : If a number is dialed with the domain of the registered hardwired account, use the hardwired acc instead of the selected account.
            if(lAcc != null && mSettings.getBool(ESetting.FeatureX))
            {
            	// Only the first registered hardwired SIP account is considered, and it replaces
            	// the chosen account only when the dialled string ends with its domain.
            	List<Account> lAccounts = mAccounts.getAccounts(riAccount ->
            	        riAccount.getType() == EAccountType.Sip && riAccount.getBool(EAccountSetting.Hardwired) && riAccount.getState() == ERegistrationState.Registered);

            	if(!lAccounts.isEmpty())
            	{
            		Account hardwiredAcc = lAccounts.get(0);
            		if(hardwiredAcc.getId() != lAcc.getId())
            			if(dialData.contact.endsWith(hardwiredAcc.getStr(EAccountSetting.Domain))) //The contact string ends with the domain of the hardwired account
            				lAcc = hardwiredAcc;
            	}
            }
            
            
            if (lAcc == null || !lAcc.isCallCapable())
            {
                // Last chance: check if native dialing will be accepted
                Log.e("PhoneController", "Primary account not found/not registered!");
                // The native fallback needs FeatureNativeDialerFallback and telephony. The number
                // is reduced to dialable characters and observers get the fallback event to dial
                // it; an empty result falls through to the error.
                if(mSettings.getBool(ESetting.FeatureNativeDialerFallback) && mDeviceFeatures.getHasTelephony())
                {
                	Log.d("PhoneController", "FeatureNativeDialerFallback is true");
                	// Allowed to attempt place of phone call using native dialer
                	String dialFullTel = prepareNumberForNativeDialer(dialData.contact);
                	Log.d("PhoneController", "Number for native dialler prepared, original [" + dialData.contact + "] converted to [" + dialFullTel + "]");
                	if(!TextUtils.isEmpty(dialFullTel))
                	{
                		fireFallbackCallToNativeEvent(dialFullTel);
                		return true;
                	} else
                	{
                		Log.d("PhoneController", "Unable to dial [" + dialData.contact + "] natively");
                	}
                }
                
                // The error mentions Wi-Fi when Wi-Fi-only registration is configured and the
                // device is not on Wi-Fi; otherwise it reports no active SIP account.
                String msgNo = (mSettings.getBool(ESetting.FeatureWifiOnlyRegistration) && mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() != NetworkStateReceiver.ENetworkType.WIFI) 
		    			? getContext().getString(R.string.tNotConnectedToWiFi)
		    			: getContext().getString(R.string.tNoSipActiveAccount);
                
                mBriaError = new BriaError(msgNo);
                return false;
            }

            // check whether VoIP calls are allowed over the mobile network
            boolean bVoipAllowed = true;
            // On mobile data, both the chosen account and the global AllowVoipCalls setting must
            // allow VoIP. A different, registered primary account is tried instead, but since
            // AllowVoipCalls is global, a false setting refuses the call whichever account is
            // chosen.
            if (mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.MOBILE &&
                    (!stackMgr.getCallManager().getAllowVoipCallAcc(lAcc) || !mSettings.getBool(ESetting.AllowVoipCalls)))
            {
                // If the primary account is registered and is NOT the same as the account for the current call,
                // switch to the primary account for the call.
                if (primaryAccount != null
                        && !lAcc.getIdentifier().equals(primaryAccount.getIdentifier())
                        && primaryAccount.getState() == ERegistrationState.Registered)
                {
                    Log.i("PhoneController", "Primary account registered and not the same as the account specified for calling");

                    if (stackMgr.getCallManager().getAllowVoipCallAcc(primaryAccount) && mSettings.getBool(ESetting.AllowVoipCalls))
                    {
                        // Do nothing here, fallthrough to outgoing!
                        lAcc = primaryAccount;
                    }
                    else
                    {
                        lAcc = primaryAccount;
                        bVoipAllowed = false;
                    }
                }
                else
                {
                    bVoipAllowed = false;
                }
            }

            if (!bVoipAllowed)
            {
                String msgVoipCallsNotAllowed = getContext().getString(R.string.msgVoipCallsNotAllowed);
                mBriaError = new BriaError(msgVoipCallsNotAllowed);
                Log.w("PhoneController", "Can not proceed with the call! No VoIP calls over cell data network are allowed.");
                return false;
            }

            // Rearrange the string to be called for the outbound account
            rearrangeCallingString(dialData.contact, lAcc, dialData.isPrefixCall);
            
            // Video is offered only when video is enabled both globally and on the account, and
            // either the request asked for it or the account always offers it.
            final boolean offerVideo = mSettings.getBool( ESetting.VideoEnabled ) && lAcc.getBool( EAccountSetting.VideoEnabled ) && (dialData.offerVideo || lAcc.getBool( EAccountSetting.AlwaysOfferVideo ));
            SparseIntArray streams = new SparseIntArray( 7 );
            boolean volAdjusted = false;
            final AudioManager lAudioManager = mAudioManager;
            // For the one manufacturer tested here, the seven stream volumes are recorded, but
            // they are set to 0 only when AndroidUtils.canAlertInDndMode allows volume changes;
            // the listener restores them under the same condition after a successful dial.
            if ( mDevice.getManufacturer() == Device.EManufacturer.ZTE )
            { 
                // Save the stream volumes and mute them while the call is placed; they are restored once the dial succeeds
                streams.put( STREAM_ALARM, lAudioManager.getStreamVolume( STREAM_ALARM ) );
                streams.put( STREAM_DTMF, lAudioManager.getStreamVolume( STREAM_DTMF ) );
                streams.put( STREAM_MUSIC, lAudioManager.getStreamVolume( STREAM_MUSIC ) );
                streams.put( STREAM_NOTIFICATION, lAudioManager.getStreamVolume( STREAM_NOTIFICATION ) );
                streams.put( STREAM_RING, lAudioManager.getStreamVolume( STREAM_RING ) );
                streams.put( STREAM_SYSTEM, lAudioManager.getStreamVolume( STREAM_SYSTEM ) );
                streams.put( STREAM_VOICE_CALL, lAudioManager.getStreamVolume( STREAM_VOICE_CALL ) );
                volAdjusted = true;
                
                if ( AndroidUtils.canAlertInDndMode( getContext() ) )
                {
                  try
                  {
                      lAudioManager.setStreamVolume( STREAM_ALARM, 0, 0 );
                      lAudioManager.setStreamVolume( STREAM_DTMF, 0, 0 );
                      lAudioManager.setStreamVolume( STREAM_MUSIC, 0, 0 );
                      lAudioManager.setStreamVolume( STREAM_NOTIFICATION, 0, 0 );
                      lAudioManager.setStreamVolume( STREAM_RING, 0, 0 );
                      lAudioManager.setStreamVolume( STREAM_SYSTEM, 0, 0 );
                      lAudioManager.setStreamVolume( STREAM_VOICE_CALL, 0, 0 );
                  }
                  catch ( SecurityException x )
                  {
                      Log.e("PhoneController", x.getMessage());
                  }
                }
            }
            
            stackMgr.getSoundManager().requestAudioFocus();
            // A wired headset still plugged in from the last call takes priority; otherwise the
            // current mPhoneAudioOutput is applied.
            if (!restorePreviousAudioChoice())
            {
                stackMgr.getSoundManager().setAudioOutput(mPhoneAudioOutput);
            }

            // Wait for the account to be ready before making the call
            if (!lAcc.isReadyToPlaceCall())
            {
                // The account is pushed to the foreground and polled every 200 ms for up to 4000
                // ms (20 polls) on the calling thread; the dial goes ahead even if the account is
                // still not ready after that.
                lAcc.forceForeground();

                int totalTime = 4000;
                int timeMs = 200;
                while (totalTime > 0 && !lAcc.isReadyToPlaceCall())
                {
                    try
                    {
                        Thread.sleep(timeMs);
                        totalTime -= timeMs;
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            // Captured before the anonymous code is inserted, so failure messages, the failed-call
            // log entry and compareExtension all use the URI without the code.
            final String lOutUriWithoutClid = lOutUri;
            final String contact = dialData.contact;
            final boolean isVccs = dialData.isVccs;
            final boolean suppressCallUI = dialData.suppressCallUI;

            // Collaboration details are attached only to VCCS dials, and only while collaboration
            // is available.
            SimpleVccsConference monitoredConference = getCollaborationController().isCollabAvailable() && isVccs ? getCollaborationController().getMonitoredConference() : null;
            final String collabUrl = monitoredConference == null ? null : monitoredConference.getOriginalURL(); 
            final boolean isHostedCollab = monitoredConference != null && monitoredConference.isHost();
            
            if (AnonymousManager.isAnonymousCall(mSettings, primaryAccount)
                    && !TextUtils.isEmpty(AnonymousManager.getAnonymousCodeForAccount(mSettings, primaryAccount)))
            {
                // The code is inserted after the first four characters, i.e. after "sip:" or
                // "tel:"; e.g. with code C, "sip:555@host" becomes "sip:C555@host".
                lOutUri = lOutUri.substring(0, 4) + AnonymousManager.getAnonymousCodeForAccount(mSettings, primaryAccount) + lOutUri.substring(4);
            }

            final String contactDisplayName = dialData.contactDisplayName;
            final CallData.ECallType callType = dialData.callType;
            final CallData.ECallType intercomCallType = dialData.intercomCallType;
            final int heldCallId = holdCallId;
            final Account finalOutboundAccount = lAcc;
            final boolean finalVolAdjusted = volAdjusted;
            
            preparedDial = null;
            // A one-element array, so success() can store the native-UI choice for the listener,
            // which can capture only effectively final variables.
            final boolean[] nativeDialerUi = new boolean[] {false};
            
            // Run either directly by success() when no call had to be held, or by the call manager
            // once the hold completes. It executes the prepared dial if one exists; otherwise it
            // dials with the URI built above.
            final CallFeatureListener listener = new CallFeatureListener()
            {
                @Override
                public void featureCompleted(CallFeatureEvent event)
                {
                	final int callID;
                	if (preparedDial != null)
                	{
                		callID = stackMgr.getCallManager().executeDial(preparedDial);
                	}
                	else
                	{
                		callID = stackMgr.getCallManager().dial(CallManager.DialData.builder()
                                .setOutUri(lOutUri)
                                .setAccount(finalOutboundAccount)
                                .setDoOfferVideo(offerVideo)
                                .setCallType(callType)
                                .setIntercomCallType(intercomCallType)
                                .setCollabUrl(collabUrl)
                                .setHostedCollab(isHostedCollab)
                                .setIsVccs(isVccs)
                                .setIsTelecomEnabled(isTelecomFrameworkEnabled())
                                .setSuppressCallUI(suppressCallUI)
                                .setUseNativeDialerUi(nativeDialerUi[0])
                                .build());
                	}
                	
                	// A negative id means the stack refused the dial. The phone goes back to idle
                	// if no call remains, the error text is built, and a synthetic outgoing
                	// CallData with id -1 is logged so the attempt appears in the call log.
                	if (callID < 0)
                	{
                		Log.d("PhoneController", "Call Failed " + lOutUri);

                		// check if no other calls are active, and force phone state to
                		// idle
                		if (mCalls.isEmpty())
                		{
                			PhoneController.this.resetPhoneState(IPhoneCtrlEvents.EPhoneState.eIdle);
                		}
                		
                		// Prefer the normalized number in the error message when there is one
                		String uri = lOutUriWithoutClid;
                		// The dial-plan result is shown when there is one, since that is the
                		// number the URI carried.
                		if (!TextUtils.isEmpty(lNormalizedNumber))
                		    uri = lNormalizedNumber;

                		String msgInvalidNumberFormat = String.format(getContext().getString(R.string.tPhoneTabCallFailedUsingAcc), uri, finalOutboundAccount.getIdentifier());
                		msgInvalidNumberFormat += "\n\n" + String.format(getContext().getString(R.string.tTryPlaybackStream), 
                		        getContext().getString(R.string.tPlaybackStream),
                		        getContext().getString(R.string.tAdvancedSettings),
                		        getContext().getString(R.string.tDeviceHardware));
                		mBriaError = new BriaError(msgInvalidNumberFormat);

                		CallData cd = new CallData(-1, lOutUriWithoutClid, -1);
                		cd.setCallType(intercomCallType);
                		cd.setAccount(finalOutboundAccount);
                		cd.setCallState(ECallStates.STATE_CALLING);
                		cd.setPrevCallState(cd.getCallState());
                		cd.setDirection(0);
                		
                		if (!TextUtils.isEmpty(contactDisplayName))
                		{
                			cd.setContactDisplayName(contactDisplayName);
                		}

                		if (getNumberForCallLog() != null)
                        {
                		    cd.setRemoteUserNoDialPlanApplied(getNumberForCallLog());
                        }
            			writeToCallLog(cd);

                        return;
                	}
                	
                    // The volumes saved before the dial are restored only after a successful dial
                    // and only when volume changes are allowed.
                    if ( finalVolAdjusted && AndroidUtils.canAlertInDndMode( getContext() ) )
                    {
                      try
                      {
                          lAudioManager.setStreamVolume( STREAM_ALARM, streams.get( STREAM_ALARM ), 0 );
                          lAudioManager.setStreamVolume( STREAM_DTMF, streams.get( STREAM_DTMF ), 0 );
                          lAudioManager.setStreamVolume( STREAM_MUSIC, streams.get( STREAM_MUSIC ), 0 );
                          lAudioManager.setStreamVolume( STREAM_NOTIFICATION, streams.get( STREAM_NOTIFICATION ), 0 );
                          lAudioManager.setStreamVolume( STREAM_RING, streams.get( STREAM_RING ), 0 );
                          lAudioManager.setStreamVolume( STREAM_SYSTEM, streams.get( STREAM_SYSTEM ), 0 );
                          lAudioManager.setStreamVolume( STREAM_VOICE_CALL, streams.get( STREAM_VOICE_CALL ), 0 );
                      }
                      catch ( SecurityException x )
                      {
                          Log.e("PhoneController", x.getMessage());
                      }
                    }
                   

                    // compareExtension below returns the URI's domain only when it differs from
                    // the account domain; null means a same-domain call.
                    CallData call = stackMgr.getCallManager().getCall(callID);
                    // check if domain and user are the same, add
                    // domain not to confuse the user
                    String extensionLess = compareExtension(lOutUriWithoutClid, finalOutboundAccount.getStr(EAccountSetting.Domain));
                
                    // mark the held call as held by this new call
                    if (heldCallId != -1)
                    {
                        // The held call records that this new call forced the hold, so idle
                        // resumes it when the new call ends.
                        CallData cd = stackMgr.getCallManager().getCall(heldCallId);
                        if (cd != null)
                        {
                            cd.setForcedHoldByVOIPCall(true);
                            cd.setForcedHoldByVOIPCallId(callID);
                        }
                    }

                    // Calls to another domain show user@domain; for one brand, a numeric remote
                    // user is shown without the domain.
                    if (extensionLess != null)
                    {
                        call.setRemoteUserNoDialPlanApplied(call.getRemoteUser() + "@" + extensionLess);
                        if (Utils.Brands.isBrand(getContext(), "Phytter") && Validator.isNumeric(call.getRemoteUser()))
                        {
                            call.setRemoteUserNoDialPlanApplied(call.getRemoteUser());
                        }
                    }

                    mLastGoodDialledUri = lOutUri;
                    // The call-log number from rearrangeCallingString replaces that value whenever
                    // it is non-null, because genbandQSfeature returns false in this class.
                    if (getNumberForCallLog() != null)
                    {
                        if (genbandQSfeature(call.getRemoteUser()) == false)
                        {
                            call.setRemoteUserNoDialPlanApplied(getNumberForCallLog());
                        }
                    }

                    // Observers receive the current call count.
                    fireCallStartedEvent(mCalls.size());

                    updateCallDataAsync(contact, call, contactDisplayName);
                    
                    Log.d("PhoneController", "mCalls size = " + mCalls.size());

                    stackMgr.getSoundManager().requestAudioFocus();
                    mPhoneState = IPhoneCtrlEvents.EPhoneState.eRinging;
                    fireOnPhoneStateChanged(mPhoneState, call);
                }
            };
            
            // The telecom framework calls success or failed; without the framework, success(false)
            // runs at once.
            IOutgoingCallActions outgoingCallListener = new IOutgoingCallActions()
            {
                @Override
                public CallData success(boolean proceedWithNativeUi)
                {
                    nativeDialerUi[0] = proceedWithNativeUi;
                    // With nothing to hold, the dial runs now. The new call is returned as the
                    // outgoing call or, if it has not reached CALLING yet, as the first call still
                    // in the NULL state.
                    if (heldCallId == -1)
                    {
                        listener.featureCompleted(null);
                        
                        CallData outgoingCall = getOutgoingCall();
                        if (outgoingCall == null)
                        {
                            // fall back to the first call still in the null state
                            for (CallData call : mCalls)
                            {
                                if (call.getCallState() == ECallStates.STATE_NULL)
                                {
                                    outgoingCall = call;
                                    break;
                                }
                            }
                        }
                        return outgoingCall;
                    }
                    else
                    {
			            CallData prepCallData = null;
	                    // With a call to hold, the dial is prepared first so its CallData can go
	                    // back to the framework at once; the hold's completion runs the listener,
	                    // which executes this prepared dial. A refused hold returns null with an
	                    // error, and nothing is dialled.
	                    preparedDial = stackMgr.getCallManager().prepareDial(CallManager.DialData.builder()
	                            .setOutUri(lOutUri)
	                            .setAccount(finalOutboundAccount)
	                            .setDoOfferVideo(offerVideo)
	                            .setCallType(callType)
	                            .setIntercomCallType(intercomCallType)
	                            .setCollabUrl(collabUrl)
	                            .setHostedCollab(isHostedCollab)
	                            .setIsVccs(isVccs)
	                            .setIsTelecomEnabled(isTelecomFrameworkEnabled())
	                            .setSuppressCallUI(suppressCallUI)
	                            .setUseNativeDialerUi(proceedWithNativeUi)
	                            .build());

                        if (!stackMgr.getCallManager().hold(heldCallId, listener))
                        {
                            final String msgDialingFailed = getContext().getString(R.string.tErrorOnCall);
                            mBriaError = new BriaError(msgDialingFailed);
                            return null;
                        }
                        else
                        {
                            if (preparedDial != null)
                            {
                                prepCallData = preparedDial.getCallData();
                            }
                            return prepCallData;
                        }
                    }
                }
                
                @Override
                public void failed()
                {
                    String msgNativeCallInProgress = getContext().getString(R.string.msgNativeCallInProgress);
                    mBriaError = new BriaError(msgNativeCallInProgress);
                    Log.w("PhoneController", "Can not proceed with the call! Telecom framework declined outgoing call request.");
                }
            };
            
            if (isTelecomFrameworkEnabled())
            {
                // The framework gets a tel: URI holding only the dialable characters of the
                // contact.
                getTelecomFramework().outgoingCall(Uri.fromParts("tel", prepareNumberForNativeDialer(dialData.contact), ""),
                        outgoingCallListener);
            }
            else
            {
                outgoingCallListener.success(false);
            }
        }
        
        // True here means the dial was started, not that it succeeded; failures in the listener or
        // in failed() only set mBriaError.
        return true;
    }


    public void rearrangeCallingString(String number, Account acct, boolean isE164) {
        String phoneNumber = "";
        StringBuilder uriBuilder;
        lNormalizedNumber = "";
        lOutUri = "";

        String sPrefix = "";

        if (isE164) {
            sPrefix = mSettings.getStr(ESetting.CustomPrefixCallingNumber);
        }

        number = arrangePauses(number);
        uriBuilder = new StringBuilder(64);

        // An "@" at position 0 fails this test and goes to the branch that appends the account
        // domain.
        if (number.indexOf("@") > 0) {
            Log.d("PhoneController", "Contact without pauses : " + number);
            if (number.startsWith("sip:")) {
                // "sip:" input keeps its original user part and domain; sanitizing only decides
                // whether the split worked, and if it did not, everything after "sip:" is kept
                // unchanged.
                StringTokenizer str_tokens = new StringTokenizer(number.substring(4, number.length()), "@");
                String lNumber = "";
                String lUser = "";
                String lDomain = "";
                try {
                    lNumber = str_tokens.nextToken();
                    lDomain = str_tokens.nextToken();
                } catch (Exception e) {
                    Log.e("PhoneController", "Error parsing dialed number \"" + number + "\" ", e);
                }
                if (!TextUtils.isEmpty(lNumber)) {
                    lUser = Validator.getSanitizedPhoneNumber(lNumber);
                }
                uriBuilder.append(number.substring(0, 4));
                uriBuilder.append(sPrefix);
                if (TextUtils.isEmpty(lUser)) {
                    uriBuilder.append(number.substring(4, number.length()));
                } else {
                    uriBuilder.append(lNumber);
                    uriBuilder.append('@');
                    uriBuilder.append(lDomain);
                }
            } else {
                // Input with "@" but no "sip:": a sanitized user replaces the user part. A user
                // without letters goes through the dial plan and keeps the given domain, e.g.
                // "555@host" gives "sip:" + prefix + dial-plan result + "@host", with "sip:"
                // swapped for "tel:" when the account uses tel URIs. A user with letters keeps the
                // whole input after "sip:" and the prefix.
                uriBuilder.append("sip:");
                uriBuilder.append(sPrefix);

                StringTokenizer str_tokens = new StringTokenizer(number, "@");
                String lNumber = "";
                String lUser = "";
                String lDomain = "";
                try {
                    lNumber = str_tokens.nextToken();
                    lDomain = str_tokens.nextToken();
                } catch (Exception e) {
                    Log.e("PhoneController", "Error parsing dialed number \"" + number + "\" ", e);
                }

                if (!TextUtils.isEmpty(lNumber)) {
                    lUser = Validator.getSanitizedPhoneNumber(lNumber);
                }

                if (!TextUtils.isEmpty(lUser)) {
                    lNumber = lUser;
                }
                if (!Validator.containsCharacters(lNumber)) {
                    lNormalizedNumber = DialPlanHelper.applyDialPlan(lNumber, acct);
                    uriBuilder.append(lNormalizedNumber);
                    uriBuilder.append('@');
                    uriBuilder.append(lDomain);
                    if (acct.getBool(EAccountSetting.TelUri))
                        uriBuilder.replace(0, 4, "tel:");

                } else {
                    uriBuilder.append(number);

                }

            }
            // For "@" input the call-log number is the number without its pauses; the previous
            // value is kept for writeToCallLog.
            mPrevNumberForCallLog = getNumberForCallLog();
            setNumberForCallLog(number);
            lOutUri = uriBuilder.toString();
        } else {
            if (Validator.containsCharacters(number))
            {
                lNormalizedNumber = number;
                // Because genbandQSfeature returns false in this class, the number plus its pauses
                // is recorded for the call log.
                if (!genbandQSfeature(number)) {
                    mPrevNumberForCallLog = getNumberForCallLog();
                    setNumberForCallLog(lNormalizedNumber + pausesString);
                }
            } else {
                phoneNumber = Validator.getSanitizedPhoneNumber(number);
                // If sanitizing yields nothing, a fallback keeps digits and the listed characters
                // only, e.g. "555-12x3" becomes "555-123".
                if (TextUtils.isEmpty(phoneNumber)) {
                    for (int i = 0; i < number.length(); i++) {
                        Character c = number.charAt(i);
                        if (Character.isDigit(c) || "-_+*#.,@()pw /$:".indexOf(c) > -1) {
                            phoneNumber = phoneNumber + number.charAt(i);
                        }
                    }
                }
                mPrevNumberForCallLog = getNumberForCallLog();
                setNumberForCallLog(phoneNumber + pausesString);
                // The dial plan gets the number without its pauses, while the call log keeps them.
                lNormalizedNumber = DialPlanHelper.applyDialPlan(phoneNumber, acct);
            }

            // Without "@" the account's own domain is used.
            String sDomain = acct.getStr(EAccountSetting.Domain);

            Log.d("PhoneController", "Using domain " + sDomain);

            if (acct.getBool(EAccountSetting.TelUri)) {
                uriBuilder.append("tel:");
            } else {
                uriBuilder.append("sip:");
            }
            uriBuilder.append(sPrefix);
            uriBuilder.append(lNormalizedNumber);
            uriBuilder.append('@');
            uriBuilder.append(sDomain);
            lOutUri = uriBuilder.toString();
        }

        return;
    }

    public boolean isAboutToTransfer() {
        return mIsAboutToTransfer;
    }

    public void setAboutToTransfer(boolean mIsAboutToTransfer) {
        this.mIsAboutToTransfer = mIsAboutToTransfer;
    }

    public boolean isAboutToCallPark() {
        return mIsAboutToCallPark;
    }

    public void setAboutToCallPark(boolean b) {
        mIsAboutToCallPark = b;
    }

    /**
     * Returns whether the stack accepted the hold request; the listener only logs completion, so
     * callers learn the outcome from later state changes.
     */
    public boolean hold(int callId) {
        SipStackManager sipStackManager = getStackManager();
        if (sipStackManager == null)
            return false;
        Log.d("PhoneController", "hold(" + callId + ")");
        CallFeatureListener callFeatureListener = new CallFeatureListener() {
            @Override
            public void featureCompleted(final CallFeatureEvent cfEvent) {
                Log.d("PhoneController", "Hold feature completed");
            }
        };

        boolean holdResult = sipStackManager.getCallManager().hold(callId, callFeatureListener);
        return holdResult;
    }

    /**
     * Blocks the calling thread on the call-log repository. With no outgoing entry, the stored
     * call-log number is cleared and "" is returned.
     */
    public String getLastCalled() {
        CallLogEntity lastCall = BriaGraph.INSTANCE.getCallLogRepo().getLast(CallType.OUTGOING).blockingGet();

        if (lastCall != null)
            return lastCall.getNumberForContacts();

        setNumberForCallLog("");
        return getNumberForCallLog();
    }

    public CallLogEntity getLastCallLogEntity() {
        return BriaGraph.INSTANCE.getCallLogRepo().getLast(CallType.OUTGOING).blockingGet();
    }

    public boolean callVoiceMail(Account account, boolean bSuppressCallUI) {
        // Dials the account's VMNumber with the given UI suppression flag; an empty VMNumber
        // returns false without trying.
        String vmNumber = account.getStr(EAccountSetting.VMNumber);

        if (!TextUtils.isEmpty(vmNumber)) {
            DialData ddVoiceMsg = new DialData(vmNumber, account, "", false, false, CallData.ECallType.Generic, CallData.ECallType.Generic, false, null);
            ddVoiceMsg.suppressCallUI = bSuppressCallUI;

            return callWithDialData(ddVoiceMsg);
        }

        return false;
    }

    public String callVoiceMail(Account acc) {
        // Returns null when the dial was started, the error text when it failed, a no-account
        // message when VMNumber is null, and a prompt to enter the voicemail number when it is
        // empty.
        String s = null;
        String vmNumber = acc.getStr(EAccountSetting.VMNumber);

        if (!TextUtils.isEmpty(vmNumber)) {
            if (!call(vmNumber, acc, "")) {
                if (getLastError() != null)
                    s = getLastError().getDescription();
            }
        } else if (vmNumber == null) {
            s = getContext().getString(R.string.tNoSipActiveAccount);
        } else {
            s = String.format(getContext().getString(R.string.tEnterThe), getContext().getString(R.string.tVMNumber));
        }

        return s;
    }

    public BriaError getLastError() {
        return mBriaError;
    }

    /**
     * Final cleanup for a call id. For the matching tracked call it publishes quality, sends
     * reports, writes the call log and analytics, then removes the call from mCalls and the stack;
     * the phone state and held calls are then recomputed from the calls left. A negative id skips
     * the per-call work but still recomputes the state.
     */
    public void idle(final int callId) {
        SipStackManager sipStackManager = getStackManager();
        if (sipStackManager == null)
            return;
        Log.d("PhoneController", "Idle(" + callId + ")");
        // Call quality is published here, before the statistics object is cleared further down.
        if (mCurrentCallStats != null && callId == mCurrentCallStats.getID()) {

            // Process the call quality before setting current active call stats to null.
            processCallQualityAction();
        }

        boolean isCallFound = false;
        if (callId >= 0)
            synchronized (mCalls) {
                for (final CallData call : mCalls) {
                    if (callId == call.getCallId()) {
                        isCallFound = true;

                        // The quality report and the no-audio check run only for the call the
                        // current statistics track.
                        if (mCurrentCallStats != null && callId == mCurrentCallStats.getID()) {
                            sendVqMonReport(call);
                            processNoAudio(call);
                        }

                        // Frees the ignore slot so a later call that reuses the id is checked
                        // again.
                        for (int i = 0; i < MAX_CALLS; i++) {
                            if (audioFixIgnoreCallIds[i] == callId) {
                                audioFixIgnoreCallIds[i] = -1;
                                break;
                            }
                        }

                        writeToCallLog(call);

                        terminatePausesThread();


                        // Observers get the number of calls left once this one is removed.
                        fireCallEndedEvent(mCalls.size() - 1);

                        Account account = call.getAccount();
                        if (account != null) {
                            boolean bEncryptAudio = false;
                            EEncryptAudio encryptAudio = (EEncryptAudio) account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);
                            if (encryptAudio == EEncryptAudio.Always)
                                bEncryptAudio = true;
                            call.setIsAudioEncrypted(bEncryptAudio);

                        }

                        collectAnalyticsData(call);

                        String callStats = sipStackManager.getCallManager().getCallStatistics(callId);

                        if (!TextUtils.isEmpty(callStats.trim()))
                            Log.i("PhoneController", "Call statistics for callId " + callId + ":\n" + callStats);
                        else
                            Log.i("PhoneController", "Call statistics for callId is null/empty");
                    }
                }
            }

        // Removal happens after the loop, outside the iteration over mCalls.
        if (isCallFound) {
            removeCall(callId);
        }

        if (mCurrentCallStats != null && callId == mCurrentCallStats.getID()) {
            Log.d("PhoneController", "Active call disconnected");
            mCurrentCallStats = null;
        }

        if (!mCalls.isEmpty()) {
            boolean isInOtherCall = false;
            synchronized (mCalls) {
                for (final CallData call : mCalls) {
                    // Remaining calls still being set up decide the state: direction 1 gives
                    // eIncomingVoipCall, any other direction eRinging; if none is being set up,
                    // the state becomes eInCall.
                    if (ECallStates.STATE_INCOMING == call.getCallState() || ECallStates.STATE_EARLY == call.getCallState() || ECallStates.STATE_CALLING == call.getCallState()) {
                        if (call.getDirection() == 1) {
                            Log.d("PhoneController", "There was an incoming call before this call was hung up");
                            resetPhoneState(IPhoneCtrlEvents.EPhoneState.eIncomingVoipCall);
                        } else {
                            Log.d("PhoneController", "There was an outgoing call before this call was hung up");
                            resetPhoneState(IPhoneCtrlEvents.EPhoneState.eRinging);
                        }
                        isInOtherCall = true;
                    }
                    // resume a call that was put on hold by the call that just ended
                    if (call.getOnHold() && !isNativeCallInProgress()) {
                        Log.d("PhoneController", "Resume call because active call was hung up");
                        if (call.getForcedHoldByVOIPCall()) {
                            if (call.getForcedHoldByVOIPCallId() == callId) {
                                // Only calls whose forced hold was caused by the ended call are
                                // resumed, and only when no statistics are tracked or they belong
                                // to the held call; nothing is resumed while a native call is
                                // active.
                                if ((mCurrentCallStats == null) || (mCurrentCallStats.getID() == call.getCallId())) {
                                    Log.d("PhoneController", "Resume call upon active call hang up because it was held by active call");
                                    call.setForcedHoldByVOIPCall(false);
                                    call.setForcedHoldByVOIPCallId(-1);
                                    resume(call.getCallId());
                                }
                            }
                        }
                    }
                }
            }
            if (!isInOtherCall)
                resetPhoneState(IPhoneCtrlEvents.EPhoneState.eInCall);
        } else {
            // With no calls left, routing goes back to the default unless a restore after a native
            // call is pending, the mute is lifted, and the incoming-call wake lock is released.
            if (!mRestoreDevice)
                setDefaultAudioOutput();
            resetPhoneState(IPhoneCtrlEvents.EPhoneState.eIdle);
            setMicrophoneMute(false);
            IncomingCallWakeLock.INSTANCE.releaseWakeLock();

        }

    }

    /**
     * Picks the first disconnected call in a snapshot of mCalls; the result is null, with an error
     * logged, when there is none.
     */
    private void copyLastCallData() {
        ArrayList<CallData> call = getCallListCopy();
        mCDLastCall = null;

        for (final CallData c : call) {
            if (c.getCallState() == ECallStates.STATE_DISCONNECTED) {
                mCDLastCall = c;
                return;
            }
        }

        Log.e("PhoneController", "Unable to find call");
    }

    public CallData getLastCall() {
        return mCDLastCall;
    }


    public int getCallCount() {
        return mCalls.size();
    }

    public ArrayList<CallData> getCallListCopy() {
        ArrayList<CallData> call = new ArrayList<CallData>();

        // ArrayList.addAll reads the source through toArray, which the synchronized wrapper runs
        // under its lock, so the copy is taken in one step.
        call.addAll(mCalls);

        return call;
    }

    /**
     * Linear search by id; an unknown id logs a warning and returns null, so callers check the
     * result.
     */
    public CallData getCall(final int callId) {
        for (final CallData call : mCalls) {
            if (call.getCallId() == callId) {
                return call;
            }
        }
        Log.w("PhoneController", "getCall - Could not find call for callId: " + callId);
        return null;
    }

    public void resetPhoneState(IPhoneCtrlEvents.EPhoneState phoneState) {
        mPhoneState = phoneState;
        fireOnPhoneStateChanged(phoneState);
    }

    public void conference() {


        // Merges all calls through connectCallMedia and refuses while a native call is active.
        // Before the merge, recording is paused for each call, one id at a time, through the
        // reused one-element array.
        int[] mergedCallIds = new int[1];
        final SipStackManager sipStackManager = getStackManager();
        if (sipStackManager == null)
            return;

        Log.d("PhoneController", "Conference");
        if (isNativeCallInProgress()) {
            Log.d("PhoneController", "Conference : Failure(native call in progress)");
            return;
        }

        CallFeatureListener callFeatureListener = new CallFeatureListener() {
            @Override
            public void featureCompleted(final CallFeatureEvent cfEvent) {
                Log.i("PhoneController", "Conference : Success");
            }
        };


        for (final CallData call : mCalls) {
            mergedCallIds[0] = call.getCallId();
            if (sipStackManager.getCallManager().isCallRecordingActive(mergedCallIds)) {
                sipStackManager.getCallManager().pauseCallRecording(mergedCallIds, false);

            }
        }
        sipStackManager.getCallManager().connectCallMedia(callFeatureListener);

    }



    public boolean hangup(final int callId) {
        SipStackManager sipStackManager = getStackManager();
        if (sipStackManager == null)
            return false;
        Log.d("PhoneController", "hangup() " + callId);
        // The statistics for this call are finished before the hangup request goes out.
        if (mCurrentCallStats != null && mCurrentCallStats.getID() == callId) {
            mCurrentCallStats.finish();
        }


        sipStackManager.getCallManager().hangupCall(callId);
        // With FeatureAutoRsmHldCallAfter2ndEnd and two tracked calls, one of them is resumed:
        // entry 0 if it is on hold, otherwise entry 1. The method returns true whenever a stack
        // exists, whatever the call manager does.
        if (mSettings.getBool(ESetting.FeatureAutoRsmHldCallAfter2ndEnd)) {
            if (mCalls.size() == 2) {
                if (mCalls.get(0).getOnHold()) {
                    resume(mCalls.get(0).getCallId());
                } else {
                    resume(mCalls.get(1).getCallId());
                }
            }
        }
        return true;
    }

    public boolean hangup(int callId, boolean ignoreAudioFix) {
        // Stores the id in the first free ignore slot so processNoAudio skips the call; if every
        // slot is taken the id is not stored, and the hangup still goes ahead.
        if (ignoreAudioFix) {
            for (int i = 0; i < MAX_CALLS; i++) {
                if (audioFixIgnoreCallIds[i] == -1) {
                    audioFixIgnoreCallIds[i] = callId;
                    break;
                }
            }
        }
        return hangup(callId);
    }

    public boolean hangupAll() {

        SipStackManager sipStackManager = getStackManager();
        if (sipStackManager == null)
            return false;
        Log.d("PhoneController", "hangupAll()");

        // Before onReadyCtrl or after destroy this does nothing, yet it still returns true when a
        // stack is reachable.
        if (mReady) {

            sipStackManager.getCallManager().hangupAllCalls();
        }
        return true;
    }

    public boolean resume(final int callId) {
        Log.d("PhoneController", "Resume : " + callId);
        if (mCalls.isEmpty()) {
            Log.e("PhoneController", "Resume : Failure(call list is empty)");
            return false;
        }
        // A native call refuses the resume, and the call's state is dispatched again so the UI
        // shows it still held; on a 200 completion the current output is applied again.
        if (mNativeCallInProgress) {
            Log.w("PhoneController", "Resume : Failure(cannot proceed, native call is in progress)");
            onCallStateChange(callId);
            return false;
        }

        boolean isResumeRequestProcessed = false;

        final SipStackManager sipStackManager = getStackManager();

        CallFeatureListener callFeatureListener = new CallFeatureListener() {
            @Override
            public void featureCompleted(final CallFeatureEvent cfEvent) {
                if (cfEvent != null && cfEvent.getStatusCode() == SipResponseCode.SC_OK.getCode()) {
                    Log.i("PhoneController", "Resume : Success(call-id " + callId + " resumed)");
                    if (sipStackManager != null)
                        sipStackManager.getSoundManager().setAudioOutput(mPhoneAudioOutput);
                } else {
                    Log.d("PhoneController", "Resume : Failure(unable to resume call-id " + callId + ")");
                }
            }
        };

        if (sipStackManager != null) {
            isResumeRequestProcessed = sipStackManager.getCallManager().resume(callId, callFeatureListener);
            // A refused request also dispatches the call's state again.
            if (!isResumeRequestProcessed)
                onCallStateChange(callId);
        }

        return isResumeRequestProcessed;
    }

    public void transfer(final int callId, final String target, final Account account) {

        Log.d("PhoneController", "Transfer : Initiating transfer to " + target);

        // Blind transfer. An empty target, or no account given and no primary account, sets an
        // error and returns. With FeatureUseDtmfTransfer the target is sent as DTMF on the call
        // instead. Otherwise the target is normalized, the call is held if it is not already, and
        // the transfer runs when the hold completes or at once if the call was already held.
        if (TextUtils.isEmpty(target)) {
            Log.e("PhoneController", "Transfer : Failure(target uri is empty)");
            String msg = getContext().getString(R.string.msgTransferError);
            mBriaError = new BriaError(msg);

            return;
        }

        Account transferAccount = account;
        if (transferAccount == null) {
            transferAccount = mAccounts.getPrimaryAccount();
        }

        if (transferAccount == null) {
            Log.e("PhoneController", "Transfer : Failure(account is null)");
            String msg = getContext().getString(R.string.tNoSipActiveAccount);
            mBriaError = new BriaError(msg);
            return;
        }

        String phoneNumber = target;
        if (mSettings.getBool(ESetting.TurnLettersToNumbers)) {
            phoneNumber = PhoneNumberUtils.convertedLettersToNumbers(phoneNumber);
        }


        if (mSettings.getBool(ESetting.FeatureUseDtmfTransfer)) {
            dtmfTransfer(callId, phoneNumber, false);
            return;
        }

        final String transferUri = normalizeSipUri(phoneNumber, transferAccount, transferAccount.getStr(EAccountSetting.Domain));
        final SipStackManager sipStackManager = getStackManager();

        CallFeatureListener callFeatureListener = new CallFeatureListener() {
            @Override
            public void featureCompleted(final CallFeatureEvent holdFeatureEvent) {

                CallFeatureListener transferFeatureListener = new CallFeatureListener() {
                    @Override
                    public void featureCompleted(final CallFeatureEvent cfEvent) {
                        Log.i("PhoneController", "Transfer : TransferFeature completed");
                        CallData call = getCall(callId);
                        if (call != null)
                            call.setBlindTransferInited(false);
                        if (cfEvent != null) {
                            // A failed transfer resumes the call only if this transfer held it,
                            // and resets the call's transfer status to 0.
                            if (cfEvent.getStatusCode() != SipResponseCode.SC_OK.getCode()) {
                                Log.i("PhoneController", "Transfer : Failure(Blind transfer failed for call-id " + callId + ")");

                                // resume the call
                                if (call != null) {
                                    if (call.getForcedHoldByVOIPCall()) {
                                        if (call.getForcedHoldByVOIPCallId() == callId) {
                                            Log.i("PhoneController", "Transfer : Failure(Blind transfer failed, resume the held call " + callId + ")");
                                            call.setForcedHoldByVOIPCall(false);
                                            call.setForcedHoldByVOIPCallId(-1);
                                            resume(callId);
                                        }
                                    }
                                }
                                if (call != null)
                                    call.setTransferStatus(0);
                            } else {
                                Log.i("PhoneController", "Transfer : Success(Blind transfer completed for call-id " + callId + ")");
                            }
                        }
                    }
                };

                // The call is marked as held by itself only when a hold event arrived. A call
                // already on hold arrives here with a null event and stays unmarked, so a failed
                // transfer does not resume a call the user held.
                CallData call = getCall(callId);
                if (call != null && holdFeatureEvent != null) {
                    call.setForcedHoldByVOIPCall(true);
                    call.setForcedHoldByVOIPCallId(callId);
                }

                boolean isRequestProcessed = false;
                if (sipStackManager != null) {
                    isRequestProcessed = sipStackManager.getCallManager().transferCall(callId, transferUri, transferFeatureListener);
                    if (!isRequestProcessed) {
                        String msg = getContext().getString(R.string.tPhoneTabTransferNotPossible);
                        mBriaError = new BriaError(msg);
                        Log.e("PhoneController", "Transfer : Failure(unable to transfer to " + transferUri + ")");
                    }
                }
            }
        };

        CallData call = getCall(callId);
        if (call != null)
            call.setBlindTransferInited(true);
        if (call != null && !call.getOnHold()) {
            if (sipStackManager != null)
                sipStackManager.getCallManager().hold(callId, callFeatureListener);
        } else {
            // Calls already on hold, or unknown ids, skip the hold step and go straight to the
            // transfer.
            callFeatureListener.featureCompleted(null);
        }

    }

    /**
     * DTMF Transfer
     * @param callId - Call-ID
     * @param sipUri - SIP URI
     * @param attendedTransfer - attended transfer or not. If true, attach observer to
     *                           detect call-ended state
     */
    private void dtmfTransfer(final int callId, final String sipUri,
                              final boolean attendedTransfer) {
        // The target is reduced to dialable characters and inserted into the DtmfTransferSequence
        // setting with String.format; each comma in the result becomes a 250 ms pause in
        // processDtmfSend. A warning is logged when the primary account does not use SIP INFO for
        // DTMF.
        Log.d("PhoneController", "DtmfTransfer : callId = " + callId
                + ", sipUri = " + sipUri
                + ", attendedTransfer = " + attendedTransfer);
        Account pAccount = mAccounts.getPrimaryAccount();
        if (pAccount != null) {
            EDtmfType type = pAccount.getEnum(EAccountSetting.DtmfType,
                    EDtmfType.class);
            if (type != EDtmfType.SIP) {
                Log.w("PhoneController", "DtmfTransfer : DTMF type is [" + type
                        + "] but it should be SIP INFO, so transfer can be failed");
            }
        }

        final String targetUri = prepareNumberForNativeDialer(sipUri);
        if (TextUtils.isEmpty(targetUri)) {
            Log.e("PhoneController", "DtmfTransfer : Failure(target uri is empty)");
            String errorText = getContext().getString(R.string.msgTransferError);
            mBriaError = new BriaError(errorText);
            return;
        }

        final String dtmfTransferFormattedNumber = String.format(
                mSettings.getStr(ESetting.DtmfTransferSequence), targetUri);
        Log.d("PhoneController", "DtmfTransfer : dtmfTransferFormattedNumber = "
                + dtmfTransferFormattedNumber);

        Runnable r = () -> processDtmfSend(callId, dtmfTransferFormattedNumber);

        if (attendedTransfer) {
            // attach observer for catching call ended state
            Log.d("PhoneController", "DtmfTransfer : attach observer for call ended event");
            // Detaching first keeps the observer registered only once when several attended
            // transfers run.
            mObservers.detachObserver(mDtmfTransferCallEndedObserver);
            mObservers.attachWeakObserver(mDtmfTransferCallEndedObserver);
        }
        // Sent on a new thread so the pauses do not block the caller.
        new Thread(r, "DtmfTransferThread").start();
    }

    private void processDtmfSend(int callId, String dtmfTransferFormattedNumber) {
        // Commas come back as tokens, so each comma is one 250 ms pause; e.g. "1,,23" sends "1",
        // waits 500 ms, then sends "23" as one sendDtmf call with a local tone. An interrupted
        // pause is logged and the sequence continues.
        StringTokenizer tokenizer = new StringTokenizer(dtmfTransferFormattedNumber,
                                                        ",",
                                                        true);
        while (tokenizer.hasMoreTokens()) {
            String s = tokenizer.nextToken();
            if (",".equals(s)) {
                Log.d("PhoneController", "DtmfTransfer : PAUSE 250ms");
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    Log.e("PhoneController", e.toString());
                }
            } else {
                sendDtmf(callId, s);
            }
        }
    }

    public void transferReplace(final int callId1, final int callId2) {
        if (mSettings.getBool(ESetting.FeatureUseDtmfTransfer)) {
            // DTMF transfer
            CallData callData1 = getCall(callId1);
            // DTMF variant of the attended transfer: call 1's remote URI is sent as DTMF over call
            // 2, and the observer hangs up the remaining call once the first one ends. Without the
            // setting, the stack transfers with Replaces.
            String uri = callData1.getRemoteUri();
            dtmfTransfer(callId2, uri, true);
        } else {
            // transfer with replaces
            final SipStackManager stackManager = getStackManager();
            if (stackManager == null) {
                return;
            }
            CallFeatureListener listener = new CallFeatureListener() {
                @Override
                public void featureCompleted(CallFeatureEvent event) {
                    Log.i("PhoneController", "Call-id " + callId1 + ", " + callId2 + ", attended transfer completed");
                }
            };
            stackManager.getCallManager().transferWithReplaces(callId1, callId2, listener);
        }
    }

    public void splitConference() {
        final SipStackManager stackManager = getStackManager();
        if (stackManager == null) {
            return;
        }
        Log.d("PhoneController", "SplitConference");

        // Every tracked call joins the split; an active recording is split and paused first.
        int callIds[] = new int[mCalls.size()];
        for(int idx = 0; idx < mCalls.size(); ++idx){
            callIds[idx] = mCalls.get(idx).getCallId();
        }

        if (stackManager.getCallManager().isCallRecordingActive(callIds)) {
            stackManager.getCallManager().splitAndPauseConferenceCallRecording(callIds);
        }

        CallFeatureListener listener = new CallFeatureListener() {
            @Override
            public void featureCompleted(CallFeatureEvent event) {
                Log.i("PhoneController", "SplitConference : Success");
            }
        };
        stackManager.getCallManager().splitConference(listener);
    }

    public void sendDtmf(int callId, String aCharacter) {
        // A character not in ARRAY_DTMF maps to -1 and plays no local tone, but it is still sent
        // to the stack.
        playDtmfLocally(findDtmfToIntCode(aCharacter), true);
        sendDtmfWithoutSound(callId, aCharacter);
    }

    public void sendDtmfWithoutSound(int callId, String aCharacter) {

        final SipStackManager stackManager = getStackManager();
        if (stackManager != null) {
            stackManager.getCallManager().sendDtmf(callId, aCharacter);
        }
    }

    /**
     * Returns the character's position in ARRAY_DTMF, ignoring case; positions match the
     * ToneGenerator DTMF constants (TONE_DTMF_0 is 0, TONE_DTMF_S is 10, TONE_DTMF_D is 15). E.g.
     * "a" gives 12, and anything not listed gives -1.
     */
    private int findDtmfToIntCode(String aDtmf) {
        int blListOfDtmfEvent = -1;

        for(int blHelper = 0; blHelper < ARRAY_DTMF.length; blHelper++){
            if(ARRAY_DTMF[blHelper].equalsIgnoreCase(aDtmf)){
                blListOfDtmfEvent = blHelper;
                break;
            }
        }
        return blListOfDtmfEvent;
    }

    public IPhoneCtrlEvents.EPhoneState getPhoneState(){
        return mPhoneState;
    }

    /**
     * Plays the tone without muting the microphone; playDtmfLocally ignores ids outside 0 to 11.
     */
    public void playDtmf(int dtmf) {
        playDtmfLocally(dtmf, false);
    }

    public boolean isConferenceCall(){
        // A conference needs between 2 and MAX_CALLS calls, the eInCall state, and every call
        // flagged as in conference; e.g. two calls with one not merged, or the phone in eRinging,
        // give false. While this is true, getActiveCall, getOutgoingCall and getIncomingCall all
        // return null.
        if (mCalls.size() <= MAX_CALLS && mCalls.size() >= 2 && mPhoneState == IPhoneCtrlEvents.EPhoneState.eInCall) {
            for (CallData data : mCalls) {
                if (!data.getInConference()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void setSavedDialerNumber(String aDialer_number){
        mSavedDialerNumber = aDialer_number;
    }

    public String getSavedDialerNumber(){
        return mSavedDialerNumber;
    }

    public void setMicrophoneMute(boolean muted){
        Log.d("PhoneController", "setMicrophoneMute(" + muted + ")");
        final SipStackManager stackManager = getStackManager();
        if (stackManager != null){
            stackManager.getSoundManager().setMicrophoneMute(muted);
        }
    }

    /**
     * Passes showHud through to the sound manager; playDtmfLocally uses this form with false for
     * its short mute.
     */
    public void setMicrophoneMute(boolean muted, boolean showHud){
        Log.d("PhoneController", "setMicrophoneMute(" + muted + ")");
        final SipStackManager stackManager = getStackManager();
        if (stackManager != null){
            stackManager.getSoundManager().setMicrophoneMute(muted,showHud);
        }
    }

    private void saveInternalMicrophoneState(boolean muteState) {
        Log.d("PhoneController", "saveInternalMicrophoneState(" + muteState + ")");
        mInternalMicState = muteState;
    }

    private void restoreInternalMicrophoneState(){
        Log.d("PhoneController","restoreInternalMicrophoneState(" + mInternalMicState + ")");
        setMicrophoneMute(mInternalMicState);
    }

    private void restoreInternalPhoneOutputState(){
        Log.d("PhoneController","restoreInternalPhoneOutputState: " + mPhoneAudioOutput);
        setPhoneAudioOutput(mPhoneAudioOutput);
    }

    public boolean isMicrophoneMuted(){
        // Reports muted when no stack is attached.
        boolean isMicrophoneMuted = true;
        final SipStackManager stackManager = getStackManager();
        if (stackManager != null){
            isMicrophoneMuted = stackManager.getSoundManager().isMicrophoneMuted();
        }
        return isMicrophoneMuted;
    }

    public boolean isTurnOffRecordingPossible(int[] callIds)
    {
        final SipStackManager stackManager = getStackManager();
        // Without a stack this returns false without asking the call manager.
        final boolean isTurnOff = (stackManager != null);
        return isTurnOff && stackManager.getCallManager().isTurnOffRecordingPossible(callIds);
    }

    public boolean isTurnOnRecordingPossible(){
        int[] callIds = _getCallIdsForCallRecordingAction();

        final SipStackManager stackManager = getStackManager();
        final boolean isTurnOn = (callIds != null && stackManager != null);
        return isTurnOn && stackManager.getCallManager().isTurnOnRecordingPossible(callIds);
    }

    public boolean isTurnOffRecordingPossible(){
        int[] callIds = _getCallIdsForCallRecordingAction();
        final SipStackManager stackManager = getStackManager();
        final boolean isTurnOff = (callIds != null && stackManager != null);
        return isTurnOff && stackManager.getCallManager().isTurnOffRecordingPossible(callIds);
    }

    public void turnOnCallRecording(){
        // MINUS_ONE is the default request type noted on the overload below.
        turnOnCallRecording(CallRecordingStateChanged.MINUS_ONE);
    }

    /**
     *
     * @param pendingRecordingRequest
     * For default value please use CallRecordingStateChanged.MINUS_ONE
     */
    public void turnOnCallRecording(CallRecordingStateChanged pendingRecordingRequest){
        SipStackManager stackManager = getStackManager();
        if (stackManager == null){
            return;
        }
        // Needs both RECORD_AUDIO and WRITE_EXTERNAL_STORAGE. If any is missing, the request is
        // parked and only the first denied permission is requested, under code 108, which
        // onRequestPermissionsResult recognises.
        HashSet<String> permissions = new HashSet<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Set<String> deniedPermissions = PermissionHandler.checkMultiplePermissions(getContext(), permissions);

        if (!deniedPermissions.isEmpty()) {
            this.pendingRecordingRequest = pendingRecordingRequest;
            // 108 is the call recording permission request code
            PermissionHandler.notify(deniedPermissions.iterator().next(), 108,
                    getContext().getString(R.string.tPermissionRecordAudio));
            return;
        }

        // Null ids mean nothing can be recorded: all conference parties are held, or there is no
        // active call that is not held.
        int[] callIds = _getCallIdsForCallRecordingAction();
        if (callIds == null){
            Log.e("PhoneController","callRec: turnOnCallRecording(): Unexpected case - invalid callIds");
            return;
        }

        // Already recording and not paused means there is nothing to start.
        if (stackManager.getCallManager().isCallRecordingActive(callIds) && !stackManager.getCallManager().isCallRecordingPaused(callIds)){
            Log.e("PhoneController","callRec: Unexpected case - recording is already on");
            return;
        }

        // The same call starts a new recording or resumes a paused one; whether a tone plays
        // follows shouldPlayRecordingTone.
        stackManager.getCallManager().startOrResumeCallRecording(callIds,false, shouldPlayRecordingTone());
        for (int callId: callIds){
            for(CallData call : mCalls){
                if (call.getCallId() == callId){
                    call.setCallRecorded(true);
                }
            }
        }
        this.fireOnCallRecordingStateChanged(CallRecordingStateChanged.CALL_RECORDING_STATE_CHANGED);
    }

    /**
     * Handles the result of the call recording permission request
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        // Only code 108 and the first grant result are checked: a grant replays the parked request
        // once, a denial drops it.
        if (grantResults.length > 0 && requestCode == 108) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.pendingRecordingRequest != null){
                    CallRecordingStateChanged pendingRequest = this.pendingRecordingRequest;
                    this.pendingRecordingRequest = null;
                    this.turnOnCallRecording(pendingRequest);
                }
            } else {
                this.pendingRecordingRequest = null;
                Log.w("PhoneController", "onRequestPermissionsResult - call recording permission is denied");
            }
        }
    }

    public void turnOffCallRecording(){
        final SipStackManager stackManager = getStackManager();
        if (stackManager == null){
            return;
        }

        int[] callIds = _getCallIdsForCallRecordingAction();
        if (callIds == null){
            Log.e("PhoneController","callRec: turnOffCallRecording(): Unexpected case - invalid callIds");
            return;
        }

        // Turning recording off pauses it rather than ending it, and an already paused recording
        // is left alone.
        if (stackManager.getCallManager().isCallRecordingActive(callIds) && stackManager.getCallManager().isCallRecordingPaused(callIds)){
            Log.e("PhoneController","callRec: turnOffCallRecording() - callRec is already paused, callIds=" + CallManager.getCallRecLogStr(callIds));
            return;
        }
        stackManager.getCallManager().pauseCallRecording(callIds,false);

        this.fireOnCallRecordingStateChanged(CallRecordingStateChanged.CALL_RECORDING_STATE_CHANGED);
    }

    private int[] _getCallIdsForCallRecordingAction(){
        int callIds[] = null;

        // For a conference the first two list entries are used: null when both are held, otherwise
        // their ids in ascending order, e.g. ids 7 and 3 give [3, 7]. For a single call, the phone
        // must be in eInCall with an active call held neither locally nor remotely.
        if (this.isConferenceCall()){
            CallData call1 = mCalls.get(0);
            CallData call2 = mCalls.get(1);
            boolean call1Held = call1.getOnHold() || call1.getRemoteHold();
            boolean call2Held = call2.getOnHold() || call2.getRemoteHold();

            if (call1Held  && call2Held){
                return callIds;
            } else {
                // conference call recording must be done for connected calls only,
                // call ids are given in ascending order
                callIds = new int[]{
                            call1.getCallId() < call2.getCallId() ? call1.getCallId() : call2.getCallId(),
                            call1.getCallId() < call2.getCallId() ? call2.getCallId() : call1.getCallId()
                        };
            }
        }
        else // not a conference
        {
            CallData activeCall = this.getActiveCall();
            if (this.getPhoneState() == IPhoneCtrlEvents.EPhoneState.eInCall && activeCall != null){
                boolean isActiveCallHeld = activeCall.getOnHold() || activeCall.getRemoteHold();
                if (isActiveCallHeld){
                    return callIds;
                } else {
                    callIds = new int[]{activeCall.getCallId()};
                }
            }
        }
        return callIds;
    }

    public boolean isNativeCallInProgress() {
        return mNativeCallInProgress;
    }

    /*
     * Swaps the active call and the held call when exactly two calls exist.
     * An incoming call is not put on hold, an outgoing call in progress is cancelled.
     */
    public void swap() {
        Log.d("PhoneController", "Swap");
        // Swap needs exactly two calls and no swap already in progress.
        if((mCalls.size() == 2) && (mSwapCall == false)) {

            CallData activeCall = null;
            CallData onHoldCall = null;
            boolean incomingState = false;
            boolean outgoingState = false;

            try {
                synchronized (mCalls) {
                    // Held calls set onHoldCall and confirmed calls set activeCall. A ringing
                    // incoming call or a dialing outgoing call becomes the active call only if no
                    // confirmed call was seen before it, and it records which special case
                    // applies.
                    for (CallData data : mCalls) {
                        if(data.getCallState() == ECallStates.STATE_ON_HOLD) {
                            onHoldCall = data;
                        } else if((data.getCallState() == ECallStates.STATE_CONFIRMED)) {
                            activeCall = data;
                        } else if(((data.getCallState() == ECallStates.STATE_INCOMING) ||
                                    (data.getCallState() == ECallStates.STATE_EARLY)) &&
                                    (data.getDirection() == 1)) {
                            if(activeCall == null) {
                                activeCall = data;
                                incomingState = true;
                            }
                        } else if(((data.getCallState() == ECallStates.STATE_CALLING) ||
                                    (data.getCallState() == ECallStates.STATE_EARLY)) &&
                                    (data.getDirection() == 0)) {
                            if(activeCall == null) {
                                activeCall = data;
                                outgoingState = true;
                            }
                        }
                    }
                }
                // If neither call matched any branch, there is nothing to swap.
                if(activeCall == null && onHoldCall == null) {
                    Log.e("PhoneController", "Swap : Failure(calls have to be in confirmed state to swap)");
                    return;
                }
                // Whichever of the pair is still unknown is taken to be the other list entry.
                if(activeCall == null) {
                    if(mCalls.get(0).getCallId() == onHoldCall.getCallId()) {
                        activeCall = mCalls.get(1);
                    } else {
                        activeCall = mCalls.get(0);
                    }
                } else {
                    if(mCalls.get(0).getCallId() == activeCall.getCallId()) {
                        onHoldCall = mCalls.get(1);
                    } else {
                        onHoldCall = mCalls.get(0);
                    }

                }
                // callToBeSwapped is the call that will be resumed, and activeCall becomes the
                // call to hold. callToBeSwapped is the currently active call only when that call
                // was force-held or the requested id points at the held call; otherwise it is the
                // held call. Example: A confirmed and B held with no requested id gives hold A,
                // resume B.
                final CallData callToBeSwapped = (activeCall.getForcedHoldByVOIPCall() ||
                        ((getRequestedCallId() != -1) &&
                            (getRequestedCallId() != activeCall.getCallId()) &&
                            (getRequestedCallId() == onHoldCall.getCallId()))) ?
                                    activeCall : onHoldCall;
                activeCall = (callToBeSwapped == onHoldCall) ? activeCall : onHoldCall;

                final int currentActiveCallId = callToBeSwapped.getCallId();
                final int activeCallId = activeCall.getCallId();
                final SipStackManager stackManager = getStackManager();

                // Completion of the hold step, where a 400 Bad Request aborts the swap. The call
                // is then resumed only if its forced hold was caused by the call just held; a call
                // the user held stays held, and its state is dispatched again.
                CallFeatureListener listener = new CallFeatureListener() {
                    @Override
                    public void featureCompleted(CallFeatureEvent event) {
                        if (event != null && event.getStatusCode() == SipResponseCode.SC_BAD_REQUEST.getCode()) {
                            mSwapCall = false;
                            Log.e("PhoneController", "Swap : Failure(cannot swap calls, hold failed)");
                            return;
                        }
                        CallFeatureListener listener = new CallFeatureListener() {
                            @Override
                            public void featureCompleted(CallFeatureEvent event) {
                                mSwapCall = false;
                                Log.d("PhoneController", "Swap : Success");
                                if(getRequestedCallId() != currentActiveCallId) {
                                    setRequestedCallId(currentActiveCallId);
                                }
                            }
                        };
                        if(callToBeSwapped.getForcedHoldByVOIPCall() &&
                                (callToBeSwapped.getForcedHoldByVOIPCallId() == activeCallId)) {
                            Log.i("PhoneController", "Active call held, resuming held call");
                            callToBeSwapped.setForcedHoldByVOIPCall(false);
                            callToBeSwapped.setForcedHoldByVOIPCallId(-1);
                            if(stackManager != null) {
                                if(!stackManager.getCallManager().resume(callToBeSwapped.getCallId(), listener)) {
                                    Log.e("PhoneController", "Unable to execute resume");
                                    listener.featureCompleted(null);
                                }
                            }
                        } else {
                            Log.d("PhoneController", "Call to be resumed was actively held by the user");
                            listener.featureCompleted(null);
                            onCallStateChange(callToBeSwapped.getCallId());
                        }
                    }
                };

                // Marks the held call as force-held by the call being resumed, so a later swap or
                // idle can resume it automatically.
                boolean forcedHold = false;
                if(!incomingState && !outgoingState && !activeCall.getOnHold()) {
                    // Set forcedHold to get hold the current call
                    forcedHold = true;
                }
                // An incoming call is not held and an outgoing call is cancelled rather than held;
                // both go straight to the resume step.
                if(incomingState) {
                    // the incoming call is not put on hold
                    Log.d("PhoneController", "Swap : Skipping call hold on the incoming call");
                    mSwapCall = true;
                    listener.featureCompleted(null);
                } else if(outgoingState) {
                    // cancel outgoing call and don't put on hold.
                    activeCall.setCallCancelled(true);
                    updateCallDataAsync(activeCall.getRemoteUri(), activeCall, activeCall.getRemoteDisplayName());
                    Log.d("PhoneController", "Swap : Cancelling the outgoing call");
                    if(stackManager != null) {
                        stackManager.getCallManager().hangupCall(activeCall.getCallId());
                    }
                    mSwapCall = true;
                    listener.featureCompleted(null);
                } else {
                    if (activeCall.getOnHold()) {
                        Log.d("PhoneController", "Swap : Current call already on hold");
                        mSwapCall = true;
                        listener.featureCompleted(null);
                    } else {
                        // The flags are set only when the hold request was accepted, or when no
                        // stack is attached; mSwapCall then stays true until the listener runs.
                        if(stackManager == null ||
                           stackManager.getCallManager().hold(activeCall.getCallId(), listener)) {
                            activeCall.setForcedHoldByVOIPCall(forcedHold);
                            activeCall.setForcedHoldByVOIPCallId(forcedHold ? callToBeSwapped.getCallId() : -1);
                            mSwapCall = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure resets the in-progress flag so the swap can be tried again.
                CrashInDebug.with("PhoneController",e);
                mSwapCall = false;
            }
        } else {
            Log.e("PhoneController", "Swap : Failure(call size " + mCalls.size()+ " swap in progress = " + mSwapCall + ")");
        }
    }

    public boolean isSwapInProgress() {
        return mSwapCall;
    }

    /**
     * Passes the permission result to the SIP phone and places the pending call
     * if the permission was granted.
     * @return true if the permission was granted
     */
    public boolean microphonePermissionResult(int requestCode, String permissions[], int[] grantResults) {
        final SipStackManager stackManager = getStackManager();
        if (stackManager != null){
            // The permission result goes to the SIP phone first. On a grant, a dial stored by
            // callWithDialData is placed; the stored dial is dropped whatever the result.
            stackManager.getSipPhone().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

        if(result){
            if(mDialData != null){
                call(mDialData.contact ,mDialData.account ,mDialData.contactDisplayName , mDialData.offerVideo, mDialData.forGrab,
                        mDialData.intercomCallType, mDialData.callType,mDialData.isPrefixCall,mDialData.callingMode, mDialData.isVccs);
            }
        }
        mDialData = null;
        return result;
    }
    
    /**
     * Accepts the incoming call without forcing the call UI.
     */
    public void incomingVoipCallAccepted(int callId) {
    	// The single-argument form does not force the call UI.
    	incomingVoipCallAccepted(callId, false);
    }
    
    public void incomingVoipCallAccepted(int callId, boolean forceCallUi) {

        final SipStackManager stackManager = getStackManager();
        if (stackManager == null){
            return;
        }

        Log.d("PhoneController", "incomingVoipCallAccepted() " + callId);

        // Ringing stops first, and the video licence and setting are read again on every accept.
        stopRingtone();

        mVideoEnabled = BriaGraph.INSTANCE.getLicenseController().checkFeature(EFeature.Video) &&
                mSettings.getBool(ESetting.VideoEnabled);

        CallData incomingCallData = null;
        synchronized (mCalls) {
            for (CallData call : mCalls) {
                if (call.getCallId() == callId) {
                    incomingCallData = call;
                    break;
                }
            }
        }

        // Video is offered only when the licence and VideoEnabled allow it and the call's account
        // enables video. Intercom calls, one-to-one or one-to-many, and a missing RECORD_AUDIO
        // permission are answered muted.
        boolean offerVideo = false;
        boolean alwaysOfferVideo= false;
        boolean muteMicroPhone = false;
        if (incomingCallData != null) {

            final Account accountInfo = incomingCallData.getAccount();

            if (mVideoEnabled && accountInfo != null){
                offerVideo = accountInfo.getBool(EAccountSetting.VideoEnabled);
                alwaysOfferVideo = accountInfo.getBool(EAccountSetting.AlwaysOfferVideo);
            }

            CallData.ECallType callType = incomingCallData.getCallType();

            // the microphone is muted for 1to1 and 1toMany intercom calls
            // and when the RECORD_AUDIO permission is not granted

            if(callType == CallData.ECallType.INTERCOM_1TO1 ||
                    callType == CallData.ECallType.INTERCOM_1TOMANY || !PermissionHandler.checkPermission(getContext(), Manifest.permission.RECORD_AUDIO)){
                Log.d("PhoneController", "Mute it");
                muteMicroPhone = true;
            }

        }

        // Calls already disconnected are not answered. When the call uses the native dialer UI and
        // the app is in the background, the call activity is started so the call is shown.
        if (incomingCallData != null &&
                incomingCallData.getCallState() != ECallStates.STATE_DISCONNECTED) {
            // application in background and incoming call event is a native dialer request
            if (incomingCallData.isUsingNativeDialerUi() && BriaGraph.INSTANCE.getBackgroundOrForegroundObservable().
                    getCurrentState() == BackgroundOrForegroundState.Background){
                // show call activity
                Intent intent = new Intent(getContext(), ModuleClassFinder.instance.getCallActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("AVOID_WIZARD", true);
                intent.putExtra("CALL_ACTIVITY_ORIGIN","native dialer + background");
                getContext().startActivity(intent);
            }
            // The output is applied before answering, and audio focus is requested after the
            // answer request.
            stackManager.getSoundManager().setAudioOutput(mPhoneAudioOutput);
            stackManager.getCallManager().answerCall(callId, offerVideo, alwaysOfferVideo, muteMicroPhone);
            stackManager.getSoundManager().requestAudioFocus();
            if (forceCallUi) {
                fireOnForceCallUi();

            }
        } else {
            if (incomingCallData == null){
                Log.d("PhoneController", "Unable to find call");
            }
            else {
                Log.d("PhoneController", "Call being accepted has been disconnected");
            }
        }
    }

    private static final String TAG = "PhoneController";

    /**
     * Accepts one call after holding another. With holdCallId -1 the call is answered at once;
     * otherwise it is answered when the hold completes, and the held call is marked as force-held
     * by the accepted call, so idle resumes it when that call ends. A refused hold sets an error
     * and nothing is answered.
     */
    public void incomingVoipCallAccepted(int acceptCallId, int holdCallId) {
        Log.d(TAG, "incomingVoipCallAccepted() with hold");

        final SipStackManager stack = getStackManager();
        if(stack == null) return;

        final int callId = acceptCallId;
        final CallFeatureListener callBack = new CallFeatureListener() {
            public void featureCompleted(CallFeatureEvent event) {
                incomingVoipCallAccepted(callId);
            }
        };

        if(holdCallId == -1) {
            callBack.featureCompleted(null);
        }
        else {
            if(stack.getCallManager().hold(holdCallId, callBack)) {
                CallData call = getCall(holdCallId);
                call.setForcedHoldByVOIPCall(true);
                call.setForcedHoldByVOIPCallId(acceptCallId);
            }
            else {
                Log.e(TAG, "Unable to hold call " + holdCallId);
                String errorMsg = getContext().getString(R.string.tErrorOnCall);
                mBriaError = new BriaError(errorMsg);
            }
        }
    }

    public void incomingVoipCallDeclined(int rejectCallId) {
        Log.d(TAG, "incomingVoipCallDeclined()");

        final SipStackManager stack = getStackManager();
        if(stack == null) return;

        stopRingtone();

        // The cancelled flag keeps this call out of the busy-here branch of
        // handleCallDisconnected, so idle logs it like other ended calls.
        CallData call = getCall(rejectCallId);
        if (call != null)
        {
            call.setCallCancelled(true);
        }

        stack.getCallManager().hangupCallBusy(rejectCallId);
    }

    public boolean isWiredHeadsetOn() {
        final SipStackManager stack = getStackManager();
        // The sound manager's view is compared with the flag set by setWiredHeadsetConnected; on
        // disagreement, or without a stack, the flag wins.
        final SoundManager soundManager = stack == null ? null : stack.getSoundManager();
        final boolean result = soundManager != null && soundManager.isWiredHeadsetOn();
        Log.d(TAG, "isWiredHeadsetOn: " + result + " , mWiredHeadset: " + mWiredHeadset);
        if(result == mWiredHeadset) {
            return result;
        }
        //if we come to this code block that means we have a disconnect between
        //stack's audio manager and application level audio controller
        //just use audio controller state in this case
        Log.d(TAG, "isWiredHeadsetOn() is different than mWiredHeadset");
        return mWiredHeadset;
    }

    public void setWiredHeadsetConnected(boolean connected) {
        mWiredHeadset = connected;
        Log.d(TAG, "mWiredHeadset: " + mWiredHeadset);
    }

    public boolean getWiredHeadsetIsPlugged(){
        return mWiredHeadset;
    }

    public EPhoneAudioOutput getPhoneAudioOutput() {
        return mPhoneAudioOutput;
    }

    public void setPhoneAudioOutput(EPhoneAudioOutput output){
        Log.d(TAG, "setPhoneAudioOutput: " + output);
        // The field is updated even without a stack, so later calls that apply mPhoneAudioOutput
        // pick up the choice.
        mPhoneAudioOutput = output;
        SipStackManager stack = getStackManager();
        if(stack != null) {
            stack.getSoundManager().setAudioOutput(mPhoneAudioOutput);
        }
    }

    /**
     * Just updates the output variable with no real change on other parts of the app.
     */
    public void setPhoneAudioOutputVariable(EPhoneAudioOutput output){
        Log.d(TAG, "setPhoneAudioOutputVariable: " + output);
        mPhoneAudioOutput = output;
    }

    public void setDefaultAudioOutput() {
        // Clears the user's speaker choice and, in the eCallEnded state, saves the output in use
        // for restorePreviousAudioChoice. The new output is the first available of Bluetooth,
        // wired headset, earpiece if the device has one, and speaker; if the speaker is muted,
        // toggleSpeaker is called to unmute it.
        Log.d(TAG, "setDefaultAudioOutput ");

        mIsUserChangedSpeakerMode = false;

        if(getPhoneState() == EPhoneState.eCallEnded){
            mPreviousAudioChoice = getPhoneAudioOutput();
        }
        //set what's the latest active device (Bluetooth, headset or speaker)
        if(isBluetoothConnected()) {
            setPhoneAudioOutput(EPhoneAudioOutput.eBluetooth);
        }
        else if(isWiredHeadsetOn()){
            setPhoneAudioOutput(EPhoneAudioOutput.eWiredHeadset);
        }
        else if(mDeviceFeatures.getHasEarpiece()){
            // Set the default output as the earphone.
            setPhoneAudioOutput(EPhoneAudioOutput.eHandsetEarpiece);
        }
        else { // device lacks an earpiece
            setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone);
        }

        // In case when phone ringing start with speaker mute, when speaker unmute the mode will return to normal.
        if(isSpeakerMuted() && getStackManager() != null) {
            Log.d(TAG, "speaker is muted, unmute it");
            getStackManager().getSoundManager().toggleSpeaker();
        }
    }

    public void muteSpeakerphone(boolean mute){
        if(getStackManager() != null) {
            getStackManager().getSoundManager().setSpeakerMuted(mute);
        }
    }

    public void setBluetoothConnected(boolean enabled) {
        mBluetoothConnected = enabled;
        Log.d(TAG, "mBluetoothConnected: " + mBluetoothConnected);
    }

    /**
     * Returns if bluetooth device is connected
     */
    public boolean isBluetoothConnected() {
        return mBluetoothConnected;
    }

    /**
     * Dials the last number which have been requested to be dialed with the native dialer
     */
    public void dialNative() {
        // Places a dial that was saved while CALL_PHONE was missing.
        if (!TextUtils.isEmpty(mCleanNumberToBeCalledWithNativeDialer)) {
            dialNative(mCleanNumberToBeCalledWithNativeDialer);
        }
    }

    /**
     * Dials the number with the native dialer, through the telecom framework or TAPI.
     * Emergency numbers may be handed directly to the native phone app.
     *
     * @param numberToBeCalledWithNativeDialer the number to dial
     */
    public void dialNative(String numberToBeCalledWithNativeDialer) {
        // The number is saved first so dialNative() can follow a permission prompt; on telephony
        // devices without CALL_PHONE only the prompt happens. With filtering on, an emergency
        // number goes straight to the native phone app when telephony exists and the E911
        // enhancement is off; with the enhancement on or without telephony, an error is logged and
        // the number still goes on below. Then the number goes to the telecom framework or TAPI,
        // and the saved number is cleared.
        mCleanNumberToBeCalledWithNativeDialer = numberToBeCalledWithNativeDialer;

        if (mDeviceFeatures.getHasTelephony() && !PermissionHandler.checkPermission(getContext(), Manifest.permission.CALL_PHONE)) {
            PermissionHandler.notify(Manifest.permission.CALL_PHONE,
                    106, getContext().getString(R.string.tCallPhonePermMissingExpl));
        }
        else {
            // emergency numbers go directly to the native phone app when filtering is on
            if (Validator.isEmergencyNumber(mEmergencyNumberList, numberToBeCalledWithNativeDialer)) {
                Log.d(TAG, numberToBeCalledWithNativeDialer + " is emergency number. " + mDeviceFeatures.getHasTelephony());
                if (mSettings.getBool(ESetting.EmergencyNumbersFiltering) == true) {
                    if (!mDeviceFeatures.getHasTelephony() || mSettings.getBool(ESetting.FeatureE911Enhancement) == true) {
                        Log.e(TAG, "Processing Emergency call error");
                    }
                    else {
                        Log.d(TAG, "Broadcasting intent ACTION_CALL number is " + numberToBeCalledWithNativeDialer);
                        if (!PermissionHandler.checkPermission(getContext(), Manifest.permission.CALL_PHONE)) {
                            mCleanNumberToBeCalledWithNativeDialer = numberToBeCalledWithNativeDialer;
                            PermissionHandler.notify(Manifest.permission.CALL_PHONE,
                                    107, getContext().getString(R.string.tCallPhonePermMissingExpl));
                        }
                        else {
                            directCallToNative(numberToBeCalledWithNativeDialer, true);
                        }
                        return;
                    }
                }
            }

            if(isTelecomFrameworkEnabled()) {
                getTelecomFramework().dialNative(numberToBeCalledWithNativeDialer);
            } else {
                mTapiCallSession.dialCall(numberToBeCalledWithNativeDialer);
            }
            mCleanNumberToBeCalledWithNativeDialer = "";
        }
    }

    public String getCallStatisticsText(int callId) {
        final SipStackManager stack = getStackManager();
        if (stack != null) {
            return stack.getCallManager().getCallStatistics(callId);
        }

        return "SipStackManager not initialized";
    }

    public void callDisposition(int callId, ECallDispositionMode mode, String number) {
        // Asks the stack to dispose of the call in the given mode, e.g. callForward with a target
        // as forwardCall uses it; a stack manager must exist.
        getStackManager().getCallManager().callDisposition(callId, mode, number);
    }

    @Override
    public void OnTAPICallStatusChanged(ITAPICallSession sessionInstance) {

        // Keeps VoIP calls in line with native telephony. It updates the native-call flags, mutes
        // or restores the native ringtone and plays the call-waiting tone; when a native call goes
        // off-hook it rejects or cancels VoIP calls still being set up and holds confirmed ones,
        // and when the native call ends it resumes the calls it held and restores mute and output.
        final SipStackManager stack = getStackManager();
        if(stack == null) {
            return;
        }

        ECallStatus call_status = sessionInstance.getCallStatus();
        Log.d(TAG, "NativePhone state changed - new = " + call_status.toString() + " previous ="+ prevCallStatus + ", wired headset = " +getWiredHeadsetIsPlugged() + " VoIP calls = " + mCalls.size());

        boolean incomingCallPending = false;
        CallData callWaitingObserver = null;

        // Finds the first VoIP call with direction 1 still being set up. It decides whether a
        // native ring gets a call-waiting tone and whether VoIP ringing comes back when the native
        // side goes idle.
        synchronized (mCalls) {
            try {
                for (CallData cd : mCalls) {
                    ECallStates curState = cd.getCallState();
                    if(curState == ECallStates.STATE_CALLING || curState == ECallStates.STATE_CONNECTING
                            || curState == ECallStates.STATE_INCOMING || curState == ECallStates.STATE_EARLY) {
                        if(cd.getDirection() == 1) {
                            incomingCallPending = true;
                            callWaitingObserver = cd;
                            break;
                        }
                    }
                }
            }
            catch(Exception e) {
                CrashInDebug.with(TAG, e);
            }

        }
        stopCallWaitingTone();

        // Compared with the new off-hook value at the end, so only real changes are acted on.
        boolean hadNativeCall = mNativeCallInProgress;
        if(call_status == ECallStatus.EStatusOffHook) {
            mNativeCallRinging = false;
        }
        else if(call_status == ECallStatus.EStatusRinging) {
            // A native call ringing during VoIP calls has its ringtone muted, with a separate
            // variant for a wired headset, and unless a VoIP call is itself ringing in, the
            // call-waiting tone plays instead.
            mNativeCallRinging = true;
            if (!mCalls.isEmpty()) {
                //if incoming call is coming, we need to mute ringtone
                if(getWiredHeadsetIsPlugged() || stack.getSoundManager().isWiredHeadsetOn()){
                    stack.getSoundManager().muteNativeRingtoneForWiredHeadset();
                }
                else{
                    stack.getSoundManager().muteNativeRingtone();
                }

                if(!incomingCallPending) {
                    playCallWaitingTone();
                }
            }
            // While the native call rings, the ringing sounds for a pending incoming VoIP call
            // stop.
            if (callWaitingObserver != null) {
                Log.d(TAG, "Stopping ringtone and call waiting tone for incoming VoIP call");
                stopRingtone();
            }
        }
        else if(call_status == ECallStatus.EStatusIdle) {
            // When the native side goes idle the flags clear, and a VoIP call still waiting gets
            // its incoming UI and ringing back.
            mNativeCallInProgress = false;
            mNativeCallRinging = false;

            //if this branch than there are no native calls in ringing state
            //so if there are Voip calls in ringing state then showing up Briawindow and
            //playing tone
            if(callWaitingObserver != null) {
                fireOnIncomingCallUiNeeded();
                Log.d(TAG, "Starting ringtone for incoming VoIP call");
                playRingtone();
            }
        }

        //next we need to understand should we proceed or not
        //because our calls is already disconnected
        if(prevCallStatus == ECallStatus.EStatusIdle) {
            // Transitions that end here: idle to idle or ringing, ringing to ringing or idle, and
            // off-hook to ringing or off-hook. Only idle to off-hook, ringing to off-hook and
            // off-hook to idle reach the hold, reject and resume logic below.
            if(call_status == ECallStatus.EStatusIdle || call_status == ECallStatus.EStatusRinging) {
                prevCallStatus = call_status;
                return;
            }
        }
        else if(prevCallStatus == ECallStatus.EStatusRinging) {
            if(call_status == ECallStatus.EStatusRinging) {
                stack.getSoundManager().unmuteNativeRingtone();
                prevCallStatus = call_status;
                return;
            }
            else if(call_status == ECallStatus.EStatusIdle) {
                // A native call that rang and stopped without being answered restores the native
                // ringtone and, with a wired headset, the default output.
                stack.getSoundManager().unmuteNativeRingtone();
                prevCallStatus = call_status;
                if(getWiredHeadsetIsPlugged() || stack.getSoundManager().isWiredHeadsetOn()){
                    Log.d(TAG, "NativePhone state: (terminate native call) restore audio after native call and wired headset on");
                    setDefaultAudioOutput();
                }
                return;
            }
            // in all other cases we should proceed
            else if(getWiredHeadsetIsPlugged() || stack.getSoundManager().isWiredHeadsetOn()){
                Log.d(TAG, "NativePhone state: (normal case)  restore after native call and wired headset on");
                stack.getSoundManager().unmuteNativeRingtone();
                setDefaultAudioOutput();
            }
        }
        else if(call_status == ECallStatus.EStatusRinging || call_status == ECallStatus.EStatusOffHook) {
            prevCallStatus = call_status;
            return;
        }

        prevCallStatus =  call_status;

        // mNativeCallInProgress now follows the off-hook status; if it equals the earlier value,
        // nothing else changes.
        final boolean offHook = call_status == ECallStatus.EStatusOffHook;
        mNativeCallInProgress = offHook;

        if(hadNativeCall == offHook)  { // No state change
            return;
        }

        if(mNativeCallInProgress) {
            Log.d(TAG, "NativePhone state changed - native call in progress");

            //we have a situation when we allow or not native call hold starts from here
            //because if we reach here that we answer native call or already have it
            for( CallData callData : mCalls ) {
                // When a native call goes off-hook, VoIP calls still being set up are dropped:
                // incoming ones are rejected as busy unless AllowIncomingCallDuringNativeCall is
                // on, and outgoing ones are cancelled. Each drop stops ringing and sets eIdle.
                if(ECallStates.STATE_INCOMING == callData.getCallState() || ECallStates.STATE_EARLY == callData.getCallState()
                        || ECallStates.STATE_CALLING == callData.getCallState()) {
                    if(callData.getDirection() == 1) {
                        if(!mSettings.getBool(ESetting.AllowIncomingCallDuringNativeCall)) {
                            callData.setCallRejected(true);
                            stack.getCallManager().hangupCallBusy(callData.getCallId());
                            Log.d(TAG, "Incoming native call answered, declining incoming VoIP call");
                        }
                        else {
                            continue;
                        }
                    }
                    else {
                        callData.setCallCancelled(true);
                        stack.getCallManager().hangupCall(callData.getCallId());
                        Log.d(TAG, "Incoming native call answered, cancelling outgoing VoIP call");
                    }

                    stopRingtone();

                    resetPhoneState(EPhoneState.eIdle);
                }
            }

        }
        else {
            // When the native call ends, the native ringtone is unmuted, the call-waiting tone
            // stops, and the output is applied again if a held VoIP call ended during the native
            // call and no call remains.
            stack.getSoundManager().unmuteNativeRingtone();

            stopCallWaitingTone();

            if(mRestoreDevice)	{
                Log.d(TAG, "Restoring Audio after the native call");
                if(mCalls.isEmpty()) {
                    Log.d(TAG, "OnTAPICallStatusChanged: " + mPhoneAudioOutput);
                    setPhoneAudioOutput(mPhoneAudioOutput);
                }
                mRestoreDevice = false;
            }
        }

        if(!mCalls.isEmpty()) {
            // Put VoIP calls on hold when a native call starts and resume them when it ends.
            if(mNativeCallInProgress) {
                // Confirmed calls not on hold are held and flagged as held by the native call,
                // with the mute state saved first; calls already on hold only save the mute state.
                for (CallData callData : mCalls) {
                    if (!callData.getOnHold() && callData.getCallState() == ECallStates.STATE_CONFIRMED) {
                        Log.d(TAG, "Incoming native call answered, holding active VoIP call");
                        if(stack.getSoundManager() != null) {
                            saveInternalMicrophoneState(isMicrophoneMuted());
                        }
                        hold(callData.getCallId());
                        callData.setForcedHoldByNativeCall(true);
                    }
                    else {
                        if(callData.getOnHold()) {
                            Log.d(TAG, "Call already in held state");
                            if(stack.getSoundManager() != null) {
                                saveInternalMicrophoneState(isMicrophoneMuted());
                            }
                        }
                        else {
                            //for any other state - we cannot hold it properly
                            Log.e(TAG, "Incoming native call answered, cannot hold VoIP call, not in confirmed state");
                        }
                    }
                }
            }
            else {
                Log.d(TAG, "Native call ended, update VoIP calls, if any");
                // Calls flagged as held by the native call are resumed after mute and output are
                // restored; other held calls only get mute and output restored.
                for(CallData callData : mCalls) {
                    if(callData.getForcedHoldByNativeCall()) {
                        callData.setForcedHoldByNativeCall(false);
                        if(stack.getSoundManager() != null) {
                            restoreInternalMicrophoneState();
                            restoreInternalPhoneOutputState();
                        }
                        resume(callData.getCallId());
                    }
                    else {
                        if(callData.getOnHold()) {
                            if(stack.getSoundManager() != null) {
                                restoreInternalMicrophoneState();
                                restoreInternalPhoneOutputState();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void OnPhoneReady() {
        Log.d(TAG, "OnPhoneReady()");
        // Applies speaker output again when speaker was the last choice.
        if (getPhoneAudioOutput() == EPhoneAudioOutput.eSpeakerPhone) {
            Log.i(TAG, "Restore speaker phone as audio output state after call");
            restoreInternalPhoneOutputState();
        }
    }

    /**
     * Returns the text between the first and second "@" when it differs from userExtension,
     * otherwise null; e.g. "sip:42@hostB" with account domain "hostA" gives "hostB", and input
     * without "@" gives null.
     */
    private String compareExtension(String remoteContact, String userExtension)
    {
        String extension = null;
        StringTokenizer tokenizer = null;

        if (remoteContact.contains("@")) {
            tokenizer = new StringTokenizer(remoteContact, "@");
        } else {
            return null;
        }
        tokenizer.nextToken();
        if (tokenizer.hasMoreTokens())
        {
            extension = tokenizer.nextToken();
        }
        if (null != extension  && (extension.compareTo(userExtension) != 0))
        {
            return extension;
        }
        return null;
    }


    /**
     * Publishes Proven or NotProven for the call the current statistics track; with no statistics
     * nothing is published.
     */
    private void processCallQualityAction()
    {
        if(mCurrentCallStats == null) {
            return;
        }

        CallQuality callQabilityValue;
        if (mCurrentCallStats.isGoodQualityProven()) {
            callQabilityValue = CallQuality.Proven;
        } else {
            callQabilityValue = CallQuality.NotProven;
        }

        Log.d(TAG, "The last call whose ID is: " + mCurrentCallStats.getID() + " had " +  callQabilityValue + " quality");

        GoodCallQualityProvenObservable.publishValue(callQabilityValue);
    }

    private boolean seemsNoAudioReceived(CallData callData) {
        Log.i(TAG, "seemsNoAudioReceived");
        if(callData.getCallAnswerTimestamp() > 0) {

            // The call length is rounded to the nearest second, e.g. 2600 ms gives 3 s and is
            // checked, while 2400 ms gives 2 s and is not. Calls shorter than 3 s, or never
            // answered, count as having audio.
            long callageSeconds = (callData.getCallDisconnectTimestamp() - callData.getCallAnswerTimestamp() + 500) / 1000;

            int NO_AUDIO_CHECK_CONSTRAINT = 3;
            if(callageSeconds >= NO_AUDIO_CHECK_CONSTRAINT) {
                Log.i(TAG, "mActiveCall.mRxProcessingStarted = " + mCurrentCallStats.isAudioProcessingStarted());
                return !mCurrentCallStats.isAudioProcessingStarted();
            }
        }
        return false;
    }

    /**
     * Runs from idle for the call the current statistics track. Unanswered calls, ignored calls
     * and calls without an account are skipped. If no audio arrived, the call is marked one-way in
     * analytics and, with the audio-fix feature, observers are offered a fix once per account and
     * network type; if audio flowed, that pair's adapter is removed.
     */
    private void processNoAudio(CallData callData) {

        Log.i(TAG, "processNoAudio");

        boolean ignoreThisCall = false;
        for(int callId = 0; callId < MAX_CALLS; ++callId) {
            if(audioFixIgnoreCallIds[callId] == callData.getCallId()) {
                ignoreThisCall = true;
                break;
            }
        }

        //skip calls that were never answered or are ignored for the audio fix
        if(callData.getCallAnswerTimestamp() == 0 || ignoreThisCall) {
            return;
        }

        ENetworkType networkType = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType();

        Account account = callData.getAccount();
        if(account == null) {
            return;
        }

        boolean noAudioReceived = seemsNoAudioReceived(callData);

        if(noAudioReceived) {

            callData.getAnalyticsData().setOneWayAudio(true);

            if(!audioFixFeature) {
                return;
            }

            // A fix is offered only for calls that left the confirmed state while held on neither
            // side, and only with some network present.
            if(callData.getPrevCallState() != ECallStates.STATE_CONFIRMED
                    || callData.getOnHold()
                    || callData.getRemoteHold()
                    || networkType == ENetworkType.NONE) {
                return;
            }

            // The "already presented" flag is stored per account, separately for Wi-Fi and
            // cellular, and doNotFixAudio sets it.
            EAccountSetting networkSetting = networkType == ENetworkType.WIFI ? EAccountSetting.AudioFixUIPresentedWifi
                    : EAccountSetting.AudioFixUIPresentedCell;
            boolean showedAudioFixForThisNetworkType = account.getBool(networkSetting);
            if (showedAudioFixForThisNetworkType) {
                Log.i(TAG, "Audio fix UI for " + (networkType == ENetworkType.WIFI ? "Wifi" : "Cell") + " already presented");
            }
            else {
                boolean wifi = (networkType == ENetworkType.WIFI);

                // Any non-Wi-Fi network is keyed as mobile, so all cellular types share one
                // adapter.
                if(!wifi) {
                    networkType = ENetworkType.MOBILE;
                }

                IPhoneAudioAutoFixAdapter singleController = null;
                for( IPhoneAudioAutoFixAdapter adapter : mAudioAutoFixAdapters ) {
                    if(account.getId() == adapter.getAccount().getId()
                            && networkType == adapter.getNetworkType()) {
                        singleController = adapter;
                        break;
                    }
                }

                // An existing adapter for this account and network is reused; if the pending offer
                // already concerns the same account, no second offer is made.
                if(singleController == null || singleController.getNetworkType() != networkType) {
                    singleController = createPhoneAudioFixAdapter(account, networkType);
                    mAudioAutoFixAdapters.add(singleController);
                }
                else if(noAudioController != null) {

                    if((TextUtils.equals(singleController.getAccount().getIdentifier(), noAudioController.getAccount().getIdentifier()))) {
                        Log.i(TAG, "No audio fix for account - " + noAudioController.getAccount().getIdentifier() + ", already in progress");
                        return;
                    }
                }

                noAudioController = singleController;
                Log.i(TAG, "No audio fix for account - " + noAudioController.getAccount().getIdentifier() + " initiated");

                fireOnNoAudioFix(callData, networkType);
            }
        }
        else {      //remove custom audio fix controller for network type
            if(!audioFixFeature) {
                return;
            }

            // Audio worked, so the adapter for this account and network type is discarded.
            removeAudioFixCtrlForAccount(account, networkType);
        }
    }

    /**
     * Removes at most one adapter matching both account id and network type.
     */
    private void removeAudioFixCtrlForAccount(Account account, ENetworkType networkType) {

        Iterator<IPhoneAudioAutoFixAdapter> it = mAudioAutoFixAdapters.iterator();
        while (it.hasNext()) {
            IPhoneAudioAutoFixAdapter adapter = it.next();
            if(account.getId() == adapter.getAccount().getId()
                    && networkType == adapter.getNetworkType()) {
                it.remove();
                break;
            }
        }
    }

	private IPhoneAudioAutoFixAdapter createPhoneAudioFixAdapter(Account account,
			ENetworkType type) {
		return new PhoneAudioAutoFixAdapter(account, type, mAccounts,mSettings);
	}

	private void playCallWaitingTone() {
		try {
            // Created on first use on the voice-call stream at volume 100, the top of
            // ToneGenerator's range, and reused afterwards; starting a tone replaces any tone this
            // generator is playing.
            if( mToneGeneratorCallWaiting == null ) {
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
			// The flag selects one of two tone types, played for the given number of milliseconds
			// through the shared generator.
			if (mDeviceDisconnectedTone){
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
		// Records that the fix prompt was shown for this network type so processNoAudio does not
		// offer it again; NONE records nothing. The pending fix is reverted either way.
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
		revertFixAudio(); // remove the corresponding controller
	}

	/**
	 * @return true if audio was fixed
	 */
	public boolean tryToFixAudio() {
		Log.d("PhoneController", "tryToFixAudio called");
		boolean didFix = false;
		if (noAudioController != null) {
			// An adapter that has tried every combination is discarded; in both outcomes the
			// pending offer ends.
			didFix = noAudioController.tryFixAudio();
			if (!didFix) {
				Log.d("PhoneController", "Tried all combinations");																
				Account acc = noAudioController.getAccount();				
				removeAudioFixCtrlForAccount(acc, noAudioController.getNetworkType());				
			}
			noAudioController = null;
		}		
		return didFix;
	}

	public void revertFixAudio() {
        // Reverts the pending adapter and forgets it, so the next no-audio call can make a new
        // offer.
        if(noAudioController != null) {
            noAudioController.revertToOriginal();
            Account acc = noAudioController.getAccount();
            removeAudioFixCtrlForAccount(acc, noAudioController.getNetworkType());
            noAudioController = null;
        }
	}

	public boolean isIncomingCallInProgress() {		
		// True for eInCall, eIncomingVoipCall and eRinging alike.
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
		// Scales the stream volume to 0..50, e.g. volume 7 of 15 gives (7 * 50) / 15 = 23 with
		// integer division; without a stack the result is 0.
		toneVolume = (streamVol * 50) / streamMax;
		return toneVolume;
	}

	private synchronized void playToneRelativeVolume(final int toneId) {
		final SipStackManager stackManager = getStackManager();
		if (stackManager == null) return;

		// Only the scheduling is synchronized. The tone runs on the light executor, and a task
		// that finds another tone playing does nothing.
		boolean offloaded = ThreadExecutors.scheduleLightWork(() -> {
			if (!playing) {
				playing = true;
				try {
					// The previous tone is stopped and its generator released, with a 100 ms pause
					// after the release, before the new tone starts.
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

					mCurVol = getRelativeToneVolume(AudioManager.STREAM_MUSIC);

					final EPhoneAudioOutput audioOutput = getPhoneAudioOutput();
					// During an active call the tone goes through the sound manager as "tone:<id>"
					// on the music stream; otherwise a local ToneGenerator is used, on the
					// voice-call stream for specific models and outputs and on the ring stream by
					// default.
					if (hasActiveCall()) {
						mToneGeneratorHandle = stackManager.getSoundManager().playSound(audioOutput, AudioManager.STREAM_MUSIC, "tone:" + Integer.toString(toneId), false);
					} else if(audioOutput == EPhoneAudioOutput.eWiredHeadset &&
							mDevice.getModel()==Device.EModel.SamsungS8Plus){
						mToneGeneratorDtmf = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, mCurVol);
					} else if(audioOutput == EPhoneAudioOutput.eHandsetEarpiece &&
							(mDevice.getModel() == Device.EModel.SamsungS9Plus ||
							mDevice.getModel() == Device.EModel.GooglePixel2)) {
						mCurVol = getRelativeToneVolume(AudioManager.STREAM_VOICE_CALL);
						// Doubling stays within ToneGenerator's 0..100 range because the relative
						// volume tops out at 50, e.g. 20 becomes 40.
						mToneGeneratorDtmf = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, mCurVol*2);
					}else {
						mToneGeneratorDtmf = new ToneGenerator(AudioManager.STREAM_RING, mCurVol);
					}
				} catch (Exception e) {
					Log.e("PhoneController", "playToneRelativeVolume: Unable to release tone generator ", e);
				}
				try {
					if (mToneGeneratorDtmf != null) {
						// Local tones last 200 ms; the in-call path sets no duration here.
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
		// Counts calls not yet disconnected. In eIncomingVoipCall the call-waiting tone plays when
		// more than one call exists and stops otherwise; for a single call without the telecom
		// framework, with Bluetooth output and ring and notification volumes both at zero, the
		// incoming-call beep also plays through the music stream. In any other state the
		// call-waiting tone plays for more than one call, and ringing sounds stop otherwise.
		int calls_count = 0;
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
		// The only ringing sound this class stops is the call-waiting tone.
		stopCallWaitingTone();
	}
	
	private void fireOnPhoneStateChanged(EPhoneState phoneState) {
		fireOnPhoneStateChanged(phoneState, null);
	}
	
	protected void fireOnPhoneStateChanged(EPhoneState phoneState, CallData callData) {
		// Entering eIdle clears the transfer and park flags so they do not carry over to the next
		// call.
		if (phoneState == EPhoneState.eIdle) {
			mIsAboutToTransfer = false;
			mIsAboutToCallPark = false;
		}

		boolean isSuppressUI = (callData != null && callData.isSuppressCallUI());
		Log.i("PhoneController", "fireOnPhoneStateChanged - New phone state: " +
				phoneState.name() + " - SuppressedCallUI: " + (callData != null ? isSuppressUI : "null"));
		notifyObserver(o -> o.onPhoneStateChanged(phoneState, callData));
        // Also published to the Rx observable for subscribers outside the observer set.
        PhoneStateRxObservable.INSTANCE.publishValue(phoneState);

		// The telecom framework's listener is told last.
		if (isTelecomFrameworkEnabled()) {
			getTelecomFramework().getPhoneListener().onPhoneStateChange(phoneState);
		}
	}
	
	protected void fireOnCallRecordingStateChanged(final CallRecordingStateChanged type) {
		Log.i("PhoneController", "fireOnCallRecordingStateChanged, type: " + type);
		notifyObserver(o -> o.onCallRecordingStateChanged(type));
	}
	
	private void fireNetworkLowQuality(boolean isPoor) {
		// Example: callbacks true, true, false give one poor-quality event and one recovery event.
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
		// The telecom framework hears of the update before the app observers do.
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

		// The speaker follows video only outside conferences. Starting video moves the earpiece to
		// speaker when the video data asks for speaker and neither the video data nor the user
		// changed the speaker mode; stopping video on the active call, if not remotely held, moves
		// speaker back to the earpiece under matching conditions.
		if (!isConferenceCall()) {
			// The sound manager is told whether video is running, reset first and set again on
			// Started.
			stackManager.getSoundManager().setIsVideoCall(false);
			final CallData callData = getCall(videoData.getCallId());
			if(state == EVideoState.Started){
				stackManager.getSoundManager().setIsVideoCall(true);
				if (mPhoneAudioOutput == EPhoneAudioOutput.eHandsetEarpiece
						&& videoData.isVideoSpeakerphoneOn()
						&& !videoData.isUserChangedSpeakerMode()
						&& !mIsUserChangedSpeakerMode) {
					Log.d("PhoneController", "onVideoStateChanged: EPhoneAudioOutput.eSpeakerPhone");
					setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone);
				}
			}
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

	/**
	 * Besides notifying observers, points the volume keys at the stream the sound manager plays
	 * on; this needs a stack manager.
	 */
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
        // A single location fix is passed to the call manager, and then location updates stop.
        Log.d("PhoneController", "Recieved new location from GoogleApi: " + Double.toString(location.getLatitude()) + ", "
				+ Double.toString(location.getLongitude()) + ";");
		final SipStackManager stackManager = getStackManager();
		stackManager.getCallManager().setLatestLocation(location);
        mLocationTracker.stopLocationUpdate();
    }

	private String sendVqMonReport(final CallData callData) {
		// A final report is fetched only with provisioning on and either quality feedback or call
		// analytics enabled, and posted to the configured server only when feedback is on and
		// analytics is off. Returns the fetched report, null when none was fetched, or "" without
		// a stack.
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



	public CallData getActiveCall() {
		// Null during a conference. A single call that is not disconnected is returned even if
		// held; with several calls, the first one held neither locally nor remotely, not about to
		// be held and not disconnected is returned.
		CallData ret = null;

		if( isConferenceCall() )
			return null;
		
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
		
		// Outgoing means CALLING, or EARLY with direction 0; the first match wins.
		if( mCalls.size() == 1 ) {
			CallData call = mCalls.get(0);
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
		
		// Incoming means INCOMING, or EARLY with direction 1; the first match wins.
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

	/**
	 * Calls held either way or about to be held, minus the active call. Since getActiveCall
	 * returns a lone call even when it is held, a single held call gives an empty list here.
	 */
	public List<CallData> getHeldCalls() {

		if (mCalls == null) {
			return new ArrayList<>();
		}

		List<CallData> heldCalls = new ArrayList<>();

		CallData activeCall = getActiveCall();

		for (CallData call : mCalls) {
			if (call != null && (call.getRemoteHold() || call.getOnHold() || call.isAboutToBeHeld())) {
				if (activeCall != null && call.getCallId() == activeCall.getCallId()) {
					continue;
				}
				heldCalls.add(call);
			}
		}

		return heldCalls.isEmpty() ? new ArrayList<>() : heldCalls;
	}

	public void setRequestedCallId(int requestedCallId) {
		this.mRequestedCallId = requestedCallId;
	}
	
	public int getRequestedCallId() {
		return mRequestedCallId;
	}

    private void collectAnalyticsData(CallData call) {
    	// Runs only with call analytics enabled and a stack attached.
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

	/**
	 * Contact matching runs only with CallerIdContactsMatching. The lookup runs on the io
	 * scheduler and its result is applied on the main thread, and extra numbers are passed only
	 * for outgoing calls. Maybe.fromCallable completes empty when the lookup returns null, so a
	 * caller with no matching contact changes nothing.
	 */
	private void updateCallDataAsync(final String remoteUri,
									 final CallData callData,
									 final String included_numbers) {
		Log.d("PhoneController", "updateCallDataAsync called");
		boolean doLocalLookup = mSettings.getBool(ESetting.CallerIdContactsMatching);
		if(doLocalLookup) {
			final Disposable disposable = Maybe
				.fromCallable(() -> {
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
			// The result is matched to a tracked call by remote URI, first match; rejected calls
			// are updated but observers are not told.
			if (callIter.getRemoteUri().equals(callData.getRemoteUri())) {
				curCall = callIter;
				break;
			}
		}
		if (curCall != null) {
			curCall.setContactMethod(callData.getContactMethod());
			curCall.setContactDisplayName(callData.getContactDisplayName());
		}
		if (curCall != null && !curCall.getCallRejected()) {
			fireOnCallDataUpdated(curCall);
		}
	}
	@Override
    public void onCallListChanged(final int callId, final ECallListChangeType changeType) {
		// Add inserts the stack's CallData or replaces the entry with the same id; every other
		// change type is treated as the call going away and goes to idle.
		if (changeType == ECallListChangeType.Add){
			final SipStackManager stackManager = getStackManager();
			if (stackManager == null) return;

			final CallData callData = stackManager.getCallManager().getCall(callId);
			// A CallData missing from the stack is reported through CrashInDebug and not added.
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
				if (replaceIndex != -1) {
					mCalls.set(replaceIndex, callData);
				} else {
					mCalls.add(callData);
				}
			}
			return;
		}
		idle(callId);
	}

	private void removeCall( int callId )
	{
		SipStackManager stackManager = getStackManager();
		if( stackManager == null )
		{
			return;
		}

		// Removal runs under the list lock; the call manager drops the call while this controller
		// is detached, then the controller is attached again as a weak observer.
		synchronized( mCalls )
		{
			for( int i = 0; i < mCalls.size(); i++ )
			{
				if( mCalls.get( i ).getCallId() == callId )
				{
					// observer is detached while the call is removed from the call manager
					stackManager.getCallManager().detachObserver( (ICallManagerObserver) this );
					stackManager.getCallManager().removeCall( callId );
					stackManager.getCallManager().attachWeakObserver( this );
					mCalls.remove( i );
					break;
				}
			}
		}
		Log.d( "PhoneController", "Removed call, mCalls size =" + mCalls.size() );
	}

	@Override
	public void onSettingsChanged( Set<ESetting> changedSettings )
	{
		// When AutoRecordCalls changes, recording starts for every confirmed call that can
		// auto-record; the started flag checked by canAutoRecordCall prevents a second start.
		if( changedSettings.contains( ESetting.AutoRecordCalls ) )
		{
			for( CallData call : mCalls )
			{
				if( canAutoRecordCall( call ) && call.getCallState() == ECallStates.STATE_CONFIRMED )
				{
					call.setAutoRecordStarted( true );
					turnOnCallRecording( CallRecordingStateChanged.CALL_RECORDING_FROM_AUTO );
				}
			}
		}
	}

	/**
	 * Plays a local keypad tone for ids 0 to 11 unless the system "dtmf_tone" setting is 0; a
	 * missing setting counts as on. With withMicMute, the microphone is muted while the tone plays
	 * and a timer thread unmutes it 220 ms later, but only if this call did the muting. An already
	 * muted microphone whose previous timer has finished just plays the tone.
	 */
	private void playDtmfLocally( int dtmf, boolean withMicMute )
	{
		Log.d( "PhoneController", "playDtmfLocally with mic mute = " + withMicMute + " dtmf = " + dtmf );
		// system "dial pad tones" setting
		if( android.provider.Settings.System.getInt( mContext.getContentResolver(), "dtmf_tone", 1 ) == 0 )
		{
			return;
		}
		if( dtmf == -1 )
		{
			return;
		}
		if( dtmf < 0 || dtmf > 11 )
		{
			Log.d( "PhoneController", "Invalid DTMF digit" );
			return;
		}

		final boolean microphoneMuted = isMicrophoneMuted();
		if( microphoneMuted && mStartTimerForDtmfThread != null && !mStartTimerForDtmfThread.isAlive() )
		{
			playToneRelativeVolume( dtmf );
			return;
		}

		// A running timer is interrupted and joined for up to 3 ms; its finally block unmutes the
		// microphone as it exits if that timer did the muting.
		if( mStartTimerForDtmfThread != null && mStartTimerForDtmfThread.isAlive() )
		{
			Log.d( "PhoneController", "mStartTimerForDtmfThread clear previous one" );
			try
			{
				mStartTimerForDtmfThread.interrupt();
				mStartTimerForDtmfThread.join( 3L );
				Log.d( "PhoneController", "timer thread joined" );
			}
			catch( InterruptedException ex )
			{
				Log.e( "PhoneController", ex.toString() );
			}
			mStartTimerForDtmfThread = null;
		}

		if( !microphoneMuted && withMicMute )
		{
			setMicrophoneMute( true, false );
		}

		playToneRelativeVolume( dtmf );

		if( withMicMute )
		{
			// keeps the microphone muted while the tone plays, then restores it
			mStartTimerForDtmfThread = new Thread( () ->
			{
				Log.d( "PhoneController", "PlayDtmfWithMicMute started" );
				try
				{
					Thread.sleep( 220L );
				}
				catch( Exception ex )
				{
					Log.d( "PhoneController", "PlayDtmfWithMicMute interrupted" );
				}
				finally
				{
					// The flag was captured when this call started, so the thread unmutes only a
					// microphone this call muted.
					if( !microphoneMuted )
					{
						Log.d( "PhoneController", "PlayDtmfWithMicMute after 220 ms un-mute microphone" );
						setMicrophoneMute( false, false );
					}
				}
			}, "DtmfThread" );
			mStartTimerForDtmfThread.start();
		}
	}

	public boolean isNativeCallRinging()
	{
		return mNativeCallRinging;
	}

	public boolean isWiredHeadsetWithoutMic()
	{
		return mWiredHeadsetWithoutMic;
	}

	public boolean isUserChangedSpeakerMode()
	{
		Log.d( "PhoneController", "isUserChangedSpeakerMode : " + mIsUserChangedSpeakerMode );
		return mIsUserChangedSpeakerMode;
	}

	public void callBack( final String remoteNumber )
	{
		// Fills the callback URL's placeholders from CallbackConstants with settings values and
		// the remote number, then issues a GET on a new thread and logs the response. The password
		// is masked in the logged URL.
		new Thread( () ->
		{
			String callBackUrl = mSettings.getStr( ESetting.CallBackUrl );
			String callbackServiceId = mSettings.getStr( ESetting.CallBackServiceId );
			String callbackLocalNumber = mSettings.getStr( ESetting.CallBackLocalNumber );
			String callback_userName = mSettings.getStr( ESetting.CallBackUserId );
			String callback_password = mSettings.getStr( ESetting.CallBackPassword );

			if( callBackUrl.contains( CallbackConstants.CallBackServiceId ) )
			{
				callBackUrl = callBackUrl.replace( CallbackConstants.CallBackServiceId, callbackServiceId );
			}
			if( callBackUrl.contains( CallbackConstants.CallBackLocalNumber ) )
			{
				callBackUrl = callBackUrl.replace( CallbackConstants.CallBackLocalNumber, callbackLocalNumber );
			}
			if( callBackUrl.contains( CallbackConstants.CallBackUserId ) )
			{
				callBackUrl = callBackUrl.replace( CallbackConstants.CallBackUserId, callback_userName );
			}
			if( callBackUrl.contains( CallbackConstants.CallBackPassword ) )
			{
				callBackUrl = callBackUrl.replace( CallbackConstants.CallBackPassword, callback_password );
			}
			if( callBackUrl.contains( CallbackConstants.CallBackRemoteNumber ) )
			{
				callBackUrl = callBackUrl.replace( CallbackConstants.CallBackRemoteNumber, remoteNumber );
			}

			Log.d( "PhoneController", "callBackUrl: " + ( TextUtils.isEmpty( callback_password ) ? callBackUrl : callBackUrl.replace( callback_password, "****" ) ) );
			CpcHttpConnection httpConnection = null;
			BufferedReader in;
			final Integer BUF_SIZE = 1024;

			try
			{
				// IO errors are logged, and the connection, once created, is disconnected in the
				// finally block.
				URL url = new URL( callBackUrl );
				httpConnection = Factories.getHttpClientFactory().newHttpConnection( url );
				httpConnection.setRequestMethod( "GET" );
				httpConnection.setDoInput( true );
				httpConnection.connect();
				InputStream input = httpConnection.getInputStream();
				in = new BufferedReader( new InputStreamReader( input ), BUF_SIZE );
				String lineIn = in.readLine();
				String inputStr = "";
				while( lineIn != null )
				{
					inputStr += lineIn;
					lineIn = in.readLine();
				}
				Log.d( "PhoneController", "response: " + inputStr );
			}
			catch( IOException ex )
			{
				Log.e( "PhoneController", "", ex );
			}
			finally
			{
				if( null != httpConnection )
				{
					httpConnection.disconnect();
				}
			}
		}, "CallBackThread" ).start();
	}

	/**
	 * Placeholders recognised in the CallBackUrl setting.
	 */
	private static class CallbackConstants
	{
		private static final String CallBackServiceId = "%callbackserviceid%";
		private static final String CallBackLocalNumber = "%callbacklocalnumber%";
		private static final String CallBackUserId = "%callbackuserid%";
		private static final String CallBackPassword = "%callbackpassword%";
		private static final String CallBackRemoteNumber = "%callbackremotenumber%";
	}

	public void onAudioStreamChanged( int stream )
	{
		Log.v( "PhoneController", "Setting volume control for stream " + stream );
		// Points the focused activity's volume keys at the given stream; nothing happens when no
		// activity has focus.
		AbstractActivity focusedActivity = AbstractActivity.getFocusedActivity();
		if( focusedActivity != null )
		{
			focusedActivity.setVolumeControlStream( stream );
		}
	}

	public void microphoneMuteChanged()
	{
		fireMicrophoneMuteChanged();
	}

	public void toggleSpeakerphone()
	{
		// Leaving speaker goes to Bluetooth if connected. Without a wired headset it goes to the
		// earpiece when the device has one and this is not a conference-type call or the speaker
		// is muted; otherwise the speaker is toggled through the sound manager. With a wired
		// headset it goes to the headset. Switching to speaker marks the active call as
		// user-changed.
		if( EPhoneAudioOutput.eSpeakerPhone == mPhoneAudioOutput )
		{
			Log.d( "PhoneController", "bluetooth: " + isBluetoothConnected() + ", wiredheadset: " + isWiredHeadsetOn() + ", earpiece: " + mDeviceFeatures.getHasEarpiece() );
			Log.d( "PhoneController", "isWiredHeadsetWithoutMic: " + isWiredHeadsetWithoutMic() );
			Log.d( "PhoneController", "is speaker muted: " + isSpeakerMuted() );

			// Conference-type here means a VCCS active call or a collaboration session still
			// connecting; leaving speaker in that case also records that the user changed the
			// mode.
			boolean isConferenceCall = getActiveCall() != null && getActiveCall().isVccsCall()
					|| getCollaborationController().isCollabStatusConnecting();
			if( isConferenceCall )
			{
				mIsUserChangedSpeakerMode = true;
				Log.d( "PhoneController", "isUserChangedSpeakerMode : " + mIsUserChangedSpeakerMode );
			}

			if( isBluetoothConnected() )
			{
				setPhoneAudioOutput( EPhoneAudioOutput.eBluetooth );
			}
			else if( !isWiredHeadsetOn() && !isWiredHeadsetWithoutMic() )
			{
				if( mDeviceFeatures.getHasEarpiece() && ( !isConferenceCall || isSpeakerMuted() ) )
				{
					setPhoneAudioOutput( EPhoneAudioOutput.eHandsetEarpiece );
				}
				else
				{
					getStackManager().getSoundManager().toggleSpeaker();
				}
			}
			else
			{
				setPhoneAudioOutput( EPhoneAudioOutput.eWiredHeadset );
			}

			// The speaker mute is lifted whenever the output ends up anywhere other than speaker.
			if( mPhoneAudioOutput != EPhoneAudioOutput.eSpeakerPhone )
			{
				Log.d( "PhoneController", "unmute speaker, , phone audio output: " + mPhoneAudioOutput );
				muteSpeaker( false );
			}
		}
		else
		{
			if( getActiveCall() != null )
			{
				getActiveCall().setIsUserChangedSpeakerMode( true );
			}
			muteSpeaker( false );
			Log.d( "PhoneController", "unmute speaker, phone audio output: " + mPhoneAudioOutput );
			setPhoneAudioOutput( EPhoneAudioOutput.eSpeakerPhone );
		}
	}

	public boolean isSpeakerMuted()
	{
		SipStackManager stackManager = getStackManager();
		SoundManager soundManager = stackManager == null ? null : stackManager.getSoundManager();
		return soundManager != null && soundManager.isSpeakerMuted();
	}

	public void muteSpeaker( boolean mute )
	{
		Log.d( "PhoneController", "mute speaker: " + mute );
		SipStackManager stackManager = getStackManager();
		SoundManager soundManager = stackManager == null ? null : stackManager.getSoundManager();
		if( soundManager != null )
		{
			soundManager.muteSpeaker( mute );
		}
	}

	public boolean isSpeakerphoneOn()
	{
		SipStackManager stackManager = getStackManager();
		SoundManager soundManager = stackManager == null ? null : stackManager.getSoundManager();
		return soundManager != null && soundManager.isSpeakerphoneOn();
	}

	public void muteRingtone()
	{
		stopRingtone();
	}

	public boolean isAutoRefreshCallStatistics( int callId )
	{
		return mAutoRefreshCallStatisticsMap.get( callId );
	}

	public void setAutoRefreshCallStatistics( int callId, boolean autoRefresh )
	{
		// Id -1 is ignored; turning auto-refresh off deletes the entry.
		if( callId != -1 )
		{
			if( autoRefresh )
			{
				mAutoRefreshCallStatisticsMap.put( callId, true );
			}
			else
			{
				mAutoRefreshCallStatisticsMap.delete( callId );
			}
		}
	}

	protected void directCallToNative( String number, boolean removeDomain )
	{
		Log.d( "PhoneController", "Broadcasting intent ACTION_CALL number " + number );
		// removeDomain also selects the path of directCallToNativeDialer that skips the chooser.
		String nativeNumber = removeDomain ? SipAddressUtils.removeDomain( number ) : number;
		directCallToNativeDialer( getContext(), nativeNumber, removeDomain );
	}

	public CallsApiImpl getCallsApi()
	{
		return mCallsApi;
	}

	public ITelecomFramework getTelecomFramework()
	{
		return mTelecomFramework;
	}

	public boolean isTelecomFrameworkEnabled()
	{
		// Read once into a local so the null check and the call use the same reference.
		ITelecomFramework telecomFramework = mTelecomFramework;
		return telecomFramework != null && telecomFramework.isTelecomEnabled();
	}

	protected boolean isAnonymous()
	{
		return false;
	}

	private boolean shouldPlayRecordingTone()
	{
		// A tone always plays for manual recording; with AutoRecordCalls on, PlayRecordingTone
		// decides.
		boolean playTone;
		if( mSettings.getBool( ESetting.AutoRecordCalls ) )
		{
			playTone = mSettings.getBool( ESetting.PlayRecordingTone );
		}
		else
		{
			playTone = true;
		}
		return playTone;
	}


	protected void writeToCallLog( CallData call )
	{
		Log.d( "PhoneController", "writeToCallLog: write log = " + call.getToWriteLog() + ", previous number = " + mPrevNumberForCallLog + ", current number = " + getNumberForCallLog() );
		// Calls that do not want a log entry put back the previous call-log number, so the next
		// write sees the number that was there before this call was dialled.
		if( !call.getToWriteLog() )
		{
			setNumberForCallLog( mPrevNumberForCallLog );
			return;
		}

		// Suppressed calls write nothing and leave the call-log number as it is.
		if( call.isSuppressLog() )
		{
			Log.d( "PhoneController", "Call Log suppressed" );
			return;
		}
		// A VCCS call gets the title of the monitored or last monitored conference as its display
		// name, a hosted collaboration call gets the host link, then CallLogHelper builds the
		// entity the repository stores; the subscription is kept so destroy can clear it.
		Disposable disposable = Observable.just( call )
				.flatMapSingle( c ->
				{
					if( c.isVccsCall() )
					{
						String conferenceTitle;
						SimpleVccsConference tmp = getCollaborationController().getMonitoredConference();
						if( tmp != null )
						{
							conferenceTitle = tmp.getDetails().getTitle();
							Log.d( "PhoneController", "Monitored not null" );
						}
						else
						{
							tmp = getCollaborationController().getLastMonitoredConference();
							if( tmp != null )
							{
								conferenceTitle = tmp.getDetails().getTitle();
								Log.d( "PhoneController", "Last monitored not null" );
							}
							else
							{
								conferenceTitle = "";
								Log.d( "PhoneController", "Both conferences are null" );
							}
						}
						c.setRemoteDisplayName( conferenceTitle );
						Log.d( "PhoneController", "Conference title :" + conferenceTitle );
					}
					if( c.isHostedCollab() )
					{
						c.setCollabUrl( BriaGraph.INSTANCE.getSettings().getStr( ESetting.CollabHostConferenceLink ) );
					}
					return Single.just( c );
				} )
				.map( callData -> new CallLogHelper( getContext(), BriaGraph.INSTANCE.getSettings(), BriaGraph.INSTANCE.getAccounts(), BriaGraph.INSTANCE.getCallLogRepo(), this ).generateCallLogEntity( callData ) )
				.flatMapSingle( callLogItem -> BriaGraph.INSTANCE.getCallLogRepo().put( callLogItem ) )
				.subscribe( id -> Log.d( "PhoneController", "New call log successfully added" ), error -> CrashInDebug.with( "PhoneController", error ) );

		mCompositeDisposable.add( disposable );
	}

	private void notifyObserver( INotificationAction<IPhoneCtrlObserver> action )
	{
		mObservers.notifyObservers( action );
	}

	public IObservable<IPhoneCtrlObserver> getObservable()
	{
		return mObservers;
	}

	public EPhoneAudioOutput[] getAvailableOutputDevices()
	{
		// The array order follows the iteration order of the set AudioOutputHelper returns.
		Set<AudioOutputHelper.AudioOutputInfo> availableDevices = AudioOutputHelper.getAvailableDevices( mDeviceFeatures, this );
		EPhoneAudioOutput[] outputs = new EPhoneAudioOutput[availableDevices.size()];
		Iterator<AudioOutputHelper.AudioOutputInfo> iterator = availableDevices.iterator();
		int i = 0;
		while( iterator.hasNext() )
		{
			outputs[i] = iterator.next().device;
			i++;
		}
		return outputs;
	}

	public EPhoneAudioOutput getOutputDevice()
	{
		EPhoneAudioOutput activeDevice = AudioOutputHelper.getActiveDevice( AudioOutputHelper.getAvailableDevices( mDeviceFeatures, this ) );
		if( activeDevice == null )
		{
			Log.e( "PhoneController", "No active audio output devices, setting to default" );
			activeDevice = EPhoneAudioOutput.eDefault;
		}
		// eDefault, including the case of no active device, resolves to the earpiece on telephony
		// devices and to the speaker otherwise.
		if( activeDevice == EPhoneAudioOutput.eDefault )
		{
			if( mDeviceFeatures.getHasTelephony() )
			{
				activeDevice = EPhoneAudioOutput.eHandsetEarpiece;
			}
			else
			{
				activeDevice = EPhoneAudioOutput.eSpeakerPhone;
			}
		}
		return activeDevice;
	}

	public IObservable<IGenericAnalyticsObserver> getGenericAnalyticsObservable()
	{
		return mGenericAnalyticsObservers;
	}

	private static String prepareNumberForNativeDialer( String number )
	{
		// Drops everything from the first "@" and keeps only characters
		// PhoneNumberUtils.isReallyDialable accepts (digits, *, # and +); e.g. "555-1234@host"
		// gives "5551234". Null or empty input gives "".
		String result = "";
		if( !TextUtils.isEmpty( number ) )
		{
			int subStringIndex = number.indexOf( '@' );

			if( subStringIndex > -1 )
			{
				number = number.substring( 0, subStringIndex ).trim();
			}

			char[] charArray = number.toCharArray();
			for( char c : charArray )
			{
				if( android.telephony.PhoneNumberUtils.isReallyDialable( c ) )
				{
					result += c;
				}
			}
		}
		return result;
	}

	public boolean isPrefixCallingEnabled()
	{
		return mSettings.getBool( ESetting.FeatureCustomPrefixCalling ) && mSettings.getBool( ESetting.CustomPrefixCallingEnabled );
	}

	public boolean isCallParkEnabled()
	{
		return mSettings.getBool( ESetting.FeatureCallPark )
				&& !TextUtils.isEmpty( mSettings.getStr( ESetting.CallParkExtension ) )
				&& !TextUtils.isEmpty( mSettings.getStr( ESetting.CallParkLocation ) );
	}

	public boolean isPullCallEnabled()
	{
		return mSettings.getBool( ESetting.FeaturePullCall );
	}

	public boolean pullCall( Account account )
	{
		// Dials the account's HandOffNumber as a PullCall and returns true once the dial is
		// attempted, whatever its result.
		if( account == null )
		{
			return false;
		}

		String handoffNumber = account.getStr( EAccountSetting.HandOffNumber );
		if( TextUtils.isEmpty( handoffNumber ) )
		{
			return false;
		}

		call( handoffNumber, account, "", CallData.ECallType.PullCall );
		return true;
	}

	public void connectLocationTracker()
	{
		// Uses the tracker that onStartCtrl creates when the GPS-header feature is on.
		mLocationTracker.connect();
	}

	public void disconnectLocationTracker()
	{
		LocationTracker locationTracker = mLocationTracker;
		if( locationTracker != null )
		{
			locationTracker.disconnect();
		}
	}

	public boolean callRecordingEnabled()
	{
		boolean callRecordingEnabled = mSettings.getBool( ESetting.FeatureCallRecording ) && mSettings.getBool( ESetting.CallRecordingEnabled );
		//Broadworks Callrecording should override native callrec feature.
		if( getBroadworksModule() != null )
		{
			return callRecordingEnabled && !getBroadworksModule().isBroadworksFullEnabled();
		}
		else
		{
			return callRecordingEnabled;
		}
	}

	public boolean isCallbackEnabled()
	{
		return mSettings.getBool( ESetting.FeatureCallBack ) && !TextUtils.isEmpty( mSettings.getStr( ESetting.CallBackUrl ) );
	}

	public boolean isAddGpsHeaderEnabled()
	{
		return mSettings.getBool( ESetting.FeatureAddGpsSipHeader ) && PermissionHandler.checkPermission( getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION );
	}

	private void handleStrettoCallEnded( CallData call )
	{
	}

	public String callGrabber( Account account, boolean z )
	{
		return null;
	}

	public boolean genbandQSfeature( String feature )
	{
		// Returns false in this class; callWithDialData and rearrangeCallingString check it when
		// setting the call-log number.
		return false;
	}

	public GenbandCallMode getGenbandSpecificCallCode()
	{
		return null;
	}

	public boolean isCallGrabberEnabled( String accountId )
	{
		return false;
	}

	public boolean isVoIPOutgoingCallAvailable()
	{
		return false;
	}

	public String meetMeConference( Account account )
	{
		return "can not place call!";
	}

	/**
	 * The statistics, capture device, orientation and media status callbacks are received but not
	 * acted on here.
	 */
	@Override
	public void onCallStatisticsUpdated( int callId, Conversation.ConversationStatistics statistics )
	{
	}

	@Override
	public void onCaptureDevicesListUpdated()
	{
	}

	@Override
	public void onDeviceOrientationChanged( VideoData.EOrientation orientation )
	{
	}

	@Override
	public void onMediaStatusUpdated( int callId, ICallManagerObserver.EMediaType mediaType )
	{
	}

	/**
	 * Does nothing in this class.
	 */
	public void pushToVoIP( Account account )
	{
	}
}
