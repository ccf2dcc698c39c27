package com.lanvino.common.sdkwrapper;

import android.content.Context;
import android.text.TextUtils;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.phone.utils.DeviceState;
import com.lanvino.common.controller.presence.EPresenceStatus;
import com.lanvino.common.controller.presence.OwnPresence;
import com.lanvino.common.controller.presence.OwnPresenceManager;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.ECallDispositionMode;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.controller.settings.branding.ERingbackToneType;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.sdkwrapper.telephony.event.TelephonyFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.features.ConferenceFeature;
import com.lanvino.common.sdkwrapper.telephony.listener.CallFeatureListener;
import com.lanvino.common.sdkwrapper.telephony.listener.TelephonyFeatureListener;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.handler.SipVideoHandler;
import com.rendator.sdk.pb.Conversation;
import com.rendator.sdk.pb.Video;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Scanner;

public class CallManager implements IObservable<ICallManagerObserver>, SipAudioHandler, SipVideoHandler, ISettingsObserver {
	
	// Observable object
	private SyncObservableDelegate<ICallStateObserver> observers = new SyncObservableDelegate<>();
	
	// Services
	private WeakReference<Context> mContextRef;
	private final OwnPresenceManager mOwnPresenceManager;
	private final PhoneController mPhoneController;
	private final MediaEncryption mMediaEncryption;
	private Settings settings;
	
	private SoundManager mSoundManager;
	
	// Call list
	private ArrayList<CallData> mCalls = new ArrayList<>();
	private int ringbackHandle;
	
	// Track ringback call id
	private int ringbackCallId;

	private RingbackStatus ringbackStatus = RingbackStatus.NONE;
	
	private enum RingbackStatus {
		NONE,
		STARTED,
		STOPPED
	}
	
	public boolean callDisposition(int callId, ECallDispositionMode eMode, String destination) {
		// Returns false only when the conversation is not found. Modes other than sendVM and
		// callForward do nothing yet still return true.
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
	public void hangupCall(Account account) {
		for (CallData callData: mCalls){
			// Accounts are compared by identity, and every call on the account is ended.
			if (callData.getAccount() == account){
				SipConversation conversation = getConversation(callData.getCallId());
				if (conversation != null){
					conversation.end();
				}
			}
		}
	}
	
	public void startRingback(int callId) {
		// Only one ringback plays at a time. While one is started, further requests are ignored
		// even for another call id. The call id is kept so that only that call can stop it.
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
			
			ringbackHandle = mSoundManager.playSound(mPhoneController.getPhoneAudioOutput(), 3, "tone:"+Integer.toString(toneId), true);
			ringbackCallId = callId;
			Log.d("CallManager", "startRingback: Ring-back handle - " + ringbackHandle+" for call-Id = "+callId);
			ringbackStatus = RingbackStatus.STARTED;
		}
	}
	
	public void stopRingback(int callId) {
		
		Log.d("CallManager", "stopRingback");
		if (ringbackStatus == RingbackStatus.STARTED && ringbackCallId == callId) {
            // A handle of -1 is never passed to stopSound; only the state is cleared.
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
	
	public boolean connectCallMedia(CallFeatureListener listener) {
		Log.i("CallManager", "Initiating Conference");
		ConferenceFeature conf = new ConferenceFeature(this);		
		if (conf.canExecute()){
			// Conferencing needs at least two tracked calls and a feature that can execute;
			// otherwise nothing is queued and false is returned.
			if (mCalls.size() >= 2){
				conf.addListener(new TelephonyFeatureListener() {
					@Override
					public void executionSuccess(TelephonyFeatureEvent evt) {
						Log.i("CallManager", "Conference successful");
						signalFeatureComplete();
						// mCalls is copied first, so the observer and media updates walk a fixed
						// snapshot.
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
					public void executionFailure(final TelephonyFeatureEvent evt) {	
						// Failure runs the same steps as success, so observers refresh every call
						// either way.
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
	
	public CallData getActiveCall(){
		// Returns the first call whose audio is active, or null if there is none.
		for (CallData item: mCalls){
			if (item.getAudioMediaStatus() == EMediaStatus.ACTIVE){
				return item;
			}
		}
		return null;
	}
	
	// Session id is used to find out duplicate sip messages on different tunnels
	private String getTopViaBranchParameter(String msg) {
		// Returns the text after "branch=z9hG4bK" on the first "Via:" line that has it, up to the
		// next ';' or the line end. For example, "Via: SIP/2.0/UDP h;branch=z9hG4bKab12;rport"
		// gives "ab12". Returns "" when no such line exists, never null.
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

	private String getSipCallId(String msg) {
		// Takes everything after the first 8 characters of the first line containing "Call-ID:",
		// trimmed. With the header at the line start, "Call-ID: a1@host" gives "a1@host". Returns
		// "" when the header is absent.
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

	public boolean getAllowVoipCallAcc(Account account) {
		// A null account allows VoIP. When FeatureGenband is on, the account's DisableVoipCallsAcc
		// value is returned as it is rather than inverted.
		if(account == null) { return true; }
		boolean allowVoipCall = !Settings.get(mContextRef.get()).getBool(ESetting.FeatureGenband);
		if (allowVoipCall) {
			allowVoipCall = !account.getBool(EAccountSetting.DisableVoipCallsAcc);
		} else {
			allowVoipCall = account.getBool(EAccountSetting.DisableVoipCallsAcc);
		}
		return allowVoipCall;
	}

	private void onIncomingCall(Account account, final SipConversation conversation, Conversation.ConversationEvents.NewConversationEvent evt) {
		// The SDK may report the same conversation twice; returning here keeps the call from being
		// added or notified twice.
		CallData existingCall = getCall(conversation.handle());
		if (existingCall != null){
			Log.d("CallManager", "onIncomingCall event is fired more than once for callId: "+existingCall.getCallId());
			return;
		}

		SipAccount sipAccount = conversation.getApi().getAccount();
		String sessionId = getTopViaBranchParameter(evt.getSipMessage());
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
			for (final CallData item : mCalls) {
				// This rejects with Busy Here in any call state when an incoming call under
				// another handle already holds the same session id.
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
		boolean codecMismatch = false;
		boolean codecMismatchSdk = false;
		if (evt.getIsCodecsMismatched() || evt.getisAudioCodecsMismatched()) {
			Log.d("CallManager", "Rejecting call because of codec mismatch");
			codecMismatch = true;
			codecMismatchSdk = true;
		}
		if (!codecMismatch) {
			// With Always, reject unless some received audio offer set mandatoryEncryption, though
			// an offer with no media lines is let through. With Never, reject any call that
			// requires secure audio.
			if (setting == EEncryptAudio.Always) {
				codecMismatch = !mandatoryEncryption && !evt.getRemoteMediaInfoList().isEmpty();
			} else if (setting == EEncryptAudio.Never) {
				codecMismatch = secureAudioMedia;
			}
		}
		// An SDK-detected codec mismatch is answered with Not Acceptable Here, and a mismatch with
		// the local encryption setting with Unsupported Media Type.
		if (codecMismatch){
			if(codecMismatchSdk) {
				conversation.reject(SipResponseCode.SC_NOT_ACCEPTABLE_HERE.getCode());
			} else {
				conversation.reject(SipResponseCode.SC_UNSUPPORTED_MEDIA_TYPE.getCode());
			}
			return;
		}
		// For tunnel type 1 the call stores the SIP account handle and takes its session id from
		// the tunnel config instead of the Via branch. Otherwise the handle is -1.
		CallData callData = new CallData(conversation.handle(), evt.getRemoteAddress(), evt.getRemoteDisplayName(), (strettoTunnel == true)?sipAccount.handle():-1);
		if (strettoTunnel) {
			callData.setSessionId(sipAccount.getSettings().getTunnelConfig().getStrettoTunnelSessionID());
		} else {
			callData.setSessionId(sessionId);
		}
		// One-to-one intercom needs both intercom settings and the event's auto-answer flag, and
		// such calls skip the busy check below.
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

		CallData activeCall = null;
		// if callType == 1-to-1-Intercom we do not care to device about busy states
		if(callData.getCallType() != CallData.ECallType.INTERCOM_1TO1) {
			for(CallData item : mCalls){
				if (item.isCallBeingReplaced()){
					activeCall = item;
					break;
				}
			}
			// Busy rejection applies only to conversation type 1200, only while another call is
			// still being set up, and not while some call is being replaced; forward-on-busy on
			// the account lets the call through.
			for(CallData item : mCalls){
				ECallStates itemState = item.getCallState();
				if (evt.getConversationType() == 1200) {
					if ((itemState == ECallStates.STATE_CALLING || itemState == ECallStates.STATE_CONNECTING || itemState == ECallStates.STATE_INCOMING || itemState == ECallStates.STATE_EARLY) && activeCall == null) {
						if (!isAccountForwardingBusyEnabled(account)) {
							Log.d("CallManager", "Reject call because another call is establishing");
							callData.setCallRejected(true);
							callData.setSuppressLog(true);
							// A busy-rejected call is still recorded (flagged rejected, log
							// suppressed) unless an existing call shares its session id or SIP
							// Call-ID, so the same call arriving on both push and SIP is kept
							// once.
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
			Conversation.MediaInfo localMediaInfo = new Conversation.MediaInfo();
			localMediaInfo.setMediaDirection(3);
			localMediaInfo.setMediaType(1);
			conversation.configureMedia(localMediaInfo);
			conversation.accept();		
			return;
		}
		
		// Handle Auto-Answer
		addCall(callData, conversation);
		if (shouldAutoAnswerCall(account, evt)) {
			Long autoAnswerDelay = parseSipCallInfoDelay(evt.getSipMessage());
			Log.d("CallManager", "Answering automatically");
			callData.setAutoAnswered(true);
			callData.setAutoAnswerDelay(autoAnswerDelay);
		}
		
		// conversation type 1230: replaces an existing call
		if (evt.getConversationType() == 1230) {
			// The call being replaced must already be tracked, because getCall returning null here
			// would throw. The replacement takes over its direction, is answered at once with 200
			// OK, and no observer notification is sent from this branch.
			CallData call = getCall(evt.getConversationToReplace());
			call.setCallBeingReplaced(true);
			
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
			// The app's own UI is shown only when the telecom framework is not handling the call.
			callData.setShowUi(!mPhoneController.isTelecomFrameworkEnabled());
			// Notify observers
			observers.notifyObservers(o -> o.onCallStateChange(callData.getCallId()));
		}
	}

	private Long parseSipCallInfoDelay(String msg) {
		// The rest of the first line after "answer-after=" must parse as a whole long.
		// ";answer-after=5" gives 5, while "answer-after=5;x" or a missing parameter gives 0. msg
		// must not be null.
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

	private boolean shouldAutoAnswerCall(Account account, Conversation.ConversationEvents.NewConversationEvent evt) {
		// Auto-answer needs FeatureAutoAnswer plus one of these: the app setting, the account
		// setting, or a server auto-answer request that the account accepts. Any of DND, another
		// call, immediate forwarding, a replacement (type 1230) or a native call blocks it.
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
		// && binds tighter than ||, so system DND alone is enough whatever the presence is.
		boolean dnd = presence != null && presence.getStatus() == EPresenceStatus.DoNotDisturb || systemDND;
		// The incoming call is already in mCalls at this point, so a size of 2 or more means
		// another call exists.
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
	
}
