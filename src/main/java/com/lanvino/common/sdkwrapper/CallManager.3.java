package com.lanvino.common.sdkwrapper;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.filters.AccountsFilter;
import com.lanvino.common.controller.license.features.EFeature;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.ECodecType;
import com.lanvino.common.controller.settings.branding.EEncryptAudio;
import com.lanvino.common.controller.settings.branding.EVideoQualityLevel;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.VideoController;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.sdkwrapper.telephony.event.CallFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.event.TelephonyFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.features.HoldFeature;
import com.lanvino.common.sdkwrapper.telephony.features.OutgoingCallFeature;
import com.lanvino.common.sdkwrapper.telephony.features.OutgoingIntercomCallFeature;
import com.lanvino.common.sdkwrapper.telephony.features.ResumeFeature;
import com.lanvino.common.sdkwrapper.telephony.features.TelephonyFeature;
import com.lanvino.common.sdkwrapper.telephony.listener.CallFeatureListener;
import com.lanvino.common.sdkwrapper.telephony.listener.TelephonyFeatureListener;
import com.lanvino.common.sip.SipResponseCode;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SyncObservableDelegate;
import com.lanvino.common.util.device.Device;
import com.rendator.sdk.SipAccount;
import com.rendator.sdk.SipAudio;
import com.rendator.sdk.SipConversation;
import com.rendator.sdk.SipVideo;
import com.rendator.sdk.handler.SipAudioHandler;
import com.rendator.sdk.handler.SipVideoHandler;
import com.rendator.sdk.pb.Audio;
import com.rendator.sdk.pb.Conversation;
import com.rendator.sdk.pb.Video;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Places, holds and resumes calls through telephony features, and pushes the codec settings into
 * the SDK before each outgoing call. Only one feature may run at a time, tracked by
 * featureInProgress.
 */
public class CallManager implements IObservable<ICallManagerObserver>, SipAudioHandler, SipVideoHandler, ISettingsObserver
{
	private SyncObservableDelegate<ICallStateObserver> observers = new SyncObservableDelegate<ICallStateObserver>();
	private SoundManager mSoundManager;
	private SipAudio sipAudio;
	private SipVideo sipVideo;
	private Settings settings;
	private TelephonyFeature featureInProgress;
	private final IAccounts mAccounts;
	private final VideoController mVideoController;
	private final MediaEncryption mMediaEncryption;
	private final Device mDevice;
	private final NetworkStateReceiver mNetworkStateReceiver;


	public int dial(final DialData d) {
		Log.d("CallManager", "dial " + d.outUri + " using acc : " + d.account + " video : " + d.doOfferVideo);
		// Only one feature may run at a time. A second dial while one is pending fails with -1 and
		// does not queue.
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
				d.intercomCallType = OutgoingIntercomCallFeature.isIntercomNumber(settings, d.outUri);
			}

			if(d.intercomCallType == CallData.ECallType.INTERCOM_1TO1 || d.intercomCallType == CallData.ECallType.INTERCOM_1TOMANY) {
				// Intercom calls never offer video, whatever d.doOfferVideo says.
				outgoingCallFeature = new OutgoingIntercomCallFeature(this, d.outUri, encryptAudio, false, d.intercomCallType, mMediaEncryption);
			}else{
				outgoingCallFeature = new OutgoingCallFeature(this, d.outUri, encryptAudio, d.doOfferVideo, mMediaEncryption);
			}
			
			if(outgoingCallFeature.canExecute()){
				Log.i("CallManager", "Outgoing call feature is " + outgoingCallFeature);
				outgoingCallFeature.addListener(new OutgoingCallFeatureListenerImpl(observers));
				outgoingCallFeature.setSipAccount(creatingAccount, d, account, getContext());
				// The call id is read before queueing so it can be returned right away. It is
				// returned only if addToQueue accepts the feature, otherwise -1.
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

	public boolean hold(final int callId, final CallFeatureListener listener) {
		Log.i("CallManager", "Holding call " + callId);
		SipConversation conversation = getConversation(callId);
		if(conversation == null){
			return false;
		}

		//notify media manager that hold prep will start
		advisePlayerOnHoldPrepStart();

		final HoldFeature feature = new HoldFeature(this, conversation);
		if(feature.canExecute()){
			feature.addListener(new TelephonyFeatureListener() {
				// The caller's listener hears about success only when the held call is this call
				// id. Media status and call state updates go out for whichever call the result
				// reports.
				final int holdCallId = callId; 
				@Override public void executionSuccess(TelephonyFeatureEvent resultEvent) {
					// The feature slot is released first, so listeners that start a new feature
					// are not refused as busy.
					signalFeatureComplete();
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
	

	public boolean resume(final int callId, final CallFeatureListener listener) {
		Log.i("CallManager", "Resuming call " + callId);
		SipConversation conversation = getConversation(callId);
		if(conversation == null){
			return false;
		}
		CallData callData = getCall(callId);
		// Resume is refused while a blind transfer has been started on this call.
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
    				// Status 599 carries another call in the event. That call is put on hold
    				// first, and this same resume feature runs again once the hold completes. Any
    				// other failure reports 400 to the listener.
    				if( e != null && e.getStatusCode() == 599 ) {
    					CallData firstConference_NYI = e.getCall();
    					if( firstConference_NYI != null ) {
    						Log.d("CallManager", "Resume : Failure(callid " + callId +")");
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
	 * Video uses one priority list for Wi-Fi and cellular, while audio has one for each. A codec
	 * with no stored priority, or a null type, gets 100.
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
	
	private void configureCodecs(boolean onWiFi, Account account, boolean isVCCS){
		configureCodecs(onWiFi, checkFeature(EFeature.Video)
				&& settings.getBool(ESetting.VideoEnabled)
				&& account.getBool(EAccountSetting.VideoEnabled), isVCCS);
	}

	private void configureCodecs(final boolean onWiFi, final boolean videoEnabled, final boolean isVCCS)
	{
		final Map<ECodecType, Integer> defaultPayloadTypes = settings.getMap(ESetting.CodecPayloadType, ECodecType.class, Integer.class);

		mSoundManager.getCodecs((List<Audio.AudioCodecInfo> audioCodecs) -> {
			// Collected for every codec first, so the override check below sees the complete set
			// of reported payload types.
			final Map<ECodecType, Integer> codecPayloadTypes = new EnumMap<ECodecType, Integer>(ECodecType.class);
			for( Audio.AudioCodecInfo codecInfo : audioCodecs ) {
				ECodecType type = TypeMapping.mapCodecType(codecInfo);
				if (type != null) {
					codecPayloadTypes.put(type, codecInfo.getPayloadType());
				}
			}

			// Records whether settings enabled any audio codec at all, which decides the G711u
			// fallback below.
			boolean atLeastOneAudioEnabled = false;
			boolean isOpusEnabled = false;
			for( Audio.AudioCodecInfo codecInfo : audioCodecs )
			{
				boolean enabled = false;
				int payloadType = codecInfo.getPayloadType();
				ECodecType type = TypeMapping.mapCodecType(codecInfo);
				if (type != null) {				
					ESetting setting = onWiFi ? type.getWifiSetting() : type.getCellSetting();
					enabled = settings.getBool(setting);
					if (!atLeastOneAudioEnabled && enabled) {
						atLeastOneAudioEnabled = true;
					}
					if(allowPayloadTypeOverride(type, defaultPayloadTypes, codecPayloadTypes)){
						payloadType = defaultPayloadTypes.get(type);
					}
				}
				// Opus counts as enabled only when its own setting turned it on, which decides the
				// VCCS fallback below.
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
			// With no stored quality level, the preferred resolution defaults to Maximum.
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
				
				// VP8 is forced on for VCCS calls even on the Galaxy Tab model above, because the
				// OR comes after that override. Nothing is enabled when video is off overall.
				sipVideo.setCodecEnabled(codecInfo.getId(), (enabled ||(isVCCS && type == ECodecType.VP8)) && videoEnabled);
				sipVideo.setCodecPriority(codecInfo.getId(), getCodecPriority(type, !onWiFi, false));				
				sipVideo.setCodecPayloadType(codecInfo.getId(), payloadType);
				sipVideo.setPreferredResolution(codecInfo.getId(), fqualityLvl.getSdkValue());
				sipVideo.SetCodecDecodingHardwareAccelerationEnabled(codecInfo.getId(),settings.getBool(ESetting.UseHardwareDecoding));
				sipVideo.SetCodecEncodingHardwareAccelerationEnabled(codecInfo.getId(),settings.getBool(ESetting.UseHardwareEncoding));
			}
		});
	}

	public void configureCodecs(final SipConversation conversation) {
		final Account ac = mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(conversation.getApi().getAccount()));
		final boolean onWiFi = mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() == NetworkStateReceiver.ENetworkType.WIFI;
		// Codecs set up for an existing conversation never apply the VCCS adjustments.
		configureCodecs(onWiFi, ac, false);
	}

	/**
	 * A configured payload type replaces the one the SDK reports only if it lies in the dynamic
	 * range 96 to 127 and no other codec already reports that number. For example, a configured
	 * 101 for G722 is ignored when Opus already reports 101, so two codecs never share one payload
	 * type.
	 */
	private static boolean allowPayloadTypeOverride(ECodecType codec, Map<ECodecType, Integer> defaultPayloadTypes, Map<ECodecType, Integer> reportedPayloadTypes) {
		Integer definedPayloadType = defaultPayloadTypes.get(codec);
		boolean inBounds = definedPayloadType != null && definedPayloadType >= 96 && definedPayloadType <= 127;
		if (!inBounds)
			return false;
		// The check runs against the types reported by the SDK, not the ones already rewritten,
		// which is why both codec lambdas build that map in a full pass before changing anything.
		for (Map.Entry<ECodecType, Integer> entry : reportedPayloadTypes.entrySet()) {
			if (codec != entry.getKey() && entry.getValue().intValue() == definedPayloadType.intValue()) {
				return false;
			}
		}
		return true;
	}
	
	public boolean isVideoEnabled(SipConversation conversation) {
		if (conversation != null) {
			CallData call = getCall(conversation);
			if (call != null) {
				final boolean isVideoEnabledInSettings = checkFeature(EFeature.Video) && settings.getBool(ESetting.VideoEnabled);

				final Account ac = mAccounts.getAccount(AccountsFilter.FROM_SDK_SIP_ACCOUNT(conversation.getApi().getAccount()));
				// Video is never offered in a conference or without a matching account. The
				// encryption mode is set before the account's own video flag is checked, so it
				// runs even when that flag is off.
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
		// Media status values other than 0 to 4 leave the call data unchanged.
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
				// Active audio means the remote side is no longer holding the call.
				callData.setRemoteHold(false);
			} else if (mediaType == 2) {
				callData.setVideoMediaStatus(EMediaStatus.ACTIVE);
			}
			break;
		}
	}

	public void updateCodecInfo(CallData callData, List<Conversation.MediaInfo> mediaInfoList) {
		boolean isVideoDone = false;
		boolean isAudioDone = false;
		// Only the first audio entry and the first video entry that pass the filter are recorded.
		// An entry whose direction is not 1 is skipped when the call is on hold neither locally
		// nor remotely, or when it is video in a conference. Video is never recorded for
		// conference calls.
		for (Conversation.MediaInfo mediaInfo : mediaInfoList) {
			if (mediaInfo.getMediaDirection() != 1 
			&& ((callData.getInConference() && mediaInfo.getMediaType() == 2) || !callData.getRemoteHold() && !callData.getOnHold()) ) {
				continue;
			}

			if (!isVideoDone && mediaInfo.getMediaType() == 2 && !callData.getInConference()) {
				callData.getAnalyticsData().setVideoCodec(mediaInfo.getVideoCodec().getPlname() + "/" + mediaInfo.getVideoCodec().getMaxFramerate());
				isVideoDone = true;
			}
			else if (!isAudioDone && mediaInfo.getMediaType() == 1) {
				// Recorded as name/clock rate, e.g. "opus/48000". Video on the line above is
				// name/max framerate.
				callData.getAnalyticsData().setAudioCodec(mediaInfo.getAudioCodec().getPlname()
						+ "/" + mediaInfo.getAudioCodec().getPlfreq());
				isAudioDone = true;
			}
		}
	}

	private String getAudioCodecName(Conversation.AudioCodec audioCodec) {
		String codecName = "No codec";
		// A null codec or an empty name gives "No codec". An unknown name or clock rate gives name
		// and rate joined, e.g. "SILK" at 12000 gives "SILK12000".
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
}
