/*
 * Keeps a per-call snapshot of state for one call id, filled from CallData and VideoData. Each
 * update overload first rejects data carrying a different call id, then copies field by field and
 * returns true only when a compared field changed, so callers can skip refreshes when nothing
 * moved. update(CallData) maps the detailed call state to the coarser ECallState, builds the
 * search and display strings, and records the timer base that the elapsed-time getters measure
 * from. Equality and hashing use the call id alone.
 */
package com.lanvino.common.controller.phone.callsapi;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.im.ImpsUtils;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.video.VideoData;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.observers.EMediaStatus;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.phone.PhoneNumberUtils;

public class CallInfo {
    private static final String TAG = "CallInfo";

    /**
     * Base for converting seconds to minutes and minutes to hours; TIME_BASE_60 / 6 gives 10, the
     * threshold below which getCallTimeStr pads a field with a leading zero.
     */
    public static final int TIME_BASE_60       = 60;
    /**
     * Evaluates to 3600; getCallTimeStr compares a seconds count against it and divides by it.
     */
    public static final int HOUR_IN_MILLIS     = TIME_BASE_60 * TIME_BASE_60;
    public static final int MILLIS_CALC_OFFSET = 1000 / 2;

    private int callId;
    /**
     * Null until update(CallData) runs, and set back to null whenever getCallState meets a call
     * state it does not map.
     */
    private ECallState mState;
    private EMediaStatus mAudioMediaStatus;
    private Account mAccount;
    private String mRemoteUri;
    private String mRemoteUser;
    /**
     * The remote user, or the user combined with the remote domain when one is present; recomputed
     * only when the remote user itself changes.
     */
    private String mSearchData;
    private String mRemoteDisplayName;
    private String mRemoteDisplayString;
    private String mStatusText;
    private boolean mLocalHold;
    private boolean mRemoteHold;
    private boolean mConference;
    private boolean mAudioEncrypted;
    private boolean mIsTransferPossible;
	private boolean mVideo;
    private boolean mReceivingVideo;
    private boolean mSendingVideo;
    private boolean mVideoRejected;
    /**
     * Base for the elapsed-time getters, copied from CallData.getCallTimer on every update.
     */
    private long mCallTimeStart;
    private int mStatusCode;
    /**
     * getCallState treats 0 as outgoing and any other value as incoming.
     */
    private int mDirection;
    private boolean mSuppressedLog;
    private boolean mCanceled;
    private boolean mRedirected;
    private boolean mDispositionVM;
    private boolean mIsVccsCall;
    private boolean mIsAutoAnswer;
    private boolean mIncomingVideoCall;
    private boolean mUsingNativeDialerUi;
    private int mPushCallSipAccountId;

	/**
	 * Leaves every other field at its default, so getState returns null and all flags are false
	 * until an update runs.
	 */
	public CallInfo(int callId) {
        this.callId = callId;
    }

	/**
	 * callId must be assigned before the updates, because each update returns early when the
	 * data's id differs from it.
	 */
	public CallInfo(int callId, CallData callData, VideoData videoData) {
		this.callId = callId;
		update(callData);
		update(videoData);
	}

	/**
	 * Update this call info based on given call data.
	 *
	 * @param data Data to apply from.
	 * @return True if any val has changed, false otherwise.
	 */
	public boolean update(CallData data) {
        // Data for another call is ignored entirely: nothing is copied and the result is false.
        if (callId != data.getCallId()) {
			Log.w(TAG, "update - CallData callId is not matching");
            return false;
        }

		boolean isChangesFound = false;

		ECallState state = getCallState(data);
		if (state != mState) {
			mState = state;
			isChangesFound = true;
		}

		EMediaStatus audioMediaStatus = data.getAudioMediaStatus();
		if (audioMediaStatus != mAudioMediaStatus) {
			mAudioMediaStatus = audioMediaStatus;
			isChangesFound = true;
		}

		// Copied unconditionally and never counted as a change, so an account switch alone does
		// not make update return true.
		mAccount = data.getAccount();

		if (!TextUtils.equals(data.getRemoteUri(), mRemoteUri)) {
            mRemoteUri = data.getRemoteUri();
			isChangesFound = true;
        }

		if (!TextUtils.equals(data.getRemoteUserNoDialPlanApplied(), mRemoteUser)) {
			// Search data starts as the bare user and is widened only when a domain is present,
			// after the domain passes through ImpsUtils.removePortFromDomain. A change of domain
			// alone does not enter this branch, so mSearchData can keep the older domain until the
			// user also changes.
			mSearchData = mRemoteUser = data.getRemoteUserNoDialPlanApplied();
			if (!TextUtils.isEmpty(data.getRemoteDomain())) {
                final String domain = ImpsUtils.removePortFromDomain(data.getRemoteDomain());			    
				mSearchData = ImpsUtils.getAddressWithDomain(mRemoteUser, domain);
            }
			isChangesFound = true;
		}

		final String remoteDisplayName = getRemoteDisplayName(data);
		if (!TextUtils.equals(remoteDisplayName, mRemoteDisplayName)) {
			mRemoteDisplayName = remoteDisplayName;
			isChangesFound = true;
		}

		// The ShowUriDomain setting is read on every update, so toggling it takes effect with the
		// next call data update.
		String callDisplayString = data.getCallDisplayString(BriaGraph.INSTANCE.getSettings().getBool(ESetting.ShowUriDomain));
		if (!TextUtils.equals(callDisplayString, mRemoteDisplayString)) {
			mRemoteDisplayString = callDisplayString;
			isChangesFound = true;
		}

		if (data.getOnHold() != mLocalHold) {
			mLocalHold = data.getOnHold();
			isChangesFound = true;
		}

		if (data.getRemoteHold() != mRemoteHold) {
			mRemoteHold = data.getRemoteHold();
			isChangesFound = true;
		}

		if (data.getInConference() != mConference) {
			mConference = data.getInConference();
			isChangesFound = true;
		}

		if (data.getIsAudioEncrypted() != mAudioEncrypted) {
			mAudioEncrypted = data.getIsAudioEncrypted();
			isChangesFound = true;
		}

		if (data.isTransferPossible() != mIsTransferPossible) {
			mIsTransferPossible = data.isTransferPossible();
			isChangesFound = true;
		}

		if (data.getStatusCode() != mStatusCode) {
			mStatusCode = data.getStatusCode();
			isChangesFound = true;
		}

		if (!TextUtils.equals(data.getStatusText(), mStatusText)) {
			mStatusText = data.getStatusText();
			isChangesFound = true;
		}

		if (data.getDirection() != mDirection) {
			mDirection = data.getDirection();
			isChangesFound = true;
		}

		if (data.getCallCancelled() != mCanceled) {
			mCanceled = data.getCallCancelled();
			isChangesFound = true;
		}

		if (data.isSuppressLog() != mSuppressedLog) {
			mSuppressedLog = data.isSuppressLog();
			isChangesFound = true;
		}

		if (data.getCallRedirected() != mRedirected) {
			mRedirected = data.getCallRedirected();
			isChangesFound = true;
		}

		if (data.isCallDispositionVM() != mDispositionVM) {
			mDispositionVM = data.isCallDispositionVM();
			isChangesFound = true;
		}

        if (data.getPushCallSipAccountId() != mPushCallSipAccountId) {
            mPushCallSipAccountId = data.getPushCallSipAccountId();
			isChangesFound = true;
        }

		if (data.isVccsCall() != mIsVccsCall) {
			mIsVccsCall = data.isVccsCall();
			isChangesFound = true;
		}

        if (data.isAutoAnswered() != mIsAutoAnswer) {
            mIsAutoAnswer = data.isAutoAnswered();
            isChangesFound = true;
        }

        if (data.isIncomingVideoCall() != mIncomingVideoCall) {
            mIncomingVideoCall = data.isIncomingVideoCall();
            isChangesFound = true;
        }

        if (data.isUsingNativeDialerUi() != mUsingNativeDialerUi) {
            mUsingNativeDialerUi = data.isUsingNativeDialerUi();
            isChangesFound = true;
        }

		// Assigned last and outside the change tracking, so a new timer value alone still returns
		// false.
		mCallTimeStart = data.getCallTimer();

		return isChangesFound;
    }

	/**
	 * Collapses the detailed call states into four phases. NULL, EARLY and CONNECTING depend on
	 * direction, CALLING is outgoing and INCOMING is incoming. CONFIRMED and ON_HOLD are both
	 * active, and DISCONNECTED is ended. Any other value falls to the default branch and yields
	 * null.
	 */
	private ECallState getCallState(CallData data) {
		ECallState state = null;

		// direction 0 marks an outgoing call
        switch (data.getCallState()) {
            case STATE_NULL:
            case STATE_EARLY:
				state = data.getDirection() == 0 ? ECallState.OUTGOING : ECallState.INCOMING;
                break;
            case STATE_CALLING:
				state = ECallState.OUTGOING;
                break;
            case STATE_INCOMING:
				state = ECallState.INCOMING;
                break;
            case STATE_CONNECTING:
				state = data.getDirection() == 0 ? ECallState.OUTGOING : ECallState.INCOMING;
                break;
            case STATE_CONFIRMED:
				state = ECallState.ACTIVE;
                break;
            case STATE_DISCONNECTED:
				state = ECallState.ENDED;
                break;
            case STATE_ON_HOLD:
				state = ECallState.ACTIVE;
                break;
            default:
                break;
        }
		return state;
		}

	public boolean isIncoming() {
		return mState == ECallState.INCOMING;
	}

	/**
	 * Prefers the formatted display name. An empty result becomes a single space, which then
	 * selects the fallback, so empty and " " behave alike. The fallback is the formatted remote
	 * user, prefixed by the contact method and ": " when one exists. For example, method "Work"
	 * gives "Work: " followed by the formatted user.
	 */
	private String getRemoteDisplayName(final CallData data) {
		String displayName = PhoneNumberUtils.getFormattedNumber(data.getRemoteDisplayName(), false);
		if (TextUtils.isEmpty(displayName)) {
			displayName = " ";
		}

		if (displayName.equals(" ")) {
			if (!TextUtils.isEmpty(data.getContactMethod())) {
				displayName = data.getContactMethod() + ": " + PhoneNumberUtils.getFormattedNumber(data.getRemoteUser(), false);
			}
			else {
				displayName = PhoneNumberUtils.getFormattedNumber(data.getRemoteUser(), false);
			}
		}
		return displayName;
	}

	/**
	 * Update this call info based on given VideoData.
	 *
	 * @param data Data to apply from.
	 * @return True if any val has changed, false otherwise.
	 */
	public boolean update(VideoData data) {
		if (callId != data.getCallId()) {
			Log.w(TAG, "update - VideoData callId is not matching");
			return false;
		}

		boolean isChangesFound = false;

		// Both Inited and Started count as video; every other video state clears the flag.
		boolean video = (data.getState() == VideoData.EVideoState.Started || data.getState() == VideoData.EVideoState.Inited);
		if (video != mVideo) {
			mVideo = video;
			isChangesFound = true;
		}

		if (data.getReceivingVideo() != mReceivingVideo) {
			mReceivingVideo = data.getReceivingVideo();
			isChangesFound = true;
        }

        if (data.getSendLocalVideo() != mSendingVideo) {
            mSendingVideo = data.getSendLocalVideo();
			isChangesFound = true;
        }

		boolean videoRejected = data.getVideoRejected();
		if (videoRejected != mVideoRejected) {
			mVideoRejected = videoRejected;
			isChangesFound = true;
		}

		return isChangesFound;
    }

	public int getCallId() {
		return callId;
    }

	public void setCallId(int callId) {
		this.callId = callId;
    }

	public ECallState getState() {
        return mState;
    }

	/**
	 * Setters write fields directly without change tracking. The next update(CallData) compares
	 * the call data against these values, so a manual value that differs from the data is
	 * overwritten and reported as a change.
	 */
	public void setState(ECallState state) {
        this.mState = state;
    }

	public EMediaStatus getAudioMediaStatus() {
		return mAudioMediaStatus;
    }

	public Account getAccount() {
        return mAccount;
    }

	public String getRemoteUri() {
		return mRemoteUri;
    }

	public void setRemoteUri(String remoteUri) {
        this.mRemoteUri = remoteUri;
    }

	public String getRemoteUser() {
        return mRemoteUser;
    }

	public String getSearchData() {
		return mSearchData;
    }

	public String getRemoteDisplayName() {
		return mRemoteDisplayName;
    }

	public void setRemoteDisplayName(String name) {
		mRemoteDisplayName = name;
    }

	public String getRemoteDisplayString() {
		return mRemoteDisplayString;
	}

	public void setRemoteDisplayString(String str) {mRemoteDisplayString = str;}

	public boolean isLocalHold() {
        return mLocalHold;
    }

	public void setLocalHold(boolean localHold) {
        this.mLocalHold = localHold;
    }

	public boolean isRemoteHold() {
        return mRemoteHold;
    }

	public void setRemoteHold(boolean remoteHold) {
        this.mRemoteHold = remoteHold;
    }

	public boolean isConference() {
        return mConference;
    }

	public void setConference(boolean conference) {
        this.mConference = conference;
    }

	public boolean isAudioEncrypted() {
        return mAudioEncrypted;
    }

	public void setAudioEncrypted(boolean audioEncrypted) {
        this.mAudioEncrypted = audioEncrypted;
    }

	public boolean isTransferPossible() {
		return mIsTransferPossible;
	}

	public void setTransferPossible(boolean mIsTransferPossible) {
		this.mIsTransferPossible = mIsTransferPossible;
	}

	public boolean isVideo() {
		return mVideo;
    }

	public void setVideo(boolean video) {
        this.mVideo = video;
    }

	public boolean isReceivingVideo() {
		return mReceivingVideo;
    }

	public void setReceivingVideo(boolean receivingVideo) {
        this.mReceivingVideo = receivingVideo;
    }

	public boolean isSendingVideo() {
		return mSendingVideo;
    }

	public boolean isVideoRejected() {
		return mVideoRejected;
	}

	public void setVideoRejected(boolean videoRejected) {
		this.mVideoRejected = videoRejected;
	}

	public void setSendingVideo(boolean sendingVideo) {
        this.mSendingVideo = sendingVideo;
    }

	public long getCallTimeStart() {
		return mCallTimeStart;
    }

	public void setCallTimeStart(long timeStart) {
		mCallTimeStart = timeStart;
	}

	/**
	 * Measured against SystemClock.uptimeMillis, so mCallTimeStart must come from that same clock.
	 * If the start lies in the future, the result is negative.
	 */
	public long getCallTimeMs() {
		return SystemClock.uptimeMillis() - mCallTimeStart;
    }

	/**
	 * Adds half a second before integer division to round to the nearest second: 1499 ms gives 1
	 * and 1500 ms gives 2.
	 */
	public long getCallTimeSec() {
		return (getCallTimeMs() + 500) / 1000;
	}

	/**
	 * Formats elapsed seconds as mm:ss below 3600 and as hh:mm:ss from 3600 on, padding any field
	 * under 10 with a zero. For example, 754 s gives minutes 12 and seconds 34, so "12:34". 3725 s
	 * gives hours 1, minutes 62 % 60 = 2 and seconds 5, so "01:02:05".
	 */
	public String getCallTimeStr() {
        final StringBuilder timeStr = new StringBuilder();
        long time = getCallTimeSec();
        // Below 3600 seconds the minutes stay at 59 or less, so no hour field or minute wrap is
        // needed.
        if (time < HOUR_IN_MILLIS) {
			long minutes = time / 60;
            timeStr.append(minutes < TIME_BASE_60 / 6 ? "0" + minutes : minutes);
			timeStr.append(":");
            long seconds = time % TIME_BASE_60;
            timeStr.append(seconds < TIME_BASE_60 / 6 ? "0" + seconds : seconds);
        }
        else {
            // Hours are not wrapped, so 100 hours or more prints three digits.
            long hours = time / HOUR_IN_MILLIS;
            timeStr.append(hours < TIME_BASE_60 / 6 ? "0" + hours : hours);
			timeStr.append(":");
            long minutes = time / TIME_BASE_60 % TIME_BASE_60;
            timeStr.append(minutes < TIME_BASE_60 / 6 ? "0" + minutes : minutes);
			timeStr.append(":");
            long seconds = time % TIME_BASE_60;
            timeStr.append(seconds < TIME_BASE_60 / 6 ? "0" + seconds : seconds);
        }
        return timeStr.toString();
    }

	public int getStatusCode() {
		return mStatusCode;
	}

	public String getStatusText() {
		return mStatusText;
	}

	public int getDirection() {
		return mDirection;
	}

	public boolean isSuppressedLog() {
		return mSuppressedLog;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public boolean isRedirected() {
		return mRedirected;
	}

	public boolean isDispositionVM() {
		return mDispositionVM;
	}

    public int getPushCallSipAccountId() {
        return mPushCallSipAccountId;
    }

	public boolean isVccsCall() {
		return mIsVccsCall;
	}

    public boolean isAutoAnswer() {
        return mIsAutoAnswer;
    }

    public boolean isIncomingVideoCall() {
        return mIncomingVideoCall;
    }

    public boolean isUsingNativeDialerUi() {
        return mUsingNativeDialerUi;
    }

    @Override
	public String toString() {
        // Compact log form: call id, state (printed as "null" before any mapped state), and the
        // two hold flags, conference and video as ON/OFF.
        return String.format("Call @%d [%s] | local hold %s, remote hold %s, conference %s, video %s",
				callId, mState,
				onOff(mLocalHold),
				onOff(mRemoteHold),
				onOff(mConference),
				onOff(mVideo));
    }

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CallInfo))
			return false;
		CallInfo callInfo = (CallInfo) o;
		return callId == callInfo.callId;
	}

	@Override
	public int hashCode() {
		return callId;
	}

	private String onOff(boolean value) {
        return value ? "ON" : "OFF";
    }

    /**
     * Coarse call phase produced by getCallState. Hold maps to ACTIVE, so hold status is read from
     * the local and remote hold flags instead.
     */
    public enum ECallState{
        INCOMING, 
        OUTGOING, 
        ACTIVE, 
        ENDED 
        };
}
