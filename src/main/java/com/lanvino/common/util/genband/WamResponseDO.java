/*
 * Pairs the status code and body of one server reply immutably; both are set once in the
 * constructor and only read afterwards.
 */
package com.lanvino.common.util.genband;

/**
 * Reply of the Genband WAM server: the HTTP status code and the response body.
 */
public class WamResponseDO {
	private final int mHttpStatusCode;
	private final String mBody;

	public WamResponseDO(int httpStatusCode, String body) {
		mHttpStatusCode = httpStatusCode;
		mBody = body;
	}

	public int getHttpStatusCode() {
		return mHttpStatusCode;
	}

	public String getBody() {
		return mBody;
	}
}
