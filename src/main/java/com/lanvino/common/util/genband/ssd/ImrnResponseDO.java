/*
 * Starts with both codes at 0 and all strings null, and is then filled field by field through its
 * setters.
 */
package com.lanvino.common.util.genband.ssd;

/**
 * Result of asking the WAM server for an IMRN (the number to dial natively for single stage
 * dialing): the HTTP and WAM status codes, the IMRN itself, or why there is none.
 */
public class ImrnResponseDO {
	private int mHttpStatusCode;
	private int mStatusCode;
	private String mImrn;
	private String mErrorDescription;

	public int getHttpStatusCode() {
		return mHttpStatusCode;
	}

	public void setHttpStatusCode(int httpStatusCode) {
		mHttpStatusCode = httpStatusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}

	/** The IMRN (as "tel:..."), or null if the server gave none. */
	public String getImrn() {
		return mImrn;
	}

	public void setImrn(String imrn) {
		mImrn = imrn;
	}

	/**
	 * No getter reads this value back; it appears only in toString, next to the codes and the
	 * IMRN.
	 */
	public void setErrorDescription(String errorDescription) {
		mErrorDescription = errorDescription;
	}

	@Override
	public String toString() {
		return "ImrnResponseDO{http=" + mHttpStatusCode + ", status=" + mStatusCode + ", imrn=" + mImrn
				+ ", error=" + mErrorDescription + "}";
	}
}
