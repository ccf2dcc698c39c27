/*
 * A mutable holder of one status code, which a call feature sets and its listener reads; it is 0
 * until set.
 */
package com.lanvino.common.sdkwrapper.telephony.event;

/**
 * The result of a call feature (hold, resume, transfer ...) handed to its caller: a SIP-like
 * status code, 200 on success.
 */
public class CallFeatureEvent {
	private int mStatusCode;

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}
}
