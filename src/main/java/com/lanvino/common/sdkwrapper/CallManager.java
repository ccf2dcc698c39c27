/*
 * Keeps the app's list of calls (CallData) next to the SDK conversations they stand for, and turns
 * SDK audio, video, conversation and Bluetooth headset events into call-state changes for two sets
 * of observers. Each SDK account gets a SipCallListener carrying a DefaultCallConversationHandler
 * (incoming calls, media negotiation, state, end, transfer, statistics) and a
 * GlobalCallConversationHandler (ringback and codec analytics). User actions such as dial, hold,
 * resume, transfer, conference, split and hang-up become TelephonyFeature objects in a bounded
 * queue. The FeatureConsumer thread takes one into featureInProgress and posts to the main-looper
 * ManagerHandler, which executes it under a watchdog timer; feature listeners call
 * signalFeatureComplete so the next one can run. Alongside this the class pushes codec settings to
 * the SDK, plays ringback and hold sounds, drives call recordings and builds the call-quality
 * report. start() must follow SDK initialisation and stop() undoes it.
 */
package com.lanvino.common.sdkwrapper;

import android.content.Context;
import android.location.Location;
import android.os.FileObserver;
import android.os.Message;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.IAccountsStateObserver;
import com.lanvino.common.controller.accounts.core.registration.AbstractRegistrationManager;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannel;
import com.lanvino.common.controller.accounts.core.registration.channels.ERegistrationChannelData;
import com.lanvino.common.controller.accounts.core.registration.channels.IRegistrationChannelState;
import com.lanvino.common.controller.accounts.core.registration.channels.sip.ESipRegistrationState;
import com.lanvino.common.controller.accounts.core.registration.channels.stretto_tunnel.EStrettoTunnelRegistrationState;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.presence.OwnPresenceManager;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.ECodecType;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.VideoController;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.android.Toaster;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.sdkwrapper.telephony.features.ConferenceFeature;
import com.lanvino.common.sdkwrapper.telephony.features.DummyFeature;
import com.lanvino.common.sdkwrapper.telephony.features.OutgoingCallFeature;
import com.lanvino.common.sdkwrapper.telephony.features.SplitFeature;
import com.lanvino.common.sdkwrapper.telephony.features.TelephonyFeature;
import com.lanvino.common.sdkwrapper.telephony.listener.SipCallListener;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.lanvino.common.util.device.Device;
import com.lanvino.common.util.internal.SetUtils;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.SipAudio;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.SipConversationApi;
import com.rendator.sdk.SipVideo;
import com.rendator.sdk.android.SipAudioAndroid;
import com.rendator.sdk.android.SipPhoneAndroid;
import com.rendator.sdk.android.SipVideoAndroid;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.handler.SipVideoHandler;
import com.rendator.sdk.pb.Conversation;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import android.text.TextUtils;
import com.lanvino.common.controller.phone.utils.DeviceState;
import com.lanvino.common.controller.presence.EPresenceStatus;
import com.lanvino.common.controller.presence.OwnPresence;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.branding.ECallDispositionMode;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.controller.settings.branding.ERingbackToneType;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.sdkwrapper.telephony.event.TelephonyFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.listener.CallFeatureListener;
import com.lanvino.common.sdkwrapper.telephony.listener.TelephonyFeatureListener;
import com.lanvino.common.sip.SipResponseCode;
import com.rendator.sdk.pb.Video;
import java.util.Scanner;
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.settings.branding.EVideoQualityLevel;
import com.lanvino.common.sdkwrapper.telephony.event.CallFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.features.HoldFeature;
import com.lanvino.common.sdkwrapper.telephony.features.OutgoingIntercomCallFeature;
import com.lanvino.common.sdkwrapper.telephony.features.ResumeFeature;
import com.rendator.sdk.pb.Audio;
import java.util.EnumMap;
import android.content.res.AssetManager;
import android.os.Build;
import androidx.core.os.UserManagerCompat;
import com.lanvino.common.controller.settings.branding.ENativeCallInterruption;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.sdkwrapper.telephony.features.CancelFeature;
import com.lanvino.common.sdkwrapper.telephony.features.IncomingTransferRequestFeature;
import com.lanvino.common.sdkwrapper.telephony.features.TransferFeature;
import com.lanvino.common.util.Stopwatch;
import com.lanvino.common.util.Utils;
import com.rendator.sdk.MediaManager;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import android.os.Handler;
import android.os.Looper;
import com.lanvino.common.util.RecordingUtils;
import com.rendator.sdk.CpRecording;
import com.rendator.sdk.CpRecordingApi;
import com.lanvino.common.R;
import com.lanvino.common.util.ThreadExecutors;
import java.util.Calendar;
import java.util.TimeZone;
import com.lanvino.common.analytics.BIAnalytics;
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity;
import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents.EPhoneState;
import com.lanvino.common.controller.settings.branding.TelecomAudioFixParameters;
import com.lanvino.common.controller.video.VideoData;
import com.lanvino.common.controller.video.VideoData.EVideoState;
import com.lanvino.common.sdkwrapper.CallData.ECallType;
import com.lanvino.common.sdkwrapper.ICallManagerObserver.ECallListChangeType;
import com.lanvino.common.sdkwrapper.ICallManagerObserver.EMediaType;
import com.lanvino.common.sdkwrapper.telephony.filter.SipCallEventFilter;
import com.lanvino.common.util.INotificationAction;
import com.rendator.sdk.handler.SipConversationHandler;
import com.rendator.sdk.pb.Audio.AudioEvents.AudioDeviceLevelChangeEvent;
import com.rendator.sdk.pb.Audio.AudioEvents.AudioDeviceVolumeEvent;
import com.rendator.sdk.pb.Audio.AudioEvents.BTHeadsetStatusEvent;
import com.rendator.sdk.pb.Audio.AudioEvents.BTHeadsetStatusEvent.BTButtonPressType;
import com.rendator.sdk.pb.Audio.AudioEvents.BTHeadsetStatusEvent.BTEventType;
import com.rendator.sdk.pb.Audio.AudioEvents.BTHeadsetStatusEvent.BTLogicalButton;
import com.rendator.sdk.pb.Audio.AudioEvents.BTHeadsetStatusEvent.BTWearingState;
import com.rendator.sdk.pb.Audio.AudioEvents.PlaySoundCompleteEvent;
import com.rendator.sdk.pb.Audio.AudioEvents.PlaySoundFailureEvent;
import com.rendator.sdk.pb.Audio.AudioEvents.SystemAudioServiceErrorEvent;
import com.rendator.sdk.pb.Conversation.ConversationStatistics;
import com.rendator.sdk.pb.Video.VideoEvents.VideoDeviceListUpdatedEvent;
import java.util.Iterator;

/**
 * Callmanager controls calls and their media streams through the CounterPath SIP sdk.
 */
public class CallManager implements IObservable<ICallManagerObserver>, SipAudioHandler, SipVideoHandler, ISettingsObserver {
    
    private static final String   LOG_TAG           = "CallManager";

    /**
     * Marks that no call owns the ringback. The constructor starts ringbackCallId with this value,
     * and stopRingback resets the field to the same -1 written as a literal, so the two must stay
     * equal.
     */
    static final int INVALID_CALL_ID = -1;


    /**
     * The same text is searched for as a literal by parseSipCallInfoDelay when it reads the
     * auto-answer delay from the incoming SIP message.
     */
    private static final String CALL_INFO_VALUE = "answer-after";

    /**
     * Message codes understood by ManagerHandler. Its switch and most of the senders in this class
     * use the numbers 102 to 105 directly rather than these names, so a change here must be
     * repeated in each of those places.
     */
    private static final int MSG_FEATURE_EXECUTE_MESSAGE = 102;
    private static final int MSG_FEATURE_TERMINATE_MESSAGE = 103;
    private static final int MSG_START_RING_BACK = 104;
    private static final int MSG_STOP_RING_BACK = 105;

    /**
     * Range of dynamic RTP payload types.
     */
    private final static int dynamicPlTypeStart = 96;
    /**
     * allowPayloadTypeOverride checks the same bounds, 96 and 127, with literals instead of these
     * two constants, so a change to the range must be made there as well.
     */
    private final static int dynamicPlTypeEnd = 127;

    /**
     * Watches the temporary file of the most recently created recording.
     * startObserveRecordFileDeletion sets it and stopObserveRecordFileDeletion stops and clears
     * it, so the field holds at most one observer at a time.
     */
    private FileObserver mRecordFileObserver;

    public static final int TX_PKG = 0;
    public static final int TX_LOSS = 1;
    public static final int TX_REORDER = 2;
    public static final int TX_JITTER = 3;
    public static final int RX_PKG = 4;
    public static final int RX_LOSS = 5;
    public static final int RX_REORDER = 6;
    public static final int RX_JITTER = 7;

    /**
     * Watchdog run on a java.util.Timer thread some time after a feature starts executing: 20 s
     * when ManagerHandler starts it, 10 s when hangupCall restarts it for a cancel. If the feature
     * still has had no response, the task does not terminate it on the timer thread but posts the
     * terminate message to the main-looper handler.
     */
    private class FeatureMonitorTimerTask extends TimerTask {
        /**
         * Becomes true once run() has finished, whatever it decided. hangupCall only replaces the
         * watchdog with a fresh 10 s one when this is true, meaning the earlier deadline has
         * already passed.
         */
        private boolean completed = false;

        boolean isTaskCompleted() {
            return completed;
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, " FeatureMonitorTask triggered");
            // Stays false when no feature is in progress or the feature already has its response;
            // in both cases the task only logs and marks itself completed.
            boolean requiresTerminate = false;
            // featureInProgress is read once into a local without the lock, because
            // signalFeatureComplete may clear it at any moment.
            TelephonyFeature feature = featureInProgress;
            if ( feature!=null ){

                // responseReceived is the feature's own record of an SDK answer. A feature that
                // has one is left to finish by itself, however long that takes after the watchdog
                // fires.
                if ( feature.responseReceived() )
                {
                    Log.d(LOG_TAG,"FeatureMonitorTask, response received, monitoring stopped");
                }
                else
                {
                    Log.d(LOG_TAG,"FeatureMonitorTask, no response received, terminating the feature "+feature);
                    requiresTerminate = true;
                }
            }

            //terminate the feature if no response within the duration of timeout
            if (requiresTerminate){
                // Message 103 makes ManagerHandler call terminate() on the main looper, the same
                // thread on which message 102 executed the feature.
                Message message = managerHandler.obtainMessage(MSG_FEATURE_TERMINATE_MESSAGE, 0, 0);
                managerHandler.sendMessage(message);
            }

            Log.d(LOG_TAG," FeatureMonitorTask exiting");
            // Set after any terminate message has been queued, so a task that fired but found
            // nothing to do also counts as completed.
            completed = true;
        }
    }
    /**
     * Last statistics snapshot from onConversationStatisticsUpdatedEvent, kept to fill in video
     * numbers missing from later updates. Both conversation-ended handlers reset it to null, so a
     * new call does not inherit the previous call's video sizes.
     */
    private Conversation.ConversationStatistics currentConversationStats = null;

    /**
     * Process-wide switches, all set true by the static initializer. advisePlayerOnHoldStart and
     * advisePlayerOnHoldStop return at once when both gFeatureNativeCallInterruption and
     * gFeatureSendMusicOnHold are false, and setMusicOnHoldResource skips copying the audio assets
     * when gFeatureMusicOnHold is false.
     */
    private static boolean gFeatureNativeCallInterruption;
    private static boolean gFeatureMusicOnHold = true;
    private static boolean gFeatureSendMusicOnHold = true;

    /**
     * Created and started by start(), ended and joined by stop(); null before start and after
     * stop.
     */
    private FeatureConsumer featureConsumer;
	
	// Call list
	private ArrayList<CallData> mCalls = new ArrayList<>();
	/**
	 * Kept parallel to mCalls: addCall appends to both and removeCall takes from both, pairing a
	 * CallData with its conversation by callId equal to conversation.handle(). Lookups are linear
	 * scans. Neither list is synchronized, and they are touched from SDK event callbacks as well
	 * as from the public methods.
	 */
	private List<SipConversation> mConversations = new ArrayList<SipConversation>();
    /**
     * Descriptors of the active call recordings, looked up by a set of one or two call ids. The
     * constructor assigns a new instance again.
     */
    private CallRecordings mCallRecordings = new CallRecordings();
    /**
     * Holds at most 5 pending features. addToQueue uses offer, so a sixth pending feature is
     * refused with false instead of blocking the caller. The constructor replaces this instance
     * with another of the same capacity.
     */
    private BlockingQueue<TelephonyFeature> featureQueue = new LinkedBlockingQueue<TelephonyFeature>(5);

    /**
     * Guards the hand-over of featureInProgress between FeatureConsumer and signalFeatureComplete.
     * featureRunning is signalled when the running feature is cleared, which lets the consumer
     * take the next queued one.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition featureRunning = lock.newCondition();
    /**
     * The one feature currently executing, or null. FeatureConsumer sets it from the queue and
     * signalFeatureComplete clears it. dial, executeDial, hangupCall and clearCallListener read it
     * without taking the lock.
     */
    private TelephonyFeature featureInProgress;
    /**
     * A fresh Timer and watchdog task are made for each executed feature, because a cancelled
     * java.util.Timer cannot be scheduled again; schedule then throws IllegalStateException, which
     * ManagerHandler catches.
     */
    private Timer featureMonitorTimer;
    private FeatureMonitorTimerTask featureMonitorTimerTask;

    /**
     * One SipCallListener per SDK account, keyed by the SipAccount object passed in.
     * addCallListener does nothing when the account already has an entry, and clearCallListener
     * removes it. addConversationListener and removeConversationListener only work for accounts
     * present here.
     */
    private Map<SipAccount, SipCallListener> callListeners = new HashMap<SipAccount, SipCallListener>();
	
	// Observable object
	private SyncObservableDelegate<ICallStateObserver> observers = new SyncObservableDelegate<>();
    /**
     * Observers of call-list, media-status and statistics changes (ICallManagerObserver). They are
     * separate from 'observers', which receive per-call state and transfer updates; both sets are
     * attached through attachWeakObserver.
     */
    private SyncObservableDelegate<ICallManagerObserver> callManagerObservers = new SyncObservableDelegate<ICallManagerObserver>();

    /**
     * Statistics read by getCallStatistics and replaced on every SDK statistics update. It starts
     * as an empty object, so the report code can ask for channel counts before any update has
     * arrived.
     */
    private Conversation.ConversationStatistics conversationStatistics = new Conversation.ConversationStatistics();
    /**
     * Jitter-buffer numbers from the same statistics event; only the first audio channel's buffer
     * size is printed, and only when extended statistics are enabled.
     */
    private Conversation.JitterBufferStatistics jitterBufferStatistics = new Conversation.JitterBufferStatistics();
    private final IAccounts mAccounts;
    private final VideoController mVideoController;
    private final PhoneController mPhoneController;
	
	// Services
	private WeakReference<Context> mContextRef;
    /**
     * getCallStatistics stores the audio-path line here while the conversation still exists and
     * reuses it when reporting on the last ended call, whose settings may have changed since.
     */
    private String mLastAudioStatus = ""; // Previous audio status.
    private final SipPhoneAndroid mSipPhoneAndroid;
    private final OwnPresenceManager mOwnPresenceManager;
    private SoundManager mSoundManager;
    private final MediaEncryption mMediaEncryption;
    private Settings settings;
    private final Device mDevice;
    private Location mLocation;
    /**
     * Handler on the main looper. Feature execution and termination and ringback start and stop
     * all go through it, so they run on one thread whichever thread raised them.
     */
    private final ManagerHandler managerHandler;
    private final Toaster mToaster;
    /**
     * The most recently removed call that had been answered; removeCall keeps it only when its
     * answer timestamp is positive. getCallStatistics and getVoiceQualityMonitorReport fall back
     * to it after the call has left mCalls.
     */
    private CallData mLastCallData;

    /**
     * Obtained in start() and null before it. destroy() and the configureCodecs callbacks use them
     * without a null check, so both need start() to have run.
     */
    private SipAudio sipAudio;
    private SipVideo sipVideo;

    /**
     * Seconds. ManagerHandler schedules the watchdog with 20000 ms and hangupCall restarts it with
     * 10000 ms, both written as literals matching these values.
     */
    private static final int FEATURE_TIMEOUT = 20;
    private static final int FEATURE_TIMEOUT_SHORT = 10;

    /**
     * Payload type the SDK reports for each known codec type, filled by the codec-list events on a
     * ThreadExecutors worker and printed by getSdkCodecInfo. Audio and video share it, keyed only
     * by codec type.
     */
    private Map<ECodecType, Integer> sdkCodecMap = new HashMap<ECodecType, Integer>(10);


	/**
	 * State for the silent-recording fix in onSystemAudioServiceErrorEvent: attempts left, time of
	 * the last attempt, and the minimum gap between attempts in ms. fixAudioIfSilenceIsDetected
	 * loads all three from TelecomAudioFixParameters when a call is answered or resumed.
	 */
	private int doFixAudioCounter = 0;
    private long doFixAudioTimestamp = 0L;
    private long doFixAudioDelay = 0L;

    /**
     * Source of the active network type. Wi-Fi versus anything else picks which codec settings
     * apply, and mobile data can make a newly registered account hang up its calls.
     */
    private final NetworkStateReceiver mNetworkStateReceiver;

    /**
     * Settings whose change makes onSettingsChanged push codecs to the SDK again; the set is also
     * part of mObservedSettings, which start() subscribes to. A codec setting left out of this set
     * reaches the SDK only the next time codecs are configured for a call or listener.
     */
    public static final EnumSet<ESetting> mCodecSettings = EnumSet.of(
            ESetting.G711uCell,
            ESetting.G711aCell,
            ESetting.GSMCell,
            ESetting.ILBCCell,
            ESetting.G729Cell,
            ESetting.G722Cell,
            ESetting.SILKNBCell,
            ESetting.SILKWBCell,
            ESetting.SILKHDCell,
            ESetting.AMRWBCell,
            ESetting.OPUSFBCell,
            ESetting.SPEEXNBCell,
            ESetting.SPEEXWBCell,

            ESetting.G711uWifi,
            ESetting.G711aWifi,
            ESetting.GSMWifi,
            ESetting.ILBCWifi,
            ESetting.G729Wifi,
            ESetting.G722Wifi,
            ESetting.SILKNBWifi,
            ESetting.SILKWBWifi,
            ESetting.SILKHDWifi,
            ESetting.AMRWBWifi,
            ESetting.OPUSFBWifi,
            ESetting.SPEEXNBWifi,
            ESetting.SPEEXWBWifi,
            ESetting.CodecPrioritiesCell,
            ESetting.CodecPrioritiesWifi,

            ESetting.H264,
            ESetting.VP8,
            ESetting.UseHardwareEncoding,
            ESetting.UseHardwareDecoding,
            ESetting.VideoCodecPriorities,

            ESetting.CodecPayloadType,
            ESetting.TelephonyCodecPayloadType
    );

    /**
     * Reacts to registration channel changes. Created or Deleted on a SIP or tunnel channel adds
     * or removes the account's SipCallListener. Registered on SIP hangs up the account's calls
     * when VoIP over mobile data is disallowed and the active network is mobile. Unregistered or
     * RegistrationFailed ends or rejects one call on that account. Channels of other kinds are
     * ignored.
     */
    private IAccountsStateObserver mAccountsStateObserver = new IAccountsStateObserver() {

        // Only channel-level changes matter here; the overall account state is not used.
        @Override
        public void onStateChanged(Account account, ERegistrationState state) {
        }

        @Override
        public void onChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId regId, IRegistrationChannelState state) {
            Log.d(LOG_TAG, "onChannelStateChanged state = " + state.getName() + " " + state.getChannel().name());

            // Adding SIP call listener for stretto_tunnel or SIP account only 
            if (regId.getChannel() == ERegistrationChannel.StrettoTunnel
                    || regId.getChannel() == ERegistrationChannel.Sip) {
                if (regId.getChannel() == ERegistrationChannel.StrettoTunnel) {
                    // The cast assumes the tunnel channel reports EStrettoTunnelRegistrationState;
                    // the SIP branch below makes the same assumption for ESipRegistrationState.
                    EStrettoTunnelRegistrationState tunnelState = (EStrettoTunnelRegistrationState) state;
                    if (tunnelState == EStrettoTunnelRegistrationState.Created) {
                        if (addCallListenerForChannel(regId.getChannel(), regId.getId(), account)) {
                            Log.d(LOG_TAG, "Listener successfully added for " + regId.getChannel().name());
                        }
                    } else if (tunnelState == EStrettoTunnelRegistrationState.Deleted) {
                        if (removeCallListenerForChannel(regId.getChannel(), regId.getId(), account)) {
                            Log.d(LOG_TAG, "Listener successfully removed for " + regId.getChannel().name());
                        }
                    }
                } else {
                    ESipRegistrationState sipState = (ESipRegistrationState) state;
                    if (sipState == ESipRegistrationState.Created) {
                        if (addCallListenerForChannel(regId.getChannel(), regId.getId(), account)) {
                            Log.d(LOG_TAG, "Listener successfully added for " + regId.getChannel().name());
                        }
                    } else if (sipState == ESipRegistrationState.Deleted) {
                        if (removeCallListenerForChannel(regId.getChannel(), regId.getId(), account)) {
                            Log.d(LOG_TAG, "Listener successfully removed for " + regId.getChannel().name());
                        }
                    } else if (sipState == ESipRegistrationState.Registered) {
                        // If voip calls are not allowed on mobile data and the active network is mobile,
                        // hang up all existing calls on this account.
                        boolean allow_settings = getAllowVoipCallAcc(account);
                        // getAllowVoipCallAcc returns true for a null account, so in that case
                        // calls are kept.
                        NetworkStateReceiver.ENetworkType networkType = mNetworkStateReceiver.getActiveNetworkEvent()
                                .getNetworkType();
                        if (!allow_settings && networkType == NetworkStateReceiver.ENetworkType.MOBILE) {
                            Log.d(LOG_TAG, "Hanging up calls on account " + account.getIdentifier()
                                    + " since voip calls are disabled on mobile data");
                            hangupCall(account);
                        }
                    } else if (sipState == ESipRegistrationState.Unregistered
                            || sipState == ESipRegistrationState.RegistrationFailed) {
                        // Only the first call in the list that belongs to this account and carries
                        // push account id -1 is handled. onIncomingCall gives calls on a
                        // tunnel-type account that account's handle there, so such calls are
                        // skipped.
                        List<CallData> currentCalls = getCalls();
                        SipAccount sipAccount = account.getSdkSipAccount();
                        if (!currentCalls.isEmpty() && sipAccount !=null) {
                            CallData callData = null;
                            for (CallData data : currentCalls) {
                                if (data.getAccount() == account && data.getPushCallSipAccountId() == -1) {
                                    callData = data;
                                    break;
                                }
                            }
                            if (callData !=null) {
                                SipConversation sipConversation = getConversation(callData.getCallId());
                                // The conversation must belong to the same SDK account that lost
                                // registration and must not already be disconnected, otherwise
                                // nothing is sent.
                                if (sipConversation !=null
                                        && sipConversation.getApi().getAccount().handle() == sipAccount.handle()
                                        && callData.getCallState() != ECallStates.STATE_DISCONNECTED) {
                                    // Direction 0 is an outgoing call, which is ended; any other
                                    // direction is treated as incoming and rejected with 503.
                                    if (callData.getDirection() == 0) {
                                        sipConversation.end();
                                    } else {
                                        sipConversation.reject(503);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    };

    
    /**
     * Wires up the collaborators and registers the accounts observer. The SDK audio and video
     * objects, the feature consumer thread and the settings observer come only with start().
     * Copying the music-on-hold assets runs here, on the calling thread, so it finishes before any
     * call exists.
     */
    CallManager(Context context,
            SipPhoneAndroid sdk, 
            SoundManager sm,             
            Settings settings,
            IAccounts accs,
            VideoController videoController,
            PhoneController phoneController,
            OwnPresenceManager ownPresenceManager,
            MediaEncryption mediaEncryption,
            Toaster toaster,
            Device device
            )
    {

        this.mSoundManager = sm;
        this.settings =settings;
        this.mAccounts =accs;
        this.mVideoController = videoController;
        this.mPhoneController = phoneController;
        this.mContextRef = new WeakReference<Context>(context);
        this.mSipPhoneAndroid = sdk;
        this.mOwnPresenceManager=ownPresenceManager;
        this.mMediaEncryption = mediaEncryption;
        mToaster = toaster;
        mDevice = device;
        mCalls = new ArrayList<CallData>();
        mCallRecordings = new CallRecordings();
        mConversations = new ArrayList<SipConversation>();
        featureQueue = new LinkedBlockingQueue<TelephonyFeature>(5);

        sdkCodecMap = new HashMap<ECodecType,Integer>(10);

        // Copies the hold and interruption audio assets to files storage, where
        // advisePlayerOnHoldStart later plays them from.
        setMusicOnHoldResource(context);

        ringbackHandle = -1;
        ringbackCallId = INVALID_CALL_ID;
        stopped = true;
        // Bound to the main looper whichever thread builds the manager, because its constructor
        // passes Looper.getMainLooper().
        managerHandler = new ManagerHandler(this);
        mNetworkStateReceiver = BriaGraph.INSTANCE.getNetworkStateReceiver();
        // Attached last, after mNetworkStateReceiver and the call lists that the observer reads
        // have been set.
        mAccounts.attachStateObserver(mAccountsStateObserver);
    }

    /**
     * Finds the SDK account stored for this registration channel and installs a call listener for
     * it. Returns false, changing nothing, when the channel has no data or no SDK account yet.
     */
    private boolean addCallListenerForChannel(ERegistrationChannel channel, String channelId, Account account) {
        boolean result = false;
        Map<ERegistrationChannelData, Object> channelData = null;
        channelData = account.getChannelData(channel, channelId);
        if (channelData != null) {
            Object sdkAccount = channelData.get(ERegistrationChannelData.SdkAccount);
            if (sdkAccount != null) {
                addCallListener(account, (SipAccount) sdkAccount);
                result = true;
            }
        }
        return result;
    }

    /**
     * Mirror of addCallListenerForChannel: returns false when the channel data or its SDK account
     * is missing, otherwise clears that account's listener.
     */
    private boolean removeCallListenerForChannel(ERegistrationChannel channel, String channelId, Account account) {
        boolean result = false;
        Map<ERegistrationChannelData, Object> channelData = null;
        channelData = account.getChannelData(channel, channelId);
        if (channelData != null) {
            Object sdkAccount = channelData.get(ERegistrationChannelData.SdkAccount);
            if (sdkAccount != null) {
                clearCallListener((SipAccount) sdkAccount, account);
                result = true;
            }
        }
        return result;
    }

    private SipPhoneAndroid getSdk()
    {
        return mSipPhoneAndroid;
    }

    /**
     * Releases the SDK handler registrations, forgets the call listeners, detaches from accounts,
     * destroys every recording and drops the context reference. It does not stop the feature
     * consumer; stop() does that afterwards. sipAudio and sipVideo are used without null checks,
     * so start() must have run.
     */
    public void destroy()
    {
        SdkLog.logArgs();        
        sipAudio.removeHandler(this);
        sipVideo.removeHandler(this);

        callListeners.clear();
        mAccounts.detachStateObserver(mAccountsStateObserver);

        _stopCallRecordingAll();
        mContextRef.clear();
    }

    /**
     * May return null once destroy() has cleared the reference or the context has been collected.
     * Callers that build toast or report text check for that and use empty strings.
     */
    private Context getContext(){
        return mContextRef.get();
    }

    public void setLatestLocation(Location location){
        mLocation = location;
    }

    /**
     * @return Latest known position or null if unknown.
     */
    public Location getLatestLocation (){
        return mLocation;
    }

    /**
     * @return Returns value of SIP header name single-stored in settings.
     * Header name used to send GPS data to server during communication via SIP.
     */
    public String getLocationHeader()
    {
        return settings.getStr(ESetting.GpsSipHeaderName);
    }


    /**
     * 
     * @return True if GPS data putting into SIP header enabled by settings.
     */
    public boolean isGPSHeaderEnabled() 
    {
        return mPhoneController.isAddGpsHeaderEnabled();
    }
    
    /**
     * Obtains the SDK audio and video API objects and registers this class for their events,
     * starts the FeatureConsumer thread, and subscribes to mObservedSettings. It pairs with
     * stop(); calling it twice would start a second consumer thread on the same queue.
     */
    public void start() {
        // Need this calls after initialize sdk.
        sipAudio = SipAudioAndroid.get(getSdk());
        sipVideo = SipVideoAndroid.get(getSdk());
        sipAudio.addHandler(this);
        sipVideo.addHandler(this);
        
        featureConsumer = new FeatureConsumer();
        featureConsumer.start();

        // Only the settings in mObservedSettings (the codec settings plus ForwardCalls,
        // VerboseLogging and MaxLogging) reach onSettingsChanged.
        settings.attachWeakObserver(this, mObservedSettings);
        stopped = false;
    }

    /**
     * Shutdown runs in this order: cancel the watchdog, stop listening to settings, end all calls,
     * give the SDK 250 ms to process the hang-ups, release handlers and recordings in destroy(),
     * end and join the consumer thread, and finally drop pending handler messages. Because the
     * consumer stops after destroy(), a feature it dispatches in between can still post a message;
     * removeCallbacksAndMessages discards it.
     */
    public void stop() {
        if (featureMonitorTimerTask != null) {
            featureMonitorTimerTask.cancel();
        }
        if (featureMonitorTimer != null) {
            featureMonitorTimer.cancel();
            featureMonitorTimer.purge();
        }

        settings.detachObserver(this);        

        // Counted before hanging up: hangupAllCalls only asks the SDK to end the calls, and the
        // list shrinks later as end events arrive. The 250 ms wait is skipped when there were no
        // calls.
        int numCalls = mCalls.size();
        hangupAllCalls();
        if (numCalls > 0) {
            //Wait for 250 milliseconds for the calls to be disconnected by sdk
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, "wait hangupAllCalls(): "+e.getMessage());
            }
        }
        destroy();

        if ( featureConsumer!=null )
        {
            featureConsumer.end();
            try {
                // join waits until the consumer loop has exited; the queue is cleared only after
                // that, so the thread cannot take a feature that is being thrown away.
                featureConsumer.join();
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "",e);
            }
            featureConsumer = null;
            featureQueue.clear();
        }

        // Drops queued execute, terminate and ringback messages, including one the consumer posted
        // just before it exited.
        managerHandler.removeCallbacksAndMessages(null);

        stopped = true;
        Log.i(LOG_TAG,"Stopped");
    }

    public boolean isStopped(){
        return stopped;
    }

    /**
     * Called by feature listeners when a feature finishes, and by ManagerHandler when a feature
     * cannot execute or throws. Under the lock it cancels and discards the watchdog and its timer,
     * clears featureInProgress and signals featureRunning so FeatureConsumer can take the next
     * queued feature. Without this call the consumer keeps waiting and every later feature stays
     * queued.
     */
    private void signalFeatureComplete(){

        Log.d(LOG_TAG, "Feature "+featureInProgress+" completed");

        lock.lock();

        try {

            // The watchdog is set to null here, so a later hangupCall does not restart a timer for
            // a feature that has already finished.
            if ( featureMonitorTimerTask!=null )
            {
                featureMonitorTimerTask.cancel();
                featureMonitorTimerTask = null;
            }

            if ( featureMonitorTimer!=null )
            {
                featureMonitorTimer.cancel();
                featureMonitorTimer = null;
            }

            featureInProgress = null;
            // signal wakes one waiter; FeatureConsumer.run is the code in this class that awaits
            // this condition.
            featureRunning.signal();

        } finally {
            lock.unlock();
        }
    }

    private FeatureMonitorTimerTask createFeatureMonitorTask() {
        return new FeatureMonitorTimerTask();
    }


    /**
     * Refuses duplicates before queueing. A feature of the same class as the running one is
     * refused when it targets the same call, or when the running one is a conference or split,
     * which concern every call. Queued features get the same test. DummyFeature is exempt only
     * from the running-feature check. Example: a hold for call 7 is running; another hold for call
     * 7 returns false, while a hold for call 8 is queued.
     */
    private boolean addToQueue ( TelephonyFeature feature ) {

        lock.lock();

        try {

            // Only this first check reads featureInProgress under the lock; the scan of the queue
            // below runs without it.
            if ( featureInProgress!=null )
            {
                if ((featureInProgress instanceof ConferenceFeature || featureInProgress instanceof SplitFeature || featureInProgress.getCallId() == feature.getCallId())
                        && !(feature instanceof DummyFeature) && featureInProgress.getClass().getName().equals(feature.getClass().getName())) {
                    Log.e(LOG_TAG,"Feature type "+feature+" is currently being executed");
                    return false;
                }
            }

        } finally {
            lock.unlock();
        }

        // Iteration over a LinkedBlockingQueue is weakly consistent, so a feature the consumer
        // takes during this loop may or may not be seen by it.
        for (TelephonyFeature f : featureQueue) {
            if (f.getClass().getName().equals(feature.getClass().getName())) {
                if (f instanceof ConferenceFeature || f instanceof SplitFeature || f.getCallId() == feature.getCallId()) {
                    Log.e(LOG_TAG, "Feature type " + feature + " is already in the queue");
                    return false;
                }
            }
        }
        // offer returns false when 5 features are already waiting; callers pass that result on as
        // their own return value.
        return featureQueue.offer(feature);

    }

    /**
     * Installs a SipCallListener on the account's SDK conversation API, once per SDK account. It
     * carries a DefaultCallConversationHandler bound to the app Account and a
     * GlobalCallConversationHandler, then pushes codec settings for the current network to the
     * SDK. A repeated call for the same SipAccount does nothing, including no codec refresh.
     */
    public void addCallListener(Account account, SipAccount sipAccount){
        if (callListeners.get(sipAccount)==null) {
            SipCallListener callListener = new SipCallListener();
            SipConversationApi.get(sipAccount).addHandler(callListener);
            callListener.addDefaultConversationListener(new DefaultCallConversationHandler(account));
            callListener.addGlobalConversationListener(new GlobalCallConversationHandler());
            callListeners.put(sipAccount, callListener);
            // Wi-Fi selects the Wi-Fi codec settings; any other network type, including none,
            // selects the cell ones.
            boolean isWifi =  mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType()== NetworkStateReceiver.ENetworkType.WIFI;
            configureCodecs(isWifi, account, false);
        }
    }

    /**
     * Removes the account's listener from the SDK and from callListeners. First, if the feature in
     * progress concerns a call on this SDK account (and on acc, or acc is null), that feature is
     * cancelled and terminated, since the SDK events it waits for would no longer be delivered to
     * it.
     */
    private void clearCallListener(SipAccount sipAccount, Account acc){

        Log.i(LOG_TAG, "Clear Call Listener");

        SipCallListener callListener = callListeners.get(sipAccount);

        if ( null!=callListener )
        {
            // If a feature is currently being executed and it is associated
            // with the SIP account being cleared, terminate it immediately.
            if (featureInProgress!=null)
            {
                Log.d(LOG_TAG,"Currently executing feature " + featureInProgress.toString());

                CallData call = getCall(featureInProgress.getCallId());
                if (call != null) {
                    // The conversation is expected to exist for a call found in mCalls, since
                    // addCall always adds the two together.
                    SipConversation conv = getConversation( call.getCallId() );
                    if ( conv.getApi().getAccount().handle() == sipAccount.handle() )
                    {
                        Log.d(LOG_TAG, "Terminating active feature for the SIP account being cleared");

                        if (acc == null || call.getAccount() == acc) {
                            try {
                                Log.d(LOG_TAG, "Terminating feature " + featureInProgress.toString());
                                //terminating feature for the given sipAccount
                                if (featureInProgress instanceof OutgoingCallFeature) {
                                    ((OutgoingCallFeature) featureInProgress).cancel();
                                }
                                // An OutgoingCallFeature is cancelled before terminate is called
                                // on it. An exception from either goes to CrashInDebug, and the
                                // listener removal below still runs.
                                featureInProgress.terminate();
                            } catch (Exception e) {
                                CrashInDebug.with(LOG_TAG, e);
                            }
                        }
                    }
                    else
                    {
                        Log.d(LOG_TAG, "Active feature corresponds to a different sip account");
                    }
                }
            }

            // Removed from the SDK API first, then from the local map, then the listener drops its
            // own default and global handlers.
            SipConversationApi.get(sipAccount).removeHandler(callListener);
            callListeners.remove(sipAccount);
            callListener.removeDefaultConversationListener();
            callListener.removeGlobalConversationListener();
        }
    }
    
    public void removeRemoteRenderingSurface(){
        mVideoController.destroyRemoteVideoSurface();
    }
    
    /**
     * Asks the SDK to end every conversation that has a CallData. The calls stay in mCalls until
     * their end events arrive, which is why stop() waits after calling it. The return value is
     * always true.
     */
    public boolean hangupAllCalls(){
        for (CallData call : mCalls) {
            SipConversation session = getConversation(call.getCallId());
            if (session != null)
            {
                session.end();
            }
        }
        return true;
    }
    
    /**
     * Attaches new observer of Call States to Manager. 
     * Call this method on resume activity in which observers methods should respond.
     * @param observer
     */
    public void attachObserver( ICallStateObserver observer )
    {
        SdkLog.logArgs(observer);
        observers.attachWeakObserver( observer );
    }
    /**
     * Detaches observer of Call States. 
     * Call this method is activity pauses ( not in destroy(finish called) method )!! 
     * @param observer
     */
    public void detachObserver( ICallStateObserver observer )
    {
        observers.detachObserver( observer );
    }

    public int getPushCallAccountId(int callId) {
        SipConversation conversation = getConversation(callId);
        return getPushCallAccountId(conversation);
    }

    /**
     * Returns the conversation's SDK account handle when that account's tunnel config has type 1,
     * otherwise -1, including for a null conversation or an account without settings. CallData
     * keeps this value, and the registration observer above only touches calls where it is -1.
     */
    public int getPushCallAccountId(SipConversation conversation) {
        int handle = -1;
        if (conversation != null && conversation.getApi().getAccount().getSettings() !=null) {
            com.rendator.sdk.pb.Account.TunnelConfig tunnelConfig = conversation.getApi().getAccount().getSettings().getTunnelConfig();
            // Tunnel type 1 marks a push call account
            if (tunnelConfig!=null && tunnelConfig.getTunnelType() == 1) {
                handle = conversation.getApi().getAccount().handle();
            }
        }
        return handle;

    }

    /**
     * Check if the sdk account with passed handle has opened multiple calls
     * @param sdkAccount the sdk account object of the account to search calls for
     * @return true if multiple open calls found , else false
     */
    public boolean sdkAccountHasMultipleCalls(SipAccount sdkAccount) {
        int callCount  = 0;
        boolean hasMultipleCalls = false;

        // Counts entries of mConversations, so calls rejected without addCall are not counted.
        // Accounts are compared by handle, not by object identity.
        for (SipConversation conv : mConversations) {
            if(conv.getApi().getAccount().handle() == sdkAccount.handle()  ) {
                callCount++;
            }
        }
        Log.d(LOG_TAG, "sdkAccountHasMultipleCalls : callCount = " + callCount);

        hasMultipleCalls = (callCount > 1 ? true : false);

        return hasMultipleCalls;
    }

    /**
     * NONE before any ringback for the current outgoing call (OutgoingCallFeatureListenerImpl
     * resets it), STARTED while a tone plays, STOPPED after stopRingback.
     */
    private enum RingbackStatus
    {
        NONE,
        STARTED,
        STOPPED
    }

    private RingbackStatus ringbackStatus = RingbackStatus.NONE;

    /**
     * Sound handle returned by SoundManager.playSound, or -1 when no ringback is playing.
     */
    private int ringbackHandle;
	
	// Track ringback call id
	private int ringbackCallId;
    /**
     * True before start() and after stop(); only the constructor, start and stop change it.
     */
    private boolean stopped;

    /**
     * The codec settings plus ForwardCalls, VerboseLogging and MaxLogging. This initializer runs
     * before the constructor body, and mCodecSettings, being static, is already built by then.
     */
    private final Set<ESetting> mObservedSettings = SetUtils.union(mCodecSettings,
            EnumSet.of(ESetting.ForwardCalls,
                       ESetting.VerboseLogging, ESetting.MaxLogging));

    
	
	/**
	 * Disposes of an incoming call without answering it: sendVM rejects it with Busy Everywhere,
	 * and callForward redirects it to destination with a forward-immediate reason. Any other mode
	 * sends nothing yet still returns true; false comes only when callId has no conversation.
	 */
	public boolean callDisposition(int callId, ECallDispositionMode eMode, String destination) {
		SipConversation call = getConversation(callId);
		if (call == null) {
			return false;
		}

		if (eMode == ECallDispositionMode.sendVM) {
			// Send Failure Response codes
			call.reject(SipResponseCode.SC_BUSY_EVERYWHERE.getCode());
		} else if (eMode == ECallDispositionMode.callForward) {
			String reason = "Redirection;cause=5;text=\"Forward immediate\"";
			call.redirect(destination, reason);
		}

		return true;
	}
	
	/**
	 * Rejects without giving a code; hangupCallByCode below lets the caller pick one. Both do
	 * nothing for an unknown callId.
	 */
	public void hangupCallBusy(int callId) {
		SipConversation call = getConversation(callId);
		if (call != null) {
			call.reject();
		}
	}
	public void hangupCallByCode(int callId, int code){
		SipConversation call = getConversation(callId);
		if (call != null) {
			call.reject(code);
		}	
	}
	/**
	 * Ends every call whose CallData holds this exact Account object (compared by reference). The
	 * registration observer uses it when VoIP over mobile data is not allowed.
	 */
	public void hangupCall(Account account) {
		for (CallData callData: mCalls){
			if (callData.getAccount() == account){
				SipConversation conversation = getConversation(callData.getCallId());
				if (conversation != null){
					conversation.end();
				}
			}
		}
	}
	
	/**
	 * Plays a local ringback tone for an outgoing call. Only one ringback plays at a time: while
	 * the status is STARTED further requests are ignored, even for another call, and the first
	 * call id is kept. ManagerHandler calls this for message 104, so it runs on the main looper.
	 */
	public void startRingback(int callId) {
		Log.d("CallManager", "startRingback");
		if (ringbackStatus != RingbackStatus.STARTED) {
			int toneId;
			ERingbackToneType ringbackTone = settings.getEnum(ESetting.RingbackTone, ERingbackToneType.class);
			switch (ringbackTone) {
			case UK:
                toneId = 37;
                break;
			case EU:
                toneId = 38;
                break;
			default:
                toneId = 36;
				break;
			}
			
			// The tone id chosen from the RingbackTone setting (37, 38 or the default 36) is
			// passed to SoundManager as a 'tone:' string together with the current audio output.
			ringbackHandle = mSoundManager.playSound(mPhoneController.getPhoneAudioOutput(), 3, "tone:"+Integer.toString(toneId), true);
			ringbackCallId = callId;
			Log.d("CallManager", "startRingback: Ring-back handle - " + ringbackHandle+" for call-Id = "+callId);
			ringbackStatus = RingbackStatus.STARTED;
		}
	}
	
	/**
	 * Stops only the ringback that belongs to this callId. For the matching call with handle -1 it
	 * just clears the state. Example: ringback started for call 5; stopRingback(6) logs and the
	 * tone keeps playing, stopRingback(5) stops the sound and resets the handle and call id to -1.
	 * Message 105 calls this on success, failure, OK progress and conversation end.
	 */
	public void stopRingback(int callId) {
		
		Log.d("CallManager", "stopRingback");
		if (ringbackStatus == RingbackStatus.STARTED && ringbackCallId == callId) {
            if (ringbackHandle == -1) {
				Log.d("CallManager", "stopRingback: Invalid handle, current handle = "+ ringbackHandle+" call-id = "+ringbackCallId);
				Log.d("CallManager", "stopRingback: Clearing the ring-back call-id");
				ringbackCallId = -1;
				ringbackStatus = RingbackStatus.STOPPED;
			} else {
				Log.d("CallManager", "stopRingback: Stop sound handle - " + ringbackHandle);
			    mSoundManager.stopSound(ringbackHandle);
			    ringbackStatus = RingbackStatus.STOPPED;
			    ringbackHandle = -1;
				ringbackCallId = -1;
			}
		} else if(ringbackCallId != callId && ringbackCallId != -1) {
			Log.d("CallManager", "stopRingback: Incorrect call-id");
		} else {
			Log.d("CallManager", "stopRingback: Incorrect ring-back status");
		}
	}
	
	/**
	 * Merges calls into a conference by queueing a ConferenceFeature; returns false unless the
	 * feature can execute, there are at least two calls and the queue accepts it. Success and
	 * failure are handled the same way: complete the feature, notify state for a snapshot of all
	 * calls, call listener.featureCompleted(null), then report video status for each call.
	 */
	public boolean connectCallMedia(CallFeatureListener listener) {
		Log.i("CallManager", "Initiating Conference");
		ConferenceFeature conf = new ConferenceFeature(this);		
		if (conf.canExecute()){
			if (mCalls.size() >= 2){
				conf.addListener(new TelephonyFeatureListener() {
					@Override
					public void executionSuccess(TelephonyFeatureEvent evt) {
						Log.i("CallManager", "Conference successful");
						signalFeatureComplete();
						// A copy of mCalls is taken so the notifications and video updates cover
						// the calls present at completion, even if observers change the list while
						// handling them.
						final ArrayList<CallData> calls = new ArrayList<>();
						calls.addAll(mCalls);
						observers.notifyObservers(o -> {
                            for (CallData callData : calls) {
                                o.onCallStateChange(callData.getCallId());
                            }
                        });
						// The listener gets null on both paths, so it cannot tell success from
						// failure through this callback.
						listener.featureCompleted(null);
						for(CallData callData:calls){
							fireOnMediaStatusUpdated(callData.getCallId(), ICallManagerObserver.EMediaType.Video);
						}
					}
					
					@Override
					public void executionFailure(final TelephonyFeatureEvent evt) {	
						signalFeatureComplete();
						final ArrayList<CallData> calls = new ArrayList<>();
						calls.addAll(mCalls);
						observers.notifyObservers(o -> {
                            for (CallData callData : calls) {
                                o.onCallStateChange(callData.getCallId());
                            }
                        });
						listener.featureCompleted(null);
						for(CallData callData:calls){
							fireOnMediaStatusUpdated(callData.getCallId(), ICallManagerObserver.EMediaType.Video);
						}
					}
					@Override
					public void executionProgress(final TelephonyFeatureEvent evt) {
						observers.notifyObservers(o -> o.onCallStateChange(evt.getCall().getCallId()));
					}
				});
				return addToQueue(conf);
			}
		}
		return false;
	}
	
	/**
	 * First call, in list order, whose audio media status is ACTIVE. updateMediaStatus marks held
	 * audio INACTIVE, so held calls are passed over.
	 */
	public CallData getActiveCall(){
		for (CallData item: mCalls){
			if (item.getAudioMediaStatus() == EMediaStatus.ACTIVE){
				return item;
			}
		}
		return null;
	}
	
	// Session id is used to find out duplicate sip messages on different tunnels
	private String getTopViaBranchParameter(String msg) {
		// Returns the part of the first 'Via:' line after 'branch=z9hG4bK', up to the next ';' or
		// the line end, or an empty string when no such line carries it. Example: 'Via:
		// SIP/2.0/UDP h;branch=z9hG4bK776a;rport' gives '776a'. Only lines starting with 'Via:'
		// are checked.
		String sessionId = "";
		Scanner scanner = new Scanner(msg);
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			if (line.startsWith("Via:")) {
				final String token = "branch=z9hG4bK";
				int start = line.indexOf(token);
				if (start != -1) {
					start += token.length();
					int end = line.indexOf(";", start);
					if (end == -1) {
						sessionId = line.substring(start, line.length());
					} else {
						sessionId = line.substring(start, end);
					}
					Log.d("CallManager", "Session Id = " + sessionId);
					break;
				}
			}
		}
		return sessionId;
	}

	/**
	 * Returns the text after the 'Call-ID:' prefix of the first line containing it, trimmed, or an
	 * empty string. The value is taken from character 8 onward, so the header must start the line.
	 * Example: 'Call-ID: a84b4c76e66710' gives 'a84b4c76e66710'.
	 */
	private String getSipCallId(String msg) {
		String callId = "";
		Scanner scanner = new Scanner(msg);
		if (msg != null) {
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				String token = "Call-ID:";
				int start = line.indexOf(token);
				if (start != -1) {
					callId = line.substring(token.length(), line.length()).trim();
					Log.d("CallManager", "Call Id = " + callId);
					break;
				}
			}
		}
		return callId;
	}

	/**
	 * A null account allows calls. Otherwise the account flag DisableVoipCallsAcc is used inverted
	 * when the global feature setting read first is off, and as it stands when that setting is on.
	 * Example: setting off and flag true gives false, which makes a mobile-data registration hang
	 * up the account's calls.
	 */
	public boolean getAllowVoipCallAcc(Account account) {
		if(account == null) { return true; }
		boolean allowVoipCall = !Settings.get(mContextRef.get()).getBool(ESetting.FeatureGenband);
		if (allowVoipCall) {
			allowVoipCall = !account.getBool(EAccountSetting.DisableVoipCallsAcc);
		} else {
			allowVoipCall = account.getBool(EAccountSetting.DisableVoipCallsAcc);
		}
		return allowVoipCall;
	}

	/**
	 * Decides the fate of a new incoming conversation. It ignores a repeated event, rejects with
	 * Busy Here a copy already seen on another channel, rejects on codec or encryption mismatch,
	 * rejects with Busy Here when another call is still being set up, and answers loopback calls
	 * at once. Otherwise it records the call, marks auto-answer, and either answers a replacement
	 * call (type 1230) or notifies observers.
	 */
	private void onIncomingCall(Account account, final SipConversation conversation, Conversation.ConversationEvents.NewConversationEvent evt) {
		CallData existingCall = getCall(conversation.handle());
		if (existingCall != null){
			Log.d("CallManager", "onIncomingCall event is fired more than once for callId: "+existingCall.getCallId());
			return;
		}

		SipAccount sipAccount = conversation.getApi().getAccount();
		String sessionId = getTopViaBranchParameter(evt.getSipMessage());
		// For a tunnel-type account, the session id stored on the call comes from the tunnel
		// config rather than from the Via branch; see the CallData setup below.
		boolean strettoTunnel = false;
		if (sipAccount.getSettings().getTunnelConfig() != null) {
			if (sipAccount.getSettings().getTunnelConfig().getTunnelType() == 1) {
				strettoTunnel = true;
				Log.d("CallManager", "Public push call, sessionid = " + sessionId + ", sessionid associated with tunnel = " + sipAccount.getSettings().getTunnelConfig().getStrettoTunnelSessionID());
			}
		}

		Log.d("CallManager", "Session id for the incoming call = " + sessionId);
		// Check for duplicate session id, reject call if sip msg is duplicate
		if (sessionId != null) {
			// An empty Via branch never matches, since calls with an empty session id are skipped.
			// Only another incoming call with the same id but a different handle causes the
			// reject, and the new conversation is not added to mCalls.
			for (final CallData item : mCalls) {
				if (!TextUtils.isEmpty(item.getSessionId()) && item.getSessionId().equals(sessionId)) {
					// direction 1: incoming
					if (item.getDirection() == 1 && item.getCallId() != conversation.handle()) {
						Log.d("CallManager", "Duplicate call on the stretto tunnel, rejecting with a 486");
						conversation.reject(SipResponseCode.SC_BUSY_HERE.getCode());
						return;
					}
				}
			}
		}

		//init call data
		EEncryptAudio setting = account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);
		// Scan of the remote offer: any video stream marks a video call. For audio streams with
		// direction 1, encryption mode 2 (the value answerCall uses when it asks for encryption)
		// sets mandatoryEncryption, and a secure-media-required flag sets secureAudioMedia.
		boolean mandatoryEncryption = false;
		boolean secureAudioMedia =  false;
		boolean incomingVideoCall = false;
		for(Conversation.MediaInfo info : evt.getRemoteMediaInfoList()) {
			// media type 2: video
			if (info.getMediaType() == 2) {
				Log.d("CallManager", "onIncomingCall: incomingVideoCall: " + true);
				incomingVideoCall = true;
			}
			// media type 1: audio
			if(info.getMediaType() == 1 && info.getMediaDirection() == 1){
				if(info.getMediaEncryptionOptions().getMediaEncryptionMode() == 2){
					mandatoryEncryption = true;
				}
				if(info.getMediaEncryptionOptions().getSecureMediaRequired()){
					secureAudioMedia = true;
				}
			}
		}
		// The SDK's own mismatch flags lead to Not Acceptable Here. Otherwise the account rule
		// applies: Always needs the remote audio to offer mode 2 unless the offer has no media
		// list at all, and Never refuses offers that demand secure media; those two get
		// Unsupported Media Type. Other encryption settings accept either kind.
		boolean codecMismatch = false;
		boolean codecMismatchSdk = false;
		if (evt.getIsCodecsMismatched() || evt.getisAudioCodecsMismatched()) {
			Log.d("CallManager", "Rejecting call because of codec mismatch");
			codecMismatch = true;
			codecMismatchSdk = true;
		}
		if (!codecMismatch) {
			if (setting == EEncryptAudio.Always) {
				codecMismatch = !mandatoryEncryption && !evt.getRemoteMediaInfoList().isEmpty();
			} else if (setting == EEncryptAudio.Never) {
				codecMismatch = secureAudioMedia;
			}
		}
		if (codecMismatch){
			if(codecMismatchSdk) {
				conversation.reject(SipResponseCode.SC_NOT_ACCEPTABLE_HERE.getCode());
			} else {
				conversation.reject(SipResponseCode.SC_UNSUPPORTED_MEDIA_TYPE.getCode());
			}
			return;
		}
		// The push account id is the tunnel account's handle for tunnel-type accounts and -1
		// otherwise; the session id follows the same split.
		CallData callData = new CallData(conversation.handle(), evt.getRemoteAddress(), evt.getRemoteDisplayName(), (strettoTunnel == true)?sipAccount.handle():-1);
		if (strettoTunnel) {
			callData.setSessionId(sipAccount.getSettings().getTunnelConfig().getStrettoTunnelSessionID());
		} else {
			callData.setSessionId(sessionId);
		}
		// A one-to-one intercom call needs the intercom feature, the one-to-one setting and the
		// SDK's auto-answer flag all true.
		if(settings.getBool(ESetting.FeatureIntercom) && settings.getBool(ESetting.OneToOneIntercomEnabled) && evt.getAutoAnswer()) {
			callData.setCallType(CallData.ECallType.INTERCOM_1TO1);
		}
		callData.setCallState(ECallStates.STATE_INCOMING);
		callData.setPrevCallState(ECallStates.STATE_NULL);
		callData.setAccount(account);
		callData.setDirection(1);
		callData.setCallInfo(evt.getAlertInfoHeader());
		callData.setRemoteMediaInfo(evt.getRemoteMediaInfoList());
		callData.setRemoteDisplayName(evt.getRemoteDisplayName());
		callData.setSipCallId(getSipCallId(evt.getSipMessage()));
		callData.setIncomingVideoCall(incomingVideoCall);

		// activeCall is a call flagged as being replaced. While one exists the busy check below
		// never rejects.
		CallData activeCall = null;
		// if callType == 1-to-1-Intercom we do not care to device about busy states
		if(callData.getCallType() != CallData.ECallType.INTERCOM_1TO1) {
			for(CallData item : mCalls){
				if (item.isCallBeingReplaced()){
					activeCall = item;
					break;
				}
			}
			// Only plain new calls (type 1200) are checked: if any call is still calling,
			// connecting, incoming or early and the account does not forward on busy, the new call
			// is rejected Busy Here. It is still added, marked rejected and with logging
			// suppressed, unless it shares a session id or SIP Call-ID with that call, which the
			// log treats as the same call arriving on two channels.
			for(CallData item : mCalls){
				ECallStates itemState = item.getCallState();
				if (evt.getConversationType() == 1200) {
					if ((itemState == ECallStates.STATE_CALLING || itemState == ECallStates.STATE_CONNECTING || itemState == ECallStates.STATE_INCOMING || itemState == ECallStates.STATE_EARLY) && activeCall == null) {
						if (!isAccountForwardingBusyEnabled(account)) {
							Log.d("CallManager", "Reject call because another call is establishing");
							callData.setCallRejected(true);
							callData.setSuppressLog(true);
							if ((TextUtils.isEmpty(item.getSessionId()) || !item.getSessionId().equals(callData.getSessionId())) && (TextUtils.isEmpty(item.getSipCallId()) || !item.getSipCallId().equals(callData.getSipCallId())))
							{
								addCall(callData, conversation);
							} else {
								Log.d("CallManager", "Call with the same session/call id received, probably on push and sip channel");
							}
							conversation.reject(SipResponseCode.SC_BUSY_HERE.getCode());
							return;
						}
					}
				}
			}
		} else { // Intercom: hang up outgoing calls that are still being set up
			for(CallData item : mCalls){
				// direction 0: outgoing
				if (item.getDirection() == 0) {
	
					ECallStates itemState = item.getCallState();
					if (itemState == ECallStates.STATE_CALLING || itemState == ECallStates.STATE_CONNECTING || itemState == ECallStates.STATE_INCOMING || itemState == ECallStates.STATE_EARLY) {
						hangupCall(item.getCallId()); 
					}
				}
			}
		}

		// Handle loop back call
		if (evt.getRemoteAddress().equalsIgnoreCase("sip:loopback@127.0.0.1"))
		{
			// The loopback call is answered with a single audio stream of direction 3 and never
			// added to mCalls, so it has no CallData and no observer is told about it.
			Conversation.MediaInfo localMediaInfo = new Conversation.MediaInfo();
			localMediaInfo.setMediaDirection(3);
			localMediaInfo.setMediaType(1);
			conversation.configureMedia(localMediaInfo);
			conversation.accept();		
			return;
		}
		
		// Handle Auto-Answer
		addCall(callData, conversation);
		// Auto-answer is only recorded on the CallData here, as a flag plus the answer-after
		// delay; nothing in this method answers the call.
		if (shouldAutoAnswerCall(account, evt)) {
			Long autoAnswerDelay = parseSipCallInfoDelay(evt.getSipMessage());
			Log.d("CallManager", "Answering automatically");
			callData.setAutoAnswered(true);
			callData.setAutoAnswerDelay(autoAnswerDelay);
		}
		
		// conversation type 1230: replaces an existing call
		if (evt.getConversationType() == 1230) {
			// The replaced call is expected to be in mCalls. Flagging it keeps its end handling
			// from taking the other calls out of a conference, and keeps later incoming calls from
			// being rejected as busy while it exists.
			CallData call = getCall(evt.getConversationToReplace());
			call.setCallBeingReplaced(true);
			
			// The replacement inherits the replaced call's direction, starts as CONFIRMED and is
			// answered at once with audio direction 1 and the account's encryption mode, so
			// observers are not asked to show an incoming call for it.
			callData.setCallState(ECallStates.STATE_CONFIRMED);
			callData.setDirection(call.getDirection());
			
			Log.i("CallManager", "Call " + evt.getConversationToReplace() + " with " + call.getRemoteUri() + " is being replaced by call " + conversation.handle() + " with "+ evt.getRemoteAddress());
			Log.i("CallManager", "Answering replacement call " + conversation.handle() + " with 200/OK");
			Conversation.MediaInfo info = new Conversation.MediaInfo();
			info.setMediaDirection(1);
			info.setMediaType(1);
			mMediaEncryption.applyEncryptionMode(account, info);
			conversation.setBestEffortMediaEncryption(setting == EEncryptAudio.BestEffort);
			conversation.configureMedia(info);
			conversation.accept();
		} else {
			// With the telecom framework enabled the in-app call UI is not shown for this call.
			callData.setShowUi(!mPhoneController.isTelecomFrameworkEnabled());
			// Notify observers
			observers.notifyObservers(o -> o.onCallStateChange(callData.getCallId()));
		}
	}

	/**
	 * Returns the number after 'answer-after=' on the first line containing it, read to the line
	 * end, or 0 when it is absent or not a plain number. Example: a line ending 'answer-after=5'
	 * gives 5, but 'answer-after=5;x' fails to parse and gives 0.
	 */
	private Long parseSipCallInfoDelay(String msg) {
		Long value = 0L; // default
		if (msg.contains("answer-after")) {
        	Scanner scanner = new Scanner(msg);
        	try {
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    String token = "answer-after=";
                    int start = line.indexOf(token);
                    if (start != -1) {
                        int end = line.length();
                        String valStr = line.substring(start + token.length(), end);
                        try {
                    		value = Long.parseLong(valStr);
                    	} catch (NumberFormatException e) {
                    		Log.d("CallManager", "value of call info field is not long");
                    		value = 0L;
                    	}
                        break;
                    }
                }
        	} finally {
        		scanner.close();
        	}
		}
		return value;
	}

    /**
     * Sends a ringing response for the given call.
     */
    public void sendRinging(int callId) {
        SipConversation conversation = getConversation(callId);
        if (conversation != null) {
            conversation.sendRingingResponse();
        }
    }

	/**
	 * Auto-answer needs the licensed feature plus one trigger: the app setting, the account's
	 * HandleAutoAnswer, or an SDK auto-answer request the account accepts. Any of these blocks it:
	 * DND presence or system DND, another call present, immediate forwarding, a replacing call
	 * (type 1230) or a native phone call.
	 */
	private boolean shouldAutoAnswerCall(Account account, Conversation.ConversationEvents.NewConversationEvent evt) {
		OwnPresence presence = mOwnPresenceManager.getPresence();
		boolean featureAutoAnswer = settings.getBool(ESetting.FeatureAutoAnswer);
		boolean appAutoAnswer = settings.getBool(ESetting.AutoAnswerCalls);
		boolean handleAutoAnswer = false;
		if (account != null) {
			handleAutoAnswer = account.getBool(EAccountSetting.HandleAutoAnswer);
		}
		boolean autoAnswerCallInfoHeader = false;
		if (evt.getAutoAnswer() && account != null) {
			autoAnswerCallInfoHeader = account.getBool(EAccountSetting.AcceptServerSideAutoAnswer);
		}

		boolean autoAnswer = false;
		if (featureAutoAnswer) {
			if (appAutoAnswer || handleAutoAnswer || autoAnswerCallInfoHeader) {
				autoAnswer = true;
			}
		}
		
		boolean systemDND = getContext() != null && DeviceState.INSTANCE.isDNDEnabled(getContext());
		// && binds tighter than ||, so this reads as presence is DoNotDisturb, or system DND is
		// on.
		boolean dnd = presence != null && presence.getStatus() == EPresenceStatus.DoNotDisturb || systemDND;
		// onIncomingCall adds the new call before asking, so one existing call already makes the
		// size 2.
		boolean alreadyInCall = mCalls.size() > 1;
		boolean callForwardingEnabled = isForwardImmediate(account);
		boolean transferRequested = evt.getConversationType() == 1230;
		boolean nativeCallInProgress = mPhoneController.isNativeCallInProgress();
		boolean result = autoAnswer && !dnd && !alreadyInCall && !callForwardingEnabled && !transferRequested && !nativeCallInProgress;
		Log.d("CallManager", "featureAutoAnswer: " + featureAutoAnswer + " appAutoAnswer: " + appAutoAnswer + " handleAutoAnswer: "
				+ handleAutoAnswer + " autoAnswerCallInfoHeader: " + autoAnswerCallInfoHeader + " autoAnswer: "
				+ autoAnswer + " systemDND: " + systemDND + " dnd: " +  dnd
				+ " alreadyInCall: " + alreadyInCall + " callForwardingEnabled: " + callForwardingEnabled
				+ " transferRequested: " + transferRequested+" nativeCallInProgress: " + nativeCallInProgress + " result: " + result + " ");
		return result;
	}


	/**
	 * Starts an outgoing call. It configures codecs for the account and network, picks an intercom
	 * or ordinary OutgoingCallFeature, binds it to the SDK account and queues it. The new call id
	 * is returned as soon as the feature is queued; the SIP call itself starts later when
	 * ManagerHandler executes it. -1 comes back when a feature is running, the account has no SDK
	 * account, the feature cannot execute or the queue refuses it.
	 */
	public int dial(final DialData d) {
		Log.d("CallManager", "dial " + d.outUri + " using acc : " + d.account + " video : " + d.doOfferVideo);
		// Unlike the other queueing methods, dialing is refused outright while any feature runs
		// instead of waiting in the queue.
		if(featureInProgress != null){
			Log.e("CallManager", "There is a feature in progress " + featureInProgress);
			return -1;
		}
		
		OutgoingCallFeature outgoingCallFeature = null;
		SipAccount creatingAccount = null;
		Account account = d.account;
		if(account != null){
			creatingAccount = account.getSdkSipAccount();
		}
		
		if(creatingAccount != null){
			
			/*
			 * Configure Audio/Video codecs for the call
			 */
			final boolean onWiFi = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.WIFI;
			configureCodecs(onWiFi, account, d.isVccs);

			/*
			 * Audio encryption setting of the account
			 */
			EEncryptAudio encryptAudio = (EEncryptAudio) account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);
			
			//resolve whether intercom call will be made or not based on provided URI
			if(d.intercomCallType == CallData.ECallType.INTERCOM_1TO1 || d.intercomCallType == CallData.ECallType.INTERCOM_1TOMANY){
				//Do nothing, as it is already specified
			}else{
				// An intercom type the caller already set is kept; otherwise the dialled URI
				// decides, and the result is written back into d.
				d.intercomCallType = OutgoingIntercomCallFeature.isIntercomNumber(settings, d.outUri);
			}

			if(d.intercomCallType == CallData.ECallType.INTERCOM_1TO1 || d.intercomCallType == CallData.ECallType.INTERCOM_1TOMANY) {
				outgoingCallFeature = new OutgoingIntercomCallFeature(this, d.outUri, encryptAudio, false, d.intercomCallType, mMediaEncryption);
			}else{
				outgoingCallFeature = new OutgoingCallFeature(this, d.outUri, encryptAudio, d.doOfferVideo, mMediaEncryption);
			}
			
			if(outgoingCallFeature.canExecute()){
				Log.i("CallManager", "Outgoing call feature is " + outgoingCallFeature);
				outgoingCallFeature.addListener(new OutgoingCallFeatureListenerImpl(observers));
				outgoingCallFeature.setSipAccount(creatingAccount, d, account, getContext());
				// The id is read before queueing, so the caller can track the call from the start
				// even though it has not been placed yet.
				int callId = outgoingCallFeature.getNewCallId();
				try {
					if(addToQueue(outgoingCallFeature)){
						return callId;
					}
				} catch (Exception e) {
					CrashInDebug.with("CallManager", e);
				}
			}else{
				Log.e("CallManager", "Cannot make a call" + ", feature in progress = " + featureInProgress);
			}
		}
		return -1;
	}	
	
	/**
	 * first step - prepare a feature for dialing using given dial data
	 * @return prepared (not executed) feature to dial
	 */
	public OutgoingCallFeature prepareDial(final DialData d) {
		Log.d("CallManager", "prepareDial " + d.outUri + " using acc : " + d.account + " video : " + d.doOfferVideo);
		// The same checks and setup as dial without the in-progress check and the queueing. Codec
		// configuration happens here rather than in executeDial, so it reflects the network at
		// preparation time.
		OutgoingCallFeature outgoingCallFeature = null;	
		SipAccount creatingAccount = null;
		Account account = d.account;
		
		if(account != null){
			creatingAccount = account.getSdkSipAccount();
		}
		
		if(creatingAccount != null){
			
			/*
			 * Configure Audio/Video codecs for the call
			 */
			final boolean onWiFi = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.WIFI;
			configureCodecs(onWiFi, account, d.isVccs);

			/*
			 * Audio encryption setting of the account
			 */
			EEncryptAudio encryptAudio = (EEncryptAudio) account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);
			
			//resolve whether intercom call will be made or not based on provided URI
			if(d.intercomCallType == CallData.ECallType.INTERCOM_1TO1 || d.intercomCallType == CallData.ECallType.INTERCOM_1TOMANY){
				//Do nothing, as it is already specified
			}else{
				d.intercomCallType = OutgoingIntercomCallFeature.isIntercomNumber(settings, d.outUri);
			}

			if(d.intercomCallType == CallData.ECallType.INTERCOM_1TO1 || d.intercomCallType == CallData.ECallType.INTERCOM_1TOMANY) {
				outgoingCallFeature = new OutgoingIntercomCallFeature(this, d.outUri, encryptAudio, false, d.intercomCallType, mMediaEncryption);
			}else{
				outgoingCallFeature = new OutgoingCallFeature(this, d.outUri, encryptAudio, d.doOfferVideo, mMediaEncryption);
			}
			
			if(outgoingCallFeature.canExecute()){
				Log.i("CallManager", "Outgoing call feature is " + outgoingCallFeature);
				outgoingCallFeature.addListener(new OutgoingCallFeatureListenerImpl(observers));
				outgoingCallFeature.setSipAccount(creatingAccount, d, account, getContext());
				return outgoingCallFeature;
			}else{
				Log.e("CallManager", "Cannot make a call" + ", feature in progress = " + featureInProgress);
			}
		}
		return null;
	}

	/**
	 * Last step - execute outgoing feature prepared earlier
	 */
	public int executeDial(final OutgoingCallFeature f) {
		Log.d("CallManager", "executeDial");
		// The in-progress check is made here, at execution time, not in prepareDial.
		if(featureInProgress != null){
			Log.e("CallManager", "There is a feature in progress " + featureInProgress);
			return -1;
		}
		
		if(f != null){
			int callId = f.getNewCallId();
			try {
				if(addToQueue(f)){
					return callId;
				}
			} catch (Exception e) {
				CrashInDebug.with("CallManager", e);
			}
		}else{
			Log.e("CallManager", "Cannot make a call" + ", feature in progress = " + featureInProgress);
		}
		return -1;
	}

	/**
	 * Queues a HoldFeature; returns false when the call is unknown, the feature cannot execute or
	 * the queue refuses it. On success the caller's listener is called with 200 only when the
	 * result concerns holdCallId, while media status and call state are notified for whichever
	 * call the event names. On failure the listener gets 400.
	 */
	public boolean hold(final int callId, final CallFeatureListener listener) {
		Log.i("CallManager", "Holding call " + callId);
		SipConversation conversation = getConversation(callId);
		if(conversation == null){
			return false;
		}

		//notify media manager that hold prep will start
		advisePlayerOnHoldPrepStart();

		// Music-on-hold is switched on or off in the SDK before queueing, even when the feature
		// then cannot execute.
		final HoldFeature feature = new HoldFeature(this, conversation);
		if(feature.canExecute()){
			feature.addListener(new TelephonyFeatureListener() {
				final int holdCallId = callId; 
				@Override public void executionSuccess(TelephonyFeatureEvent resultEvent) {
					signalFeatureComplete();
					// The event may name a different call than the one requested; only a matching
					// call reaches the caller's listener.
					if (resultEvent.getCall().getCallId() == holdCallId) {
						Log.i("CallManager",  "Call-id " + holdCallId + " held successfully");
						CallFeatureEvent evt = new CallFeatureEvent();
						evt.setStatusCode(SipResponseCode.SC_OK.getCode());
						listener.featureCompleted(evt);
					}
					fireOnMediaStatusUpdated(resultEvent.getCall().getCallId(), ICallManagerObserver.EMediaType.Audio);
					fireOnMediaStatusUpdated(resultEvent.getCall().getCallId(), ICallManagerObserver.EMediaType.Video);
					observers.notifyObservers(o -> o.onCallStateChange(resultEvent.getCall().getCallId()));
				}
				
				@Override public void executionFailure(TelephonyFeatureEvent resultEvent) {
					signalFeatureComplete();
					CallFeatureEvent evt = new CallFeatureEvent();
    				evt.setStatusCode(SipResponseCode.SC_BAD_REQUEST.getCode());
    				listener.featureCompleted(evt);
				}
				
				@Override public void executionProgress(TelephonyFeatureEvent progressEvent) {
				}
			});
			return addToQueue(feature);
		}else{
			Log.e("CallManager", "Cannot execute hold on call-id " + callId);
		}
		return false;
	}	
	

	/**
	 * Queues a ResumeFeature unless the call is unknown or a blind transfer has started on it. On
	 * success it reports 200, refreshes media status and arms the silent-audio fix with the unhold
	 * parameters. A failure with status 599 carries another call: that call is held first, and
	 * once held this same feature object is executed directly. Other failures report 400.
	 */
	public boolean resume(final int callId, final CallFeatureListener listener) {
		Log.i("CallManager", "Resuming call " + callId);
		SipConversation conversation = getConversation(callId);
		if(conversation == null){
			return false;
		}
		CallData callData = getCall(callId);
		// getCall is expected to succeed whenever the conversation exists, since the two are added
		// together.
		if(callData.isBlindTransferInited()){
				Log.e("CallManager", "Resume : Failure(Transfer in progress)");
				return false;
		}
		
		final ResumeFeature feature = new ResumeFeature(this, conversation);
		if(feature.canExecute()){
			feature.addListener(new TelephonyFeatureListener() {
    			@Override public void executionSuccess(final TelephonyFeatureEvent resultEvent) {
    				Log.i("CallManager", "Resume : Success" + "(callid " + callId +")");
    				signalFeatureComplete();
    				CallFeatureEvent evt = new CallFeatureEvent();
    				evt.setStatusCode(200);
    				listener.featureCompleted(evt);
    				if(resultEvent.getCall() != null){
        				observers.notifyObservers(o -> o.onCallStateChange(resultEvent.getCall().getCallId()));

    				}
    				fireOnMediaStatusUpdated(callId, ICallManagerObserver.EMediaType.Audio);
    				fireOnMediaStatusUpdated(callId, ICallManagerObserver.EMediaType.Video);

    				/*
    				 * set flag to true, so the audio path is repaired if silence is detected after resuming
    				 */
    				fixAudioIfSilenceIsDetected(true);
    			}
    			
       			@Override public void executionFailure(final TelephonyFeatureEvent e) {
    				signalFeatureComplete();
    				Log.d("CallManager", "Resume : Failure");
    				// Only a 599 failure that names a call triggers the hold-then-resume path; a
    				// 599 without a call completes without calling the caller's listener.
    				if( e != null && e.getStatusCode() == 599 ) {
    					CallData firstConference_NYI = e.getCall();
    					if( firstConference_NYI != null ) {
    						Log.d("CallManager", "Resume : Failure(callid " + callId +")");
    						// feature.execute() here runs outside the queue, so no
    						// featureInProgress or watchdog is set for this second attempt.
    						CallFeatureListener holdListener = new CallFeatureListener() {
       	 						@Override public void featureCompleted(CallFeatureEvent event) {
           							Log.d("CallManager", "Hold feature completed, resume call now");
           						try {
           							feature.execute();
           						} catch (Exception ex) {
        							CrashInDebug.with("CallManager", ex);
           						}
           					}
       	 					};
    					//hold the call reported by the failure, then resume the selected call
    					hold(firstConference_NYI.getCallId(), holdListener);
    					} 

    				}else{
    					Log.d("CallManager", "Resume failed, fire failure");
    					CallFeatureEvent evt = new CallFeatureEvent();
        				evt.setStatusCode(SipResponseCode.SC_BAD_REQUEST.getCode());
        				listener.featureCompleted(evt);
    				}
    			}
				
				@Override public void executionProgress(TelephonyFeatureEvent progressEvent) {
				}
			});
			return addToQueue(feature);			
		}else{
			Log.e("CallManager", "Resume : Failure(Cannot resume the call)");
		}
		return false;
	}
	
	/**
	 * Priority from the matching map: audio uses the cell or Wi-Fi priorities, video always uses
	 * VideoCodecPriorities. A codec missing from the map, or a missing map, gets 100. Example:
	 * audio on cell with {G722=2} gives 2 for G722 and 100 for G729.
	 */
	private int getCodecPriority(ECodecType ctype, boolean isCell, boolean isAudio) {
		ESetting setting =
				isCell ?
						(isAudio ? ESetting.CodecPrioritiesCell : ESetting.VideoCodecPriorities) :
						(isAudio ? ESetting.CodecPrioritiesWifi : ESetting.VideoCodecPriorities);
		Map<ECodecType, Integer> priorities = settings.getMap(setting, ECodecType.class, Integer.class);
		Integer priority = priorities != null ? priorities.get(ctype) : null;
		return priority == null ? 100 : priority;
	}
	
	/**
	 * Video is offered only when it is licensed, enabled globally and enabled on the account;
	 * account must not be null.
	 */
	private void configureCodecs(boolean onWiFi, Account account, boolean isVCCS){
		configureCodecs(onWiFi, checkFeature(EFeature.Video)
				&& settings.getBool(ESetting.VideoEnabled)
				&& account.getBool(EAccountSetting.VideoEnabled), isVCCS);
	}

	/**
	 * Pushes codec settings to the SDK asynchronously: SoundManager and VideoController hand back
	 * the codec lists through callbacks. Each codec is enabled per its cell or Wi-Fi setting,
	 * given its priority, and given a payload type, which is the configured CodecPayloadType value
	 * when allowPayloadTypeOverride accepts it. Audio has two fallbacks: G711u when no audio codec
	 * is enabled, and Opus added for isVCCS calls.
	 */
	private void configureCodecs(final boolean onWiFi, final boolean videoEnabled, final boolean isVCCS)
	{
		final Map<ECodecType, Integer> defaultPayloadTypes = settings.getMap(ESetting.CodecPayloadType, ECodecType.class, Integer.class);

		mSoundManager.getCodecs((List<Audio.AudioCodecInfo> audioCodecs) -> {
			// The first pass records the payload types the SDK currently assigns, so the override
			// check can spot a clash with another codec.
			final Map<ECodecType, Integer> codecPayloadTypes = new EnumMap<ECodecType, Integer>(ECodecType.class);
			for( Audio.AudioCodecInfo codecInfo : audioCodecs ) {
				ECodecType type = TypeMapping.mapCodecType(codecInfo);
				if (type != null) {
					codecPayloadTypes.put(type, codecInfo.getPayloadType());
				}
			}

			boolean atLeastOneAudioEnabled = false;
			boolean isOpusEnabled = false;
			for( Audio.AudioCodecInfo codecInfo : audioCodecs )
			{
				boolean enabled = false;
				int payloadType = codecInfo.getPayloadType();
				ECodecType type = TypeMapping.mapCodecType(codecInfo);
				// Codecs without an ECodecType stay disabled and keep the payload type the SDK
				// reported.
				if (type != null) {				
					ESetting setting = onWiFi ? type.getWifiSetting() : type.getCellSetting();
					enabled = settings.getBool(setting);
					if (!atLeastOneAudioEnabled && enabled) {
						atLeastOneAudioEnabled = true;
					}
					// Example: configured OPUSFB=110 while no other codec holds 110 in the SDK
					// list; the SDK is told to use 110 for Opus.
					if(allowPayloadTypeOverride(type, defaultPayloadTypes, codecPayloadTypes)){
						payloadType = defaultPayloadTypes.get(type);
					}
				}
				if(enabled && type == ECodecType.OPUSFB) {
					isOpusEnabled = true;
				}
				sipAudio.setCodecEnabled(codecInfo.getId(), enabled);
				sipAudio.setCodecPriority(codecInfo.getId(), getCodecPriority(type, !onWiFi, true));
				sipAudio.setCodecPayloadType(codecInfo.getId(), payloadType);
			}

			/*
			 * Work-around - if no audio codec is selected, enable G711ulaw
			 */
			if(!atLeastOneAudioEnabled){
				for( Audio.AudioCodecInfo codecInfo : audioCodecs ) {
					ECodecType type = TypeMapping.mapCodecType(codecInfo);
					// A codec counts as G711u when its setting for the current network maps back
					// to G711u; the first one found is enabled and the loop stops.
					if (type != null && ECodecType.getCodecType(onWiFi ? type.getWifiSetting() : type.getCellSetting()) == ECodecType.G711u) {
						Log.d("CallManager", "Adding PCMU as the default codec, since no other codec is selected");
						sipAudio.setCodecEnabled(codecInfo.getId(), true);
						sipAudio.setCodecPriority(codecInfo.getId(), getCodecPriority(type, !onWiFi, true));
						break;
					}
				}			
			}
			
			/*
			 * Work-around - if vccs and no OPUS codec is enabled, enable OPUS
			 */
			if(isVCCS && !isOpusEnabled){
				for( Audio.AudioCodecInfo codecInfo : audioCodecs ) {
					ECodecType type = TypeMapping.mapCodecType(codecInfo);
					if (type != null && type == ECodecType.OPUSFB) {
						Log.d("CallManager", "Adding OPUS as additional codec for vccs call");
						sipAudio.setCodecEnabled(codecInfo.getId(), true);
						sipAudio.setCodecPriority(codecInfo.getId(), getCodecPriority(type, !onWiFi, true));
						break;
					}
				}						
			}
		});
		
		mVideoController.getCodecs((List<Video.VideoCodecInfo> videoCodecs) -> {
			final Map<ECodecType, Integer> codecPayloadTypes = new EnumMap<ECodecType, Integer>(ECodecType.class);
			for( Video.VideoCodecInfo codecInfo : videoCodecs ) {
				ECodecType type = TypeMapping.mapCodecType(codecInfo);
				if (type != null) {
					codecPayloadTypes.put(type, codecInfo.getPayloadType());
				}
			}
			EVideoQualityLevel qualityLvl = (EVideoQualityLevel)settings.getEnum(
					onWiFi ? ESetting.VideoQualityWifi :  ESetting.VideoQualityMobile , EVideoQualityLevel.class);
			// A missing quality setting falls back to Maximum; the level's SDK value becomes every
			// video codec's preferred resolution.
			if (qualityLvl == null) {
				qualityLvl = EVideoQualityLevel.Maximum;
			}
			final EVideoQualityLevel fqualityLvl = qualityLvl;
			for( Video.VideoCodecInfo codecInfo : videoCodecs )
			{
				boolean enabled = false;
				ECodecType type = TypeMapping.mapCodecType(codecInfo);
				int payloadType = codecInfo.getPayloadType();
				if (type != null) {
					ESetting setting = onWiFi ? type.getWifiSetting() : type.getCellSetting();
					enabled = settings.getBool(setting);
					if(allowPayloadTypeOverride(type, defaultPayloadTypes, codecPayloadTypes)){
						payloadType = defaultPayloadTypes.get(type);
					}
				}
				
				if(type == ECodecType.VP8){
					//disable VP8 on GalaxyTab
					if(mDevice.getModel() == Device.EModel.SamsungGalaxyTab4_80){
						enabled = false;
					} 					
				}
				
				// VP8 is forced on for isVCCS calls even when its setting or the device rule
				// turned it off, but every video codec is off when video is disabled for the call.
				sipVideo.setCodecEnabled(codecInfo.getId(), (enabled ||(isVCCS && type == ECodecType.VP8)) && videoEnabled);
				sipVideo.setCodecPriority(codecInfo.getId(), getCodecPriority(type, !onWiFi, false));				
				sipVideo.setCodecPayloadType(codecInfo.getId(), payloadType);
				sipVideo.setPreferredResolution(codecInfo.getId(), fqualityLvl.getSdkValue());
				sipVideo.SetCodecDecodingHardwareAccelerationEnabled(codecInfo.getId(),settings.getBool(ESetting.UseHardwareDecoding));
				sipVideo.SetCodecEncodingHardwareAccelerationEnabled(codecInfo.getId(),settings.getBool(ESetting.UseHardwareEncoding));
			}
		});
	}

	/**
	 * Re-applies codecs for the account owning this conversation, without the isVCCS additions.
	 * The account lookup must succeed, since its video flag is read.
	 */
	public void configureCodecs(final SipConversation conversation) {
		final Account ac = mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(conversation.getApi().getAccount()));
		final boolean onWiFi = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.WIFI;
		configureCodecs(onWiFi, ac, false);
	}

	/**
	 * Accepts the configured payload type only if it is a dynamic type (96 to 127) and no other
	 * codec holds that number in the SDK's current list. Example: configured G722=101 while the
	 * SDK gave 101 to Opus returns false and G722 keeps its SDK number; with 101 unused it returns
	 * true. A codec may keep its own current number.
	 */
	private static boolean allowPayloadTypeOverride(ECodecType codec, Map<ECodecType, Integer> defaultPayloadTypes, Map<ECodecType, Integer> reportedPayloadTypes) {
		Integer definedPayloadType = defaultPayloadTypes.get(codec);
		boolean inBounds = definedPayloadType != null && definedPayloadType >= 96 && definedPayloadType <= 127;
		if (!inBounds)
			return false;
		for (Map.Entry<ECodecType, Integer> entry : reportedPayloadTypes.entrySet()) {
			if (codec != entry.getKey() && entry.getValue().intValue() == definedPayloadType.intValue()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Video is offered when licensed and enabled globally, the call is not in a conference, and
	 * the account is found and has video on. Whenever the first checks pass, the conversation's
	 * audio and video encryption are reconfigured through setEncryptionMode, even if the account
	 * then turns out to have video off.
	 */
	public boolean isVideoEnabled(SipConversation conversation) {
		if (conversation != null) {
			CallData call = getCall(conversation);
			if (call != null) {
				final boolean isVideoEnabledInSettings = checkFeature(EFeature.Video) && settings.getBool(ESetting.VideoEnabled);

				final Account ac = mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(conversation.getApi().getAccount()));
				boolean videoOffered = isVideoEnabledInSettings && !call.getInConference() && ac != null;
				if (videoOffered) {
					setEncryptionMode(conversation);
					videoOffered = videoOffered && ac.getBool(EAccountSetting.VideoEnabled);
				}
				return videoOffered;
			}
		}
		return false;
	}

	// mediaType: 1 is audio, 2 is video; mediaStatus: 1 is active, 0/2/3/4 are treated as inactive
	private void updateMediaStatus(CallData callData, int mediaType, int mediaStatus) {
		// Audio becoming active also clears remote hold; status values outside 0 to 4 leave the
		// call unchanged.
		switch(mediaStatus) {
		case 0:
		case 2:
		case 3:
		case 4:
			if (mediaType == 1) {
				callData.setAudioMediaStatus(EMediaStatus.INACTIVE);
			} else if (mediaType == 2) {
				callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
			}
			break;
		case 1:
			if (mediaType == 1) {
				callData.setAudioMediaStatus(EMediaStatus.ACTIVE);
				callData.setRemoteHold(false);
			} else if (mediaType == 2) {
				callData.setVideoMediaStatus(EMediaStatus.ACTIVE);
			}
			break;
		}
	}

	/**
	 * Copies the first video and the first audio codec of the local media into the call's
	 * analytics as 'name/framerate' and 'name/frequency', e.g. 'opus/48000'. Streams with a
	 * direction other than 1 are skipped when the call is in a conference and the stream is video,
	 * or when the call is on neither local nor remote hold.
	 */
	public void updateCodecInfo(CallData callData, List<Conversation.MediaInfo> mediaInfoList) {
		boolean isVideoDone = false;
		boolean isAudioDone = false;
		for (Conversation.MediaInfo mediaInfo : mediaInfoList) {
			// During a hold, inactive streams still count, so the codec is recorded even while
			// media is paused.
			if (mediaInfo.getMediaDirection() != 1 
			&& ((callData.getInConference() && mediaInfo.getMediaType() == 2) || !callData.getRemoteHold() && !callData.getOnHold()) ) {
				continue;
			}

			if (!isVideoDone && mediaInfo.getMediaType() == 2 && !callData.getInConference()) {
				callData.getAnalyticsData().setVideoCodec(mediaInfo.getVideoCodec().getPlname() + "/" + mediaInfo.getVideoCodec().getMaxFramerate());
				isVideoDone = true;
			}
			else if (!isAudioDone && mediaInfo.getMediaType() == 1) {
				callData.getAnalyticsData().setAudioCodec(mediaInfo.getAudioCodec().getPlname()
						+ "/" + mediaInfo.getAudioCodec().getPlfreq());
				isAudioDone = true;
			}
		}
	}

	/**
	 * Turns the SDK payload name and clock rate into a display name, e.g. PCMU at 8000 gives
	 * 'G711u' and SILK at 16000 gives 'SILK-WB'. Unknown pairs become name plus rate, such as
	 * 'L16' at 44100 giving 'L1644100', and a null or empty name gives 'No codec'. Only opus and
	 * speex are matched ignoring case; 'iLBC' and 'ILBC' are both listed.
	 */
	private String getAudioCodecName(Conversation.AudioCodec audioCodec) {
		String codecName = "No codec";
		if (audioCodec != null && !audioCodec.getPlname().isEmpty()) {
			String plname = audioCodec.getPlname();
			int plfreq = audioCodec.getPlfreq();
			if(plname.equals("PCMU") && plfreq==8000){
				codecName = "G711u";
			}
			else if(plname.equals("PCMA") && plfreq==8000){
				codecName = "G711a";
			}
			else if (plname.equals("SILK")){
					if (plfreq==8000) {
						codecName = "SILK-NB";
					} else if (plfreq==16000){
						codecName = "SILK-WB";
					} else if (plfreq==24000){
						codecName = "SILK-SWB";
					} else {
						codecName = plname + plfreq;
					}
			}
			else if(plname.equals("G722") && plfreq==16000){
				codecName = "G722";
			}
			else if(plname.equals("iLBC") && plfreq==8000){
				codecName = "iLBC";
			}
			else if(plname.equals("G729") && plfreq==8000){
				codecName = "G729";
			}
			else if(plname.equals("GSM") && plfreq==8000){
				codecName = "GSM";
			}
			else if(plname.equals("AMR-WB") && plfreq==16000){
				codecName = "AMR-WB";
			}
			else if(plname.equalsIgnoreCase("opus") && plfreq==48000){
				codecName = "Opus";
			}
			else if(plname.equals("ILBC") && plfreq==8000){
				codecName = "iLBC";
			}
			else if(plname.equalsIgnoreCase("speex")){
				if (plfreq == 8000) {
					codecName = "Speex-NB";
				} else if (plfreq == 16000) {
					codecName = "Speex-WB";
				} else {
					codecName = plname + plfreq;
				}
			}
			else {
				codecName = plname + plfreq;
			}
		}
		return codecName;
	}


    static{
        //default behavior
        gFeatureNativeCallInterruption = true;
        gFeatureSendMusicOnHold = true;
        gFeatureMusicOnHold = true;

    }


    /**
     * When the running feature concerns this call, the hang-up goes through it: an outgoing call
     * being set up is cancelled (a second request returns true without action), a transfer or
     * incoming transfer matching either of its calls is cancelled, and a running conference is
     * cancelled whatever the call id. Otherwise a CancelFeature is queued. Returns true when a
     * cancel was issued or the CancelFeature was queued.
     */
    public boolean hangupCall(int callId) {
        Log.d("CallManager", "hangupCall call-id " + callId);
        if (featureInProgress != null) {
            Log.d("CallManager", "Currently executing feature " + featureInProgress
                    + " with call-id = " + featureInProgress.getCallId());
            if (featureInProgress instanceof OutgoingCallFeature) {
                OutgoingCallFeature iFeatureInProgress = (OutgoingCallFeature) featureInProgress;

                if (iFeatureInProgress.getCallId() == callId) {
                    if (iFeatureInProgress.isCancelInProgress()) {
                        /*
                        If we have already sent cancel for the same call, do nothing.
                         */
                        return true;
                    }
                    // cancel feature
                    try {
                        // When the watchdog has already fired, a new 10 s one is started so the
                        // cancel is timed too; a watchdog still pending keeps its original
                        // deadline.
                        if (featureMonitorTimerTask != null) {
                            if (featureMonitorTimerTask.isTaskCompleted()) {
                                featureMonitorTimerTask.cancel();
                                if (featureMonitorTimer != null) {
                                    featureMonitorTimer.cancel();
                                    featureMonitorTimer.purge();
                                }
                                /*
                                * Create and start a new Timer and re-schedule
                                * the task
                                */
                                featureMonitorTimer = new Timer();
                                featureMonitorTimerTask = createFeatureMonitorTask();
                                featureMonitorTimer.schedule(featureMonitorTimerTask, 10000L);
                                Log.d("CallManager", "Restarting the monitor task");
                            }
                        }
                        iFeatureInProgress.cancel();
                        return true;
                    } catch (Exception e) {
                        CrashInDebug.with("CallManager", e);
                        return false;
                    }

                }
            } else if (featureInProgress instanceof TransferFeature) {
                TransferFeature iFeatureInProgress = (TransferFeature) featureInProgress;
                if (iFeatureInProgress.getCallId() == callId) {
                    // cancel feature
                    try {

                        iFeatureInProgress.cancel();
                        return true;
                    } catch (Exception e) {
                        CrashInDebug.with("CallManager", e);
                        return false;
                    }

                }
            } else if (featureInProgress instanceof IncomingTransferRequestFeature) {
                IncomingTransferRequestFeature iFeatureInProgress = (IncomingTransferRequestFeature) featureInProgress;

                // A hang-up of either the call receiving the transfer or the call it replaces
                // cancels the transfer feature.
                if (iFeatureInProgress.getCallId() == callId ||
                        iFeatureInProgress.getCallBeingReplacedId() == callId) {
                    // cancel feature
                    try {
                        iFeatureInProgress.cancel();
                        return true;
                    } catch (Exception e) {
                        CrashInDebug.with("CallManager", e);
                        return false;

                    }

                }
            } else if (featureInProgress instanceof ConferenceFeature) {
                // No call-id check here: any hang-up while a conference is being set up cancels
                // it.
                ConferenceFeature iFeatureInProgress = (ConferenceFeature) featureInProgress;
                // cancel feature
                try {
                    iFeatureInProgress.cancel();
                    return true;
                } catch (Exception e) {
                    CrashInDebug.with("CallManager", e);
                    return false;
                }
            }

        }

        // Reached when no running feature claims the call. The CancelFeature's listener removes
        // the call from the lists once it succeeds.
        SipConversation conv = getConversation(callId);
        if (conv != null) {
            CancelFeature f = new CancelFeature(this, conv);
            if (f.canExecute()) {
                f.addListener(new CancelFeatureListenerImpl(this.observers));
                return addToQueue(f);
            }
        }
        return false;
    }


    /**
     * Blind transfer of callId to toUri through a queued TransferFeature. Progress codes go to
     * observers; on success the listener gets 200 and a toast is shown, on failure the listener
     * gets 400 and the toast includes the SIP status. Returns false when the call is unknown, the
     * feature cannot execute or the queue refuses it.
     */
    public boolean transferCall(int callId, String toUri, final CallFeatureListener listener) {

        Log.d("CallManager", "Transfer call-id " + callId + " to uri " + toUri);

        SipConversation conv = getConversation(callId);
        if (conv == null) {
            Log.d("CallManager", "Unable to find call to transfer");
            return false;
        }

        TransferFeature f = new TransferFeature(this, conv, toUri);
        if (f.canExecute()) {
            f.addListener(new TelephonyFeatureListener() {

                @Override
                public void executionSuccess(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transferred Successfully");
                    signalFeatureComplete();
                    // notify observers
                    observers.notifyObservers(obs -> {
                        obs.onTransferStatus(event.getCall().getCallId(),
                                        event.getStatusCode());
                        obs.onCallStateChange(event.getCall().getCallId());
                    });

                    CallFeatureEvent e = new CallFeatureEvent();
                    e.setStatusCode(SipResponseCode.SC_OK.getCode());
                    listener.featureCompleted(e);
                    // With no context the localized parts become empty, leaving only the newline
                    // and, on failure, the status code.
                    String strAlert = (getContext() == null? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabTransferComplete)) + "\n";
                    strAlert += getContext() == null ? "" :getContext().getString(com.lanvino.common.R.string.tPhoneTabCallSuccess);
                    mToaster.toastLongWhenInForeground(strAlert);
                }

                @Override
                public void executionProgress(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transfer in progress " + event.getStatusCode());
                    observers.notifyObservers(obs -> {
                        obs.onTransferStatus(event.getCall().getCallId(), event.getStatusCode());
                    });
                }

                @Override
                public void executionFailure(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transfer failed");
                    signalFeatureComplete();
                    String strAlert = (getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabTransferComplete)) + "\n";
                    strAlert += getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabCallFailed);
                    strAlert += " " + event.getStatusCode();
                    mToaster.toastLongWhenInForeground(strAlert);
                    // notify observers
                    observers.notifyObservers(obs -> {
                        obs.onTransferStatus(event.getCall().getCallId(), event.getStatusCode());
                        obs.onCallStateChange(event.getCall().getCallId());
                    });
                    CallFeatureEvent e = new CallFeatureEvent();
                    e.setStatusCode(SipResponseCode.SC_BAD_REQUEST.getCode());
                    listener.featureCompleted(e);
                }
            });
            return addToQueue(f);
        }
        return false;
    }

    /**
     * Attended transfer of call 1 to call 2. Unlike transferCall it returns nothing, so a refusal
     * by canExecute or the queue only shows as no callback at all; the listener receives null on
     * success and on failure.
     */
    public void transferWithReplaces(int aCallId1, int aCallId2, final CallFeatureListener listener) {
        Log.d("CallManager", "Transfer callid " + aCallId1 + " to callid " + aCallId2);
        final SipConversation conv1 = getConversation(aCallId1);
        final SipConversation conv2 = getConversation(aCallId2);

        if (conv1 == null || conv2 == null) {
            Log.d("CallManager", "Unable to find two calls to transfer");
            return;
        }

        TransferFeature f = new TransferFeature(this, conv1, conv2);
        if (f.canExecute()) {
            f.addListener(new TelephonyFeatureListener() {

                @Override
                public void executionSuccess(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transferred Successfully");
                    signalFeatureComplete();
                    // notify observers
                    observers.notifyObservers(obs -> {
                        obs.onCallStateChange(aCallId2);
                        obs.onCallStateChange(aCallId1);
                    });

                    listener.featureCompleted(null);
                    String strAlert = (getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabTransferComplete)) + "\n";
                    strAlert += getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabCallSuccess);
                    mToaster.toastLongWhenInForeground(strAlert);
                }

                @Override
                public void executionProgress(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transfer in progress " + event.getStatusCode());
                    observers.notifyObservers(obs -> {
                        obs.onTransferStatus(event.getCall().getCallId(),
                                event.getStatusCode());
                    });
                }

                @Override
                public void executionFailure(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Transfer failed");
                    signalFeatureComplete();
                    String strAlert = (getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabTransferComplete)) + "\n";
                    strAlert += getContext() == null ? "" : getContext().getString(com.lanvino.common.R.string.tPhoneTabTransferNotPossible);
                    strAlert += " " + event.getStatusCode();
                    mToaster.toastLongWhenInForeground(strAlert);
                    listener.featureCompleted(null);
                    // notify observers
                    observers.notifyObservers(obs -> {
                        obs.onTransferStatus(event.getCall().getCallId(),
                                        event.getStatusCode());
                        obs.onCallStateChange(aCallId1);
                        obs.onCallStateChange(aCallId2);
                    });
                }
            });
            addToQueue(f);
        }
    }


    /**
     * Separates calls out of a conference; needs at least two calls. On success every call's state
     * is notified and the listener gets null.
     */
    public void splitConference(final CallFeatureListener listener) {

        if (mCalls.size() < 2) {
            Log.d("CallManager", "Need two calls to split");
            return;
        }

        SplitFeature f = new SplitFeature(this);
        if (f.canExecute()) {
            f.addListener(new TelephonyFeatureListener() {

                @Override
                public void executionSuccess(TelephonyFeatureEvent event) {
                    Log.i("CallManager", "Calls split successfully");
                    signalFeatureComplete();
                    // notify observers
                    observers.notifyObservers(obs -> {
                        ArrayList<CallData> calls = mCalls;
                        for (CallData call : calls) {
                            obs.onCallStateChange(call.getCallId());
                        }
                    });
                    listener.featureCompleted(null);
                }

                @Override
                public void executionProgress(TelephonyFeatureEvent event) {
                    // notify observers
                    observers.notifyObservers(obs -> {
                        obs.onCallStateChange(event.getCall().getCallId());
                    });
                }

                // On failure the feature is completed but the caller's listener is never called.
                @Override
                public void executionFailure(TelephonyFeatureEvent event) {

                    //nothing to do, there's nothing we can do about it
                    signalFeatureComplete();
                }

            });
            addToQueue(f);
        }

    }

    /**
     * Maps '0' to '9' to 0 to 9, '*' to 10 and '#' to 11 and starts a DTMF tone for each; other
     * characters such as 'A' or ',' are skipped. Example: '12#' sends 1, 2 and 11 in order.
     * Unknown calls send nothing.
     */
    public void sendDtmf(int callId, String dtmfDigits) {
        Log.d("CallManager", "sendDtmf for callid " + callId + " DTMF string = " + dtmfDigits);

        SipConversation conv = getConversation(callId);

        if (conv != null) {
            final char[] digits = dtmfDigits.toCharArray();
            for (char digit : digits) {
                int digitVal = digit;
                // Characters are compared by code value, so subtracting '0' turns '7' (55) into 7.
                if (digitVal >= '0' && digitVal <= '9') {
                    digitVal -= '0';
                }
                else if (digitVal == '*') {
                    digitVal = 10;
                }
                else if (digitVal == '#') {
                    digitVal = 11;
                }
                else {
                    // unknown digit
                    continue;
                }
                Log.d("CallManager", "sendDtmf digit = " + digitVal);
                conv.startDtmfTone(digitVal, false);
            }
        }
    }

    /**
     * Copies hold.wav and a language-specific interrupt file from the app assets to files storage
     * as hold.wav and interrupt.wav. Example: a German locale tries interrupt_de.wav first.
     */
    private void setMusicOnHoldResource(Context context){

        if(!gFeatureMusicOnHold){
            Log.i("CallManager", "MusicOnHoldResource feature disabled");
            return;
        }
        Stopwatch stopwatch = new Stopwatch("setMusicOnHoldResource");

        CopyMoHFile(context, "hold.wav", "hold.wav");

        String lc = Locale.getDefault().getLanguage();

        // When the language has no asset, interrupt_en.wav is copied under the same name instead.
        if (!CopyMoHFile(context, "interrupt_" + lc + ".wav", "interrupt.wav")) {
            if (CopyMoHFile(context, "interrupt_en.wav", "interrupt.wav")) {
                Log.i("CallManager", "MusicOnHoldResource absent language = " + lc + ", en will be used as default");
            }
        }
        stopwatch.stop();
    }

    /**
     * Returns false on any IOException, such as a missing asset. The destination name is fixed, so
     * a later copy overwrites the earlier file.
     */
    boolean CopyMoHFile(Context context, String assetSrc, String dstName){
        Log.i("CallManager", "setMusicOnHoldResource " + assetSrc);
        boolean result = false;
        AssetManager mgr = context.getResources().getAssets();
        try {
            InputStream intStr = mgr.open(assetSrc);

            boolean userUnlocked = UserManagerCompat.isUserUnlocked(context);
            // Before the user has unlocked the device on API 24 and later, credential-protected
            // storage is unavailable, so the file goes to device-protected storage instead.
            String dstPathFile = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !userUnlocked ?
                    context.createDeviceProtectedStorageContext().getFilesDir().getAbsolutePath() : context.getFilesDir().getAbsolutePath();
            File oFile = Factories.getIOFactory().newFile(dstPathFile + File.separator + dstName);

            OutputStream outStr = Factories.getIOFactory().newFileOutputStream(oFile);

            copyFile(intStr, outStr);

            intStr.close();

            outStr.flush();
            outStr.close();
            result = true;
        } catch (IOException e) {
            Log.e("CallManager", "Failed to copy asset file: ", e);
        }
        return result;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; neither stream is closed here, the caller
     * closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    private boolean isNativeInterruption() {
        return mPhoneController.isNativeCallInProgress();
    }

    /**
     * Turns SDK music-on-hold on when either the music-on-hold setting is on or the
     * native-interruption mode is anything but Silence, since advisePlayerOnHoldStart then plays a
     * sound to the held party; otherwise turns it off.
     */
    public void advisePlayerOnHoldPrepStart(){
        boolean mohOn = settings.getBool(ESetting.PlayMusicOnHold);
        boolean isInterruptionOn = settings.getEnum(ESetting.NativeCallInterruption, ENativeCallInterruption.class) !=
                ENativeCallInterruption.Silence;

        if(mohOn ||isInterruptionOn){
            SipPhoneAndroid sdk = getSdk();
            MediaManager.get(sdk).setMoHEnabled(true);
        }
        else{
            SipPhoneAndroid sdk = getSdk();
            MediaManager.get(sdk).setMoHEnabled(false);
        }
    }

    /**
     * Turns SDK music-on-hold off only when the setting is on; when the setting is off, whatever
     * advisePlayerOnHoldPrepStart chose stays.
     */
    public void restoreStateOfPlayerOnHold(){
        if(settings.getBool(ESetting.PlayMusicOnHold)){
            SipPhoneAndroid sdk = getSdk();
            MediaManager.get(sdk).setMoHEnabled(false);
        }
    }

    /**
     * Chooses what the held party hears. During a native phone call the interruption setting
     * decides between silence, a repeated announcement file, or a short tone pattern. Otherwise
     * the hold music file plays when music-on-hold is on and no blind transfer has started, and
     * silence plays in every other case.
     */
    public void advisePlayerOnHoldStart(SipConversation _conv) {

        Log.i("CallManager", "advisePlayerOnHoldStart ");

        if (!gFeatureNativeCallInterruption && !gFeatureSendMusicOnHold){
            return;
        }

        boolean nativeInCall = isNativeInterruption();
        ENativeCallInterruption type = (ENativeCallInterruption) settings.getEnum(ESetting.NativeCallInterruption, ENativeCallInterruption.class);
        boolean mohOn = settings.getBool(ESetting.PlayMusicOnHold);

        // The native-call branch is taken only when interruption support is on; with it off, a
        // native call falls through to the music-on-hold branch.
        if (gFeatureNativeCallInterruption && nativeInCall) {

            switch (type) {
                case Silence: {
                    Log.i("CallManager", "advisePlayerOnHoldStart: --> native interruption, play silence");
                    _conv.playSound("silence:", false);
                    break;
                }
                case Announcement: {
                    Log.i("CallManager", "advisePlayerOnHoldStart: --> native interruption, play Announcement");
                    // The announcement sequence is one second of silence, the file, five seconds
                    // of silence, the file again, then thirty seconds of silence; the 4200 length
                    // value goes to the SDK unchanged.
                    String moH = "anno=" + Utils.getMoHFilePath(mContextRef.get(),true) + ",length=4200;";
                    String strTones = "seq:" +
                            "silence=1000;" + moH +
                            "silence=5000;" + moH +
                            "silence=30000;";

                    _conv.playSound(strTones, true);
                    break;
                }
                case Tones: {
                    Log.i("CallManager", "advisePlayerOnHoldStart: --> native interruption, play Tones");
                    String strTones = "seq:" +
                            "silence=1000;" +
                            "tone=850,850,200;" +
                            "silence=200;" +
                            "tone=850,850,200;" +
                            "silence=200;";

                    _conv.playSound(strTones, true);
                    break;
                }
                default:
                    Log.w("CallManager", "advisePlayerOnHoldStart: --> native interruption, invalid NativeCallInterruption setting");
                    break;
            }
        } else {

            // getCall must find the conversation here, since its blind-transfer flag is read
            // without a null check.
            CallData dataObject = getCall(_conv);

            if (mohOn && !dataObject.isBlindTransferInited()) {
                Log.i("CallManager", "advisePlayerOnHoldStart: --> moh on, play file on hold");
                _conv.playSound("file:" + Utils.getMoHFilePath(mContextRef.get(), false), true);
            } else {
                if(!dataObject.isBlindTransferInited()) {
                    Log.i("CallManager", "advisePlayerOnHoldStart: --> moh off, play silence");
                }else{
                    Log.i("CallManager", "advisePlayerOnHoldStart: --> started blind transfer, play silence");
                }
                _conv.playSound("silence:", false);
            }

        }

    }

    /**
     * Stops whatever advisePlayerOnHoldStart played; skipped under the same global flags.
     */
    public void advisePlayerOnHoldStop(SipConversation _conv) {
        Log.i("CallManager", "advisePlayerOnHoldStop ");

        if (!gFeatureNativeCallInterruption && !gFeatureSendMusicOnHold){
            return;
        }

        Log.i("CallManager", "advisePlayerOnHoldStop: --> stop playing file");
        _conv.stopPlaySound();
    }

    /**
     * Plays a single tone on the call's conversation to announce that recording has started; an
     * unknown call id is logged and ignored.
     */
    private void playRecordingStartedTone(int callId) {

        SipConversation conv = getConversation(callId);

        if (conv == null) {
            Log.d("CallManager", "playRecordingStartedTone : unable to find conversation for call ID = " + callId);
            return;
        }

        Log.d("CallManager", "playRecordingStartedTone");

        conv.playSound("seq:" +
                "tone=1400,0,500;", false);
    }

    public boolean isPartOfActiveCallRecording(int aCallId){
        return mCallRecordings.isPartOfActiveCallRecording(aCallId);
    }

    public boolean isCallRecordingActive(int[] aCallIdSet){
        return mCallRecordings.isCallRecordingActive(aCallIdSet);
    }

    public boolean isCallRecordingPaused(int[] aCallIdSet){
        return mCallRecordings.isCallRecordingPaused(aCallIdSet);
    }


    /**
     * Starts a new call recording, or resumes the existing one.
     *
     * @param aCallIds = 1 or more callIds.
     * @param anAutoResume - whether the recording is resumed automatically
     * @param abReproduceTone - play recording started tone
     */
    public void startOrResumeCallRecording(int[] aCallIds, boolean anAutoResume, boolean abReproduceTone) {
        // aCallIds[0] must be a valid call. aCallIds[1], when present and not -1, makes this a
        // two-call recording of a conference.
        if (aCallIds[0] == -1) {
            Log.e("CallManager", "callRec: startOrResumeCallRecording() #1 unexpected case: aCallIds[0] is invalid");
            return; // error (expected that array is not empty, and has valid SIP callId)
        }

        // Looks up a recording for exactly this set of ids; null means none exists yet.
        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);
        boolean bCreatedNewCallRecording = false;
        String tmpFileAbsolutePath = "";
        //
        //---- Start of 2 cases: we need to start || resume existing callRecording
        //
        if (aCallIds.length < 2 || aCallIds[1] == -1) {
            //------
            //------ CASE #1: Single call recording
            //------
            if (callRecDescr == null) {
                // No path means the temporary file cannot be made, so the user sees an error and
                // no recording starts.
                tmpFileAbsolutePath = RecordingUtils.getTempFileAbsolutePath(getContext(), aCallIds[0]);
                if (tmpFileAbsolutePath == null) {
                    RecordingUtils.showErrorCannotStartRecording(mContextRef.get());
                    return;
                }

                CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                CpRecording recording = recordingApi.newRecording(tmpFileAbsolutePath);
                recording.recorderAddConversation(aCallIds[0]);
                recording.recorderStart();
                // Stored under the first id alone, so an input like {5, -1} is kept as {5}.
                int[] callIds = { aCallIds[0] };
                mCallRecordings.put(callIds, recording.handle());
                bCreatedNewCallRecording = true;

                Log.d("CallManager", "callRec: startOrResumeCallRecording(): new single call recording created and started, callIds="
                        + getCallRecLogStr(aCallIds));
                if (abReproduceTone) playRecordingStartedTone(aCallIds[0]);
            }
        } else {
            //------
            //------ CASE #2: Conference call (2 calls merged into single callRecording)
            //------
            if (callRecDescr == null) {
                // No recording for the pair yet: if the first call already records alone, its
                // recording gains the second call; otherwise a new recording of both calls starts.
                CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                int[] callIds = { aCallIds[0] };
                CallRecordingDescr singleCallRecDescr = mCallRecordings.getCallRecDescr(callIds);

                // The existing single recording is updated in place and reused for the pair, so
                // its file keeps the audio recorded so far.
                if (singleCallRecDescr != null) {
                    // Case when existing single call recording transformed into double
                    long handle = singleCallRecDescr.getCallRecordingHandle();
                    CpRecording recording = recordingApi.getRecording(handle);
                    recording.recorderAddConversation(aCallIds[1]);
                    singleCallRecDescr.setCallId2(aCallIds[1]);
                    Log.d("CallManager", "callRec: startOrResumeCallRecording(): new audio stream added to existing call recording, aCallId="
                            + aCallIds[1] + " new callRecDescr=" + singleCallRecDescr.dumpCallIds());
                    if (abReproduceTone) playRecordingStartedTone(aCallIds[1]);
                    // The extended recording then goes through _resumeCallRecording below, which
                    // only logs if the recording was running rather than paused.
                    callRecDescr = singleCallRecDescr;
                } else {
                    // Neither call has a recording, so a new file is named after the first call's
                    // id.
                    tmpFileAbsolutePath = RecordingUtils.getTempFileAbsolutePath(getContext(), aCallIds[0]);
                    if (tmpFileAbsolutePath == null) {
                        RecordingUtils.showErrorCannotStartRecording(mContextRef.get());
                        return;
                    }

                    CpRecording recording = recordingApi.newRecording(tmpFileAbsolutePath);
                    recording.recorderAddConversation(aCallIds[0]);
                    recording.recorderAddConversation(aCallIds[1]);
                    recording.recorderStart();

                    mCallRecordings.put(aCallIds, recording.handle());
                    bCreatedNewCallRecording = true;
                    Log.d("CallManager", "callRec: startOrResumeCallRecording(): new double (InConference) call recording created and started, callIds="
                            + getCallRecLogStr(aCallIds));
                    if (abReproduceTone) {playRecordingStartedTone(aCallIds[0]); playRecordingStartedTone(aCallIds[1]);};
                }
            }
        }

        // A newly created recording gets a file-deletion watcher; an existing one found above is
        // resumed instead.
        if (bCreatedNewCallRecording) {
            startObserveRecordFileDeletion(tmpFileAbsolutePath, aCallIds);
        } else {
            _resumeCallRecording(callRecDescr, anAutoResume, abReproduceTone);
        }
    }

    /**
     * Resumes only a paused recording whose auto-resume flag matches the request: an automatic
     * resume needs a pause that allowed it, and a manual resume needs one that did not. Example:
     * paused with auto-resume allowed, a manual resume is refused with an error log, while an
     * automatic one restarts it.
     */
    private void _resumeCallRecording(CallRecordingDescr aCallRecDescr, boolean anAutoResume, boolean abReproduceTone) {
        if (! aCallRecDescr.isCallRecordingPaused()) {
            Log.e("CallManager", "callRec: _resumeCallRecording2(): Unexpected case - recording is already resumed; callIds=" +
                    aCallRecDescr.dumpCallIds());
        } else {
            boolean bAutoResumeIsPossible = aCallRecDescr.isAutomaticResumePossible();
            // When the flags differ, the recording stays paused; only the case of an automatic
            // pause met by a manual resume is logged.
            if (bAutoResumeIsPossible != anAutoResume) {
                if (bAutoResumeIsPossible) {
                    Log.e("CallManager", "callRec: unexpected case: call recording is automatically paused, and resumed not-automatically: "
                            + "bAutoResumeIsPossible=" + bAutoResumeIsPossible + " abResumedAutomatically=" + anAutoResume);
                }

            } else { // Resume the recording
                CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                CpRecording recording = recordingApi.getRecording(aCallRecDescr.getCallRecordingHandle());
                recording.recorderStart();

                // Clearing the pause also clears the auto-resume permission.
                aCallRecDescr.setCallRecordingPaused(false, false); //i.e. "remove pause"
                Log.d("CallManager", "callRec: _resumeCallRecording(): callRecording resumed, callIds=" + aCallRecDescr.dumpCallIds() +
                        " resumedAutomatically=" + anAutoResume );

                if (abReproduceTone) {playRecordingStartedTone(aCallRecDescr.getCallId1()); playRecordingStartedTone(aCallRecDescr.getCallId2());};
            }
        }
    }
    /**
     * Resumes the call recording of the given calls.
     *
     * @param aCallIds = 1 or more callIds.
     * @param anAutoResume - whether the recording is resumed automatically
     * @param abReproduceTone - play recording started tone
     */
    public void resumeCallRecording(int[] aCallIds, boolean anAutoResume, boolean abReproduceTone) {

        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);

        if (callRecDescr == null) {
            Log.e("CallManager", "callRec: called resumeCallRecording() when recording is not active: callIds=" +
                    getCallRecLogStr(aCallIds));
        }

        else {
            _resumeCallRecording(callRecDescr, anAutoResume, abReproduceTone);
        }

    }

    /**
     * True when no recording exists for these ids or it is paused; isTurnOffRecordingPossible
     * below is exactly the opposite.
     */
    public boolean isTurnOnRecordingPossible(int[] aCallIds) {
        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);
        return ! (callRecDescr != null  &&  ! callRecDescr.isCallRecordingPaused());
    }

    /**
     * True only for an existing recording that is running.
     */
    public boolean isTurnOffRecordingPossible(int[] aCallIds) {
        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);
        return (callRecDescr != null  &&  ! callRecDescr.isCallRecordingPaused());
    }

    /**
     * Pauses the call recording of the given calls.
     *
     * @param anAutoResume - if 'true', then the paused recording may be resumed automatically
     */
    public void pauseCallRecording(int[] aCallIds, boolean anAutoResume) {
        // Pauses a running recording with the requested auto-resume permission. A repeat pause of
        // an already paused recording is ignored, except that a manual pause of an automatically
        // paused one withdraws its permission to resume by itself.
        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);

        if (callRecDescr == null) {
            Log.e("CallManager", "callRec: called pauseCallRecording() when recording is not active: aCallIds=" +
                                            getCallRecLogStr(aCallIds));
        } else if (callRecDescr.isCallRecordingPaused()) {
            // Example: auto-paused during a hold, then paused by the user; the later automatic
            // resume after unhold is refused.
            if (! anAutoResume  &&  callRecDescr.isAutomaticResumePossible()) {
                // Manual pause of an automatically paused recording: disallow automatic resume
                callRecDescr.setCallRecordingPaused(true, false);

                Log.d("CallManager", "callRec: existing callRecording is already paused, only its 'autoResume' " +
                        "flag is changed to 'false'; callIds=" + callRecDescr.dumpCallIds());
            } else {
                Log.d("CallManager", "callRec: called pauseCallRecording() for call(s) whose callRecording is already paused. " +
                        "This call is ignored. callIds=" + callRecDescr.dumpCallIds());
            }

        } else {
            // Get the recording and pause it
            CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
            CpRecording recording = recordingApi.getRecording(callRecDescr.getCallRecordingHandle());
            recording.recorderPause();

            callRecDescr.setCallRecordingPaused(true, anAutoResume);
            Log.d("CallManager", "callRec: pauseCallRecording(): callRecording paused; callIds=" + getCallRecLogStr(aCallIds) +
                    " autoResume=" + anAutoResume);
        }
    }

    /**
     * Stops call recording for the given call.
     *
     * @return true if a call recording was destroyed, false otherwise.
     */
    public boolean stopCallRecording(int aCallId) {
        // Stops recording for one call, returning whether a finished file was produced and needs
        // encryption. In a two-call recording, the first id destroys the whole recording and the
        // second id only removes its own stream and pauses the rest without auto-resume. Then any
        // single-call recording for the id is destroyed.
        stopObserveRecordFileDeletion();
        // Finds a recording holding this call together with another one, whichever position the
        // call has.
        CallRecordingDescr callRecDescr2Streams = mCallRecordings.getCallRecDescrWithTwoAudioStreams(aCallId);
        boolean bSavedFileNeedsEncryption = false;
        if (callRecDescr2Streams != null) {
            // Only the first id owns the shared recording; removing the second keeps the file open
            // for the first call.
            if (callRecDescr2Streams.getCallId1() == aCallId) {
                // Destroy call recording completely, in case of aCallId==lowest callId
                CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                CpRecording recording = recordingApi.getRecording(callRecDescr2Streams.getCallRecordingHandle());
                recording.recorderDestroy();

                mCallRecordings.remove(callRecDescr2Streams);

                Log.d("CallManager", "callRec: stopCallRecording(): aCallId=" + aCallId + "; double callRecording destroyed; callIds="
                        + callRecDescr2Streams.dumpCallIds());
                bSavedFileNeedsEncryption = true;
            } else { // Keep callRecording for aCallId == highest callId
                // Remove aCallId from recording
                long handle = callRecDescr2Streams.getCallRecordingHandle();
                {
                    CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                    CpRecording recording = recordingApi.getRecording(handle);
                    recording.recorderRemoveConversation(aCallId);
                    callRecDescr2Streams.setCallId2(-1);

                    recording.recorderPause();
                }

                // Once a stream is removed from the conference recording, it is never resumed automatically
                callRecDescr2Streams.setCallRecordingPaused(true, false);

                bSavedFileNeedsEncryption = false;
                Log.d("CallManager", "callRec: stopCallRecording(): aCallId=" + aCallId + "; audio stream for specified call is removed " +
                        "from double call recording, and recording is paused so auto resume is NOT possible" );
            }
        }
        {
            // Checked even after the two-call case, so a call that also has its own single
            // recording has it destroyed too.
            int[] callIds = new int[] { aCallId };
            CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(callIds);

            if (callRecDescr != null) {
                CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
                CpRecording recording = recordingApi.getRecording(callRecDescr.getCallRecordingHandle());
                recording.recorderDestroy();

                mCallRecordings.remove(callRecDescr);
                Log.d("CallManager", "callRec: stopCallRecording(): single callRecording destroyed; aCallId=" + aCallId);
                bSavedFileNeedsEncryption = true;

            }

            // False with an error log when the call had no recording of either kind.
            if (callRecDescr2Streams == null  &&  callRecDescr == null) {
                Log.e("CallManager", "callRec: called stopCallRecording() for callId whose call recording is not active: callId=" +
                        aCallId);
                return false;
            }
        }
        return bSavedFileNeedsEncryption;
    }

    /**
     * Removes the second call from a conference call recording and pauses the recording.
     * @param aCallIds = 1 or more callIds.
     */
    public void splitAndPauseConferenceCallRecording(int[] aCallIds) {
        CallRecordingDescr callRecDescr = mCallRecordings.getCallRecDescr(aCallIds);

        if (callRecDescr == null) {
            Log.e("CallManager", "callRec: splitConferenceCallRecording(): call recording is not active for specified aCallIds=" +
                    getCallRecLogStr(aCallIds) );
        } else {
            CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
            CpRecording recording = recordingApi.getRecording(callRecDescr.getCallRecordingHandle());
            // The second id is removed and reset to -1, so the recording carries on as a paused
            // single recording of the first call that cannot resume automatically.
            recording.recorderRemoveConversation(callRecDescr.getCallId2());
            callRecDescr.setCallId2(-1);
            recording.recorderPause();

            callRecDescr.setCallRecordingPaused(true, false);
        }
    }

    /**
     * Destroys every SDK recording, then empties the descriptor list in one step after the loop,
     * so indexes stay valid while iterating.
     */
    private void _stopCallRecordingAll() {
        Log.d("CallManager", "callRec: stopCallRecordingAll() called: callRecordings cnt=" + mCallRecordings.size());
        CpRecordingApi recordingApi = CpRecordingApi.get(getSdk());
        for (int i = 0; i < mCallRecordings.size(); i++) {
            recordingApi.getRecording(mCallRecordings.getAtIndex(i).getCallRecordingHandle()).recorderDestroy();
        }
        mCallRecordings.removeAllCallRecDescr();
    }

    /**
     * Short display form: below 1000 as is, below a million as thousands with one decimal,
     * otherwise millions with two decimals; extra digits are truncated, not rounded. Examples: 999
     * gives '999', 12345 gives '12.3K', 1234567 gives '1.23M'.
     */
    private String getGoodNumber(long aLongVal) {
        if (aLongVal < 1000) {
            return String.format("%d", aLongVal);
        } else if (aLongVal < 1000000) {
            return String.format("%d.%dK", (aLongVal / 1000), (aLongVal % 1000) / 100);
        } else {
            return String.format("%d.%02dM", (aLongVal / 1000000), (aLongVal % 1000000) / 10000);
        }
    }

    /**
     * Empty string when the context is gone, so report lines keep their values but lose their
     * labels.
     */
    private String getString(int aResId) {
        return mContextRef.get() == null ? "" : mContextRef.get().getString(aResId);
    }

    /**
     * Watches the recording's temporary file. On the first event after which the file no longer
     * exists, watching stops and stopCallRecording runs for each given id on the main thread.
     * Nothing is watched when the file does not exist yet.
     */
    private void startObserveRecordFileDeletion(String aFilePath, int[] aCallIds) {
        Log.d("CallManager", "startObserveRecordFileDeletion: filePath " + aFilePath);
        final File file = Factories.getIOFactory().newFile(aFilePath);
        if (!file.exists()) {
            Log.w("CallManager", "startObserveRecordFileDeletion: file do not exists, do nothing");
            return;
        }

        // Built here so the posted work runs on the main looper, like the rest of the recording
        // changes.
        Handler handler = new Handler(Looper.getMainLooper());

        mRecordFileObserver = new FileObserver(aFilePath, FileObserver.ALL_EVENTS){
            @Override
            public void onEvent(int event, String path) {
                // Masking drops flag bits outside ALL_EVENTS, and an event that is 0 after masking
                // is ignored.
                event = event&FileObserver.ALL_EVENTS;
                if (event != 0) {
                    if (!file.exists()) {
                        Log.d("CallManager", "RecordFileDeletionObserver: " + String.format("file [%s] deleted!!! last event 0x%08X", aFilePath, event));
                        stopWatching();
                        // FileObserver delivers onEvent on its own thread, so the stop is posted
                        // to the main thread instead of running here.
                        handler.post(() -> handleRecordFileDeleted(aCallIds));
                    }
                }
            }
        };
        mRecordFileObserver.startWatching();
    }

    /**
     * Stops every id given. For a conference recording {5, 9}, stopping 5 destroys the shared
     * recording and stopping 9 then finds nothing and only logs.
     */
    private void handleRecordFileDeleted(int[] aCallIds) {
        Log.d("CallManager", "handleRecordFileDeleted: stop recording");
        for (int callId : aCallIds) {
            stopCallRecording(callId);
        }
    }

    /**
     * Stops and drops the current watcher; does nothing when none exists.
     */
    private void stopObserveRecordFileDeletion() {
        Log.d("CallManager", "stopObserveRecordFileDeletion");
        if (mRecordFileObserver != null) {
            mRecordFileObserver.stopWatching();
            mRecordFileObserver = null;
        }
    }

    /**
     * Answers an incoming call: marks it answered, re-applies codecs, configures audio encryption
     * from the account and the remote offer, switches video when requested, optionally mutes the
     * microphone, accepts, and moves the call to CONNECTING. Nothing is sent when the conversation
     * is gone or its account has been removed.
     */
    public void answerCall(int aCallId, boolean aHasVideo, boolean simResumminAfterCEPCall, boolean aInitiallyDisabledMic) {

        SdkLog.logArgs(aCallId, aHasVideo, simResumminAfterCEPCall);

        CallData callData;
        // PhoneController's copy of the call is marked answered even when the SDK conversation
        // turns out to be missing below.
        if(mPhoneController != null && (callData = mPhoneController.getCall(aCallId)) != null) {
            callData.setAnswered();
        }


        SipConversation conv = getConversation(aCallId);

        if (conv == null) {
            Log.w("CallManager", "conversation not found for callId " + aCallId);
            return;
        }

        CallData call = getCall(conv);
        Account acc = mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(conv.getApi().getAccount()));
        if (acc == null) {
            Log.w("CallManager", "answerCall - account is disabled already");
            return;
        }

        // Codecs are applied again at answer time so they match the current network.
        configureCodecs(mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.WIFI, acc, false);

        // check the remote media for a video request and for encryption
        boolean videoRequested = false;
        boolean encr = false;
        if(call != null && call.getRemoteMediaInfo() != null) {
            for(Conversation.MediaInfo remoteMedia : call.getRemoteMediaInfo()) {
                if (remoteMedia.getMediaType() == 2 && remoteMedia.getMediaDirection() == 1) {
                    videoRequested = true;
                }
                encr = remoteMedia.getMediaEncryptionOptions().getMediaEncryptionMode() != 1;
            }
        }

        final EEncryptAudio encryption = acc.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);
        // Always, Optionally and BestEffort allow encryption; any other setting answers
        // unencrypted.
        boolean bEncrypt = encryption == EEncryptAudio.Always
                || encryption == EEncryptAudio.Optionally
                || encryption == EEncryptAudio.BestEffort;

        if(bEncrypt) {
            // Encryption is used when the remote audio was encrypted or there was no remote media
            // list to judge by.
            bEncrypt = encr || (call.getRemoteMediaInfo() == null || call.getRemoteMediaInfo().isEmpty());
        }

        // Encrypted answers ask for mode 2, with secure media required only for Always; BestEffort
        // is passed on through setBestEffortMediaEncryption. The other branch asks for mode 1 with
        // nothing required.
        if (bEncrypt) {
            Conversation.MediaInfo convMedia = new Conversation.MediaInfo();
            Conversation.MediaEncryptionOptions encryptionOptions = new Conversation.MediaEncryptionOptions();
            encryptionOptions.setMediaEncryptionMode(2);
            encryptionOptions.setSecureMediaRequired(encryption == EEncryptAudio.Always);
            convMedia.setMediaEncryptionOptions(encryptionOptions);
            convMedia.setMediaDirection(1);
            convMedia.setMediaType(1);
            conv.setBestEffortMediaEncryption(encryption == EEncryptAudio.BestEffort);
            conv.configureMedia(convMedia);
        } else {
            Conversation.MediaInfo convMedia = new Conversation.MediaInfo();
            Conversation.MediaEncryptionOptions encryptionOptions = new Conversation.MediaEncryptionOptions();
            encryptionOptions.setMediaEncryptionMode(1);
            encryptionOptions.setSecureMediaRequired(false);
            convMedia.setMediaEncryptionOptions(encryptionOptions);
            convMedia.setMediaDirection(1);
            convMedia.setMediaType(1);
            conv.setBestEffortMediaEncryption(false);
            conv.configureMedia(convMedia);
        }

        // enable or disable video
        if (videoRequested || simResumminAfterCEPCall) {
            // Video is switched only when the remote offered active video or the caller forces it;
            // aHasVideo then decides on or off.
            conv.setMediaEnabled(2, aHasVideo);
        }

        if (aInitiallyDisabledMic) {
            mSoundManager.setMicrophoneMute(true);
        }
        // The microphone is muted before accept, so no audio leaves before the user unmutes.
        conv.accept();

        Log.d("CallManager", "Current state = "+call.getCallState().name());
        // The previous state is kept when already CONNECTING, so a repeated answer does not
        // overwrite it with CONNECTING.
        if (call.getCallState() != ECallStates.STATE_CONNECTING) {
           call.setPrevCallState(call.getCallState());
        }

        call.setCallState(ECallStates.STATE_CONNECTING);
        // Arms the silent-recording fix with the answer-time retry parameters.
        fixAudioIfSilenceIsDetected(false);

    }

    /**
     * Generates call quality report.
     * @param callId - conversationId of the call we want to report about.
     * @return String representation of report.
     */
    public String getCallStatistics(final int callId) {
        // Builds a readable quality report from the last statistics snapshot: for a live call, or
        // for the most recently ended answered call when the conversation is gone. Returns an
        // empty string when there is no call, no audio or video channel, or the call was never
        // answered. The snapshot is shared, so it reflects whichever conversation sent the last
        // update.
        SipConversation aConversation = getConversation(callId);
        CallData call;
        
        if(aConversation != null)
            call = getCall(aConversation);
        else
            call = mLastCallData;
        
        // An answer timestamp of 0 means the call was never answered, so there is no duration to
        // report.
        if(call == null || (conversationStatistics.getAudioChannelsCount() < 1
                && conversationStatistics.getVideoChannelsCount() < 1)
                || call.getCallAnswerTimestamp() == 0){
            return "";
        }

        final StringBuilder builder = new StringBuilder(400);

        // Setting the elapsed milliseconds on a GMT calendar makes %tH:%tM:%tS print the duration,
        // e.g. 3,725,000 ms prints 01h:02m:05s; a duration of a day or more wraps round.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+00"));
        if(aConversation != null)
            cal.setTimeInMillis(System.currentTimeMillis()-call.getCallAnswerTimestamp());
        else
            cal.setTimeInMillis(mLastCallData.getCallDisconnectTimestamp()-mLastCallData.getCallAnswerTimestamp());
        
        if(aConversation != null){
            builder.append(getString(R.string.tCSAudio)).append("\t");
            builder.append(settings.getBool(ESetting.ForceAudioTrackApi)?"AudioTrack ":"OpenSLES ");
            builder.append(settings.getBool(ESetting.EchoCancellation)
                        ? (BriaGraph.INSTANCE.getAndroidSoundInfo().isAcousticEchoCancelerAvailable() && !settings.getBool(ESetting.ForceSoftwareAEC)?"+ HW AEC":"+ SW AEC")
                        : "");
            builder.append(settings.getBool(ESetting.NoiseReduction)
                        ? (BriaGraph.INSTANCE.getAndroidSoundInfo().isNoiseSuppressorAvailable() && !settings.getBool(ESetting.ForceSoftwareNS)? " + HW NS":" + SW NS")
                        : "");
            
            // Saved for reports produced after this conversation has ended.
            mLastAudioStatus = builder.toString();
        }else         
            builder.append(mLastAudioStatus);
        

        boolean isVqMonEnabled = settings.getBool(ESetting.FeatureVQmon);

        long callTime = cal.getTimeInMillis()/1000;

        if(conversationStatistics.getAudioChannelsCount()>0){
            Conversation.ConversationStatistics.AudioStatistics audio = conversationStatistics.getAudioChannels(0);
            Conversation.ConversationStatistics.RemoteAudioStatistics remoteAudio = conversationStatistics.getRemoteAudioChannelsCount() > 0 ? conversationStatistics.getRemoteAudioChannels(0) : null;
            Conversation.JitterBufferStatistics.AudioJitterBufferStatistics jitterBufferStats = jitterBufferStatistics.getAudioChannelsCount()>0 ? jitterBufferStatistics.getAudioChannels(0) : null;

            // 40 bytes of headers are added per packet
            int recvSize = (int) audio.getStreamDataCounters().getBytesReceived()
                    + (int) audio.getStreamDataCounters().getPacketsReceived() * 40;

            int sentSize = (int) audio.getStreamDataCounters().getBytesSent()
                + (int) audio.getStreamDataCounters().getPacketsSent() * 40;

            // Average bits per second over the whole call, e.g. 480,000 bytes in 60 s gives 64,000
            // bps, shown as '64.0K'. A zero call time gives 0.
            long avgRecvThroughput = callTime > 0 ? recvSize*8 / callTime : 0;
            long avgSendThroughput = callTime > 0 ? sentSize*8 / callTime : 0;

            Conversation.ConversationStatistics.XRVoipMetrics localXrVoipMetrics =
                    audio.getXRvoipMetrics();
            Conversation.ConversationStatistics.XRVoipMetrics remoteXrVoipMetrics =
                    (remoteAudio != null ? remoteAudio.getXRvoipMetrics() : null);

            String localXrVoipMetricsMosLq = "(na)";
            String localXrVoipMetricsMosCq = "(na)";
            String remoteXrVoipMetricsMosLq = "(na)";
            String remoteXrVoipMetricsMosCq = "(na)";
            String rFactor = "(na)";


            // The values 127 and 0 are shown as '(na)'; other values are divided by 10, e.g. 41
            // prints '4.10'.
            if ((localXrVoipMetrics != null) && (localXrVoipMetrics.getMOSLQ() != 127) &&
                    localXrVoipMetrics.getMOSLQ() != 0)
                localXrVoipMetricsMosLq = String.format("%.2f", ((double) localXrVoipMetrics.getMOSLQ()) / 10.0f);
            if ((localXrVoipMetrics != null) && (localXrVoipMetrics.getMOSCQ() != 127) &&
                    localXrVoipMetrics.getMOSCQ() != 0)
                localXrVoipMetricsMosCq = String.format("%.2f", ((double) localXrVoipMetrics.getMOSCQ()) / 10.0f);

            if ((remoteXrVoipMetrics != null) && (remoteXrVoipMetrics.getMOSLQ() != 127) &&
                    remoteXrVoipMetrics.getMOSLQ() != 0)
                remoteXrVoipMetricsMosLq = String.format("%.2f", ((double) remoteXrVoipMetrics.getMOSLQ()) / 10.0f);
            if ((remoteXrVoipMetrics != null) && (remoteXrVoipMetrics.getMOSCQ() != 127) &&
                    remoteXrVoipMetrics.getMOSCQ() != 0)
                remoteXrVoipMetricsMosCq = String.format("%.2f", ((double) remoteXrVoipMetrics.getMOSCQ()) / 10.0f);

            if ((localXrVoipMetrics != null) && (localXrVoipMetrics.getRfactor() != 127) &&
                    localXrVoipMetrics.getRfactor() != 0)
                rFactor = String.format("%d", localXrVoipMetrics.getRfactor());


            builder.append("\n");
            builder.append(String.format(getString(R.string.tCSRemotePeer)+"\tsip:%s\n", call.getRemoteUserWithDomain()));
            builder.append(String.format(getString(R.string.tCSCallTime)+"\t%1$tHh:%1$tMm:%1$tSs\n", cal));
            builder.append(getString(R.string.tCSAudio).toUpperCase());
            builder.append("\n");
            builder.append(String.format("  "+getString(R.string.tCSCodec)+"\t%s @%dkHz\n", getAudioCodecName(audio.getEncoder()), audio.getEncoder().getPlfreq()/1000));
            builder.append(remoteAudio != null
                    ? String.format("  "+getString(R.string.tCSPeerIP)+"\t%s:%d\n", remoteAudio.getEndpoint().getIpAddress(), remoteAudio.getEndpoint().getPort())
                    : "");
            builder.append(String.format("  "+getString(R.string.tCSEncryption)+"\t%s\n", getString(call.getIsAudioEncrypted() ? R.string.tCSYes : R.string.tCSNo)));
            builder.append("  ").append(getString(R.string.tCSDataReceived)).append("\n");
            builder.append(String.format("    "+getString(R.string.tCSPackets)+"\t%s\n", getGoodNumber(audio.getStreamDataCounters().getPacketsReceived())));
            builder.append(String.format("    "+getString(R.string.tCSTotalSize)+"\t%sB\n", getGoodNumber(recvSize)));
            builder.append(String.format("    "+getString(R.string.tCSThroughput)+"\t%sbps\n", getGoodNumber(avgRecvThroughput)));
            // Loss percent is lost divided by received plus lost, e.g. 5 lost with 995 received
            // gives 0.5%.
            builder.append(String.format("    "+getString(R.string.tCSLost)+"\t%d( %3.1f%%)\n", audio.getStreamStatistics().getCumulativeLost(), audio.getStreamStatistics().getCumulativeLost() > 0 ? (audio.getStreamStatistics().getCumulativeLost() * 100.0 /(audio.getStreamDataCounters().getPacketsReceived() + (float) audio.getStreamStatistics().getCumulativeLost())) : 0.0));
            builder.append(String.format("    "+getString(R.string.tCSDiscarded)+"\t%d (%3.1f%%)\n", audio.getDiscardedPackets(), audio.getDiscardedPackets() > 0 ? audio.getDiscardedPackets() * 100.0 /(audio.getStreamDataCounters().getPacketsReceived() + (float) audio.getStreamStatistics().getCumulativeLost()) : 0.0));
            // Jitter in samples divided by the decoder clock rate gives seconds, times 1000 for
            // ms, e.g. 160 samples at 8000 Hz gives 20.0ms. A clock rate of 0 omits the line.
            builder.append(audio.getDecoder().getPlfreq() != 0 ? String.format("    "+getString(R.string.tCSJitter)+"\t%.1fms\n", (float) audio.getStreamStatistics().getJitterSamples() /audio.getDecoder().getPlfreq() * 1000.0f) : "");
            builder.append("  ").append(getString(R.string.tCSDataSent)).append("\n");
            builder.append(String.format("    "+getString(R.string.tCSPackets)+"\t%s\n", getGoodNumber(audio.getStreamDataCounters().getPacketsSent())));
            builder.append(String.format("    "+getString(R.string.tCSTotalSize)+"\t%sB\n", getGoodNumber(sentSize)));
            builder.append(String.format("    "+getString(R.string.tCSThroughput)+"\t%sbps\n", getGoodNumber(avgSendThroughput)));
            // Sent-side loss uses the far end's report: remote lost divided by packets sent.
            builder.append(remoteAudio != null
                    ? String.format("    "+getString(R.string.tCSLost)+"\t%d( %3.1f%%)\n", remoteAudio.getStreamStatistics().getCumulativeLost(), audio.getStreamDataCounters().getPacketsSent()>0 ? (remoteAudio.getStreamStatistics().getCumulativeLost() * 100.0 /(float) audio.getStreamDataCounters().getPacketsSent()) : 0.0)
                    : "");
            builder.append(audio.getEncoder().getPlfreq() != 0 && remoteAudio != null
                    ? String.format("    "+getString(R.string.tCSJitter)+"\t%.1fms\n", ((float) remoteAudio.getStreamStatistics().getJitterSamples() /(float) audio.getEncoder().getPlfreq()) * 1000.0)
                    : "");

            if(isVqMonEnabled){
                builder.append("  ").append(getString(R.string.tCSExtendedStats)).append("\n");
                builder.append(String.format("    MOS LQ L\t%s R:%s\n", localXrVoipMetricsMosLq, rFactor));
                builder.append(String.format("    MOS CQ L\t%s R:%s\n", localXrVoipMetricsMosCq, rFactor));
                builder.append(String.format("    MOS LQ R\t%s\n", remoteXrVoipMetricsMosLq));
                builder.append(String.format("    MOS CQ R\t%s\n", remoteXrVoipMetricsMosCq));
                builder.append(jitterBufferStats != null
                        ? String.format("    JB Length\t%dms\n", jitterBufferStats.getCurrentBufferSizeMs())
                        : "");
            }
            builder.append(String.format("  "+getString(R.string.tCSRoundTrip)+"\t%dms\n", audio.getStreamStatistics().getRttMs()));
        }
        // For a live call whose video is neither active nor on hold, video channels are cleared
        // from the shared snapshot so old video numbers are not printed.
        if(getCall(callId) != null && aConversation != null) {
            EMediaStatus videoMediaStatus = getCall(callId).getVideoMediaStatus();
            if(getCall(callId).getCallState() != ECallStates.STATE_DISCONNECTED &&
                    videoMediaStatus != EMediaStatus.ACTIVE && videoMediaStatus != EMediaStatus.ACTIVE_HOLD )
                conversationStatistics.clearVideoChannels();
        }
            
        if(conversationStatistics.getVideoChannelsCount()>0){
            Conversation.ConversationStatistics.VideoStatistics video = conversationStatistics.getVideoChannels(0);
            Conversation.ConversationStatistics.RemoteVideoStatistics remoteVideo = conversationStatistics.getRemoteVideoChannelsCount()>0 ? conversationStatistics.getRemoteVideoChannels(0) : null;

            int recvSize = (int) video.getStreamDataCounters().getBytesReceived()
                    + (int) video.getStreamDataCounters().getPacketsReceived() * 40;

            int sentSize = (int) video.getStreamDataCounters().getBytesSent()
                    + (int) video.getStreamDataCounters().getPacketsSent() * 40;

            builder.append(" \n");
            builder.append(getString(R.string.tCSVideo)).append("\n");
            builder.append(String.format("  "+getString(R.string.tCSCodec)+"\t%s\n", TextUtils.isEmpty(video.getDecoder().getPlname()) ? video.getEncoder().getPlname() : video.getDecoder().getPlname()));
            builder.append(remoteVideo!=null?String.format("  "+getString(R.string.tCSPeerIP)+"\t%s:%d\n", remoteVideo.getEndpoint().getIpAddress(), remoteVideo.getEndpoint().getPort()):"");
            builder.append(String.format("  "+getString(R.string.tCSEncryption)+"\t%s\n", call.getIsVideoEncrypted() ? "YES" : "NO"));
            if(video.getDecoder().getWidth() > 0 && video.getDecoder().getHeight() > 0){
                builder.append(String.format("  "+getString(R.string.tCSDecoder)+"\t%s\n", video.getDecoder().getHadwareAccelerated()?"hardware":"software"));
                builder.append("  ").append(getString(R.string.tCSDataReceived)).append("\n");
                builder.append(String.format("    "+getString(R.string.tCSPackets)+"\t%s\n", getGoodNumber(video.getStreamDataCounters().getPacketsReceived())));
                builder.append(String.format("    "+getString(R.string.tCSTotalSize)+"\t%sB\n", getGoodNumber(recvSize)));
                builder.append(String.format("    "+getString(R.string.tCSLost)+"\t%d (%3.1f%%)\n", video.getStreamStatistics().getCumulativeLost(), video.getStreamStatistics().getCumulativeLost() > 0 ? (video.getStreamStatistics().getCumulativeLost() * 100.0 /(video.getStreamDataCounters().getPacketsReceived() + (float) video.getStreamStatistics().getCumulativeLost())) : 0.0));
                // Video jitter samples are divided by 90 to give the ms value shown, e.g. 1800
                // samples prints 20.0ms.
                builder.append(video.getDecoder().getMaxFramerate() != 0 ? String.format("    "+getString(R.string.tCSJitter)+"\t%.1fms\n", (float) video.getStreamStatistics().getJitterSamples() / 90.0) : "");
                builder.append(String.format("    "+getString(R.string.tCSImageSize)+"\t%dx%d\n", video.getDecoder().getWidth(), video.getDecoder().getHeight()));
                builder.append(String.format("    "+getString(R.string.tCSFramesPerSecond)+"\t%.2f\n", (float) video.getDecoder().getMaxFramerate()));
            }
            
            if(video.getEncoder().getWidth() > 0 && video.getEncoder().getHeight() > 0){
                builder.append(String.format("  "+getString(R.string.tCSEncoder)+"\t%s\n", video.getEncoder().getHadwareAccelerated()?"hardware":"software"));
                builder.append("  ").append(getString(R.string.tCSDataSent)).append("\n");
                builder.append(String.format("    "+getString(R.string.tCSPackets)+"\t%s\n", getGoodNumber(video.getStreamDataCounters().getPacketsSent())));
                builder.append(String.format("    "+getString(R.string.tCSTotalSize)+"\t%sB\n", getGoodNumber(sentSize)));
                builder.append(remoteVideo != null
                        ? String.format("    "+getString(R.string.tCSLost)+"\t%d (%3.1f%%)\n", remoteVideo.getStreamStatistics().getCumulativeLost(), video.getStreamDataCounters().getPacketsSent()>0 ? (remoteVideo.getStreamStatistics().getCumulativeLost() * 100.0 /(float) video.getStreamDataCounters().getPacketsSent()) : 0.0 )
                        : "");
                builder.append(video.getDecoder().getMaxFramerate() != 0 && remoteVideo != null
                        ? String.format("    "+getString(R.string.tCSJitter)+"\t%.1fms\n", (float) remoteVideo.getStreamStatistics().getJitterSamples() / 90.0)
                        : "");
                builder.append(String.format("    "+getString(R.string.tCSImageSize)+"\t%dx%d\n", video.getEncoder().getWidth(), video.getEncoder().getHeight()));
                builder.append(String.format("    "+getString(R.string.tCSFramesPerSecond)+"\t%.2f\n", (float) video.getEncoder().getMaxFramerate()));
            }
            builder.append(String.format("  "+getString(R.string.tCSRoundTrip)+"\t%dms\n", video.getStreamStatistics().getRttMs()));
        }
        if(aConversation!=null){
            // Asks for fresh numbers after building, so each report shows the snapshot from the
            // previous refresh.
            aConversation.refreshConversationStatistics(true, true , true);
        }

        return builder.toString();
    }

    public Conversation.ConversationStatistics getConversationStatistics(){
        return conversationStatistics;
    }

    /**
     * Requests a statistics refresh only when the conversation is in state 1040, the state for
     * which the state handler records 200 OK. The new numbers arrive later through
     * onConversationStatisticsUpdatedEvent.
     */
    public boolean updateCallStatistics(final int callId) {
        final SipConversation aConversation = getConversation(callId);
        boolean successfullyUpdated = false;
        if(aConversation == null) {
            return false;
        }
        // Any other state, or an unknown call, returns false without asking the SDK.
        if (aConversation.getState().getConversationState() == 1040) {
            aConversation.refreshConversationStatistics(true, true , true);
            successfullyUpdated = true;
        }
        return successfullyUpdated;
    }


    /**
     * Only logs: an empty list and a list of several devices are logged, a single device is not.
     */
    @Override
    public void onAudioDeviceListUpdatedEvent(SipAudio api, Audio.AudioEvents.AudioDeviceListUpdatedEvent event) {
        List<?> devices = event.getDeviceInfoList();
        if( devices.isEmpty() ) {
            Log.i("CallManager", "No audio devices available");
        } else if( devices.size() > 1 ) {
            Log.i("CallManager", "Audio device info: " + devices);
        }
    }

    /**
     * The work moves off the SDK callback onto a light-work executor, where each mapped codec's
     * payload type is recorded in sdkCodecMap.
     */
    @Override
    public void onAudioCodecListUpdatedEvent(SipAudio api, Audio.AudioEvents.AudioCodecListUpdatedEvent event) {
        ThreadExecutors.scheduleLightWork(new Runnable() {
            @Override
            public void run() {
                List<Audio.AudioCodecInfo> codecs = event.getCodecInfoList();
                if (codecs.isEmpty()) {
                    Log.i("CallManager", "No audio codec available");
                } else {
                    for (Audio.AudioCodecInfo codec : codecs) {
                        Log.i("CallManager", "Codec : " + codec.getCodecName() + " : " + codec.getPayloadType() + " enabled : " + codec.getEnabled());
                        ECodecType eCodecType = TypeMapping.mapCodecType(codec);
                        if (eCodecType != null) sdkCodecMap.put(eCodecType, codec.getPayloadType());
                    }
                }
            }
        });
    }

    /**
     * Same as the audio handler; a codec type reported by both audio and video keeps whichever
     * value was written last.
     */
    @Override
    public void onVideoCodecListUpdatedEvent(SipVideo api, Video.VideoEvents.VideoCodecListUpdatedEvent event) {
        ThreadExecutors.scheduleLightWork(new Runnable() {
            @Override
            public void run() {
        List<Video.VideoCodecInfo> codecs = event.getCodecInfoList();
        if (codecs.isEmpty()) {
            Log.i("CallManager", "No video codec available");
        } else {
            for (Video.VideoCodecInfo codec : codecs) {
                Log.i("CallManager", "Codec : " + codec.getCodecName() + " : " + codec.getPayloadType() + " enabled : " + codec.getEnabled());
                ECodecType eCodecType = TypeMapping.mapCodecType(codec);
                if (eCodecType != null) sdkCodecMap.put(eCodecType, codec.getPayloadType());
            }
        }
            }
        });
    }

    /**
     * Reconfigures the conversation's audio (type 1) and video (type 2) media with the account's
     * encryption mode, both with direction 1; only the audio part sets best-effort. The account
     * must be found for the conversation.
     */
    private void setEncryptionMode(SipConversation aConversation) {
        //update accordingly with current account
        Account account = mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(aConversation.getApi().getAccount()));
        EEncryptAudio encryptMode = (EEncryptAudio) account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);

        Conversation.MediaInfo mediaInfo = new Conversation.MediaInfo();
        mediaInfo.setMediaDirection(1);
        mediaInfo.setMediaType(1);

        mMediaEncryption.applyEncryptionMode(account, mediaInfo);

        aConversation.setBestEffortMediaEncryption(encryptMode == EEncryptAudio.BestEffort);
        aConversation.configureMedia(mediaInfo);

        Conversation.MediaInfo mediaInfoVideo = new Conversation.MediaInfo();
        mediaInfoVideo.setMediaDirection(1);
        mediaInfoVideo.setMediaType(2);

        mMediaEncryption.applyEncryptionMode(account, mediaInfoVideo);

        aConversation.configureMedia(mediaInfoVideo);
    }

	/**
	 * The report stored on the call when it ended; null for a null call.
	 */
	public String getVQmonFinalReport(CallData call)
	{
		if(call != null)
		{
			String report = call.getAnalyticsData().getVQmonReport();
			Log.d("CallManager","VQmon: " + report);
			return report;
		}

		return null;
	}

	/**
	 * Report of the last answered call that was removed, or an empty string when there is none.
	 */
	public String getVoiceQualityMonitorReport()
	{
		if (mLastCallData != null)
		{
			return mLastCallData.getAnalyticsData().getVQmonReport();
		}

		return "";
	}

	/**
	 * Prepares the call's VideoData to send local video and, when video is not active yet, enables
	 * video with encryption and asks the peer to renegotiate. Unlike startVideoStream it does not
	 * reconfigure codecs.
	 */
	public void startConfVideoStream(int callId, SipConversation masterConv, SipConversation newSlaveConv)
	{
		VideoData vidData = mVideoController.getVideoData(callId);
		vidData.setState(EVideoState.Inited);
		vidData.setSendLocalVideo(true);

		SipConversation conv = getConversation(callId);

		if (conv != null && getCall(callId).getVideoMediaStatus() != EMediaStatus.ACTIVE)
		{
			setEncryptionMode(conv);

			// 2 = video media
			conv.setMediaEnabled(2, true);
			conv.sendMediaChangeRequest();
		}

	}

	private TelephonyFeature getFeatureInProgress() {
		return featureInProgress;
	}

	/**
	 * Re-applies codecs and encryption, enables video and sends a media change request; does
	 * nothing when video is already active. getCall must find the call whenever the conversation
	 * exists.
	 */
	public void startVideoStream(int callId)
	{
		SipConversation conv = getConversation(callId);

		if (conv != null && getCall(callId).getVideoMediaStatus() != EMediaStatus.ACTIVE)
		{
			configureCodecs(conv);
			setEncryptionMode(conv);

			// 2 = video media
			conv.setMediaEnabled(2, true);
			conv.sendMediaChangeRequest();
		}
	}

	/**
	 * Only acts while video is ACTIVE. byDirection selects setMediaEnabledByDirection instead of
	 * setMediaEnabled; either way a media change request follows.
	 */
	public void stopVideoStream(int callId, boolean byDirection)
	{
		SipConversation conv = getConversation(callId);

		if (conv != null && getCall(callId).getVideoMediaStatus() == EMediaStatus.ACTIVE)
		{
			// 2 = video media
			if (byDirection) conv.setMediaEnabledByDirection(2, false);
			else conv.setMediaEnabled(2, false);

			conv.sendMediaChangeRequest();
		}
	}

	/**
	 * Drops null entries from mCalls before searching, then returns the first call with this id,
	 * or null. The removal changes mCalls on every lookup, including lookups made from SDK event
	 * callbacks.
	 */
	public CallData getCall(int callId)
	{
		// Remove all null objects
		for(int i=0;i<mCalls.size();i++)
		{
			if(mCalls.get(i)==null)
			{
				mCalls.remove(i);
				// i-- re-checks the index that the next element has moved into; without it, two
				// adjacent nulls would leave one behind.
				i--;
			}
		}

		for(CallData data : mCalls)
		{
			if(data!=null && data.getCallId()==callId)
			{
				return data;
			}
		}
		return null;
	}

	/**
	 * A snapshot copy; changing the returned list does not touch mCalls.
	 */
	public List<CallData> getCalls() {
		return new ArrayList<>(mCalls);
	}

	/**
	 * Linear search by SDK handle. It logs a warning when nothing matches, which also happens for
	 * ids of calls already removed.
	 */
	public SipConversation getConversation(int callId)
	{
		for(SipConversation conv : mConversations)
		{
			if(conv!=null && conv.handle()==callId)
			{
				return conv;
			}
		}

		Log.w("CallManager", "getConversation - Could not find conversation for callId: "+callId);
		return null;
	}

	/**
	 * Matches by handle; conv is dereferenced for each call in the list, so it must not be null
	 * while calls exist.
	 */
	private CallData getCall(SipConversation conv)
	{
		for(CallData data : mCalls)
		{
			if(data.getCallId()==conv.handle())
			{
				return data;
			}
		}

		Log.w("CallManager", "getCall - Could not find call for conversation with handle: "+((conv==null)?"NULL":conv.handle()));
		return null;
	}

	
	
	
	
	/**
	 * Appends to both lists together, notifies call-list observers, then reports the call start to
	 * analytics, counting any direction other than 0 as incoming. A mismatch between callId and
	 * handle is only logged, though every later lookup relies on them being equal.
	 */
	public void addCall(CallData call, SipConversation conversation)
	{
		mCalls.add(call);
		mConversations.add(conversation);
		if (call.getCallId() != conversation.handle())
		{
			Log.w("CallManager", "addCall - call ID is not equal to conversation HANDLE!");
		}
		fireOnCallListChanged(call.getCallId(), ECallListChangeType.Add);

		// Analytics
        BIAnalytics.get().reportCallStart(call.getDirection() != 0, call.getCallId());
	}
	
	/**
	 * Notifies observers before the call leaves the lists, so they can still look it up. An
	 * answered call is kept in mLastCallData. At most one entry is removed from each list.
	 */
	public void removeCall(int callId)
	{
		fireOnCallListChanged(callId, ECallListChangeType.Remove);
		int i = 0;
		for(;i<mCalls.size();i++) 
		{
			if(mCalls.get(i).getCallId()==callId)
			{
				// Only answered calls are kept, so a rejected or missed call never replaces the
				// last answered one used for reports.
				if(mCalls.get(i).getCallAnswerTimestamp() > 0)
				{
					mLastCallData=mCalls.get(i);
				}
				mCalls.remove(i);
				break;
			}
		}

		i = 0;
		for(;i<mConversations.size();i++) 
		{
			if(mConversations.get(i).handle()==callId) 
			{
				mConversations.remove(i);
				break;
			}
		}
	}


	/*
	 * Subject for ICallManagerObserver
	 */
	private void fireOnCallListChanged(final int callId, final ECallListChangeType changeType)
	{
		// Each fire method wraps one ICallManagerObserver callback and hands it to
		// callManagerObservers for delivery.
		notifyObserver(observer -> observer.onCallListChanged(callId, changeType));
	}
	
	private void fireOnMediaStatusUpdated(final int callId, final EMediaType mediaType)
	{
		notifyObserver(observer -> observer.onMediaStatusUpdated(callId, mediaType));
	}
	
	private void fireOnCallStatisticsUpdated(final int callId, final ConversationStatistics callStatistics)
	{
		notifyObserver(observer -> observer.onCallStatisticsUpdated(callId, callStatistics));
	}


	
	 
	/*##########################################
	 * Implementation of IObservable
	 *##########################################*/
	@Override
	public void attachWeakObserver(ICallManagerObserver observer) {
		// Observers attached here get call-list, media and statistics events; per-call state
		// observers go through attachObserver instead.
		callManagerObservers.attachWeakObserver(observer);
	}

	@Override
	public void detachObserver(ICallManagerObserver observer) {
		callManagerObservers.detachObserver(observer);
	}
	
	private void notifyObserver(INotificationAction<ICallManagerObserver> action){
		callManagerObservers.notifyObservers(action);
	}
	
	/**
	 * Adds an extra handler with an event filter to the account's SipCallListener. It only works
	 * after addCallListener has run for that SDK account; otherwise it just logs.
	 */
	public void addConversationListener(SipAccount sipAccount, SipConversationHandler sipConversationHandler, SipCallEventFilter sipCallEventFilter) {

		SipCallListener sipCallListener =  callListeners.get(sipAccount);
		if (sipCallListener != null){
			sipCallListener.addConversationListener(sipConversationHandler, sipCallEventFilter);
		}
		else
		{
			Log.w("CallManager", "Could not find a call listener for account handle " +  sipAccount.handle());
		}
	}
	
	public void removeConversationListener(SipAccount sipAccount, SipConversationHandler sipConversationHandler) {

		SipCallListener sipCallListener =  callListeners.get(sipAccount);
		if (sipCallListener != null){
			sipCallListener.removeConversationListener(sipConversationHandler);
		}
		else
		{
			Log.w("CallManager", "Could not find a call listener for account handle " +  sipAccount.handle());
		}
	}


	/**
	 * Formats one or two ids for logs, e.g. {5} gives '[5]' and {5, 9} gives '[5, 9]'. Elements
	 * after the second are not printed, and the array must not be empty.
	 */
	public static String getCallRecLogStr(int[] cdrArray)
	{
		String result = "[";
		result += cdrArray[0];
		if ( cdrArray.length == 2 )
		{
			result += ", " + cdrArray[1];
		}
		result += "]";
		return result;
	}

	/**
	 * Arms the silent-recording fix: the retry count, the gap between attempts, and a last-attempt
	 * time set back by the initial delay. Example: initial delay 1000 and retry delay 3000 allow
	 * the first attempt 2000 ms after arming and later ones 3000 ms apart. Without parameters the
	 * previous values stay.
	 */
	private void fixAudioIfSilenceIsDetected(boolean retry)
	{
	    TelecomAudioFixParameters params = settings.getObject(ESetting.TelecomAudioFixParameters, TelecomAudioFixParameters.class);
	    if (params != null)
	    {
	    	if (retry)
	    	{
	    		doFixAudioCounter = params.unholdRetryCount;
		    	doFixAudioTimestamp = System.currentTimeMillis() - params.unholdInitialDelay;
		    	doFixAudioDelay = params.unholdRetryDelay;
	    	}
	    	else
	    	{
	    		doFixAudioCounter = params.answerRetryCount;
		    	doFixAudioTimestamp = System.currentTimeMillis() - params.answerInitialDelay;
		    	doFixAudioDelay = params.answerRetryDelay;
	    	}
	    }
	}

	@Override
	public void onVideoDeviceListUpdatedEvent(SipVideo sipVideo, VideoDeviceListUpdatedEvent videoDeviceListUpdatedEvent) {

	}


	@Override
	public void onAudioDeviceVolumeEvent(SipAudio sipAudio, AudioDeviceVolumeEvent audioDeviceVolumeChangeEvent) {

	}

	@Override
	public void onAudioDeviceLevelChangeEvent(SipAudio sipAudio, AudioDeviceLevelChangeEvent audioDeviceLevelChangeEvent) {

	}

	@Override
	public void onSystemAudioServiceErrorEvent(SipAudio sipAudio, final SystemAudioServiceErrorEvent systemAudioServiceErrorEvent)
	{
		// On a level 5 error (silent recording) the telecom framework audio fix is retried, spaced by the configured delay
		if (systemAudioServiceErrorEvent.getErrorLevel() == 5)
		{
			// Example: counter 3 and delay 3000 allow at most three attempts, each at least 3 s
			// after the previous one; later level-5 errors are ignored once the counter reaches 0.
			long now = System.currentTimeMillis();
			if (mPhoneController.isTelecomFrameworkEnabled() && doFixAudioCounter > 0 && now > doFixAudioTimestamp + doFixAudioDelay)
			{
				Log.w("CallManager", "onSystemAudioServiceErrorEvent - silent recording detected, trying to fix...");
				mPhoneController.getTelecomFramework().fixAudio();
				// The audio output is applied again 200 ms later on the main looper, after
				// fixAudio has run.
				managerHandler.postDelayed(() -> mSoundManager.setAudioOutput(mPhoneController.getPhoneAudioOutput()), 200);
				doFixAudioTimestamp = now;
				doFixAudioCounter--;
			}
		}
	}

	/**
	 * Maps Bluetooth headset buttons and wear sensors to call actions, all posted to the main
	 * looper with no delay. Nothing happens while a native phone call is active or ringing. Most
	 * actions are skipped when the telecom framework is enabled. Battery and user-agent events are
	 * only logged.
	 */
	@Override
	public void onBTHeadsetStatusChangedEvent(SipAudio sipAudio, final BTHeadsetStatusEvent bTHeadsetStatusEvent) {

		Log.d("CallManager","onBTHeadsetStatusChangedEvent");

		PhoneController ph = mPhoneController;
		// A native call owns the headset buttons, so VoIP actions would clash with it.
		if (ph != null && (ph.isNativeCallInProgress() || ph.isNativeCallRinging()))
		{
			return;
		}

		// A medium press of the Talk button toggles hold on the active call.
		if (bTHeadsetStatusEvent.getBTEventType() == BTEventType.BTButtonEvent)
		{
			BTLogicalButton btLogicalButton = bTHeadsetStatusEvent.getPressedBTButton().mLogicalButton;
			BTButtonPressType btButtonPressType = bTHeadsetStatusEvent.getPressedBTButton().mPressType;
			Log.d("CallManager","BT button pressed = "+btLogicalButton+" with press type = "+btButtonPressType);

			if (ph !=null)
			{
				if (btLogicalButton == BTLogicalButton.Talk)
				{
					if (mPhoneController.isTelecomFrameworkEnabled() == true) { return; }
					Log.d("CallManager","Got mute event from bt");
					if (btButtonPressType == BTButtonPressType.Medium)
					{
						final CallData call = ph.getActiveCall();
						if(call!=null)
						{
							if(!call.getOnHold())
							{
								// Posting defers the action to the main looper, so the SDK
								// callback returns before the hold or resume starts.
								managerHandler.postDelayed(()->{ mPhoneController.hold(call.getCallId());}, 0);
							}
							else
							{
								managerHandler.postDelayed(()->{ mPhoneController.resume(call.getCallId());}, 0);
							}
						}
					}

				}
				// Hook button: while ringing, a double press declines and other presses accept.
				// With more than one call, the accept also passes the active call's id when that
				// call is not held, and declines otherwise. During a call it answers or declines a
				// waiting call, or hangs up the active call or every conference member. When idle,
				// a double press redials the last call log entry.
				if (btLogicalButton == BTLogicalButton.Hook)
				{
					if((ph.getPhoneState() == EPhoneState.eRinging) || (ph.getPhoneState() == EPhoneState.eIncomingVoipCall))
					{
						if (mPhoneController.isTelecomFrameworkEnabled() == true) { return; }
						final CallData call = ph.getIncomingCall();
						if(call!=null)
						{
							if (btButtonPressType == BTButtonPressType.Double)
							{
								managerHandler.postDelayed(()-> {mPhoneController.incomingVoipCallDeclined(call.getCallId()); },0);
							}
							else
							{
								if(mCalls.size()>1)
								{
									final CallData activeCall = ph.getActiveCall();
									if(activeCall!=null && !activeCall.getOnHold())
									{
										
										managerHandler.postDelayed(()-> {mPhoneController.incomingVoipCallAccepted(call.getCallId(), activeCall.getCallId());}, 0);
									}
									else
									{
										managerHandler.postDelayed(()->{ mPhoneController.incomingVoipCallDeclined(call.getCallId()); }, 0);

									}
								}
								else
								{
									managerHandler.postDelayed(()->{ mPhoneController.incomingVoipCallAccepted(call.getCallId()); }, 0);																

								}
							}
						}
					}
					// In a call without a waiting one, a press hangs up every conference member
					// when in a conference, otherwise the active call.
					if(ph.getPhoneState() == EPhoneState.eInCall)
					{
						if (mPhoneController.isTelecomFrameworkEnabled() == true) { return; }
						final CallData incomingCall = ph.getIncomingCall();
						final CallData activeCall = ph.getActiveCall();
						if(incomingCall!=null)
						{
							if (btButtonPressType == BTButtonPressType.Double)
							{
								managerHandler.postDelayed(()->{ mPhoneController.incomingVoipCallDeclined(incomingCall.getCallId());}, 0);																								
							}
							else
							{
								managerHandler.postDelayed(()->{ mPhoneController.incomingVoipCallAccepted(incomingCall.getCallId()); }, 0);																
							}
						}
						else
						{
							if(ph.isConferenceCall())
							{
								for(int i=0;i<mCalls.size();i++)
								{
									final CallData call = mCalls.get(i);
									if(call.getInConference())
									{
										managerHandler.postDelayed(()->{ mPhoneController.hangup(call.getCallId()); }, 0);																
									}
								}
							}
							else
							{				
								managerHandler.postDelayed(()->{ mPhoneController.hangup(activeCall.getCallId()); }, 0);																
							}
						}
					}
					// Redial uses the last call log entry's number with a Generic call type;
					// without an entry it only logs.
					if(ph.getPhoneState() == EPhoneState.eIdle)
					{
						if (btButtonPressType == BTButtonPressType.Double)
						{
							CallLogEntity c = ph.getLastCallLogEntity();
							if(c!=null)
							{
								managerHandler.postDelayed(()->{ mPhoneController.call(c.getNumber(),  null,  "", ECallType.Generic); }, 0);									
							}
							else
							{
								Log.w("CallManager", "onBTHeadsetStatusChangedEvent: There's no outgoing call log entity found, can't redial");
							}								
						}
					}

				}

			}

		}
		else if (bTHeadsetStatusEvent.getBTEventType() == BTEventType.BTBatteryEvent)
		{
			int batteryLevel = bTHeadsetStatusEvent.getBatteryLevel().mLevel;
			int numberOfLevels = bTHeadsetStatusEvent.getBatteryLevel().mNumberOfLevel;
			Log.d("CallManager", "BT battery level= "+batteryLevel+" number of levels = "+numberOfLevels);
		}
		else if (bTHeadsetStatusEvent.getBTEventType() == BTEventType.BTUserAgentEvent)
		{
			String UA = bTHeadsetStatusEvent.getUserAgent();
			Log.d("CallManager", "BT user agent= "+UA);
		}
		else if (bTHeadsetStatusEvent.getBTEventType() == BTEventType.BTWearingEvent)
		{
			// Putting the headset on accepts with ph.getActiveCall() while ringing or moves audio
			// to Bluetooth during a call; taking it off hangs up that call while ringing or
			// switches to the wired headset during a call.
			if (mPhoneController.isTelecomFrameworkEnabled() == true) { return; }
			BTWearingState doffedOrDonned = bTHeadsetStatusEvent.getWearingState();

			if (doffedOrDonned == BTWearingState.BTWearingOn)
			{
				final CallData activeCall = ph.getActiveCall();
				if((ph.getPhoneState() == EPhoneState.eRinging) || (ph.getPhoneState() == EPhoneState.eIncomingVoipCall))
				{
					if(activeCall!=null)
					{
						managerHandler.postDelayed(()-> { mPhoneController.incomingVoipCallAccepted(activeCall.getCallId());}, 0);																			
					}
				}
				else if(ph.getPhoneState() == EPhoneState.eInCall)
				{
					managerHandler.postDelayed(()->{ ph.getCallsApi().setOutputDevice(EPhoneAudioOutput.eBluetooth); }, 0);																				
				}
			}
			else if (doffedOrDonned == BTWearingState.BTWearingOff)
			{
				if((ph.getPhoneState() == EPhoneState.eRinging) || (ph.getPhoneState() == EPhoneState.eIncomingVoipCall))
				{
					final CallData activeCall = ph.getActiveCall();
					if(activeCall!=null)
					{
						managerHandler.postDelayed(()->{ mPhoneController.hangup(activeCall.getCallId());}, 0);																									
					}									
				}
				else if(ph.getPhoneState() == EPhoneState.eInCall)
				{
					managerHandler.postDelayed(()->{ ph.getCallsApi().setOutputDevice(EPhoneAudioOutput.eWiredHeadset); }, 0);																							
				}
			}
		}
		else
		{
			Log.d("CallManager", "BT unknown event type");
		}
	}

	@Override
	public void onPlaySoundCompleteEvent(SipAudio sipAudio, PlaySoundCompleteEvent playSoundCompleteEvent) {

	}

	@Override
	public void onPlaySoundFailureEvent(SipAudio sipAudio, PlaySoundFailureEvent playSoundFailureEvent) {

	}
	/**
	 * Turning off ForwardCalls also turns off MaxLogging when it was on. Any change to a codec
	 * setting pushes codecs again for the current network. This path passes video as licensed and
	 * globally enabled only, without the account flag, and never the isVCCS additions.
	 */
	@Override
	public void onSettingsChanged(Set<ESetting> fChanged) 
	{			
		if(fChanged.contains(ESetting.ForwardCalls) && !settings.getBool(ESetting.ForwardCalls) && settings.getBool(ESetting.MaxLogging))
		{
			Log.d("CallManager", "Call Forward disabled, updating logging levels");
			settings.set(ESetting.MaxLogging, false);
		}

		// One matching setting is enough to reconfigure, so the loop stops at the first.
		boolean codecsChanged = false;
		for (ESetting set : fChanged)
		{
			if (mCodecSettings.contains(set))
			{
				codecsChanged = true;
				break;
			}
		}
		
		if(codecsChanged)
		{
			// msrpEnabled carries the video-enabled flag and unreliable is true on Wi-Fi; they are
			// passed as videoEnabled and onWiFi.
			boolean msrpEnabled = checkFeature(EFeature.Video) && settings.getBool(ESetting.VideoEnabled);
			boolean unreliable = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.WIFI;

			this.configureCodecs(unreliable, msrpEnabled, false);
		}
	}

	/**
	 * Lists 'NAME=payloadType' pairs separated by ', ', in the HashMap's iteration order.
	 */
	public String getSdkCodecInfo() {
		Iterator<Map.Entry<ECodecType, Integer>> it = sdkCodecMap.entrySet().iterator();
		StringBuilder sbuf = new StringBuilder(25);
		while (it.hasNext()) {
			Map.Entry<ECodecType,Integer> pairs = it.next();
			sbuf.append(pairs.getKey().name());
			sbuf.append('=');
			sbuf.append(pairs.getValue());
			if(it.hasNext()) sbuf.append(", ");
		}
		return sbuf.toString();
	}

	private boolean checkFeature(EFeature feature){
		return BriaGraph.INSTANCE.getLicenseController().checkFeature(feature);
	}

	/**
	 * @return 	true if "Forward Calls" option is checked and a destination number is set,
	 * 		   	false - otherwise
	 */
	public boolean isGlobalForwardingEnabled() {
		return settings.getBool(ESetting.ForwardCalls) && !TextUtils.isEmpty(settings.getStr(ESetting.ForwardToNumber));
	}

	/**
	 * @param account should not be null
	 * @return true, if "Forward All Calls" option of the account is enabled,
	 * 		   false - otherwise
	 */
	public boolean isAccountForwardingAlwaysEnabled(Account account) {
		return account.getBool(EAccountSetting.ForwardCallAlways) && !TextUtils.isEmpty(account.getStr(EAccountSetting.ForwardNumberAlways));
	}

	/**
	 * @param account should not be null
	 * @return true, if "Forward Calls When Busy" option of the account is enabled,
	 * 		   false - otherwise
	 */
	public boolean isAccountForwardingBusyEnabled(Account account) {
		return account.getBool(EAccountSetting.ForwardCallBusy) && !TextUtils.isEmpty(account.getStr(EAccountSetting.ForwardNumberBusy));
	}

	/**
	 * @return 	true if global forwarding or the account's "Forward All Calls" option is enabled,
	 * 		   	false - otherwise
	 */
	public boolean isForwardImmediate(Account account) {
		return isGlobalForwardingEnabled() || isAccountForwardingAlwaysEnabled(account);
	}

    /**
     * Per-account handler for the SDK conversation events that shape call state: new
     * conversations, media negotiation, state changes, end, transfer requests and statistics. It
     * is bound to one app Account so incoming calls and transfers are attributed to it.
     */
    private class DefaultCallConversationHandler extends SipConversationHandler.SipConversationHandlerAdapter {

        private final Account account;

        DefaultCallConversationHandler(Account account) {
            this.account = account;
        }

        /**
         * Types 1200 and 1230 are incoming calls handled by onIncomingCall. For other types a
         * CallData already known for the conversation gets this account and, for type 1210 on a
         * tunnel-type account, the tunnel session id.
         */
        @Override
        public void onNewConversationEvent(SipConversation conversation, Conversation.ConversationEvents.NewConversationEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onNewConversationEvent, conversationType : " + event.getConversationType());
            CallData callData = getCall(conversation);

            if (event.getConversationType() == 1200
                    || event.getConversationType() == 1230) {
                onIncomingCall(account, conversation, event);
            } else if (callData != null) {
                callData.setAccount(account);

                if (event.getConversationType() == 1210) {
                    SipAccount sipAccount = conversation.getApi().getAccount();
                    if (sipAccount.getSettings().getTunnelConfig() != null && sipAccount.getSettings().getTunnelConfig().getTunnelType() == 1) {
                        String sessionId = sipAccount.getSettings().getTunnelConfig().getStrettoTunnelSessionID();
                        Log.d("CallManager", "Public push call, sessionid = " + sessionId);
                        callData.setSessionId(sessionId);
                    }
                }
            }
        }

        /**
         * Answers a re-offer from the peer: video is enabled only if isVideoEnabled allows it, and
         * the request is accepted at once. The call's media status follows the first remote video
         * and audio stream; audio direction 2 or 4 sets remote hold and 1 or 3 clears it. A stream
         * type missing from the offer turns an ACTIVE status INACTIVE.
         */
        @Override
        public void onConversationMediaChangeRequestEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangeRequestEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onConversationMediaChangeRequestEvent");
            CallData data = getCall(conversation);
            if (data == null){
                Log.e("CallManager", "onConversationMediaChangeRequestEvent: no call data available for conversation handle : "+ conversation.handle());
                return;
            }
            // media type 2 is video
            conversation.setMediaEnabled(2, isVideoEnabled(conversation));
            conversation.accept();


            boolean foundVideo = false, foundAudio = false;
            for (Conversation.MediaInfo mediaInfo : event.getRemoteMediaInfoList()) {
                if (!foundVideo && mediaInfo.getMediaType() == 2) {
                    updateMediaStatus(data, mediaInfo.getMediaType(), mediaInfo.getMediaDirection());
                    foundVideo = true;
                } else if (!foundAudio && mediaInfo.getMediaType() == 1) {
                    ECallStates prevState = data.getCallState();
                    updateMediaStatus(data, mediaInfo.getMediaType(), mediaInfo.getMediaDirection());
                    // These directions only change the remote-hold flag; local hold is handled by
                    // onConversationMediaChangedEvent.
                    if (mediaInfo.getMediaDirection() == 2
                            || mediaInfo.getMediaDirection() == 4) {
                        data.setRemoteHold(true);
                    } else if (mediaInfo.getMediaDirection() == 3
                            || mediaInfo.getMediaDirection() == 1) {
                        data.setRemoteHold(false);
                    }

                    data.setPrevCallState(prevState);
                    foundAudio = true;
                }
            }

            // A media type absent from the offer counts as stopped.
            if (!foundVideo && data.getVideoMediaStatus() == EMediaStatus.ACTIVE) {
                data.setVideoMediaStatus(EMediaStatus.INACTIVE);
            }
            if (!foundAudio && data.getAudioMediaStatus() == EMediaStatus.ACTIVE) {
                data.setAudioMediaStatus(EMediaStatus.INACTIVE);
            }

            fireOnMediaStatusUpdated(data.getCallId(), ICallManagerObserver.EMediaType.Audio);
            fireOnMediaStatusUpdated(data.getCallId(), ICallManagerObserver.EMediaType.Video);
            observers.notifyObservers(observer -> observer.onCallStateChange(data.getCallId()));
        }

        /**
         * Handles the final negotiated media. Local streams set media status, hold flags and the
         * encrypted flags; remote streams can then only clear those flags, so encryption counts
         * only when both sides report a mode other than 1. Analytics codec info is updated first.
         */
        @Override
        public void onConversationMediaChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangedEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onConversationMediaChangedEvent");
            final CallData callData = getCall(conversation);
            if (callData == null){
                Log.e("CallManager", "onConversationMediaChangedEvent: no call data available for conversation handle : "+ conversation.handle());
                return;
            }

            updateCodecInfo(callData, event.getLocalMediaInfoList());

            {
                boolean foundVideo = false, foundAudio = false, audioIsEncrypted = false, videoIsEncrypted = false;

                // local media first
                for (final Conversation.MediaInfo mediaInfo : event.getLocalMediaInfoList()) {
                    if (!foundVideo && mediaInfo.getMediaType() == 2) {
                        updateMediaStatus(callData, mediaInfo.getMediaType(), mediaInfo.getMediaDirection());

                        foundVideo = true;

                        Conversation.MediaEncryptionOptions encryptionOptions = mediaInfo.getMediaEncryptionOptions();
                        if (encryptionOptions.getMediaEncryptionMode() != 1) {
                            videoIsEncrypted = true;
                        }
                    } else if (!foundAudio && mediaInfo.getMediaType() == 1) {
                        EMediaStatus prevMediaStatus = callData.getAudioMediaStatus();
                        ECallStates prevState = callData.getCallState();

                        updateMediaStatus(callData, mediaInfo.getMediaType(), mediaInfo.getMediaDirection());


                        // Local hold puts the call ON_HOLD only when audio was active before this
                        // event.
                        if ((prevMediaStatus == EMediaStatus.ACTIVE ||
                                prevMediaStatus == EMediaStatus.ACTIVE_HOLD)) {
                            if (event.getLocalHold()) {
                                callData.setCallState(ECallStates.STATE_ON_HOLD);
                                callData.setOnHold(true);
                            }
                        }

                        // Direction 2 or 4 on the local audio also means the call is held from
                        // this side; 1 or 3 clears onHold without changing the call state.
                        if (mediaInfo.getMediaDirection() == 4
                                || mediaInfo.getMediaDirection() == 2) {

                            callData.setCallState(ECallStates.STATE_ON_HOLD);
                            callData.setOnHold(true);

                        } else if (mediaInfo.getMediaDirection() == 1
                                || mediaInfo.getMediaDirection() == 3) {
                            callData.setOnHold(false);
                        }

                        // prevCallState gets the state from before this event even when the state
                        // did not change.
                        callData.setPrevCallState(prevState);

                        foundAudio = true;

                        Conversation.MediaEncryptionOptions encryptionOptions = mediaInfo.getMediaEncryptionOptions();
                        if (encryptionOptions.getMediaEncryptionMode() != 1) {
                            Log.i("CallManager", "onConversationMediaChangedEvent local ENCRYPTED ");
                            audioIsEncrypted = true;
                        }
                    }
                }

                // then remote media
                for (final Conversation.MediaInfo mediaInfo : event.getRemoteMediaInfoList()) {
                    // Only remote video with direction 1 is checked; remote audio is checked
                    // whatever its direction.
                    if (mediaInfo.getMediaType() == 2) {
                        if (mediaInfo.getMediaDirection() == 1) {
                            Conversation.MediaEncryptionOptions encryptionOptions = mediaInfo.getMediaEncryptionOptions();
                            if (encryptionOptions.getMediaEncryptionMode() != 1) {
                                Log.i("CallManager", "remote video ENCRYPTED - comfirmed ");
                            } else {
                                Log.i("CallManager", "remote video NONE ENCRYPTED ");
                                if(videoIsEncrypted == true)
                                    videoIsEncrypted = false;
                            }
                        }
                    } else if (mediaInfo.getMediaType() == 1) {
                        Conversation.MediaEncryptionOptions encryptionOptions = mediaInfo.getMediaEncryptionOptions();
                        if (encryptionOptions.getMediaEncryptionMode() != 1) {
                            Log.i("CallManager", "remote audio ENCRYPTED - comfirmed");
                        } else {
                            Log.i("CallManager", "remote audio NONE ENCRYPTED");
                            if(audioIsEncrypted == true)
                                audioIsEncrypted = false;
                        }
                    }
                }

                if (!foundVideo && callData.getVideoMediaStatus() == EMediaStatus.ACTIVE) {
                    callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
                }
                if (!foundAudio && callData.getAudioMediaStatus() == EMediaStatus.ACTIVE) {
                    callData.setAudioMediaStatus(EMediaStatus.INACTIVE);
                }

                // Encrypted flags are written only for media types that were found, so a missing
                // stream keeps its last value.
                if (foundAudio) {
                    callData.setIsAudioEncrypted(audioIsEncrypted);
                }

                if (foundVideo) {
                    callData.setIsVideoEncrypted(videoIsEncrypted);
                }

            }

            // The SDK's remote-hold flag overrides whatever updateMediaStatus set from the stream
            // directions.
            callData.setRemoteHold(event.getRemoteHold());

            fireOnMediaStatusUpdated(callData.getCallId(), ICallManagerObserver.EMediaType.Audio);
            fireOnMediaStatusUpdated(callData.getCallId(), ICallManagerObserver.EMediaType.Video);
            observers.notifyObservers(observer -> observer.onCallStateChange(callData.getCallId()));
        }

        /**
         * Maps the SDK state to ECallStates. Status OK is recorded for state 1040, which also
         * refreshes statistics, and Ringing for state 1020. The previous state is replaced only
         * when the state actually changes.
         */
        @Override
        public void onConversationStateChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangedEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onConversationStateChangedEvent");
                // The call lookup and the state update run once, before observers are notified.
                CallData callData = getCall(conversation);
                if (callData == null){
                    Log.e("CallManager", "onConversationStateChangedEvent: no call data available for conversation handle : "+ conversation.handle());
                    return;
                }
                if (event.getConversationState() == 1040) {
                    callData.setStatusCode(SipResponseCode.SC_OK.getCode());
                    conversation.refreshConversationStatistics(true,true,true);
                } else if (event.getConversationState() == 1020) {
                    callData.setStatusCode(SipResponseCode.SC_RINGING.getCode());
                }

                // Observers are notified even when the mapped state equals the current one.
                ECallStates state = TypeMapping.mapCallState(event.getConversationState());
                if (callData.getCallState() != state) {
                    callData.setPrevCallState(callData.getCallState());
                }
                callData.setCallState(state);
                observers.notifyObservers((observer) -> observer.onCallStateChange(callData.getCallId()));
        }

        /**
         * Always accepts. Video is enabled when it is licensed and globally enabled, the call is
         * known and not in a conference, and the owning account has video on; the account lookup
         * must succeed in that case.
         */
        @Override
        public void onConversationStateChangeRequestEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangeRequestEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onConversationStateChangeRequestEvent");
            SdkLog.logArgs(event);
            // automatically acknowledging state change
            CallData callData = getCall(conversation);
            boolean accountSupportVideo = checkFeature(EFeature.Video) && settings.getBool(ESetting.VideoEnabled);
            if(accountSupportVideo && (callData != null && callData.getInConference() == false) ) {
                {
                    conversation.setMediaEnabled(2,
                            (mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(conversation.getApi().getAccount())).getBool(EAccountSetting.VideoEnabled)));
                }
            }else{
                conversation.setMediaEnabled(2, false);
            }
            conversation.accept();
        }

        /**
         * Turns the SDK end information into a status code: an explicit SIP code wins, otherwise
         * end reasons 1120, 1110 and 1150 map by state and direction to Request Terminated, Busy
         * Here, OK or Moved Temporarily. Then it clears conference flags, marks the call
         * DISCONNECTED, stores the quality report, notifies observers and removes the call.
         */
        @Override
        public void onConversationEndedEvent(final SipConversation conversation, final Conversation.ConversationEvents.ConversationEndedEvent event) {
            Log.d("CallManager", "DefaultCallConversationHandler::onConversationEndedEvent");

            CallData callData = getCall(conversation);
            if (callData != null) {
                callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
                fireOnMediaStatusUpdated(callData.getCallId(), ICallManagerObserver.EMediaType.Video);
            }
            currentConversationStats = null;
                CallData endedCall = getCall(conversation);

                if (endedCall != null) {
                    // Example: an incoming call still ringing that ends with reason 1110 and no
                    // SIP code gets Busy Here; the same reason on a confirmed call gets OK.
                    if (event.getSipResponseCode() != 0) {
                        endedCall.setStatusCode(event.getSipResponseCode());
                    } else if (event.getEndReason() == 1120) {
                        if (endedCall.getCallState() == ECallStates.STATE_INCOMING || endedCall.getCallState() == ECallStates.STATE_EARLY) {
                            endedCall.setStatusCode(SipResponseCode.SC_REQUEST_TERMINATED.getCode());
                        } else {
                            endedCall.setStatusCode(SipResponseCode.SC_OK.getCode());
                        }
                    } else if (event.getEndReason() == 1110) {
                        // direction 1 is incoming, 0 is outgoing
                        if (endedCall.getDirection() == 1 && (endedCall.getCallState() == ECallStates.STATE_INCOMING || endedCall.getCallState() == ECallStates.STATE_EARLY)) {
                            endedCall.setStatusCode(SipResponseCode.SC_BUSY_HERE.getCode());
                        } else if (endedCall.getDirection() == 0 && (endedCall.getCallState() == ECallStates.STATE_CALLING || endedCall.getCallState() == ECallStates.STATE_CONNECTING
                                || endedCall.getCallState() == ECallStates.STATE_EARLY)) {
                            endedCall.setStatusCode(SipResponseCode.SC_REQUEST_TERMINATED.getCode());
                        } else {
                            endedCall.setStatusCode(SipResponseCode.SC_OK.getCode());
                        }
                    } else if (event.getEndReason() == 1150) {
                        endedCall.setStatusCode(SipResponseCode.SC_MOVED_TEMPORARILY.getCode());
                    }
                    // Reason 1160 sets OK even after an explicit SIP code was stored above.
                    if (event.getEndReason() == 1160) {
                        endedCall.setStatusCode(SipResponseCode.SC_OK.getCode());
                    }
                    // A replaced call leaves the conference alone: its flag is cleared first, so
                    // the loop below does not take the other calls out.
                    if (endedCall.isCallBeingReplaced()) {
                        endedCall.setInConference(false);
                        endedCall.setCallBeingReplaced(false);
                    }

                    if (endedCall.getInConference()) {
                        // Ending a conference call takes every call out of the conference
                        Iterator<CallData> calls = mCalls.iterator();
                        while (calls.hasNext()) {
                            CallData call = calls.next();
                            call.setInConference(false);
                        }
                    }
                    // The signalling end reason is stored as status text, and the previous state
                    // is kept for observers before DISCONNECTED is set.
                    endedCall.setStatusText(event.getSignallingEndReason());
                    endedCall.setPrevCallState(endedCall.getCallState());
                    endedCall.setCallState(ECallStates.STATE_DISCONNECTED);

                    // Store Analytics data
                    if (event.getCallQualityReport() != null)
                    {
                        Log.i("CallManager", "DefaultCallConversationHandler::onConversationEndedEvent has quality report");
                        endedCall.getAnalyticsData().setVQmonReport(event.getCallQualityReport());
                    }

                    observers.notifyObservers(obs -> obs.onCallStateChange(endedCall.getCallId()));
                }

                // The call is removed only after observers have been told, so they can still
                // find it with getCall().
                removeCall(conversation.handle());
        }

        /**
         * The peer asked this side to transfer. A CallData for the target conversation is added
         * under this account and an IncomingTransferRequestFeature is queued to connect it in
         * place of the current call.
         */
        @Override
        public void onTransferRequestEvent(SipConversation conversation, final Conversation.ConversationEvents.TransferRequestEvent event) {
            CallData replacedCall = getCall(conversation);
            if (replacedCall == null) {
                Log.e("CallManager", "onTransferRequestEvent: no call data available for conversation handle : " + conversation.handle());
                return;
            }

            SipConversation newConv =
                    SipConversationApi.get(
                            conversation.getApi().getAccount())
                            .getConversation(event.getTransferTargetConversation());
            EEncryptAudio encryptAudio = (EEncryptAudio) account.getEnum(EAccountSetting.EncryptAudio, EEncryptAudio.class);
            int callId = event.getTransferTargetConversation();
            String contactAddress = event.getTransferTargetAddress();
            String contactDisplayName = event.getTransferTargetDisplayName();
            int accountId = getPushCallAccountId(conversation);
            CallData newCall = new CallData(callId, contactAddress, contactDisplayName, accountId);

            newCall.setAccount(account);

            if (event.getTransferTargetDisplayName() != null) {
                newCall.setContactDisplayName(event.getTransferTargetDisplayName());
            }
            // Measured before the new call is added, so a size of 1 means only the call being
            // replaced exists, which makes the transfer blind.
            boolean blindXfer = (getCalls().size() == 1);
            addCall(newCall, newConv);
            Log.i("CallManager", "onTransferRequestEvent: Call " + replacedCall.getCallId() + " being replaced by call " + newCall.getCallId());

            IncomingTransferRequestFeature feature =
                    new IncomingTransferRequestFeature(CallManager.this, replacedCall.getCallId(), newConv, encryptAudio, newCall, mMediaEncryption);
            feature.setBlindTransfer(blindXfer);
            if (!feature.canExecute()) {
                Log.e("CallManager", "Cannot transfer, feature in progress = " + getFeatureInProgress());
                return;
            }

            // The listener gets the replaced call's hold flag now, so the new call is put on hold
            // after connecting when the original was held.
            feature.addListener(
                    new IncomingTransferRequestFeatureListenerImpl(
                            observers, replacedCall, replacedCall.getOnHold()));

            try {
                addToQueue(feature);
            } catch (Exception e) {
                Log.e("CallManager", "Unable to transfer, " + e.toString());
            }
        }

        /**
         * Passes every transfer progress code to observers. Type 1320 hangs up the call that was
         * transferred, and types 1330 and 1340 show a failure toast with the SIP code.
         */
        @Override
        public void onTransferProgressEvent(final SipConversation conversation, final Conversation.ConversationEvents.TransferProgressEvent event) {
            getCall(conversation.handle());
            observers.notifyObservers(obs -> obs.onTransferStatus(conversation.handle(), event.getSipResponseCode()));

            // The hang-up goes through hangupCall, so a running feature on this call is cancelled
            // instead of a new one being queued.
            if (event.getProgressEventType() == 1320) {
                hangupCall(conversation.handle());
            } else if (event.getProgressEventType() == 1340 || event.getProgressEventType() == 1330) {
                String strToast;
                String strComplete = getContext() == null ? "" : getContext().getString(R.string.tPhoneTabTransferComplete);
                strToast = strComplete + "\n";
                String strFailure = getContext()==null ? "" : getContext().getString(R.string.tPhoneTabCallFailed);
                strToast += strFailure + " " + event.getSipResponseCode();
                mToaster.toastLongWhenInForeground(strToast);
            }
        }

        /**
         * When an update has no video channels, the previous ones are copied into it; when the
         * decoder reports a width or height of 0, the previous size is used. Example: previous
         * 640x480 and new 0x0 keeps 640x480.
         */
        @Override
        public void onConversationStatisticsUpdatedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStatisticsUpdatedEvent event) {
            // Keep the last known video statistics when the update lacks them
            if (null != currentConversationStats && currentConversationStats.getVideoChannelsCount() > 0) {
                if (event.getConversationStatistics().getVideoChannelsCount() == 0) {
                    for (Conversation.ConversationStatistics.VideoStatistics statistics : currentConversationStats.getVideoChannelsList()) {
                        event.getConversationStatistics().addVideoChannels(statistics);
                    }
                } else {
                    Conversation.ConversationStatistics.VideoStatistics statistics = event.getConversationStatistics().getVideoChannels(0);
                    if (0 == statistics.getDecoder().getWidth() || 0 == statistics.getDecoder().getHeight()) {
                        statistics.getDecoder().setWidth(currentConversationStats.getVideoChannels(0).getDecoder().getWidth());
                        statistics.getDecoder().setHeight(currentConversationStats.getVideoChannels(0).getDecoder().getHeight());
                    }
                }
            }

            // The event's object becomes both the kept copy and the snapshot read by
            // getCallStatistics, and is forwarded to ICallManagerObserver.
            currentConversationStats = event.getConversationStatistics();
            conversationStatistics = currentConversationStats;
            jitterBufferStatistics = event.getJitterBufferStatistics();
            fireOnCallStatisticsUpdated(conversation.handle(), event.getConversationStatistics());
        }

        /**
         * When EnableTalkEvent is on, a server talk request resumes a confirmed call that is on
         * hold, or accepts an incoming call still incoming, early or connecting.
         */
        @Override
        public void onBroadsoftTalkEvent(SipConversation conversation, Conversation.ConversationEvents.BroadsoftTalkEvent event) {
            if (false == settings.getBool(ESetting.EnableTalkEvent)) {
                Log.d("CallManager", "onBroadsoftTalkEvent: talk event disabled");
                return;
            }

            Log.d("CallManager", "onBroadsoftTalkEvent: talk event enabled");
            CallData callData = getCall(conversation);
            if (callData == null) {
                Log.e("CallManager", "onBroadsoftTalkEvent: no call data available for conversation handle : " + conversation.handle());
                return;
            }
            ECallStates callState = callData.getCallState();
            if (callState == ECallStates.STATE_CONFIRMED && callData.getOnHold()) {
                mPhoneController.resume(callData.getCallId());
            } else if ((callData.getDirection() == 1) &&
                    (callState == ECallStates.STATE_INCOMING || callState == ECallStates.STATE_EARLY || callState == ECallStates.STATE_CONNECTING)) {
                mPhoneController.incomingVoipCallAccepted(callData.getCallId(), true);
            }
        }

        /**
         * When EnableHoldEvent is on, a server hold request holds a confirmed call that is not
         * already held.
         */
        @Override
        public void onBroadsoftHoldEvent(SipConversation conversation, Conversation.ConversationEvents.BroadsoftHoldEvent event) {
            if (false == settings.getBool(ESetting.EnableHoldEvent)) {
                Log.d("CallManager", "onBroadsoftHoldEvent: hold event disabled");
                return;
            }

            Log.d("CallManager", "onBroadsoftHoldEvent: hold event enabled");
            CallData callData = getCall(conversation);
            if (callData == null) {
                Log.e("CallManager", "onBroadsoftHoldEvent: no call data available for conversation handle : " + conversation.handle());
                return;
            }
            if (callData.getCallState() == ECallStates.STATE_CONFIRMED && !callData.getOnHold()) {
                mPhoneController.hold(callData.getCallId());
            }
        }
    }

    /**
     * Second handler on every account listener, handling ringback and codec analytics;
     * DefaultCallConversationHandler does the rest. State 1020 starts ringback unless audio is
     * already active, and state 1040 or the end of the conversation stops it, both through
     * managerHandler so the tone runs on the main looper.
     */
    private class GlobalCallConversationHandler extends SipConversationHandler.SipConversationHandlerAdapter {

        @Override
        public void onConversationMediaChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangedEvent event) {
            Log.d("CallManager", "GlobalCallConversationHandler::onConversationMediaChangedEvent");
            CallData data = getCall(conversation);
            if (data == null){
                Log.e("CallManager", "GlobalCallConversationHandler::onConversationMediaChangedEvent: absent call data at this conversation");
                return;
            }
            updateCodecInfo(data, event.getLocalMediaInfoList());
        }

        @Override
        public void onConversationStateChangeRequestEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangeRequestEvent event) {
            // to handle in DefaultCallConversationHandler
        }

        @Override
        public void onConversationStateChangedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationStateChangedEvent event) {
            Log.d("CallManager", "GlobalCallConversationHandler::onConversationStateChangedEvent");
            if (event.getConversationState() == 1040) {
                // The literal 105 is MSG_STOP_RING_BACK; arg1 carries the conversation handle as
                // the call id.
                Message message = managerHandler.obtainMessage(105, conversation.handle(), 0);
                managerHandler.sendMessage(message);
            } else if (event.getConversationState() == 1020) {
                CallData callData = getCall(conversation);

                // Without a known call, a CallData is built only to pass its id and its audio
                // status check; it is not added to mCalls.
                if (callData == null) {
                    callData = new CallData(conversation.handle(),
                            event.getRemoteAddress(),
                            event.getRemoteDisplayName(),
                            getPushCallAccountId(conversation));
                    callData.setCallState(ECallStates.STATE_EARLY);
                }

                if (callData.getAudioMediaStatus() != EMediaStatus.ACTIVE) {

                    Message message = managerHandler.obtainMessage(104, callData.getCallId(), 0);
                    managerHandler.sendMessage(message);
                }
            }
        }

        @Override
        public void onConversationEndedEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationEndedEvent event) {
            Log.d("CallManager", "GlobalCallConversationHandler::onConversationEndedEvent");
            currentConversationStats = null;

            Message message = managerHandler.obtainMessage(105, conversation.handle(), 0);
            managerHandler.sendMessage(message);
        }

        @Override
        public void onConversationMediaChangeRequestEvent(SipConversation conversation, Conversation.ConversationEvents.ConversationMediaChangeRequestEvent event) {
            // to handle in DefaultCallConversationHandler
        }

        @Override
        public void onTransferRequestEvent(SipConversation conversation, Conversation.ConversationEvents.TransferRequestEvent event) {
        }

        @Override
        public void onRedirectRequestEvent(SipConversation conversation, Conversation.ConversationEvents.RedirectRequestEvent event) {
        }
    }

    /**
     * On success the call's video is marked inactive, observers see the final state and the call
     * is removed; on failure only a state notification is sent.
     */
    private class CancelFeatureListenerImpl implements TelephonyFeatureListener {
        private SyncObservableDelegate<ICallStateObserver> observers;

        CancelFeatureListenerImpl(SyncObservableDelegate<ICallStateObserver> observers) {
            this.observers = observers;
        }

        @Override
        public void executionSuccess(TelephonyFeatureEvent event) {
            Log.i("CallManager", "CancelFeature success");
            signalFeatureComplete();
            CallData callData = event.getCall();
            callData.setVideoMediaStatus(EMediaStatus.INACTIVE);
            fireOnMediaStatusUpdated(callData.getCallId(), ICallManagerObserver.EMediaType.Video);
            observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
            // Removal comes after notifying, so observers can still find the call while handling
            // the change.
            removeCall(event.getCall().getCallId());
        }

        @Override
        public void executionFailure(TelephonyFeatureEvent event) {
            Log.i("CallManager", "CancelFeature failure");
            signalFeatureComplete();
            observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
        }

        @Override
        public void executionProgress(TelephonyFeatureEvent event) {

        }
    }

    /**
     * Listener for dial features. Ringing progress starts ringback unless audio is already active,
     * and OK progress, success and failure stop it. Failure also removes the call.
     */
    private class OutgoingCallFeatureListenerImpl implements TelephonyFeatureListener {
        private final SyncObservableDelegate<ICallStateObserver> observers;

        OutgoingCallFeatureListenerImpl(SyncObservableDelegate<ICallStateObserver> observers) {
            this.observers = observers;
            // Reset at construction so a ringback left STARTED by an earlier call does not block
            // this call's tone in startRingback.
            ringbackStatus = RingbackStatus.NONE; // ringback was not yet started.
        }

        @Override
        public void executionSuccess(TelephonyFeatureEvent event) {
            Log.i("CallManager", "Outgoing call success");
            signalFeatureComplete();
            if (event.getCall() != null) {
                Message message = managerHandler.obtainMessage(105, event.getCall().getCallId(), 0);
                managerHandler.sendMessage(message);
                observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
                fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Audio);
                fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Video);
            }

        }

        @Override
        public void executionFailure(TelephonyFeatureEvent event) {
            Log.i("CallManager", "Outgoing call failure");
            signalFeatureComplete();
            if (event.getCall() != null) {
                Message message = managerHandler.obtainMessage(105, event.getCall().getCallId(), 0);
                managerHandler.sendMessage(message);
                observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
                removeCall(event.getCall().getCallId());
            }
        }

        @Override
        public void executionProgress(TelephonyFeatureEvent event) {
            Log.i("CallManager", "OutListener executionProgress");
            observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
            fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Audio);
            fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Video);
            // 200 OK stops the ringback, Ringing starts it, and Trying sends a second state
            // notification.
            if (event.getStatusCode() == SipResponseCode.SC_OK.getCode()) {
                Message message = managerHandler.obtainMessage(105, event.getCall().getCallId(), 0);
                managerHandler.sendMessage(message);
            } else if (event.getStatusCode() == SipResponseCode.SC_RINGING.getCode()) {
                if (event.getCall().getAudioMediaStatus() != EMediaStatus.ACTIVE) {
                    Message message = managerHandler.obtainMessage(104, event.getCall().getCallId(), 0);
                    managerHandler.sendMessage(message);
                }
            }

            else if (event.getStatusCode() == SipResponseCode.SC_TRYING.getCode()) {
                observers.notifyObservers(observer -> observer.onCallStateChange(event.getCall().getCallId()));
            }
        }
    }

    /**
     * When the incoming transfer succeeds, ringback is stopped and, if the original call had been
     * on hold, the new call is held through hold(); observers hear about both ids after the hold
     * completes, or at once otherwise.
     */
    private class IncomingTransferRequestFeatureListenerImpl implements TelephonyFeatureListener {
        private boolean holdCall;
        private CallData call;
        private final SyncObservableDelegate<ICallStateObserver> observers;

        IncomingTransferRequestFeatureListenerImpl(SyncObservableDelegate<ICallStateObserver> observers, CallData call, boolean holdCall) {
            this.observers = observers;
            this.holdCall = holdCall;
            this.call = call;
        }

        /**
         * Makes the success path hold the new call, as if the original had been on hold.
         */
        public void holdCallAfterConnected() {
            this.holdCall = true;
        }

        @Override
        public void executionSuccess(TelephonyFeatureEvent event) {
            Log.i("CallManager", "IncomingTransferRequest success");
            signalFeatureComplete();
            if (event.getCall() != null) {
                Message message = managerHandler.obtainMessage(105, event.getCall().getCallId(), 0);
                managerHandler.sendMessage(message);
                // The hold goes through the queue like any hold, so it runs after
                // signalFeatureComplete above has freed it.
                if (this.holdCall) {
                    Log.i("CallManager", "IncomingTransferRequest success, original call was held, putting the replaced call on hold");
                    CallFeatureListener holdFeatureListener = new CallFeatureListener() {
                        @Override
                        public void featureCompleted(CallFeatureEvent holdEvent) {
                            Log.d("CallManager", "Hold feature completed");
                            observers.notifyObservers((observer) -> {
                                observer.onCallStateChange(call.getCallId());
                                observer.onCallStateChange(event.getCall().getCallId());
                            });
                            fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Audio);
                            fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Video);
                        }
                    };
                    hold(event.getCall().getCallId(), holdFeatureListener);
                } else {
                    observers.notifyObservers((observer) -> {
                        observer.onCallStateChange(event.getCall().getCallId());
                        observer.onCallStateChange(call.getCallId());
                    });
                    fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Audio);
                    fireOnMediaStatusUpdated(event.getCall().getCallId(), ICallManagerObserver.EMediaType.Video);
                }
            }
        }

        @Override
        public void executionFailure(TelephonyFeatureEvent event) {
            Log.i("CallManager", "Transfer replaced call failure");
            signalFeatureComplete();

            Message message = managerHandler.obtainMessage(105, event.getCall().getCallId(), 0);
            managerHandler.sendMessage(message);
            observers.notifyObservers((observer) -> {
                observer.onCallStateChange(call.getCallId());
                observer.onCallStateChange(event.getCall().getCallId());
            });
        }

        @Override
        public void executionProgress(TelephonyFeatureEvent event) {
            observers.notifyObservers((observer) -> observer.onCallStateChange(event.getCall().getCallId()));
        }
    }

    /**
     * Main-looper handler holding CallManager weakly, so queued messages do not keep it alive.
     * Message 102 executes the feature FeatureConsumer has just placed in featureInProgress and
     * arms a new 20 s watchdog; 103 terminates the running feature; 104 and 105 start and stop
     * ringback for arg1.
     */
    private static class ManagerHandler extends Handler {
        private final WeakReference<CallManager> manager;

        ManagerHandler(CallManager manager) {
            super(Looper.getMainLooper());
            this.manager = new WeakReference<CallManager>(manager);
        }

        @Override
        public void handleMessage(Message message) {
            // The manager is used below without a null check, so messages must not outlive it;
            // stop() removes them.
            CallManager manager = this.manager.get();

            switch (message.what) {
                case 102: // execute the feature taken from the queue
                    try {
                        if (manager.featureInProgress.canExecute()) {
                            Log.d("CallManager", "Executing feature " + manager.featureInProgress + " from the queue");
                            manager.featureInProgress.execute();
                            if (null != manager.featureMonitorTimerTask) {
                                manager.featureMonitorTimerTask.cancel();
                            }
                            if (null != manager.featureMonitorTimer) {
                                manager.featureMonitorTimer.cancel();
                                manager.featureMonitorTimer.purge();
                            }
                            // A new Timer each time, because the previous one was cancelled. A
                            // Timer cancelled elsewhere in between makes schedule throw
                            // IllegalStateException, caught below.
                            manager.featureMonitorTimer = new Timer();
                            manager.featureMonitorTimerTask = manager.createFeatureMonitorTask();
                            manager.featureMonitorTimer.schedule(manager.featureMonitorTimerTask, 20000);
                        } else {
                            Log.d("CallManager", "Cannot execute feature " + manager.featureInProgress + " from the queue");
                            manager.signalFeatureComplete();
                        }
                    } catch (IllegalStateException e) {
                        // The feature has already executed at this point, so it is not completed
                        // here.
                        Log.d("CallManager", "Timer cancelled");
                    } catch (Exception e) {
                        CrashInDebug.with("CallManager", e);
                        // Any other failure completes the feature so the queue keeps moving.
                        manager.signalFeatureComplete();
                    }
                    break;
                case 103: // terminate the feature in progress
                    try {
                        if (manager.featureInProgress != null) {
                            manager.featureInProgress.terminate();
                        }
                    } catch (Exception e) {
                        CrashInDebug.with("CallManager", e);
                    }
                    break;
                case 104:
                    manager.startRingback(message.arg1);
                    break;
                case 105:
                    manager.stopRingback(message.arg1);
                    break;
                default:
                    Log.e("CallManager", "Unknown message type");
                    break;
            }
        }
    }

    /**
     * Parameters for dial and prepareDial, built through Builder. The fields are public, and dial
     * writes intercomCallType back into them.
     */
    public static final class DialData {
        public String outUri;
        public Account account;
        public String collabUrl;
        public boolean isHostedCollab;
        public boolean doOfferVideo;
        public CallData.ECallType callType;
        public CallData.ECallType intercomCallType;
        public boolean isVccs;
        public boolean isTelecomEnabled;
        public boolean suppressCallUI;
        public boolean useNativeDialerUi;

        private DialData(String outUri, Account account, String collabUrl, boolean isHostedCollab, boolean doOfferVideo, CallData.ECallType callType,
                         CallData.ECallType intercomCallType, boolean isVccs, boolean isTelecomEnabled, boolean suppressCallUI, boolean useNativeDialerUi) {
            this.outUri = outUri;
            this.account = account;
            this.collabUrl = collabUrl;
            this.isHostedCollab = isHostedCollab;
            this.doOfferVideo = doOfferVideo;
            this.callType = callType;
            this.intercomCallType = intercomCallType;
            this.isVccs = isVccs;
            this.isTelecomEnabled = isTelecomEnabled;
            this.suppressCallUI = suppressCallUI;
            this.useNativeDialerUi = useNativeDialerUi;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String                 mOutUri;
            private boolean                mIsHostedCollab;
            private Account                mAccount                = null;
            private String                 mCollabUrl;
            private boolean                mDoOfferVideo;
            /**
             * Defaults: Generic call type, no intercom type, so dial derives it from the URI, and
             * no account, for which dial returns -1.
             */
            private CallData.ECallType     mCallType               = CallData.ECallType.Generic;
            private CallData.ECallType     mIntercomCallType       = null;
            private boolean                isVccs;
            public boolean                 mIsTelecomEnabled;
            private boolean                mSuppressCallUI;
            private boolean                mUseNativeDialerUi;

            public Builder setOutUri(String val) {
                mOutUri = val;
                return this;
            }

            public Builder setAccount(Account val) {
                mAccount = val;
                return this;
            }

            public Builder setCollabUrl(String val) {
                mCollabUrl = val;
                return this;
            }

            public Builder setHostedCollab(boolean val) {
                mIsHostedCollab = val;
                return this;
            }

            public Builder setDoOfferVideo(boolean val) {
                mDoOfferVideo = val;
                return this;
            }

            public Builder setCallType(CallData.ECallType val) {
                mCallType = val;
                return this;
            }

            public Builder setIntercomCallType(CallData.ECallType val) {
                mIntercomCallType = val;
                return this;
            }

            public Builder setIsVccs(boolean val) {
                isVccs = val;
                return this;
            }

            public Builder setIsTelecomEnabled(boolean mIsTelecomEnabled) {
                this.mIsTelecomEnabled = mIsTelecomEnabled;
                return this;
            }

            public Builder setSuppressCallUI(boolean suppressCallUI) {
                this.mSuppressCallUI = suppressCallUI;
                return this;
            }

            public Builder setUseNativeDialerUi(boolean suppressDialerUi) {
                this.mUseNativeDialerUi = suppressDialerUi;
                return this;
            }

            public DialData build() {
                return new DialData(mOutUri, mAccount, mCollabUrl, mIsHostedCollab, mDoOfferVideo, mCallType, mIntercomCallType, isVccs, mIsTelecomEnabled, mSuppressCallUI, mUseNativeDialerUi);
            }
        }
    }

    /**
     * Single thread that hands out features one at a time. It waits while a feature is in
     * progress, then blocks on featureQueue.take, stores the feature in featureInProgress and
     * posts message 102. The next feature is taken only after signalFeatureComplete has cleared
     * the current one.
     */
    private class FeatureConsumer extends Thread {
        /**
         * Set by end() from another thread; the interrupt sent by end() is what wakes the thread
         * from await or take.
         */
        private boolean stop = false;

        FeatureConsumer() {
            super("FeatureConsumer");
        }

        /**
         * Sets stop, wakes a waiting consumer when no feature runs, and, when the queue is empty,
         * queues a DummyFeature whose success completes itself so a blocked take() returns; then
         * interrupts the thread.
         */
        public void end() {
            Log.i("CallManager", "end");
            stop = true;
            try {
                lock.lock();
                if (null == featureInProgress) {
                    featureRunning.signal();
                }
            } finally {
                lock.unlock();
            }
            // A DummyFeature passes the running-feature duplicate check in addToQueue, so it is
            // queued even while another feature runs.
            if (featureQueue.isEmpty()) {
                TelephonyFeature feature = new DummyFeature(CallManager.this);
                feature.addListener(new TelephonyFeatureListener() {
                                        public void executionSuccess(TelephonyFeatureEvent evt) {
                                            signalFeatureComplete();
                                        }

                                        public void executionFailure(TelephonyFeatureEvent evt) { /* nothing to do here */ }

                                        public void executionProgress(TelephonyFeatureEvent event) { /* nothing to do here */ }
                                    }
                );

                addToQueue(feature);
            }

            // The interrupt ends await or take with InterruptedException; the loop then sees stop
            // and exits.
            interrupt();
        }

        public void run() {
            Log.i("CallManager", "FeatureConsumer thread started");

            while (!stop) {
                boolean interrupted = false;
                try {
                    lock.lock();
                    // Waits only while a feature runs; the signal from signalFeatureComplete ends
                    // the wait.
                    if (null != featureInProgress) {
                        featureRunning.await();
                    }
                } catch (InterruptedException ie) {
                    Log.e("CallManager", ie.toString());
                    interrupted = true;
                } finally {
                    lock.unlock();
                }

                // After an interrupt the loop checks stop again; with stop still false it waits
                // again.
                if (interrupted) {
                    continue;
                }

                // Checked again after waiting so a stop requested during the wait exits before
                // taking another feature.
                if (stop) {
                    break;
                }

                try {
                    // take blocks until a feature is queued. featureInProgress is assigned before
                    // the message is posted, so ManagerHandler finds it set.
                    featureInProgress = featureQueue.take();
                    Message message = managerHandler.obtainMessage(102, 0, 0);
                    managerHandler.sendMessage(message);
                } catch (InterruptedException ie) {
                    Log.e("CallManager", ie.toString());
                }
            }

            Log.i("CallManager", "FeatureConsumer thread stopped");
        }
    }
}
