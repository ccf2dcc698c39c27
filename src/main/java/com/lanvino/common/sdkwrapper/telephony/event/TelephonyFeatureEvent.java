/*
 * An immutable pair of call and status code passed to TelephonyFeatureListener callbacks; the
 * constructor checks neither for null.
 */
package com.lanvino.common.sdkwrapper.telephony.event;

import com.lanvino.common.sdkwrapper.CallData;

/**
 * The outcome of a step of a telephony feature: the call it concerns and a SIP-like status code.
 */
public class TelephonyFeatureEvent {
	private final CallData mCall;
	/**
	 * Boxed, so the event can carry null in place of a code.
	 */
	private final Integer mStatusCode;

	public TelephonyFeatureEvent(CallData call, Integer statusCode) {
		mCall = call;
		mStatusCode = statusCode;
	}

	public CallData getCall() {
		return mCall;
	}

	public Integer getStatusCode() {
		return mStatusCode;
	}

	@Override
	public String toString() {
		// Prints only the call id, or null when there is no call, which keeps log lines short.
		return "TelephonyFeatureEvent{call=" + (mCall != null ? mCall.getCallId() : null) + ", statusCode=" + mStatusCode + "}";
	}
}
