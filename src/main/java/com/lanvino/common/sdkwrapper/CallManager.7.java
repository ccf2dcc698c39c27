package com.lanvino.common.sdkwrapper;
import android.text.TextUtils;
import com.lanvino.common.analytics.BIAnalytics;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.calllog.db.calllogtable.CallLogEntity;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.phone.IPhoneCtrlEvents.EPhoneState;
import com.lanvino.common.controller.phone.PhoneController;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.ECodecType;
import com.lanvino.common.controller.settings.branding.TelecomAudioFixParameters;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.VideoController;
import com.lanvino.common.controller.video.VideoData;
import com.lanvino.common.controller.video.VideoData.EVideoState;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.sdkwrapper.CallData.ECallType;
import com.lanvino.common.sdkwrapper.ICallManagerObserver.ECallListChangeType;
import com.lanvino.common.sdkwrapper.ICallManagerObserver.EMediaType;
import com.lanvino.common.sdkwrapper.telephony.features.TelephonyFeature;
import com.lanvino.common.sdkwrapper.telephony.filter.SipCallEventFilter;
import com.lanvino.common.sdkwrapper.telephony.listener.SipCallListener;
import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.SipAudio;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.SipVideo;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.handler.SipConversationHandler;
import com.rendator.sdk.handler.SipVideoHandler;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CallManager
	implements IObservable<ICallManagerObserver>, SipAudioHandler, SipVideoHandler, ISettingsObserver
{
	private SoundManager mSoundManager;
	private final ManagerHandler managerHandler;


	/**
	 * Remaining silence-fix attempts, the time of the last attempt or the backdated arming time,
	 * and the minimum gap between attempts, all in milliseconds.
	 */
	private int doFixAudioCounter = 0;
	private long doFixAudioTimestamp = 0;
	private long doFixAudioDelay = 0;

	private Map<SipAccount, SipCallListener> callListeners = new HashMap<>();
	private Map<ECodecType, Integer> sdkCodecMap = new HashMap<ECodecType, Integer>(10);
	private ArrayList<CallData> mCalls = new ArrayList<CallData>();
	private List<SipConversation> mConversations = new ArrayList<SipConversation>();
	private SyncObservableDelegate<ICallManagerObserver> callManagerObservers = new SyncObservableDelegate<>();
	private Settings settings;
	private CallData mLastCallData;
	private final PhoneController mPhoneController;
	private final VideoController mVideoController;
	private TelephonyFeature featureInProgress;
	private final NetworkStateReceiver mNetworkStateReceiver;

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

	public String getVoiceQualityMonitorReport()
	{
		// Returns an empty string until an answered call has been removed. getVQmonFinalReport
		// returns null for a missing call.
		if (mLastCallData != null)
		{
			return mLastCallData.getAnalyticsData().getVQmonReport();
		}

		return "";
	}

	/**
	 * Unlike startVideoStream, codecs are not configured here. The video data is marked inited and
	 * set to send local video even when no conversation is found.
	 */
	public void startConfVideoStream(int callId, SipConversation masterConv, SipConversation newSlaveConv)
	{
		VideoData vidData = mVideoController.getVideoData(callId);
		vidData.setState(EVideoState.Inited);
		vidData.setSendLocalVideo(true);

		SipConversation conv = getConversation(callId);

		// A media change is requested only when video is not already active for the call.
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

	public void stopVideoStream(int callId, boolean byDirection)
	{
		SipConversation conv = getConversation(callId);

		// Only an active video stream is stopped. byDirection selects the direction-based disable
		// call instead of the plain one.
		if (conv != null && getCall(callId).getVideoMediaStatus() == EMediaStatus.ACTIVE)
		{
			// 2 = video media
			if (byDirection) conv.setMediaEnabledByDirection(2, false);
			else conv.setMediaEnabled(2, false);

			conv.sendMediaChangeRequest();
		}
	}

	public CallData getCall(int callId)
	{
		// Remove all null objects
		for(int i=0;i<mCalls.size();i++)
		{
			if(mCalls.get(i)==null)
			{
				mCalls.remove(i);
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

	public List<CallData> getCalls() {
		// A copy is returned, so callers can iterate or modify it without affecting the manager's
		// list.
		return new ArrayList<>(mCalls);
	}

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

	
	
	
	
	public void addCall(CallData call, SipConversation conversation)
	{
		mCalls.add(call);
		mConversations.add(conversation);
		// The entries are added even when the ID and the handle differ. getConversation matches by
		// handle, so such a call cannot be found by its ID.
		if (call.getCallId() != conversation.handle())
		{
			Log.w("CallManager", "addCall - call ID is not equal to conversation HANDLE!");
		}
		fireOnCallListChanged(call.getCallId(), ECallListChangeType.Add);

		// Analytics
        BIAnalytics.get().reportCallStart(call.getDirection() != 0, call.getCallId());
	}
	
	public void removeCall(int callId)
	{
		// Observers are told about the removal while the call and its conversation are still in
		// the lists, so they can still look them up.
		fireOnCallListChanged(callId, ECallListChangeType.Remove);
		int i = 0;
		// At most one entry is removed from each list, the first whose ID or handle matches.
		for(;i<mCalls.size();i++) 
		{
			if(mCalls.get(i).getCallId()==callId)
			{
				// Only calls that were answered become the last call used for the voice quality
				// report.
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
		callManagerObservers.attachWeakObserver(observer);
	}

	@Override
	public void detachObserver(ICallManagerObserver observer) {
		callManagerObservers.detachObserver(observer);
	}
	
	private void notifyObserver(INotificationAction<ICallManagerObserver> action){
		callManagerObservers.notifyObservers(action);
	}
	
	public void addConversationListener(SipAccount sipAccount, SipConversationHandler sipConversationHandler, SipCallEventFilter sipCallEventFilter) {

		// Listeners are looked up per SipAccount. An account without a registered listener is only
		// logged.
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
	 * Needs at least one element, and an empty array throws. Only a length of exactly 2 prints the
	 * second value: {3, 7} gives "[3, 7]", while {3} and {3, 7, 9} both give "[3]".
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

	private void fixAudioIfSilenceIsDetected(boolean retry)
	{
	    TelecomAudioFixParameters params = settings.getObject(ESetting.TelecomAudioFixParameters, TelecomAudioFixParameters.class);
	    if (params != null)
	    {
	    	if (retry)
	    	{
	    		doFixAudioCounter = params.unholdRetryCount;
		    	// Backdating the timestamp by the initial delay means the first fix is allowed
		    	// once the retry delay minus the initial delay has passed. With a retry delay of
		    	// 3000 and an initial delay of 1000, the first attempt can run 2000 ms after
		    	// arming, and later ones at least 3000 ms apart.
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
			long now = System.currentTimeMillis();
			// Every fix spends one unit of the counter armed by fixAudioIfSilenceIsDetected. Once
			// it reaches zero, further level 5 errors are ignored until the counter is re-armed.
			if (mPhoneController.isTelecomFrameworkEnabled() && doFixAudioCounter > 0 && now > doFixAudioTimestamp + doFixAudioDelay)
			{
				Log.w("CallManager", "onSystemAudioServiceErrorEvent - silent recording detected, trying to fix...");
				mPhoneController.getTelecomFramework().fixAudio();
				// The audio output is applied again on the handler 200 ms after the fix, not
				// inline, so the route is set after fixAudio has run.
				managerHandler.postDelayed(() -> mSoundManager.setAudioOutput(mPhoneController.getPhoneAudioOutput()), 200);
				doFixAudioTimestamp = now;
				doFixAudioCounter--;
			}
		}
	}

	@Override
	public void onBTHeadsetStatusChangedEvent(SipAudio sipAudio, final BTHeadsetStatusEvent bTHeadsetStatusEvent) {

		Log.d("CallManager","onBTHeadsetStatusChangedEvent");

		PhoneController ph = mPhoneController;
		if (ph != null && (ph.isNativeCallInProgress() || ph.isNativeCallRinging()))
		{
			return;
		}

		// While a native call is ringing or in progress, every headset event is dropped before
		// this point.
		if (bTHeadsetStatusEvent.getBTEventType() == BTEventType.BTButtonEvent)
		{
			BTLogicalButton btLogicalButton = bTHeadsetStatusEvent.getPressedBTButton().mLogicalButton;
			BTButtonPressType btButtonPressType = bTHeadsetStatusEvent.getPressedBTButton().mPressType;
			Log.d("CallManager","BT button pressed = "+btLogicalButton+" with press type = "+btButtonPressType);

			if (ph !=null)
			{
				if (btLogicalButton == BTLogicalButton.Talk)
				{
					// When the telecom framework is enabled, button and wearing events cause no
					// call action here.
					if (mPhoneController.isTelecomFrameworkEnabled() == true) { return; }
					Log.d("CallManager","Got mute event from bt");
					if (btButtonPressType == BTButtonPressType.Medium)
					{
						final CallData call = ph.getActiveCall();
						if(call!=null)
						{
							if(!call.getOnHold())
							{
								// Actions are posted with zero delay and not run inline, so the
								// phone state read by the separate checks below does not change
								// while this event is handled.
								managerHandler.postDelayed(()->{ mPhoneController.hold(call.getCallId());}, 0);
							}
							else
							{
								managerHandler.postDelayed(()->{ mPhoneController.resume(call.getCallId());}, 0);
							}
						}
					}

				}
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
								// With more than one call, the incoming call is accepted only when
								// an active call exists and is not on hold, and that call's ID is
								// passed along. Otherwise the incoming call is declined.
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
					if(ph.getPhoneState() == EPhoneState.eInCall)
					{
						if (mPhoneController.isTelecomFrameworkEnabled() == true) { return; }
						final CallData incomingCall = ph.getIncomingCall();
						final CallData activeCall = ph.getActiveCall();
						if(incomingCall!=null)
						{
							// A double press declines the waiting call, and any other press
							// accepts it.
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
							// For a conference, every call flagged as in the conference is hung
							// up, each in its own posted action.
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
					if(ph.getPhoneState() == EPhoneState.eIdle)
					{
						// Only double presses do anything while idle.
						if (btButtonPressType == BTButtonPressType.Double)
						{
							// A double press while idle redials the number of the last call log
							// entry, if there is one.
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
			// Battery and user agent events are only logged.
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
			if (mPhoneController.isTelecomFrameworkEnabled() == true) { return; }
			BTWearingState doffedOrDonned = bTHeadsetStatusEvent.getWearingState();

			// Putting the headset on answers a ringing call or moves in-call audio to Bluetooth.
			// Taking it off hangs up a ringing call or moves audio to the wired headset.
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
	@Override
	public void onSettingsChanged(Set<ESetting> fChanged) 
	{			
		// Turning call forwarding off also switches max logging off, and only when it was on.
		if(fChanged.contains(ESetting.ForwardCalls) && !settings.getBool(ESetting.ForwardCalls) && settings.getBool(ESetting.MaxLogging))
		{
			Log.d("CallManager", "Call Forward disabled, updating logging levels");
			settings.set(ESetting.MaxLogging, false);
		}

		boolean codecsChanged = false;
		// One changed codec setting is enough to reconfigure, so the scan stops at the first
		// match.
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
			boolean msrpEnabled = checkFeature(EFeature.Video) && settings.getBool(ESetting.VideoEnabled);
			boolean unreliable = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.WIFI;

			this.configureCodecs(unreliable, msrpEnabled, false);
		}
	}

	public String getSdkCodecInfo() {
		// Produces "NAME=value" pairs separated by ", ", in the HashMap's unspecified order. An
		// empty map gives an empty string.
		Iterator<Map.Entry<ECodecType, Integer>> it = sdkCodecMap.entrySet().iterator();
		StringBuilder sbuf = new StringBuilder(25);
		while (it.hasNext()) {
			Map.Entry<ECodecType,Integer> pairs = (Map.Entry<ECodecType,Integer>)it.next();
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
		// Forwarding counts as enabled only when a destination number is set as well.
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
		// Short-circuits, so the account is not read when global forwarding is on.
		return isGlobalForwardingEnabled() || isAccountForwardingAlwaysEnabled(account);
	}
}
