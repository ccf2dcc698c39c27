/*
 * Holds one call log record as five strings: country code, number, name, time and an id. clone
 * copies all five through a private copy constructor, and reset clears all five back to null.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

public class CallLogsEntry implements Serializable {

	private static final long serialVersionUID = 9085839603020547300L;

	private String mCountryCode;
	private String mPhoneNumber;
	private String mName;
	private String mTime;
	
	private String mCallLogId;

	public CallLogsEntry(){}
	
	/**
	 * Copies each field directly from the source; any field added to the class must also be added
	 * here, or clones will leave it null.
	 */
	private CallLogsEntry(CallLogsEntry e){
		
		mCountryCode = e.mCountryCode;
		mPhoneNumber = e.mPhoneNumber;
		mName = e.mName;
		mTime = e.mTime;
		mCallLogId = e.mCallLogId;
		
	}
	
	public String getCountryCode() {
		return mCountryCode;
	}

	public void setCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String mTime) {
		this.mTime = mTime;
	}

	public String getCallLogId() {
		return mCallLogId;
	}

	public void setCallLogId(String mCallLogId) {
		this.mCallLogId = mCallLogId;
	}

	@Override
	public String toString() {
		return "CallLogsEntry [countryCode=" + mCountryCode + ", phoneNumber="
				+ mPhoneNumber + ", name=" + mName + ", time=" + mTime
				+ ", callLogId=" + mCallLogId + "]";
	}
	
	public CallLogsEntry clone(){
		return new CallLogsEntry(this);
	}
	
	/**
	 * After reset, the entry holds the same all-null state as a freshly constructed one.
	 */
	public void reset(){
		
		mCountryCode = null;
		mPhoneNumber = null;
		mName = null;
		mTime = null;
		mCallLogId = null;
		
	}

}
