/*
 * Holds the state of one SIP call as seen by the app: who the remote party is, how the call stands
 * (hold, conference, transfer, recording, media, encryption) and when it started, was answered and
 * ended. The constructors parse the raw remote URI once, through the private extract and clean
 * helpers, into a display name, a user@domain string, a user part and a domain. Most other members
 * are plain flags and values that the call-handling code sets and reads as events arrive.
 * getRemoteDisplayName, getCallDisplayString and toString build UI text from the parsed parts, and
 * a nested AnalyticsData object collects per-call quality data.
 */
package com.lanvino.common.sdkwrapper;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvino.common.R;
import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.util.CrashInDebug;
import com.lanvino.common.util.Log;
import com.rendator.sdk.pb.Conversation;

import java.util.ArrayList;
import java.util.List;

public class CallData {
	/**
	 * Written into mRemoteDomain by setCallType for outgoing intercom calls, in place of a real
	 * domain.
	 */
	public static String INTERCOMTAG = "intercom";
    /**
     * U+FFFD, which getRemoteDisplayName turns back into a literal "%" after URI decoding.
     */
    public static final String UNICODE_REPLACEMENT_CHARACTER = "\uFFFD";
    private static final String LOG_TAG = "CallData";
    /**
     * Values for mDirection; the constructor starts every call as DIRECTION_INCOMING until
     * setDirection changes it.
     */
    public final static int DIRECTION_OUTGOING = 0;
    public final static int DIRECTION_INCOMING = 1;

    private int mCallId;                       // unique call identifier
    private String mRemoteUri;                 // remote URI in sip:user@domain:port and <display name> format
    private String mRemoteUser;               // remote user portion of the URI
    
    private String mRemoteUserWithDomain = ""; // remote user@domain portion of the URI
    private String mRemoteSipDisplayName;      // display name portion of the URI
    private String mContactDisplayName;        // display Name from native contact
    private String mRemoteDomain;              // domain name portion of the URI
    private boolean mOnHold;                   // call is put on hold by me
    private boolean mPreConfHold;              // call was put on hold by me before conference merge
    private boolean mForcedHoldByNativeCall;   // did we force this call for hold(onHold) because of incoming native call
    private boolean mForcedHoldByVOIPCall;     // did we force this call for hold(onHold) because of incoming VOIP call
    private int mForcedHoldByVOIPCallId;       // did we force this call for hold(onHold) because of the call with CallId
    private boolean mIsAboutToBeHeld;		   // call is going to be held
    private boolean mRemoteHold;               // call was put on hold by remote
    private boolean mVideoLocalInited;         // video  was or is in the process of being activated by me
    private boolean mForcedHold;               // call was put on hold because of special telephony event
    private boolean mInConference;             // call is in conference
    private boolean mCallCancelled;            // call was previously CANCELED by remote side
    private boolean mCallRejected;             // call was previously RINGING and call REJECTED by remote side
    private boolean mCallRedirected;           // call was previously RINGING and redirected to another call destination
    private boolean mCallForwarded;            // call was previously RINGING and forwarded to another call destination
    private boolean mCallDispositionVM;        // call with VM disposition if not answered
    private int mStatusCode;                   // status code of call response
    private String mStatusText;                // status text
    private String mCallInfo;                  // raw Call-Info header
    private boolean mIsAudioEncrypted;          // is call audio encrypted(SRTP) - only makes sense when call is connected
    private boolean mIsVideoEncrypted;          // is call video encrypted(SRTP) - only makes sense when call is connected
    private long mCallTimer;                   // clock tick for this call event (not a display timer)
    private long mCallStartTimestamp;          // absolute milliseconds since epoch call was initiated at
    private long mCallAnswerTimestamp;         // absolute milliseconds since epoch call was answered at
    private long mCallDisconnectTimestamp;     // absolute milliseconds since epoch call was ended at;
    private int mDirection;                    // direction 1 incoming call, 0 outgoing call
    private String mContactMethod;             // Number of phone contact used to create this call
    private String mCollabUrl;                 // url of the collaboration session
    private boolean mIsHostedCollab;           // is collaboration url hosted 
    private Account mAccount;                  // account used for this call
    private boolean mIsUserChangedSpeakerMode; // whether the user changed the speaker mode, turn it on or off
    private boolean mBlindTransferInited;      // is blind transfer initiated on this call   
    private int mTransferStatusCode;           // status of transfer
    private boolean suppressLog;
    private String mForwardTo;
    private boolean mCallBeingReplaced;        // IS THIS CALL BEING REPLACED BY ANOTHER CALL ?
    private EMediaStatus audioMediaStatus;     // status of audio stream
    private EMediaStatus videoMediaStatus;     // status of video stream
    private boolean mWasVideoActive;           // has the video turned active during the call
                                               // even if it's closed since.
    private List<Conversation.MediaInfo> remoteMediaInfo;
    private boolean mIsAutoCallRecordStarted;
    private boolean mIsCallRecorded;
    private boolean mAutoAnswered = false;
    private boolean mShowUi = true;
    private boolean mUsingNativeDialerUi = false;
    private boolean toWriteLog = true;
	/**
	 * Boxed so it can be null, and it stays null until setAutoAnswerDelay is called, because the
	 * constructors never set it.
	 */
	private Long mAutoAnswerDelay;
	private boolean mAnswered = false;
    private boolean mSuppressCallUI = false;
	private ECallType mCallType;
	private ECallStates mPrevState;
	/**
	 * setCallState does not move the old value into mPrevState; callers keep the two in step with
	 * setPrevCallState.
	 */
	private ECallStates mState;
	/**
	 * Comes only from the constructor's callSipAccountId argument and has no setter.
	 */
	private int mPushCallAccountId;
	/**
	 * The constructor fills this with the parsed user part, and
	 * setRemoteUserNoDialPlanAppliedForForward fills it with a cleaned user@domain.
	 * getCallDisplayString falls back to it when no display name is known.
	 */
	private String mRemoteUserNoDialPlanApplied;
	private boolean mIsVccsCall;
	private String mSipCallId;
    private boolean isBlocked;
	private boolean mIncomingVideoCall = false;
	
	public String getSessionId() {
		return mSessionId;
	}

	public void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}

	private String mSessionId;

	public String getSipCallId() {
		return mSipCallId;
	}

	public void setSipCallId(String sipCallId) {
		mSipCallId = sipCallId;
	}

	public boolean isIncomingVideoCall() {
		return mIncomingVideoCall;
	}

	public void setIncomingVideoCall(boolean isIncomingVideoCall) {
		mIncomingVideoCall = isIncomingVideoCall;
	}

	public void setIsUserChangedSpeakerMode(boolean isUserChangedSpeakerMode) {
		this.mIsUserChangedSpeakerMode = isUserChangedSpeakerMode;
	}
	
	public boolean isUserChangedSpeakerMode() {
		return mIsUserChangedSpeakerMode;
	}
	
	public boolean isUsingNativeDialerUi() {
		return mUsingNativeDialerUi;
	}

	public void setUsingNativeDialerUi(boolean usingNativeDialerUi) {
		mUsingNativeDialerUi = usingNativeDialerUi;
	}

	public CallData(int callId, String remoteUri, int callSipAccountId ) {
    	Log.d(LOG_TAG, "new callData - callId "+callId+ " remoteUri "+ remoteUri );    	
        mCallId = callId;        
        mRemoteUri = remoteUri;        
        mRemoteSipDisplayName = "";
        // The display name must be extracted before extractUserName runs, because that method
        // falls back to mRemoteSipDisplayName when the cleaned URI has no '@'.
        mRemoteSipDisplayName = extractDisplayName(remoteUri);
        mRemoteUser = "";
        mRemoteUserWithDomain = cleanUsernameAndDomain(remoteUri);
        mRemoteDomain = extractDomain(mRemoteUserWithDomain);
        // Passes cleaned=true because mRemoteUserWithDomain has already been through
        // cleanUsernameAndDomain, which also turns on the display-name fallback.
        mRemoteUser = extractUserName(mRemoteUserWithDomain, true);
        // Keeps the user part as parsed here, so later changes to mRemoteUser (for example from
        // setRemoteUri or setCallType) do not change this copy.
        setRemoteUserNoDialPlanApplied(mRemoteUser);
        
        mStatusCode = 0;
        mStatusText = "";
        mIsAudioEncrypted = false;            
        mIsVideoEncrypted = false;
        mOnHold = false;
        mRemoteHold = false;
        mVideoLocalInited = false;
        mInConference = false;
        mCallCancelled = false;
        mCallRejected = false;
        mForcedHold = false;
        mCallRedirected = false;
        mCallForwarded = false;
        mCallDispositionVM = false;
        mContactDisplayName = "";
        // uptimeMillis is a monotonic tick count that is not tied to wall time, so this is only
        // useful for measuring elapsed time. setCallAnswerTimestamp restarts it.
        mCallTimer = SystemClock.uptimeMillis();

        // Wall-clock epoch milliseconds; the answer and disconnect timestamps stay 0 until their
        // setters are called.
        mCallStartTimestamp = System.currentTimeMillis();
        mCallAnswerTimestamp = 0;
        mCallDisconnectTimestamp = 0;

        mDirection = DIRECTION_INCOMING;
        mAccount = null;
        mCallBeingReplaced = false;
        setAudioMediaStatus(EMediaStatus.NONE);
        setVideoMediaStatus(EMediaStatus.NONE);
        
        setSuppressLog(false);    
        remoteMediaInfo = null;
        
        mCallType = ECallType.Generic;
        mPrevState = ECallStates.STATE_NULL;
        mState = ECallStates.STATE_NULL;
        mPushCallAccountId = callSipAccountId;
        mSipCallId = "";
        isBlocked = false;
    }

	/**
	 * Runs the full URI parse first, then lets an explicit display name replace the one parsed
	 * from the URI.
	 */
	public CallData(int callId, String remoteUri, String remoteDisplayName, int callSipAccountId ) {
		this(callId, remoteUri, callSipAccountId);
    	Log.d(LOG_TAG, "new callData - callId "+callId+ " remoteUri "+ remoteUri +" remotedisplayname = " + remoteDisplayName);   
    	// Only null keeps the parsed name; an empty string still replaces it.
    	if (remoteDisplayName != null)
    		mRemoteSipDisplayName = remoteDisplayName;
    }
	
    public int getCallId() {
        return mCallId;
    }

    public void setCallId(int callId) {
        mCallId = callId;
    }

    public String getRemoteUri() {
        return mRemoteUri;
    }

    public String getRemoteUser() {
        return mRemoteUser;
    }
    
    public String getRemoteUserWithDomain() {
    	return mRemoteUserWithDomain;
    }
    
    public String getRemoteUserNoDialPlanApplied() {
        return mRemoteUserNoDialPlanApplied;
    }

    public void setRemoteUserNoDialPlanApplied(String remoteUserNoDialPlanApplied) {
        mRemoteUserNoDialPlanApplied = remoteUserNoDialPlanApplied;
    }
    
	/**
	 * Unlike the constructor, which stores only the user part, this stores the whole cleaned
	 * user@domain.
	 */
	public void setRemoteUserNoDialPlanAppliedForForward(String remoteUserWithDomain) {
		setRemoteUserNoDialPlanApplied(cleanUsernameAndDomain(remoteUserWithDomain));
	}

    public String getRemoteSipDisplayName() {
        return mRemoteSipDisplayName;
    }
    
    public String getContactDisplayName() {
    	return mContactDisplayName;
    }
    
    /**
     * Prefers the native contact name over the SIP display name, then URI-decodes the result.
     */
    public String getRemoteDisplayName() {
    	String displayName = mRemoteSipDisplayName;
    	if(!TextUtils.isEmpty(mContactDisplayName))
    		displayName = mContactDisplayName;
    	String remoteDisPlayName = Uri.decode((displayName == null || TextUtils.isEmpty(displayName)) ? mRemoteSipDisplayName : displayName);
    	// Uri.decode puts U+FFFD in place of invalid escapes, so a stray "%" in a name shows as
    	// "%" again rather than as the replacement character.
    	remoteDisPlayName = remoteDisPlayName.replace(UNICODE_REPLACEMENT_CHARACTER, "%");
    	return remoteDisPlayName;
    }

    private String removeDomain(String callDisplayString) {
    	int atIndex = 0;
    	if (callDisplayString.contains("@"))
    	{
	    	atIndex = callDisplayString.lastIndexOf("@");
	    	callDisplayString = callDisplayString.substring(0, atIndex);
    	}
    	if (callDisplayString.indexOf("<sip:") > -1) {
    		callDisplayString = callDisplayString.substring(callDisplayString.indexOf("<sip:")+5);
    	} else if (callDisplayString.indexOf("<tel:") > -1) {
    		callDisplayString = callDisplayString.substring(callDisplayString.indexOf("<tel:")+5);
    	}
    	return callDisplayString;
    }
    
    /**
     * Picks the first non-empty source in this order: the remote display name, the user part
     * before any dial plan, then the raw URI. It returns null only when all three are empty. A
     * display name is returned as it is, so displayDomainIfAvailable only affects the two
     * fallbacks.
     */
    public String getCallDisplayString(boolean displayDomainIfAvailable){
    	String callDisplayString = getRemoteDisplayName();
    	if(TextUtils.isEmpty(callDisplayString)) {
        	callDisplayString = getRemoteUserNoDialPlanApplied();
        	if (TextUtils.isEmpty(callDisplayString)){
        		if (TextUtils.isEmpty(getRemoteUri())) {
        			return null;
        		} else {
        			callDisplayString = getRemoteUri();
        	    	if (callDisplayString.indexOf("sip:") > -1) {
        	    		callDisplayString = callDisplayString.substring(callDisplayString.indexOf("sip:")+4);
        	    	} else if (callDisplayString.indexOf("tel:") > -1) {
        	    		callDisplayString = callDisplayString.substring(callDisplayString.indexOf("tel:")+4);
        	    	}
        	    	if (callDisplayString.indexOf(";") > -1)
        	    		callDisplayString = callDisplayString.substring(0, callDisplayString.indexOf(";"));
        	    	if (callDisplayString.indexOf(">") > -1)
        	    		callDisplayString = callDisplayString.substring(0, callDisplayString.indexOf(">"));
        	    	
        	    	// removeDomain also strips a leftover "<sip:" or "<tel:", but here the scheme
        	    	// has already been cut away above.
        	    	if (!displayDomainIfAvailable)
        	    		return removeDomain(callDisplayString);
        	    	return callDisplayString;
        		}
        	} else {
        		// Applies the same scheme, parameter and '>' trimming to the stored user string,
        		// because the forward setter can store a full user@domain there.
        		if (callDisplayString.indexOf("sip:") > -1) {
	        		callDisplayString = callDisplayString.substring(callDisplayString.indexOf("sip:")+4);
	        	} else {
	        		if (callDisplayString.indexOf("tel:") > -1) {
	            		callDisplayString = callDisplayString.substring(callDisplayString.indexOf("tel:")+4);
	            	}
	        	}
        		if (callDisplayString.indexOf(";") > -1)
    	    		callDisplayString = callDisplayString.substring(0, callDisplayString.indexOf(";"));
    	    	if (callDisplayString.indexOf(">") > -1)
    	    		callDisplayString = callDisplayString.substring(0, callDisplayString.indexOf(">"));
        		
        		if (!displayDomainIfAvailable)
        			return removeDomain(callDisplayString);
        		return callDisplayString;
        	}
    	}
    	return callDisplayString;
    }
    
    public void setContactDisplayName(String name) {
    	Log.d(LOG_TAG, "setContactDisplayName "+name); 
    	mContactDisplayName = name;
	}
    
    /**
     * Re-parses a new URI for the user@domain and user parts. mRemoteDomain and
     * mRemoteUserNoDialPlanApplied are left as they were.
     */
    public void setRemoteUri(String remoteUri, boolean cleaned) {
        mRemoteUri = remoteUri;
        // A display name that is already set (from the constructor, setRemoteDisplayName or an
        // earlier URI) is kept. A new one is parsed only when none is known.
        if (TextUtils.isEmpty(mRemoteSipDisplayName)) {
        	mRemoteSipDisplayName = extractDisplayName(remoteUri);
        }
        mRemoteUserWithDomain = cleanUsernameAndDomain(remoteUri);
        // The value passed is already cleaned. With cleaned=false, extractUserName cleans it a
        // second time and skips the display-name fallback.
        mRemoteUser = extractUserName(mRemoteUserWithDomain, cleaned);
    }

    public void setRemoteDisplayName(String remoteSipDisplayName) {
        mRemoteSipDisplayName = remoteSipDisplayName;
    }

    public String getRemoteDomain() {
        return mRemoteDomain;
    }

    public void setRemoteDomain(String remoteDomain) {
        mRemoteDomain = remoteDomain;
    }

    public boolean getOnHold() {
        return mOnHold;
    }

    public void setOnHold(boolean onHold) {
        mOnHold = onHold;
    }
    
    public boolean getPreConfHold(){
    	return mPreConfHold;
    }
    
    public void setPreConfHold(boolean preConfHold){
    	mPreConfHold = preConfHold;
    }

    public boolean getRemoteHold() {
        return mRemoteHold;
    }

    public void setRemoteHold(boolean remoteHold) {
        mRemoteHold = remoteHold;
    }
    
    public void setForcedHoldByNativeCall(boolean forceHold) {
        mForcedHoldByNativeCall = forceHold;
    }

    public boolean getForcedHoldByNativeCall() {
        return mForcedHoldByNativeCall;
    }
    
    public void setForcedHoldByVOIPCall(boolean forceHold) {
        mForcedHoldByVOIPCall = forceHold;
    }

    public boolean getForcedHoldByVOIPCall() {
        return mForcedHoldByVOIPCall;
    }
    
    public void setForcedHoldByVOIPCallId(int forceHoldCallId) {
        mForcedHoldByVOIPCallId = forceHoldCallId;
    }

    public int getForcedHoldByVOIPCallId() {
        return mForcedHoldByVOIPCallId;
    }

    public boolean isVideoLocalInited() {
        return mVideoLocalInited;
    }

    public void setVideoLocalInited(boolean videoLocalInited) {
        mVideoLocalInited = videoLocalInited;
    }

    public void setForcedHold(boolean forcedHold) {
        mForcedHold = forcedHold;
    }

    public boolean getForcedHold() {
        return mForcedHold;
    }

    public boolean getInConference() {
        return mInConference;
    }

    public void setInConference(boolean inConference) {
        mInConference = inConference;
        // The analytics flag is only ever set to true here, so it records that the call was in a
        // conference at some point, even after the call leaves it.
        if (inConference)
        	mAnalyticsData.setWasInConference(inConference);
    }

    public boolean getCallCancelled() {
        return mCallCancelled;
    }

    public void setCallCancelled(boolean callCancelled) {
        mCallCancelled = callCancelled;
    }

    public boolean getCallRejected() {
        return mCallRejected;
    }

    public void setCallRejected(boolean callRejected) {
        mCallRejected = callRejected;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }

    public String getStatusText() {
        return mStatusText;
    }

    public void setStatusText(String statusText) {
        mStatusText = statusText;
    }

    public Boolean getIsAudioEncrypted() {
        return mIsAudioEncrypted;
    }

    public void setIsAudioEncrypted(Boolean isEncrypted) {
        mIsAudioEncrypted = isEncrypted;
    }

    public Boolean getIsVideoEncrypted() {
        return mIsVideoEncrypted;
    }

    public void setIsVideoEncrypted(Boolean isEncrypted) {
        mIsVideoEncrypted = isEncrypted;
    }

    public ECallStates getCallState() {
        return mState;
    }

    public void setCallState(ECallStates callState) {
        mState = callState;
    }
    
    public ECallStates getPrevCallState() {
    	return mPrevState;
    }
    
    public void setPrevCallState(ECallStates callState) {
    	mPrevState = callState;
    }   
    public long getCallTimer() {
        return mCallTimer;
    }
    
    public void setCallStartTimestamp(long t) {
    	mCallStartTimestamp = t;
    }
    
    public long getCallStartTimestamp() {
    	return mCallStartTimestamp;
    }
    
    /**
     * Restarts mCallTimer at the answer, so from then on getCallTimer measures talk time instead
     * of time since the call was created.
     */
    public void setCallAnswerTimestamp(long t) {
        mCallAnswerTimestamp = t;
        mCallTimer = SystemClock.uptimeMillis();
    }
    
    public long getCallAnswerTimestamp() {
    	return mCallAnswerTimestamp;
    }
    
    public void setCallDisconnectTimestamp(long t) {
        mCallDisconnectTimestamp = t;
    }
    
    public long getCallDisconnectTimestamp() {
    	return mCallDisconnectTimestamp;
    }
    
    public void setDirection(int dir) {
        mDirection = dir;
    }
    
    public int getDirection() {
        return mDirection;
    }

    public void setContactMethod(String contactMethod) {
        mContactMethod = contactMethod;
    }
    
    public String getContactMethod() {
        return mContactMethod;
    }
    
    public String getCollabUrl() {
    	return mCollabUrl;
    }
    
    public void setCollabUrl(String collabUrl) {
    	mCollabUrl = collabUrl;
    }
    
    public boolean isHostedCollab() {
    	return mIsHostedCollab;
    }
    
    public void setHostedCollab(boolean isHostedCollab) {
    	mIsHostedCollab = isHostedCollab;
    }
    
    public boolean isVccsCall() {
        return mIsVccsCall;
    }
    
    public void setVccsCall(boolean isVccsCall) {
    	mIsVccsCall = isVccsCall;
    }
    
    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }
    
    public boolean isSuppressCallUI() {
		return mSuppressCallUI;
	}

	public void setSuppressCallUI(boolean suppressCallUI) {
		mSuppressCallUI = suppressCallUI;
	}

    private String extractDisplayName(String remoteUri) {
        String displayName = remoteUri.trim();
        // no '@', no display name
        if (!displayName.contains("@")) {
            return "";
        }
        // get display name
        int idx = displayName.indexOf("sip:");
        if (idx >= 0) {
        	displayName = displayName.substring(0, idx);
        	idx = displayName.indexOf("<");
        	if (idx >= 0) {
        		displayName = displayName.substring(0, idx);
        	}
        } else {
        	idx = displayName.indexOf("tel:");
        	if (idx >= 0) {
        		displayName = displayName.substring(0, idx);
        		idx = displayName.indexOf("<");
        		if (idx >= 0) {
        			displayName = displayName.substring(0, idx);
        		}
        	}
        }
        // The quote step removes the first and last characters whenever the name starts with '"',
        // assuming the closing quote is last.
        displayName = displayName.trim();
        // remove quotes
        if (!displayName.isEmpty() && (displayName.charAt(0) == '"')) {
        	displayName = displayName.substring(1, displayName.length() - 1);
        }
        Log.d(LOG_TAG, "extractDisplayName displayName " + displayName);
        // return result
        return displayName;
    }
    
    /**
     * Takes everything before the last '@' as the user. An '@' at index 0 counts as no domain.
     * With no usable '@' and cleaned=true, it returns the display name if there is one; otherwise
     * it returns the whole string.
     */
    private String extractUserName(String remoteUri, boolean cleaned) {
    	String remoteUserWithDomain = remoteUri;
    	
    	if (!cleaned)
    		remoteUserWithDomain = cleanUsernameAndDomain(remoteUri);
    	
        String userName = remoteUserWithDomain;

        int idx = remoteUserWithDomain.lastIndexOf("@");
        if (idx > 0) {
            userName = remoteUserWithDomain.substring(0, idx);
        } else if(cleaned) {
                if (!TextUtils.isEmpty(mRemoteSipDisplayName)) {
                    userName = mRemoteSipDisplayName;
                }
        }
        Log.d(LOG_TAG, "extractUserName: userName = " + userName);
        return userName;
    }

    private String extractDomain(String remoteUserWithDomain) {
        String domain = "";
        int idx = remoteUserWithDomain.indexOf("@");
        if (idx > 0) {
            domain = remoteUserWithDomain.substring(idx + 1);
        }
        return domain;
    }

    private String cleanUsernameAndDomain(String uri) {
    	int prefixIndex = uri.indexOf("sip:");
    	String remoteUri = uri;
    	if (prefixIndex >= 0) {
    		// Looks for '>' only after the scheme, so a '>' in the display name part does not cut
    		// the URI short.
    		int postfixIndex = remoteUri.indexOf('>', prefixIndex+4);
    		if(postfixIndex!=-1)
    			remoteUri = remoteUri.substring(0, postfixIndex);
    		prefixIndex += "sip:".length();
    		remoteUri = remoteUri.substring(prefixIndex);
    	} else {
    		prefixIndex = remoteUri.indexOf("tel:");
    		if (prefixIndex>=0) {
    			prefixIndex += 4;
	    		int postfixIndex = remoteUri.indexOf('>', prefixIndex);
	    		if(postfixIndex!=-1)
	    			remoteUri = remoteUri.substring(0, postfixIndex);
	    		remoteUri = remoteUri.substring(prefixIndex);
    		}
    	}
    	// Escapes are decoded before the ';' handling, so an escaped ';' becomes a real separator
    	// and is removed as a parameter.
    	remoteUri = replaceEscapedCharSequence(remoteUri);
    	// Parameters are removed only when an '@' is present. Before '@', the user parameters are
    	// cut out and the domain is kept. After '@', everything from the ';' on is dropped. A
    	// string with no '@' keeps its ';' text.
    	if(remoteUri.contains(";")){//remove options ;
    		int semicolonIndex = remoteUri.indexOf(';');
    		if(remoteUri.contains("@")){
    			int atIndex = remoteUri.indexOf('@');
    			if(semicolonIndex<atIndex)
    				remoteUri = remoteUri.substring(0,semicolonIndex) + remoteUri.substring(atIndex);
    			else
    				remoteUri = remoteUri.substring(0,atIndex) + remoteUri.substring(atIndex,semicolonIndex);
    		}
    	}
    	return remoteUri;
    }

    /**
     * Resolves the SIP URI's escape character sequence to the specified character.
     * @param stringValue Specified SIP URI.
     * @return String denoting the SIP URI where the escape sequence is replaced
     * 		   with a character.
     */
    private String replaceEscapedCharSequence(String stringValue) {
        String escapedStringValue = stringValue;
        boolean canContinue = true;
        int position = 0;
        int sequenceStartPosition = 0;
        int uriLength = 0;
        String escapedString = "";
        String replaceWith = "";
        while (canContinue) {
            // find the position of the '%'
            sequenceStartPosition = escapedStringValue.indexOf('%', position);
            uriLength = escapedStringValue.length();
            // A '%' starting within the last three characters ends the scan. For "bob%41x" (length
            // 7), the '%' at index 3 is not past 3, so "%41" is decoded and the result is "bobAx".
            if (sequenceStartPosition == (-1)
                    || sequenceStartPosition > (uriLength - 4)) {
                canContinue = false;
            } else {
                escapedString = escapedStringValue.substring(sequenceStartPosition, sequenceStartPosition + 3);
                replaceWith = decodeEscapedText(escapedString);
                if (!TextUtils.isEmpty(replaceWith)) {
               		// String.replace swaps every copy of this escape at once. An escape that fails
               		// to decode is left in place.
               		escapedStringValue = escapedStringValue.replace(escapedString, replaceWith);
                }
                // Restarts just past the '%' that was handled. Because the string may have shrunk,
                // later escapes are found again by indexOf rather than by a fixed offset.
                position = sequenceStartPosition + 1;
            }
        }
        return escapedStringValue;
    }

    /**
     * Decodes the escaped SIP URI characters.
     * @param escapedText Escaped text.
     * @return String denoting the decoded text.
     */
    private String decodeEscapedText(String escapedText) {
        // Reads the two characters after '%' as hex. Input that is not hex, such as "%zz", is
        // reported through CrashInDebug and returns "", so the caller leaves the text unchanged.
        String result = "";
        String escapedValue = escapedText.substring(1, escapedText.length());
        try {
        	int sipValue = Integer.parseInt(escapedValue, 16);
        	byte[] sipBytes = new byte[1];
            // Keeps only the low byte and builds a one-byte String with the platform default
            // charset, so a value above 0x7F may not map to a single readable character.
            sipBytes[0] = (byte) (sipValue & 0xff);
			result = new String(sipBytes);
        } catch (Exception ex) {
        	CrashInDebug.with(LOG_TAG, "Error trying to parse escaped value in the "
        						+ "SIP username - ", ex);
        }
        return result;
    }

    public void setAccount(Account account) {
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    public String getCallInfo() {
        return mCallInfo;
    }

    public void setCallInfo(String callInfo) {
        mCallInfo = callInfo;
    }
    
    public void setCallRedirected(boolean callRedirected) {
        mCallRedirected = callRedirected;
    }

    public boolean getCallRedirected() {
        return mCallRedirected;
    }

    public void setCallDispositionVM(boolean callDispositionVM) {
        mCallDispositionVM = callDispositionVM;
    }

	/**
	 * A call counts as voicemail when the contact display name equals the localized voicemail
	 * string exactly.
	 */
	public boolean isVoiceMail(Context context) {
		String voicemail = context.getString(R.string.tVoiceMail);
		return TextUtils.equals(getContactDisplayName(), voicemail);
	}
    
    public boolean isCallDispositionVM() {
        return mCallDispositionVM;
    }

	public boolean isSuppressLog() {
		return suppressLog;
	}

	public void setSuppressLog(boolean suppressLog) {
		this.suppressLog = suppressLog;
	}

	public String getForwardTo() {
		return mForwardTo;
	}

	public void setForwardTo(String forwardTo) {
		mForwardTo = forwardTo;
	}

	public void setBlindTransferInited(boolean blindTransferInited) {
		mBlindTransferInited = blindTransferInited;		
	}

	public boolean isBlindTransferInited() {
		return mBlindTransferInited;
	}

	public void setTransferStatus(int transferStatusCode) {
		mTransferStatusCode = transferStatusCode;		
	}
	
	public int getTransferStatus() {
		return mTransferStatusCode;
	}
	
	public boolean isTransferPossible() {
		// transfer is possible when the status is:
		// 0   - no transfer in progress
		// 404 (Not Found)
		// 486 (Busy Here)
        // 487 (Request Terminated)
		// 500 (Server Internal Error)
		if (mTransferStatusCode == 0 ||
		    mTransferStatusCode == 404 ||
		    mTransferStatusCode == 486 ||
            mTransferStatusCode == 487 ||
		    mTransferStatusCode == 500 )
		{
			return true;
		} 
		else
		{
			return false;
		}
	}

	public EMediaStatus getAudioMediaStatus() {
		return audioMediaStatus;
	}

	public void setAudioMediaStatus(EMediaStatus audioMediaStatus) {
		this.audioMediaStatus = audioMediaStatus;
	}

	public EMediaStatus getVideoMediaStatus() {
		return videoMediaStatus;
	}
	
	public boolean getWasVideoActive() {
		return mWasVideoActive;
	}

	/**
	 * mWasVideoActive is set once the status reaches ACTIVE and is never cleared here, so it still
	 * reports video after the stream stops.
	 */
	public void setVideoMediaStatus(EMediaStatus videoMediaStatus) {
		this.videoMediaStatus = videoMediaStatus;
		if (videoMediaStatus == EMediaStatus.ACTIVE)
			mWasVideoActive = true;
	}


	public boolean isCallBeingReplaced() {
		return mCallBeingReplaced;
	}

	public void setCallBeingReplaced(boolean callBeingReplaced) {
		mCallBeingReplaced = callBeingReplaced;
	}

	public List<Conversation.MediaInfo> getRemoteMediaInfo() {
		return remoteMediaInfo;
	}

	/**
	 * Stores its own list holding the same MediaInfo references, so later changes to the caller's
	 * list do not show here. A null or empty input stores null, so readers must check for null,
	 * not for emptiness.
	 */
	public void setRemoteMediaInfo(List<Conversation.MediaInfo> remoteMediaInfo) {
		if(remoteMediaInfo != null && remoteMediaInfo.size()>0){
			this.remoteMediaInfo = new ArrayList<Conversation.MediaInfo>(remoteMediaInfo.size());
		 	for(Conversation.MediaInfo mediainfo : remoteMediaInfo){
		 		this.remoteMediaInfo.add(mediainfo);
		 	}
		}
		else
			this.remoteMediaInfo = null;
	}
	
	public boolean isAboutToBeHeld() {
		return mIsAboutToBeHeld;
	}

	public void setIsAboutToBeHeld(boolean isAboutToBeHeld) {
		this.mIsAboutToBeHeld = isAboutToBeHeld;
	}
	    

	public void setCallRecorded(boolean isCallRecorded) {
		mIsCallRecorded = isCallRecorded;		
	}
	
	public boolean isCallRecorded() {
		return mIsCallRecorded;		
	}

	public void setAutoRecordStarted(boolean isAutoCallRecordStarted) {
		mIsAutoCallRecordStarted = isAutoCallRecordStarted;		
	}
	
	public boolean isAutoRecordStarted() {
		return mIsAutoCallRecordStarted;		
	}
	
	/**
	 * Created with the object; setInConference relies on it being non-null, and field initializers
	 * run before either constructor body.
	 */
	private AnalyticsData mAnalyticsData = new AnalyticsData();

	/**
	 * Call information collected for analytics.
	 */
	public static class AnalyticsData {
		/**
		 * These flags and strings are filled by code outside this class. The strings start empty,
		 * not null.
		 */
		private boolean mIsOneWayAudioObserved;
		private boolean mNetworkAddrChanged;
		private boolean mWasInConference;
		
		private String mVQmonReport = "";
		private String mAudioCodec = "";
		private String mVideoCodec = "";
		

		public boolean isOneWayAudio() {
			return mIsOneWayAudioObserved;
		}
		public void setOneWayAudio(boolean isOneWayAudio) {
			this.mIsOneWayAudioObserved = isOneWayAudio;
		}
		

		public void setVQmonReport(String szVQmonReport) {
			this.mVQmonReport = szVQmonReport;
		}
		public String getVQmonReport() {
			return mVQmonReport;
		}
		

		public void setNetworkAddressChanged(boolean isAddrChanged) {
			mNetworkAddrChanged = isAddrChanged;
		}
		public boolean isNetworkAddressChanged() {
			return mNetworkAddrChanged;
		}
		
		public void setWasInConference(boolean wasInConference) {
			mWasInConference = wasInConference;
		}
		public boolean wasInConference() {
			return mWasInConference;
		}

		public String getAudioCodec() {
			return mAudioCodec;
		}
		public String getVideoCodec() {
			return mVideoCodec;
		}
		public void setAudioCodec( String codecName) {
			mAudioCodec = codecName;
		}
		public void setVideoCodec( String codecName) {
			mVideoCodec = codecName;
		}

	}	
	public AnalyticsData getAnalyticsData() {
		return mAnalyticsData;
	}
	public boolean isAutoAnswered() {
		return mAutoAnswered;
	}
	public void setAutoAnswered(boolean autoAnswered) {
		mAutoAnswered = autoAnswered;
	}
	public Long getAutoAnswerDelay() {
		return mAutoAnswerDelay;
	}
	public void setAutoAnswerDelay(Long autoAnswerDelay) {
		mAutoAnswerDelay = autoAnswerDelay;
	}

	/**
	 * Generic is the default set by the constructor; the two INTERCOM values trigger the identity
	 * reset in setCallType.
	 */
	public enum ECallType { Generic, INTERCOM_1TO1, INTERCOM_1TOMANY, PullCall }
	
    public ECallType getCallType() {
    	return mCallType;
    }
    
    public void setToWriteLog(boolean writeLog) {
    	toWriteLog = writeLog;
    }

   public boolean getToWriteLog() {
    	return toWriteLog;
    }
	
	/**
	 * For outgoing intercom calls this clears the remote name, user and user@domain, and sets the
	 * domain to INTERCOMTAG. Direction must be set to outgoing before this call, since the default
	 * is incoming and no reset happens then.
	 */
	public void setCallType(ECallType callType) {
		mCallType = callType;
		if (mCallType == ECallType.INTERCOM_1TOMANY ||
				mCallType == ECallType.INTERCOM_1TO1) {
			if (mDirection == DIRECTION_OUTGOING) {
				mRemoteDomain = INTERCOMTAG;
				mRemoteSipDisplayName = "";
				mRemoteUserWithDomain = "";
				mRemoteUser = "";
			}
		}
	}

	public int getPushCallSipAccountId() {
		return mPushCallAccountId;
	}
	
	/**
	 * Uses the display string with the domain kept, or "Unknown call" when getCallDisplayString
	 * returns null, followed by a newline and the state name.
	 */
	@Override
	public String toString() {
		String callDisplayString = getCallDisplayString(true);
		String stateString = getCallState() == null ? "Unknown state" :getCallState().name();
		return (callDisplayString == null ? "Unknown call" : callDisplayString.trim()) + "\n" + stateString;
	}

 public boolean isCallForwarded() {
	return mCallForwarded;
}

 public void setCallForwarded(boolean callForwarded) {
	mCallForwarded = callForwarded;
}
	
	public void setAnswered(){
		mAnswered = true;
	}
	
	public boolean getAnswered(){
		return mAnswered;
	}
	public boolean getShowUi() {
		return mShowUi;
	}

	public void setShowUi(boolean showUi) {
		this.mShowUi = showUi;
	}

	/**
	 * Two CallData objects are equal whenever their call ids match, whatever their other fields
	 * hold.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof CallData && ((CallData)o).getCallId() == this.getCallId();
	}
}
