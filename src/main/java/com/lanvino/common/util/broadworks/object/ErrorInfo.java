/*
 * Holds an error's code and two summary strings, one kept in English, each set and read through
 * plain accessors; unlike the other objects here it is neither Serializable nor cloneable.
 */
package com.lanvino.common.util.broadworks.object;

public class ErrorInfo {
    private String mSummary;
    private String mSummaryEnglish;    
    private String mErrorCode;
    
	public String getSummary() {
		return mSummary;
	}
	public void setSummary(String summary) {
		this.mSummary = summary;
	}
	public String getSummaryEnglish() {
		return mSummaryEnglish;
	}
	public void setSummaryEnglish(String summaryEnglish) {
		this.mSummaryEnglish = summaryEnglish;
	}
	public String getErrorCode() {
		return mErrorCode;
	}
	public void setErrorCode(String errorCode) {
		this.mErrorCode = errorCode;
	}
}
