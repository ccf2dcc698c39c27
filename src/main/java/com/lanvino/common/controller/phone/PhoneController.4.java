package com.lanvino.common.controller.phone;
import static android.media.AudioManager.STREAM_ALARM;
import static android.media.AudioManager.STREAM_DTMF;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_NOTIFICATION;
import static android.media.AudioManager.STREAM_RING;
import static android.media.AudioManager.STREAM_SYSTEM;
import static android.media.AudioManager.STREAM_VOICE_CALL;

import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.accounts.core.IAccounts;
import com.lanvino.common.controller.accounts.core.registration.ERegistrationState;
import com.lanvino.common.controller.collaboration.utils.SimpleVccsConference;
import com.lanvino.common.controller.phone.telecom.actions.IOutgoingCallActions;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.branding.EAccountType;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.IVideoCtrlObserver;
import com.lanvino.common.network.NetworkStateReceiver;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.sdkwrapper.telephony.event.CallFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.features.OutgoingCallFeature;
import com.lanvino.common.sdkwrapper.telephony.listener.CallFeatureListener;
import com.lanvino.common.tapi.ITAPISessionObserver;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.BriaError;
import com.lanvino.common.util.DeviceFeatures;
import com.lanvino.common.util.LocationTracker;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.Utils;
import com.lanvino.common.util.Validator;
import com.lanvino.common.util.device.Device;
import com.lanvino.common.util.phone.PhoneNumberUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneController implements ICallStateObserver, ITAPISessionObserver, ICallManagerObserver, ISettingsObserver, IVideoCtrlObserver, LocationTracker.LocationCallback
{
    /**
     * Not final; the call limit check compares the size of mCalls against this value with >=.
     */
    private int MAX_CALLS;

    private IPhoneCtrlEvents.EPhoneState mPhoneState;
    private EPhoneAudioOutput mPhoneAudioOutput = EPhoneAudioOutput.eHandsetEarpiece;
    protected Settings mSettings;
    protected IAccounts mAccounts;
    private final Device mDevice;
    private final AudioManager mAudioManager;
    protected BriaError mBriaError;
    private final DeviceFeatures mDeviceFeatures;
    private DialData mDialData;
    protected NetworkStateReceiver mNetworkStateReceiver;
    private LocationTracker mLocationTracker;
    protected static String mCleanNumberToBeCalledWithNativeDialer;
    private volatile boolean mNativeCallInProgress;
    protected List<String> mEmergencyNumberList;
    OutgoingCallFeature preparedDial;
    /**
     * Code that iterates this list must synchronize on it.
     */
    protected final List<CallData> mCalls = Collections.synchronizedList(new ArrayList<>());
    protected String mLastGoodDialledUri = "";
    protected String lNormalizedNumber = "";
    protected String lOutUri = "";

    /**
     * Returns false only when a call cannot be started; mBriaError then holds the message. True
     * means the request was handled: a dial was started or handed to the Telecom framework, a
     * native or enterprise call was placed, or a permission prompt is pending. Failures reported
     * later by the dial or by the framework also arrive through mBriaError, after this method has
     * already returned true.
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

        if (isAddGpsHeaderEnabled())
        {
            mLocationTracker.requestLocation();
        }
        // The contact is cleaned, and optionally converted from letters to numbers, before the
        // emergency check. A number entered as letters is matched in its converted form.
        dialData.contact = Validator.cleanSipAsPrefix(dialData.contact);
        Log.d("PhoneController", "call " + dialData.contact + " using " + dialData.account
                + (TextUtils.isEmpty(dialData.contactDisplayName) ? "" : " " + dialData.contactDisplayName));
        
        Log.d("PhoneController", "offerVideo " + dialData.offerVideo + " forGrab=" + dialData.forGrab + " callingMode=" + dialData.callingMode);
        if (mSettings.getBool(ESetting.TurnLettersToNumbers))
        {
        	dialData.contact = PhoneNumberUtils.convertedLettersToNumbers(dialData.contact);
        }

        // We need the microphone - if we don't get it, just exit early
        if (!PermissionHandler.checkPermission(getContext(), android.Manifest.permission.RECORD_AUDIO))
        {
            Log.w("PhoneController", "Missing microphone permission.");
            PermissionHandler.notify(android.Manifest.permission.RECORD_AUDIO, 120,
                    getContext().getString(R.string.tPermissionMicrophone));
            mDialData = dialData;
            return true;
        }

        // If it's an emergency number and filtering is on, dial using the native phone dialler if it's available, else we just use VoIP
        if (Validator.isEmergencyNumber(mEmergencyNumberList, dialData.contact))
        {
        	Log.d("PhoneController", dialData.contact + " is emergency number. " + mDeviceFeatures.getHasTelephony());
        	
        	if(mSettings.getBool(ESetting.EmergencyNumbersFiltering))
        	{ 
        		// The native dialler is used only with telephony and with E911 enhancement off.
        		// Otherwise the emergency number continues over VoIP.
        		if (mDeviceFeatures.getHasTelephony() && !mSettings.getBool(ESetting.FeatureE911Enhancement))
        		{
        			Log.d("PhoneController", "Broadcasting intent ACTION_CALL number is " + dialData.contact);
        			/*
                 * If CALL_PHONE permission is granted, we proceed, otherwise we ask for permission.
                 */
        			if (!PermissionHandler.checkPermission(getContext(), android.Manifest.permission.CALL_PHONE))
        			{
        				// No call is placed on this path. The number is kept in a static field
        				// shared by all instances.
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

        // The enterprise path skips the call limit, pending-call, account and VoIP checks. Any
        // exception from callEnterpriseNumber is reported as a server error.
        if (getBroadworksModule() != null && getBroadworksModule().isBroadworksFullEnabled()
                && primaryAccount != null && broadworksAccount != null
                && primaryAccount.getIdentifier().equals(broadworksAccount.getIdentifier())
                && mSettings.getBool(ESetting.BroadWorksEnterpriseCall))
        {
            try
            {
                String numberToCall = dialData.contact;
                // A bare number gets the primary account's Domain appended, so "1234" becomes
                // "1234@" followed by that domain.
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
			// Iterating a synchronizedList must hold its lock. holdCallId ends up as the last
			// confirmed call that is not on hold. Direction 0 is outbound and 1 is incoming.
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
            
            // An account that cannot place calls is treated as if none was requested.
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
                        // Picking the first enabled SIP account also makes it the primary account,
                        // a change that outlives this call.
                        mAccounts.setPrimaryAccount(lAcc);
                        Log.i("PhoneController", lAcc.getIdentifier() + " is now the Primary Account");
                    }
                }

            }
            
            //Feature X : If a number is dialed with the domain of the registered hardwired account, use the hardwired acc instead of the selected account.
            if(lAcc != null && mSettings.getBool(ESetting.FeatureX))
            {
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
            
            
            // Checked again because the fallback list filters only on type and Enabled, and the
            // hardwired account may have replaced the choice.
            if (lAcc == null || !lAcc.isCallCapable())
            {
                // Last chance: check if native dialing will be accepted
                Log.e("PhoneController", "Primary account not found/not registered!");
                if(mSettings.getBool(ESetting.FeatureNativeDialerFallback) && mDeviceFeatures.getHasTelephony())
                {
                	Log.d("PhoneController", "FeatureNativeDialerFallback is true");
                	// Allowed to attempt place of phone call using native dialer
                	String dialFullTel = prepareNumberForNativeDialer(dialData.contact);
                	Log.d("PhoneController", "Number for native dialler prepared, original [" + dialData.contact + "] converted to [" + dialFullTel + "]");
                	// Native fallback succeeds only with a non-empty prepared number; otherwise
                	// the no-account error below is reported.
                	if(!TextUtils.isEmpty(dialFullTel))
                	{
                		fireFallbackCallToNativeEvent(dialFullTel);
                		return true;
                	} else
                	{
                		Log.d("PhoneController", "Unable to dial [" + dialData.contact + "] natively");
                	}
                }
                
                // The Wi-Fi message is shown only when Wi-Fi-only registration is on and the
                // active network is not Wi-Fi.
                String msgNo = (mSettings.getBool(ESetting.FeatureWifiOnlyRegistration) && mNetworkStateReceiver.getActiveNetworkEvent().getNetworkType() != NetworkStateReceiver.ENetworkType.WIFI) 
		    			? getContext().getString(R.string.tNotConnectedToWiFi)
		    			: getContext().getString(R.string.tNoSipActiveAccount);
                
                mBriaError = new BriaError(msgNo);
                return false;
            }

            // check whether VoIP calls are allowed over the mobile network
            boolean bVoipAllowed = true;
            // On mobile data, VoIP needs both the account permission and the global setting. If
            // the primary account is registered and different from the chosen one, the call
            // switches to it. If the primary account is also disallowed, it is still selected, but
            // the call is refused.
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
            
            final boolean offerVideo = mSettings.getBool( ESetting.VideoEnabled ) && lAcc.getBool( EAccountSetting.VideoEnabled ) && (dialData.offerVideo || lAcc.getBool( EAccountSetting.AlwaysOfferVideo ));
            // The capacity of 7 matches the seven streams saved below.
            SparseIntArray streams = new SparseIntArray( 7 );
            boolean volAdjusted = false;
            final AudioManager lAudioManager = mAudioManager;
            // Volumes are always saved on ZTE devices but only muted when DND-mode alerting is
            // permitted. Flags 0 means no volume UI is shown. If one setStreamVolume throws, the
            // remaining streams in that block keep their volume.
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
            // The default output is applied only when no previous audio choice could be restored.
            if (!restorePreviousAudioChoice())
            {
                stackMgr.getSoundManager().setAudioOutput(mPhoneAudioOutput);
            }

            // Wait for the account to be ready before making the call
            if (!lAcc.isReadyToPlaceCall())
            {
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

            // Captured before the anonymous code is inserted below, so error messages and the
            // failed-call log entry show the URI without that code.
            final String lOutUriWithoutClid = lOutUri;
            final String contact = dialData.contact;
            final boolean isVccs = dialData.isVccs;
            final boolean suppressCallUI = dialData.suppressCallUI;

            SimpleVccsConference monitoredConference = getCollaborationController().isCollabAvailable() && isVccs ? getCollaborationController().getMonitoredConference() : null;
            final String collabUrl = monitoredConference == null ? null : monitoredConference.getOriginalURL(); 
            final boolean isHostedCollab = monitoredConference != null && monitoredConference.isHost();
            
            if (AnonymousManager.isAnonymousCall(mSettings, primaryAccount)
                    && !TextUtils.isEmpty(AnonymousManager.getAnonymousCodeForAccount(mSettings, primaryAccount)))
            {
                // Inserts the code after the first four characters. For example, "sip:1234" with
                // code "CC" becomes "sip:CC1234". A URI shorter than four characters would throw
                // here. The code is looked up for primaryAccount, not for the outbound account.
                lOutUri = lOutUri.substring(0, 4) + AnonymousManager.getAnonymousCodeForAccount(mSettings, primaryAccount) + lOutUri.substring(4);
            }

            final String contactDisplayName = dialData.contactDisplayName;
            final CallData.ECallType callType = dialData.callType;
            final CallData.ECallType intercomCallType = dialData.intercomCallType;
            final int heldCallId = holdCallId;
            final Account finalOutboundAccount = lAcc;
            final boolean finalVolAdjusted = volAdjusted;
            
            // Cleared so that featureCompleted dials from lOutUri unless the hold path has
            // prepared a dial in this attempt.
            preparedDial = null;
            // A one-element array, because the anonymous classes can only capture effectively
            // final locals; success() writes it before featureCompleted reads it.
            final boolean[] nativeDialerUi = new boolean[] {false};
            
            final CallFeatureListener listener = new CallFeatureListener()
            {
                @Override
                public void featureCompleted(CallFeatureEvent event)
                {
                	// The event argument is not read; success() passes null when it calls this
                	// directly.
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
                	
                	// A negative id means the dial failed. A synthetic outbound entry with id -1
                	// in STATE_CALLING is written so the attempt still appears in the call log.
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
                	
                    // Volumes saved on ZTE devices are put back only on success, and only when
                    // DND-mode alerting is permitted, matching the condition used for muting.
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
                   

                    // The call is used below without a null check, so getCall must return a call
                    // for every non-negative id.
                    CallData call = stackMgr.getCallManager().getCall(callID);
                    // check if domain and user are the same, add
                    // domain not to confuse the user
                    String extensionLess = compareExtension(lOutUriWithoutClid, finalOutboundAccount.getStr(EAccountSetting.Domain));
                
                    // mark the held call as held by this new call
                    if (heldCallId != -1)
                    {
                        CallData cd = stackMgr.getCallManager().getCall(heldCallId);
                        if (cd != null)
                        {
                            cd.setForcedHoldByVOIPCall(true);
                            cd.setForcedHoldByVOIPCallId(callID);
                        }
                    }

                    // The remote user is shown with the domain appended. For the "Phytter" brand
                    // with a numeric remote user, the bare number is kept instead.
                    if (extensionLess != null)
                    {
                        call.setRemoteUserNoDialPlanApplied(call.getRemoteUser() + "@" + extensionLess);
                        if (Utils.Brands.isBrand(getContext(), "Phytter") && Validator.isNumeric(call.getRemoteUser()))
                        {
                            call.setRemoteUserNoDialPlanApplied(call.getRemoteUser());
                        }
                    }

                    mLastGoodDialledUri = lOutUri;
                    // The call-log number overrides the one set above unless genbandQSfeature
                    // returns true for the remote user.
                    if (getNumberForCallLog() != null)
                    {
                        if (genbandQSfeature(call.getRemoteUser()) == false)
                        {
                            call.setRemoteUserNoDialPlanApplied(getNumberForCallLog());
                        }
                    }

                    fireCallStartedEvent(mCalls.size());

                    updateCallDataAsync(contact, call, contactDisplayName);
                    
                    Log.d("PhoneController", "mCalls size = " + mCalls.size());

                    stackMgr.getSoundManager().requestAudioFocus();
                    // The phone state is set to ringing for every successful outbound dial,
                    // whether or not other calls exist.
                    mPhoneState = IPhoneCtrlEvents.EPhoneState.eRinging;
                    fireOnPhoneStateChanged(mPhoneState, call);
                }
            };
            
            IOutgoingCallActions outgoingCallListener = new IOutgoingCallActions()
            {
                @Override
                public CallData success(boolean proceedWithNativeUi)
                {
                    nativeDialerUi[0] = proceedWithNativeUi;
                    // No call needs holding, so the dial runs at once. The returned call may still
                    // be null if neither getOutgoingCall nor the STATE_NULL scan finds one.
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
			            // A call is being held, so the dial is prepared now and passed to hold()
			            // as the listener. featureCompleted then sees preparedDial and runs
			            // executeDial once the hold completes, so the new call starts only after
			            // the old one is held.
			            CallData prepCallData = null;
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

                        // If hold() refuses, nothing is dialled and null is returned with
                        // mBriaError set.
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
            
            // With the Telecom framework, success() or failed() is called by the framework, so
            // this method returns true before the outcome is known. Without it, success(false)
            // runs synchronously on this thread.
            if (isTelecomFrameworkEnabled())
            {
                getTelecomFramework().outgoingCall(Uri.fromParts("tel", prepareNumberForNativeDialer(dialData.contact), ""),
                        outgoingCallListener);
            }
            else
            {
                outgoingCallListener.success(false);
            }
        }
        
        return true;
    }
}
