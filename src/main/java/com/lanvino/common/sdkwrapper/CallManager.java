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

/**
 * Callmanager controls calls and their media streams through the CounterPath SIP sdk.
 */
public class CallManager implements IObservable<ICallManagerObserver>, SipAudioHandler, SipVideoHandler, ISettingsObserver {
    
    private static final String   LOG_TAG           = "CallManager";

    /**
     * Marks that no call is selected, for example ringbackCallId before any ringback starts.
     */
    static final int INVALID_CALL_ID = -1;


    private static final String CALL_INFO_VALUE = "answer-after";

    private static final int MSG_FEATURE_EXECUTE_MESSAGE = 102;
    private static final int MSG_FEATURE_TERMINATE_MESSAGE = 103;
    private static final int MSG_START_RING_BACK = 104;
    private static final int MSG_STOP_RING_BACK = 105;

    /**
     * Range of dynamic RTP payload types.
     */
    private final static int dynamicPlTypeStart = 96;
    private final static int dynamicPlTypeEnd = 127;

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
     * Runs on the Timer thread. It posts a terminate message to managerHandler instead of calling
     * terminate() itself, so termination runs on the handler's thread.
     */
    private class FeatureMonitorTimerTask extends TimerTask {

        private boolean completed;

        boolean isTaskCompleted() {
            return completed;
        }

        @Override
        public void run() {
            Log.d(LOG_TAG, " FeatureMonitorTask triggered");
            boolean requiresTerminate = false;
            // featureInProgress is read here without the lock, so it may be cleared by
            // signalFeatureComplete between this check and the next line.
            if ( featureInProgress!=null ){

                if ( featureInProgress.responseReceived() )
                {
                    Log.d(LOG_TAG,"FeatureMonitorTask, response received, monitoring stopped");
                }
                else
                {
                    Log.d(LOG_TAG,"FeatureMonitorTask, no response received, terminating the feature "+featureInProgress);
                    requiresTerminate = true;
                }
            }

            //terminate the feature if no response within the duration of timeout
            if (requiresTerminate){
                Message message = managerHandler.obtainMessage(MSG_FEATURE_TERMINATE_MESSAGE, 0, 0);
                managerHandler.sendMessage(message);
            }

            Log.d(LOG_TAG," FeatureMonitorTask exiting");
            // Set on every run, including when a terminate message was posted, so it marks that
            // the check ran, not that the feature succeeded.
            completed = true;
        }
    }

    private Conversation.ConversationStatistics currentConversationStats;

    private static boolean gFeatureNativeCallInterruption = true;
    private static boolean gFeatureMusicOnHold = true;
    private static boolean gFeatureSendMusicOnHold = true;

    private FeatureConsumer featureConsumer;
    private ArrayList< CallData > mCalls;
    private List<SipConversation> mConversations;


    private CallRecordings mCallRecordings;
    private BlockingQueue<TelephonyFeature> featureQueue;
    private final Lock lock = new ReentrantLock();
    private final Condition featureRunning = lock.newCondition();
    private TelephonyFeature featureInProgress;
    private Timer featureMonitorTimer;
    private FeatureMonitorTimerTask featureMonitorTimerTask;

    private Map<SipAccount, SipCallListener> callListeners = new HashMap<SipAccount, SipCallListener>();
    private SyncObservableDelegate<ICallStateObserver> observers = new SyncObservableDelegate<ICallStateObserver>();
    private SyncObservableDelegate<ICallManagerObserver> callManagerObservers = new SyncObservableDelegate<ICallManagerObserver>();

    private Conversation.ConversationStatistics conversationStatistics = new Conversation.ConversationStatistics();
    private Conversation.JitterBufferStatistics jitterBufferStatistics = new Conversation.JitterBufferStatistics();
    private final IAccounts mAccounts;
    private final VideoController mVideoController;
    private final PhoneController mPhoneController;
    private WeakReference<Context> mContextRef;
    private String mLastAudioStatus = ""; // Previous audio status.
    private final SipPhoneAndroid mSipPhoneAndroid;
    private final OwnPresenceManager mOwnPresenceManager;
    private SoundManager mSoundManager;
    private final MediaEncryption mMediaEncryption;
    private Settings settings;
    private final Device mDevice;
    private Location mLocation;
    private final ManagerHandler managerHandler;
    private final Toaster mToaster;
    private CallData mLastCallData;

    private SipAudio sipAudio;
    private SipVideo sipVideo;

    private static final int FEATURE_TIMEOUT = 20;
    private static final int FEATURE_TIMEOUT_SHORT = 10;

    private Map<ECodecType, Integer> sdkCodecMap;

    private int doFixAudioCounter = 0;
    private long doFixAudioTimestamp = 0L;
    private long doFixAudioDelay = 0L;

    private final NetworkStateReceiver mNetworkStateReceiver;

    /**
     * Per-network (cell and Wi-Fi) audio codec switches and priorities, video codec options, and
     * payload type settings.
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

    private IAccountsStateObserver mAccountsStateObserver = new IAccountsStateObserver() {

        @Override
        public void onStateChanged(Account account, ERegistrationState state) {
        }

        // Attaches or detaches the SDK call listener as SIP or tunnel channels are created and
        // deleted. On SIP registration changes it also enforces the mobile-data rule or ends calls
        // on the lost registration.
        @Override
        public void onChannelStateChanged(Account account, AbstractRegistrationManager.RegistrationChannelId regId, IRegistrationChannelState state) {
            Log.d(LOG_TAG, "onChannelStateChanged state = " + state.getName() + " " + state.getChannel().name());

            // Adding SIP call listener for stretto_tunnel or SIP account only 
            if (regId.getChannel() == ERegistrationChannel.StrettoTunnel
                    || regId.getChannel() == ERegistrationChannel.Sip) {
                if (regId.getChannel() == ERegistrationChannel.StrettoTunnel) {
                    // This cast is valid only because the channel was checked to be StrettoTunnel;
                    // a SIP state would fail it.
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
                        NetworkStateReceiver.ENetworkType networkType = mNetworkStateReceiver.getActiveNetworkEvent()
                                .getNetworkType();
                        // Calls are hung up on re-registration only when VoIP over mobile is
                        // disabled for this account and the active network is mobile.
                        if (!allow_settings && networkType == NetworkStateReceiver.ENetworkType.MOBILE) {
                            Log.d(LOG_TAG, "Hanging up calls on account " + account.getIdentifier()
                                    + " since voip calls are disabled on mobile data");
                            hangupCall(account);
                        }
                    } else if (sipState == ESipRegistrationState.Unregistered
                            || sipState == ESipRegistrationState.RegistrationFailed) {
                        List<CallData> currentCalls = getCalls();
                        SipAccount sipAccount = account.getSdkSipAccount();
                        if (!currentCalls.isEmpty() && sipAccount !=null) {
                            CallData callData = null;
                            for (CallData data : currentCalls) {
                                // Only the first non-push call of this account is handled; push
                                // calls (id -1 means not a push call) and any further calls are
                                // left alone.
                                if (data.getAccount() == account && data.getPushCallSipAccountId() == -1) {
                                    callData = data;
                                    break;
                                }
                            }
                            if (callData !=null) {
                                SipConversation sipConversation = getConversation(callData.getCallId());
                                // The conversation must belong to the same SDK account handle, and
                                // calls already disconnected are skipped so end or reject is not
                                // sent twice.
                                if (sipConversation !=null
                                        && sipConversation.getApi().getAccount().handle() == sipAccount.handle()
                                        && callData.getCallState() != ECallStates.STATE_DISCONNECTED) {
                                    // Direction 0 is ended normally; any other direction is
                                    // rejected with SIP 503 (Service Unavailable).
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
        // Held weakly so the manager does not keep the context alive; getContext() can return null
        // after GC or after destroy() clears it.
        this.mContextRef = new WeakReference<Context>(context);
        this.mSipPhoneAndroid = sdk;
        this.mOwnPresenceManager=ownPresenceManager;
        this.mMediaEncryption = mediaEncryption;
        mToaster = toaster;
        mDevice = device;
        mCalls = new ArrayList<CallData>();
        mCallRecordings = new CallRecordings();
        mConversations = new ArrayList<SipConversation>();
        // Bounded to five pending features; further submissions fail in addToQueue instead of
        // blocking the caller.
        featureQueue = new LinkedBlockingQueue<TelephonyFeature>(5);

        sdkCodecMap = new HashMap<ECodecType,Integer>(10);

        setMusicOnHoldResource(context);

        ringbackHandle = -1;
        ringbackCallId = INVALID_CALL_ID;
        // The manager counts as stopped until start() has run.
        stopped = true;
        managerHandler = new ManagerHandler(this);
        // The receiver must be assigned before the observer is attached, because the observer
        // callbacks read it.
        mNetworkStateReceiver = BriaGraph.INSTANCE.getNetworkStateReceiver();
        mAccounts.attachStateObserver(mAccountsStateObserver);
    }

    /**
     * Returns true whenever the channel data holds an SDK account, even if a listener for it
     * already existed.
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
     * Returns true whenever the channel data holds an SDK account, even if no listener was
     * registered for it.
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
    
    public void start() {
        // Need this calls after initialize sdk.
        sipAudio = SipAudioAndroid.get(getSdk());
        sipVideo = SipVideoAndroid.get(getSdk());
        sipAudio.addHandler(this);
        sipVideo.addHandler(this);
        
        featureConsumer = new FeatureConsumer();
        featureConsumer.start();

        // Watches all codec settings plus call forwarding and logging levels.
        settings.attachWeakObserver(this, mObservedSettings);
        stopped = false;
    }

    /**
     * The order matters here. Stop the monitor so no terminate message is posted late, hang up,
     * give the SDK time to disconnect, release handlers, stop the consumer thread, then drop
     * queued handler messages.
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

        // The count is taken before hangup so the 250 ms wait is skipped when no calls existed.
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
                // join() blocks until the consumer thread exits. The queue is cleared only
                // afterwards, so the thread cannot take a feature that is being discarded.
                featureConsumer.join();
            } catch (InterruptedException e) {
                Log.e(LOG_TAG, "",e);
            }
            featureConsumer = null;
            featureQueue.clear();
        }

        // A null token removes every pending message, including feature and ringback messages
        // posted before the stop.
        managerHandler.removeCallbacksAndMessages(null);

        stopped = true;
        Log.i(LOG_TAG,"Stopped");
    }

    public boolean isStopped(){
        return stopped;
    }

    /**
     * Cancels the timeout monitor before clearing featureInProgress, so a late timer run cannot
     * post a terminate message for the next feature.
     */
    private void signalFeatureComplete(){

        Log.d(LOG_TAG, "Feature "+featureInProgress+" completed");

        lock.lock();

        try {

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
            // Wakes one thread waiting on featureRunning. signal() is legal only while holding
            // lock, which is why it stays inside the try block.
            featureRunning.signal();

        } finally {
            lock.unlock();
        }
    }

    private FeatureMonitorTimerTask createFeatureMonitorTask() {
        return new FeatureMonitorTimerTask();
    }


    /**
     * Returns false if a matching feature is running or queued, or if the queue is full.
     */
    private boolean addToQueue ( TelephonyFeature feature ) {

        lock.lock();

        try {

            if ( featureInProgress!=null )
            {
                // A feature is refused while another of the same class is running if the running
                // one is a conference or split feature, which blocks every call, or if it targets
                // the same call id. DummyFeature is never refused here, but it can still be
                // refused by the queue scan below.
                if ((featureInProgress instanceof ConferenceFeature || featureInProgress instanceof SplitFeature || featureInProgress.getCallId() == feature.getCallId())
                        && !(feature instanceof DummyFeature) && featureInProgress.getClass().getName().equals(feature.getClass().getName())) {
                    Log.e(LOG_TAG,"Feature type "+feature+" is currently being executed");
                    return false;
                }
            }

        } finally {
            lock.unlock();
        }

        // This scan runs outside the lock, so a feature taken off the queue at the same moment can
        // slip past both checks. Here DummyFeature gets no exemption: a second one for the same
        // call id is refused.
        for (TelephonyFeature f : featureQueue) {
            if (f.getClass().getName().equals(feature.getClass().getName())) {
                if (f instanceof ConferenceFeature || f instanceof SplitFeature || f.getCallId() == feature.getCallId()) {
                    Log.e(LOG_TAG, "Feature type " + feature + " is already in the queue");
                    return false;
                }
            }
        }
        // offer() returns false without waiting when the five-slot queue is full, so callers must
        // handle a rejected feature.
        return featureQueue.offer(feature);

    }

    public void addCallListener(Account account, SipAccount sipAccount){
        // Keeps one listener per SDK account, so a repeated Created event adds no duplicate
        // handler. Codecs are configured only on the first add.
        if (callListeners.get(sipAccount)==null) {
            SipCallListener callListener = new SipCallListener();
            SipConversationApi.get(sipAccount).addHandler(callListener);
            callListener.addDefaultConversationListener(new DefaultCallConversationHandler(account));
            callListener.addGlobalConversationListener(new GlobalCallConversationHandler());
            callListeners.put(sipAccount, callListener);
            // Codecs are chosen for the network type active at this moment; a later network change
            // is not applied here.
            boolean isWifi =  mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType()== NetworkStateReceiver.ENetworkType.WIFI;
            configureCodecs(isWifi, account, false);
        }
    }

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
                    SipConversation conv = getConversation( call.getCallId() );
                    if ( conv.getApi().getAccount().handle() == sipAccount.handle() )
                    {
                        Log.d(LOG_TAG, "Terminating active feature for the SIP account being cleared");

                        // A null account terminates the feature for any call on this SIP account;
                        // otherwise only a call owned by that account is affected.
                        if (acc == null || call.getAccount() == acc) {
                            try {
                                Log.d(LOG_TAG, "Terminating feature " + featureInProgress.toString());
                                //terminating feature for the given sipAccount
                                if (featureInProgress instanceof OutgoingCallFeature) {
                                    ((OutgoingCallFeature) featureInProgress).cancel();
                                }
                                // OutgoingCallFeature is cancelled before terminate() so its
                                // pending outgoing call is stopped as well.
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

            // The handler is removed from the SDK before the map entry, so no further SDK events
            // reach a listener that is no longer tracked.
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
     * Ends every tracked call that still has a conversation and always returns true; disconnection
     * completes later through SDK callbacks.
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
     * Returns the SDK account handle only when the account uses tunnel type 1; otherwise, or for a
     * null conversation, it returns -1.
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

        // Counts conversations by SDK account handle, so two calls on one account give true and a
        // single call gives false.
        for (SipConversation conv : mConversations) {
            if(conv.getApi().getAccount().handle() == sdkAccount.handle()  ) {
                callCount++;
            }
        }
        Log.d(LOG_TAG, "sdkAccountHasMultipleCalls : callCount = " + callCount);

        hasMultipleCalls = (callCount > 1 ? true : false);

        return hasMultipleCalls;
    }

    private static enum RingbackStatus {
        NONE,
        STARTED,
        STOPPED
    }

    private RingbackStatus ringbackStatus = RingbackStatus.NONE;

    private int ringbackHandle;
    private int ringbackCallId;
    private boolean stopped;

    /**
     * Codec settings plus call forwarding and logging settings, passed to the settings observer in
     * start().
     */
    private final Set<ESetting> mObservedSettings = SetUtils.union(mCodecSettings,
            EnumSet.of(ESetting.ForwardCalls,
                       ESetting.VerboseLogging, ESetting.MaxLogging));

    
}
