package com.lanvino.common.controller.phone;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.collaboration.utils.SimpleVccsConference;
import com.lanvino.common.controller.phone.callsapi.CallsApiImpl;
import com.lanvino.common.controller.phone.telecom.ITelecomFramework;
import com.lanvino.common.controller.phone.utils.AudioOutputHelper;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.core.ISettingsObserver;
import com.lanvino.common.controller.settings.core.Settings;
import com.lanvino.common.controller.video.IVideoCtrlObserver;
import com.lanvino.common.controller.video.VideoData;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.ICallStateObserver;
import com.lanvino.common.permission.PermissionHandler;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.ICallManagerObserver;
import com.lanvino.common.sdkwrapper.SipStackManager;
import com.lanvino.common.sdkwrapper.SoundManager;
import com.lanvino.common.tapi.ITAPISessionObserver;
import com.lanvino.common.uiframework.activities.AbstractActivity;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.DeviceFeatures;
import com.lanvino.common.util.INotificationAction;
import com.lanvino.common.util.IObservable;
import com.lanvino.common.util.LocationTracker;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.SipAddressUtils;
import com.lanvino.common.util.SyncObservableDelegate;
import com.lanvino.common.util.genband.ssd.GenbandCallMode;
import com.lanvino.common.util.http.v2.CpcHttpConnection;
import com.rendator.sdk.pb.Conversation;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PhoneController implements ICallStateObserver, ITAPISessionObserver, ICallManagerObserver, ISettingsObserver, IVideoCtrlObserver, LocationTracker.LocationCallback
{
	private final DeviceFeatures mDeviceFeatures;
	private final Context mContext;

	private SyncObservableDelegate<IPhoneCtrlObserver> mObservers = new SyncObservableDelegate<IPhoneCtrlObserver>();
	private SyncObservableDelegate<IGenericAnalyticsObserver> mGenericAnalyticsObservers = new SyncObservableDelegate<IGenericAnalyticsObserver>();

	protected final List<CallData> mCalls = Collections.synchronizedList( new ArrayList<CallData>() );

	protected String mPrevNumberForCallLog = "";

	protected Settings mSettings;


	private EPhoneAudioOutput mPhoneAudioOutput = EPhoneAudioOutput.eHandsetEarpiece;

	private boolean mIsUserChangedSpeakerMode = false;

	private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

	private SparseBooleanArray mAutoRefreshCallStatisticsMap = new SparseBooleanArray();

	private CallsApiImpl mCallsApi;
	private ITelecomFramework mTelecomFramework;
	private LocationTracker mLocationTracker;
	private volatile boolean mNativeCallRinging;
	private Thread mStartTimerForDtmfThread;
	private boolean mWiredHeadsetWithoutMic;

	private void removeCall( int callId )
	{
		SipStackManager stackManager = getStackManager();
		if( stackManager == null )
		{
			return;
		}

		// Iterating and removing by index is a compound action, so the list's own lock is held;
		// the synchronized wrapper only guards single calls.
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
		// Logs the size even when no call had the id; a missing stack manager returns earlier
		// without logging.
		Log.d( "PhoneController", "Removed call, mCalls size =" + mCalls.size() );
	}

	@Override
	public void onSettingsChanged( Set<ESetting> changedSettings )
	{
		// Only a change to AutoRecordCalls matters here; auto recording starts for every call that
		// is already confirmed and qualifies.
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

	private void playDtmfLocally( int dtmf, boolean withMicMute )
	{
		Log.d( "PhoneController", "playDtmfLocally with mic mute = " + withMicMute + " dtmf = " + dtmf );
		// system "dial pad tones" setting
		if( android.provider.Settings.System.getInt( mContext.getContentResolver(), "dtmf_tone", 1 ) == 0 )
		{
			return;
		}
		// -1 means no digit to play and is ignored without logging.
		if( dtmf == -1 )
		{
			return;
		}
		// Only 0..11 are accepted; anything else is logged and dropped.
		if( dtmf < 0 || dtmf > 11 )
		{
			Log.d( "PhoneController", "Invalid DTMF digit" );
			return;
		}

		final boolean microphoneMuted = isMicrophoneMuted();
		// Mic already muted and no mute timer running: play the tone without touching the mute
		// state.
		if( microphoneMuted && mStartTimerForDtmfThread != null && !mStartTimerForDtmfThread.isAlive() )
		{
			playToneRelativeVolume( dtmf );
			return;
		}

		if( mStartTimerForDtmfThread != null && mStartTimerForDtmfThread.isAlive() )
		{
			Log.d( "PhoneController", "mStartTimerForDtmfThread clear previous one" );
			try
			{
				// Interrupting wakes the earlier timer's sleep, so its finally block runs and
				// restores the mic at once; the join waits at most 3 ms.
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
		// The HTTP request runs on its own thread because Android forbids network I/O on the main
		// thread.
		new Thread( () ->
		{
			String callBackUrl = mSettings.getStr( ESetting.CallBackUrl );
			String callbackServiceId = mSettings.getStr( ESetting.CallBackServiceId );
			String callbackLocalNumber = mSettings.getStr( ESetting.CallBackLocalNumber );
			String callback_userName = mSettings.getStr( ESetting.CallBackUserId );
			String callback_password = mSettings.getStr( ESetting.CallBackPassword );

			// Each placeholder is replaced wherever it appears, e.g. "to=%callbackremotenumber%"
			// with remote number 5551234 becomes "to=5551234"; absent placeholders are skipped.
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

			// The password is masked only when non-empty; replacing an empty string would insert
			// "****" between every character.
			Log.d( "PhoneController", "callBackUrl: " + ( TextUtils.isEmpty( callback_password ) ? callBackUrl : callBackUrl.replace( callback_password, "****" ) ) );
			CpcHttpConnection httpConnection = null;
			BufferedReader in;
			final Integer BUF_SIZE = 1024;

			try
			{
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
					// readLine strips line endings, so the logged response has its lines joined
					// with no separator.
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
		if( EPhoneAudioOutput.eSpeakerPhone == mPhoneAudioOutput )
		{
			Log.d( "PhoneController", "bluetooth: " + isBluetoothConnected() + ", wiredheadset: " + isWiredHeadsetOn() + ", earpiece: " + mDeviceFeatures.getHasEarpiece() );
			Log.d( "PhoneController", "isWiredHeadsetWithoutMic: " + isWiredHeadsetWithoutMic() );
			Log.d( "PhoneController", "is speaker muted: " + isSpeakerMuted() );

			// A VCCS active call or a connecting collaboration counts as a conference, which
			// prefers staying on loudspeaker.
			boolean isConferenceCall = getActiveCall() != null && getActiveCall().isVccsCall()
					|| getCollaborationController().isCollabStatusConnecting();
			if( isConferenceCall )
			{
				mIsUserChangedSpeakerMode = true;
				Log.d( "PhoneController", "isUserChangedSpeakerMode : " + mIsUserChangedSpeakerMode );
			}

			// Leaving the speaker picks, in order: Bluetooth, then earpiece when no wired headset,
			// then the wired headset.
			if( isBluetoothConnected() )
			{
				setPhoneAudioOutput( EPhoneAudioOutput.eBluetooth );
			}
			else if( !isWiredHeadsetOn() && !isWiredHeadsetWithoutMic() )
			{
				// In a conference the earpiece is chosen only if the speaker is muted; otherwise
				// the sound manager toggles the speaker itself.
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

			// Any route other than the loudspeaker gets the speaker unmuted so audio is audible
			// there.
			if( mPhoneAudioOutput != EPhoneAudioOutput.eSpeakerPhone )
			{
				Log.d( "PhoneController", "unmute speaker, , phone audio output: " + mPhoneAudioOutput );
				muteSpeaker( false );
			}
		}
		else
		{
			// Switching to the loudspeaker marks the active call as changed by the user.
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
		// Reports false when the stack or sound manager is absent.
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
		// Returns false for any call id never set, because disabled entries are deleted rather
		// than stored.
		return mAutoRefreshCallStatisticsMap.get( callId );
	}

	public void setAutoRefreshCallStatistics( int callId, boolean autoRefresh )
	{
		// -1 is not a real call id and is ignored.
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
		ITelecomFramework telecomFramework = mTelecomFramework;
		return telecomFramework != null && telecomFramework.isTelecomEnabled();
	}

	protected boolean isAnonymous()
	{
		return false;
	}

	/**
	 * Manual recording always plays the tone; with auto recording on, the PlayRecordingTone
	 * setting decides.
	 */
	private boolean shouldPlayRecordingTone()
	{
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
		// A call that should not be logged restores the previous number for the call log.
		if( !call.getToWriteLog() )
		{
			setNumberForCallLog( mPrevNumberForCallLog );
			return;
		}

		// A suppressed log returns without restoring the previous number.
		if( call.isSuppressLog() )
		{
			Log.d( "PhoneController", "Call Log suppressed" );
			return;
		}
		Disposable disposable = Observable.just( call )
				.flatMapSingle( c ->
				{
					if( c.isVccsCall() )
					{
						String conferenceTitle;
						// The title comes from the monitored conference, then the last monitored
						// one, else it is empty.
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

		// Kept in the composite disposable so the pending write can be disposed together with the
		// others.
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
		Set<AudioOutputHelper.AudioOutputInfo> availableDevices = AudioOutputHelper.getAvailableDevices( mDeviceFeatures, this );
		EPhoneAudioOutput[] outputs = new EPhoneAudioOutput[availableDevices.size()];
		Iterator<AudioOutputHelper.AudioOutputInfo> iterator = availableDevices.iterator();
		int i = 0;
		// Array order follows the iteration order of the returned set.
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
		// A null result and eDefault both end up as earpiece on telephony devices, otherwise
		// loudspeaker.
		if( activeDevice == null )
		{
			Log.e( "PhoneController", "No active audio output devices, setting to default" );
			activeDevice = EPhoneAudioOutput.eDefault;
		}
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

	/**
	 * Drops everything from '@' on and keeps only dialable characters, e.g. "123-45@host" becomes
	 * "12345"; null or empty gives "".
	 */
	private static String prepareNumberForNativeDialer( String number )
	{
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
		// Call park needs the feature flag plus both a non-empty extension and location.
		return mSettings.getBool( ESetting.FeatureCallPark )
				&& !TextUtils.isEmpty( mSettings.getStr( ESetting.CallParkExtension ) )
				&& !TextUtils.isEmpty( mSettings.getStr( ESetting.CallParkLocation ) );
	}

	public boolean isPullCallEnabled()
	{
		return mSettings.getBool( ESetting.FeaturePullCall );
	}

	/**
	 * Returns true once the call is requested; the outcome of the call itself is not reported.
	 */
	public boolean pullCall( Account account )
	{
		if( account == null )
		{
			return false;
		}

		String handoffNumber = account.getStr( EAccountSetting.HandOffNumber );
		if( TextUtils.isEmpty( handoffNumber ) )
		{
			return false;
		}

		// An empty string is passed as the third argument of call.
		call( handoffNumber, account, "", CallData.ECallType.PullCall );
		return true;
	}

	public void connectLocationTracker()
	{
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

	public void pushToVoIP( Account account )
	{
	}

	public interface IGenericAnalyticsObserver
	{

		public void onCallEnded( CallData call, VideoData videoData, Conversation.ConversationStatistics stats, EPhoneAudioOutput phoneAudioOutput );
	}

}
