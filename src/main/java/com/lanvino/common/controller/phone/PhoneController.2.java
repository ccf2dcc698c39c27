package com.lanvino.common.controller.phone;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.analytics.BIAnalytics;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.helpers.DialPlanHelper;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl;
import com.lanvino.common.controller.phone.telecom.ITelecomFramework;
import com.lanvino.common.controller.phone.telecom.actions.IIncomingCallActions;
import com.lanvino.common.controller.presence.EPresenceStatus;
import com.lanvino.common.controller.presence.OwnPresence;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.ECallDispositionMode;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.IVideoCtrlObserver;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.android.IncomingCallWakeLock;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.rx.Optional;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.tapi.ITAPISessionObserver;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.LocationTracker;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SipAddressUtils;
import com.lanvino.common.util.ThreadExecutors;
import com.lanvino.common.util.Validator;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Phone controller: handles call state changes, incoming call screening, call
 * blocking, do-not-disturb checks, call forwarding and SIP URI normalisation.
 */
public class PhoneController implements ICallStateObserver, ITAPISessionObserver, ICallManagerObserver, ISettingsObserver, IVideoCtrlObserver, LocationTracker.LocationCallback
{
	private int MAX_CALLS;
	
	private final Context mContext;
	
	protected Settings mSettings;
	
	protected NetworkStateReceiver mNetworkStateReceiver;
	
	private ITelecomFramework mTelecomFramework;
	private CallsApiImpl mCallsApi;
	
	/**
	 * Any iteration over this list must synchronize on mCalls.
	 */
	protected final List<CallData> mCalls = Collections.synchronizedList(new ArrayList<CallData>());
	
	/**
	 * Consulted for incoming calls only when the telecom framework is disabled.
	 */
	private volatile boolean mNativeCallInProgress;	
	private Handler mNativeForceHoldHandler = new Handler(Looper.getMainLooper());

	private boolean mReady;
	
	private IPhoneCtrlEvents.EPhoneState mPhoneState;
	
	private ActiveCallStats mCurrentCallStats;
	
	// Reports poor network quality detected in the call statistics
	private ActiveCallStats.ICallStatisticsCallback mCallStatisticsCallback = new ActiveCallStats.ICallStatisticsCallback() {
		@Override
		public void networkIssue(boolean hasIssue) {
			fireNetworkLowQuality(hasIssue);
		}
	};
	
	private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
	private Disposable networkDisposable;
	
	public void destroy() {
		Log.d("PhoneController", "Shutting down...");
		mReady=false;

		// Calls still listed at shutdown are stamped with the current time as their disconnect
		// time and logged before the stack is torn down.
		if(mCalls.size() > 0) {
			for (CallData callData : mCalls) {
				Date endTime = new Date();
				callData.setCallDisconnectTimestamp(endTime.getTime());
				writeToCallLog(callData);
			}
		}
		
		if(mCurrentCallStats != null) { mCurrentCallStats.finish(); mCurrentCallStats = null; }
		
		terminatePausesThread();
		
		mNativeForceHoldHandler.removeCallbacksAndMessages(null);
		
		SipStackManager stackMgr = getStackManager();
		if(stackMgr != null) {
			mPhoneApi.disableTAPI();
			
			// The controller is detached under both observer interfaces before the call manager is
			// destroyed.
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
		
		mCompositeDisposable.clear();
		mContext.unregisterReceiver(mWiredHeadsetReceiver);
	}

	private boolean isAnyOtherCallInProgress(int iNotThis) {
		SipStackManager mgr = getStackManager();
		if (mgr == null)
			return false;
		CallData callData = mgr.getCallManager().getCall(iNotThis);
		
		// An incoming 1-to-1 intercom call is not blocked by other calls in progress
		if(callData != null && callData.getCallType() == CallData.ECallType.INTERCOM_1TO1 && callData.getDirection() == 1) {
			return false;
		}
		
		// Iterating a synchronized list requires holding its lock, or a concurrent change can
		// throw.
		synchronized(mCalls) {
			try {
				Iterator<CallData> itr = mCalls.iterator();
				while (itr.hasNext()) {
					CallData cd = itr.next();
					ECallStates callState = cd.getCallState();
	
					// The call being checked is excluded so it never counts as blocking itself.
					// Only calls still being set up count as in progress.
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

	private void handleParkCallTermination(CallData cdOut) {
		Log.d("PhoneController", "handleParkCallTermination");
		final int iCallParkMode = mSettings.getInt(ESetting.CallParkMode);
		CallData callData = cdOut;
		if(callData == null) {
			callData = getActiveCall();
		}
		// Parking hangs up only when exactly one call is listed, park mode is 2 and audio is
		// active.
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
		
		// Any status above 200 forces the call UI, for example 486. A 200 or a provisional 1xx
		// does not.
		if(statusCode  > SipResponseCode.SC_OK.getCode()) {
			fireOnForceCallUi();
		}
	}

	/**
	 * Handles a state change of the given call.
	 */
	@Override
	public void onCallStateChange(int iCallId) {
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
			// During a consultative call the local state is relabelled as calling so that the
			// notify block below reports ringing. The call data itself keeps its on-hold state.
			if (mCalls.size() > 1 && getOutgoingCall() != null) { // consultative
				callState = ECallStates.STATE_CALLING;
			} else {
				mPhoneState = IPhoneCtrlEvents.EPhoneState.eInCall;
				fireOnPhoneStateChanged(mPhoneState, callData);
			}
		} else if(callState == ECallStates.STATE_EARLY) {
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
			final int iCallParkMode = mSettings.getInt(ESetting.CallParkMode);
			if (isAboutToCallPark() && iCallParkMode == 2
					&& callData.getAudioMediaStatus() == EMediaStatus.ACTIVE) {
				Log.d("PhoneController", "Starting a timer for hanging up the parked call");
				// Hangup of the parked call runs 2 s later on a Timer thread, not the main thread.
				// The park flag is cleared immediately.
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
			mPhoneState = IPhoneCtrlEvents.EPhoneState.eRinging;

			// A state change fires only on an actual transition. Repeated calling events only
			// update call data.
			if(callStatePrev != callState) 
				fireOnPhoneStateChanged(mPhoneState, callData);
			else 
				fireOnCallDataUpdated(callData);

			updateCallDataAsync(callData.getRemoteUri(), callData, callData.getRemoteDisplayName());
		}

		// Recording is adjusted only for calls in an active recording that are confirmed or on
		// hold.
		if(!mCalls.isEmpty() && callRecordingEnabled()) {
			if(mgr.getCallManager().isPartOfActiveCallRecording(iCallId)) {
				if(callState == ECallStates.STATE_CONFIRMED || callState == ECallStates.STATE_ON_HOLD) {
					boolean currCallOnHold = callData.getOnHold() || callData.getRemoteHold();
					boolean otherCallOnHold = false;
					if(isConferenceCall()) {
						// A conference is taken to be exactly two calls at positions 0 and 1. The
						// other leg is whichever of the two is not this call.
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
							// Recording pauses only when both legs are held, and resumes as soon
							// as either is active again.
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
		
		BIAnalytics.get().reportCallInfo(iCallId, callData.getAccount(), callState);
	}

// Calls handling

	/* return true if call was rejected */
	protected boolean handleIncomingCallRejection(Account account, boolean fDnd, boolean fRejectBusy, CallData callData) {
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
		
			// The order matters. Blocking wins over DND, and both skip forwarding. The busy checks
			// apply only to calls that were not forwarded.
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
					Log.d("PhoneController", "Incoming Call : Forwarded");
					// if call was forwarded, we are done here, do not answer
					return;
				}
		
				// Check for max calls. If too many calls are in progress, send busy to the incoming call.
				if(mCalls.size() > MAX_CALLS) {
					Log.d("PhoneController", "Incoming Call : Too many calls - Busy");
					fCallRejected = true;
				} 
				else if(isAnyOtherCallInProgress(cd.getCallId())) {
					Log.d("PhoneController", "Incoming Call : Another call in progress, decline incoming call");
					fCallRejected = true;
				}
				else if (!isTelecomFrameworkEnabled() && mNativeCallInProgress && !mSettings.getBool(ESetting.AllowIncomingCallDuringNativeCall)) {
					Log.d("PhoneController", "Incoming Call : Native call in progress, decline incoming call");
					fCallRejected = true;
				}
				// If more than one call is ongoing and our call waiting setting is disabled, decline the incoming call. 
				else if(mSettings.getBool(ESetting.DisableCallWaiting) && (mCalls.size() > 1)) {
					Log.d("PhoneController", "Incoming Call : Call waiting is off, more than one call, rejecting");
					fCallRejected = true;
				}
			}

			// Caller details are refreshed before the rejection decision, so rejected calls get
			// them too.
			updateCallDataAsync(cd.getRemoteUri(), cd, cd.getRemoteDisplayName());

			// fDnd is false for blocked and busy rejections, so those end with 486 rather than the
			// DND code.
			if (handleIncomingCallRejection(account, fDnd, fCallRejected, cd)) 
				return;
		}}

		answerIncomingCall(cd);
	}

	private void answerIncomingCall(CallData cd) {
		IIncomingCallActions incomingCallActions = new IIncomingCallActions() {
			@Override
			public CallData accept() {
				// Stats are created only when none exist, so a call arriving during another call
				// keeps the existing stats.
				if (mCurrentCallStats == null) {
					mCurrentCallStats = new ActiveCallStats(getStackManager(), cd.getCallId(), mCallStatisticsCallback);
				}
				
				// Ringing is sent and telecom mode set only on the first accept. Marking the
				// previous state as incoming stops a repeated accept from sending them again.
				if(cd.getPrevCallState() == ECallStates.STATE_NULL) {
					cd.setPrevCallState(ECallStates.STATE_INCOMING);
					
					if (isTelecomFrameworkEnabled())
						getStackManager().getCallManager().getConversation(cd.getCallId()).setTelecomFrameworkMode();
					
					getStackManager().getCallManager().sendRinging(cd.getCallId());
				}

				Log.d("PhoneController", "mCalls size = " + mCalls.size());
				
				if(isSpeakerphoneOn()) {
					Log.d("PhoneController", "accept: EPhoneAudioOutput.eSpeakerPhone");

					setPhoneAudioOutput(EPhoneAudioOutput.eSpeakerPhone);
				}

				IncomingCallWakeLock.INSTANCE.acquireWakeLock(getContext());
				
				resetPhoneState(IPhoneCtrlEvents.EPhoneState.eIncomingVoipCall);

				// Auto-answer runs on the foreground executor after the call's own auto-answer
				// delay.
				if (cd.isAutoAnswered()) {
					ThreadExecutors.scheduleForegroundWork(() ->
							incomingVoipCallAccepted(cd.getCallId()), cd.getAutoAnswerDelay()
					);
				}

				return cd;
			}

			@Override
			public void decline() {
				getStackManager().getCallManager().hangupCallBusy(cd.getCallId());
			}
		};

		// With the telecom framework, accept or decline is driven by the framework. Otherwise the
		// call is accepted immediately and the UI shown.
		if (isTelecomFrameworkEnabled()) {
			getTelecomFramework().incomingCall(Uri.fromParts("tel", cd.getRemoteUser(), null), incomingCallActions);
		} else {
			incomingCallActions.accept();
			mPhoneApi.showUi(cd.getCallId());
		}
	}

	private boolean isCallBlocked(CallData cd) {
		boolean bCallBlocking = mSettings.getBool(ESetting.CallBlockingFeature);
		List<CallBlockingItem> blockingListOnDomain = getCallBlockingHelper().getBlockedListWithDomain(cd.getRemoteDomain());
		boolean bAnonymous = cd.getRemoteUser().equalsIgnoreCase("Anonymous");
		boolean bCallBlockingAnonymous = getCallBlockingHelper().isAnonymousBlockCallEnabled();
		if (bCallBlocking) {
			for(CallBlockingItem item : blockingListOnDomain){
				// The match is a substring test: the blocked entry must contain the caller's
				// user@domain with the port removed.
				if (item.getNumber().contains(SipAddressUtils.removePort(cd.getRemoteUserWithDomain()))) {
					return true;
				}
			}
		}
		// No-name and anonymous blocking apply even when CallBlockingFeature is off. An empty
		// display name or "Unknown" in any case counts as no name.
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
		boolean fImpsFeatureEnabled = BriaGraph.INSTANCE.getLicenseController().checkFeature(EFeature.IMPS);
		if(fImpsFeatureEnabled && mSettings.getBool(ESetting.ImPresence)) {
			CallManager mgr = getStackManager().getCallManager();
			OwnPresence presence;
			// Push-delivered calls read presence from settings, falling back to the branded online
			// status. Other calls use the live presence manager.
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
		SipStackManager mgr = getStackManager();
		if (mgr == null)
			return false;
		String idd = null;
		int delay = 0;
		
		// Global forwarding or per-account forwarding?
		if(mgr.getCallManager().isGlobalForwardingEnabled()) {
			String username = "";
			if(!TextUtils.isEmpty(cd.getRemoteDomain()))
				username = cd.getRemoteDomain().trim();
			
			// Strips a trailing '>' left on the remote domain. Global forwarding uses the caller's
			// domain for bare numbers.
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

			delay = account.getInt(EAccountSetting.ForwardDelay);
			// The delay is in seconds. For example, ForwardDelay 15 schedules the forward after
			// 15000 ms. It fires only if the call is still incoming or early by then.
			if (delay > 0 && !TextUtils.isEmpty(idd)) {
					String finalIdd = idd; // use final for lambda
					final boolean scheduled = ThreadExecutors.scheduleForegroundWork(() -> {
						if((cd.getCallState() != ECallStates.STATE_INCOMING) && (cd.getCallState() != ECallStates.STATE_EARLY)) {
							return;
						}

						cd.setForwardTo(finalIdd);
						callDisposition(cd.getCallId(), ECallDispositionMode.callForward, finalIdd);

					}, (account.getInt(EAccountSetting.ForwardDelay)) * 1000);

					// If scheduling fails the call is not forwarded and rings normally. When
					// scheduling succeeds, delay is non-zero, so the immediate branch below is
					// skipped and false is returned too.
					if(!scheduled) {
						Log.d("PhoneController", "Could not schedule delayed call forwarding!");
						return false;
					}
			}
		}
		
		// Only a zero delay forwards immediately. A negative ForwardDelay forwards neither now nor
		// later.
		if(delay == 0 && !TextUtils.isEmpty(idd)) {
			Log.d("PhoneController", "Forwarding call to " + idd);
			cd.setForwardTo(idd);
			callDisposition(cd.getCallId(), ECallDispositionMode.callForward, idd);
			return true;
		}
		return false;
	}

	// Incoming call handling end
	
}
