/*
 * Holds one parsed call log record as 30 separate String fields. Each field is filled and read
 * through its own getter and setter, with no parsing, validation or defaulting. A new instance
 * starts with every field null, and the setters can be called in any order. clone() builds a copy
 * through the private copy constructor, and reset() nulls every field so the same instance returns
 * to its freshly constructed state. Every field has to be listed in three places: the
 * declarations, the copy constructor and reset.
 */
package com.lanvino.common.util.broadworks.object;

import java.io.Serializable;

/**
 * Object representation of enhanced call logs information to parse from BroadWorks.
 */
public class EnhancedCallLogsEntry implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the fields stay compatible. Changing the number makes Java deserialization reject older
     * serialized data with an InvalidClassException.
     */
    private static final long serialVersionUID = 9022405125146025232L;

    /**
     * Every field below is a plain String holding the value as received; none is trimmed,
     * converted or checked, and unset ones stay null.
     */
    private String mCountryCode;
    private String mCallLogId;
    private String mCallId;
    private String mSubscriberType;
    private String mDialedNumber;
    private String mCalledNumber;
    /**
     * The calling-party values here are separate fields, and none is derived from another, so each
     * must be set on its own.
     */
    private String mCallingAssertedNumber;
    private String mCallingPresentationNumber;
    private String mCallingPresentationNumberSource;
    private String mCallingPresentationName;
    private String mCallingPresentationIndicator;
    private String mCalledGroupId;

    private String mConnectedNumber;
    private String mConnectedName;
    private String mConnectedPresentationIndicator;

    /**
     * These three are free text here; nothing restricts them to a fixed set of values.
     */
    private String mTypeOfNetwork;
    private String mCallCategory;
    private String mBasicCallType;

    // Timestamps
    private String mTime;
    /**
     * Each time value, like mTime above, is stored as text and never parsed here. Its format is
     * whatever the caller supplies, and no ordering between the times is enforced.
     */
    private String mStartTime;
    private String mAnswerTime;
    private String mReleaseTime;
    private String mDetachedTime;

    // Service Invocation
    private String mServiceInvocationDisposition;
    /**
     * These fields are separate from the similarly named top-level ones such as mDialedNumber and
     * mCalledNumber, so setting one never touches the other.
     */
    private String mServiceInvocationDialedNumber;
    private String mServiceInvocationCalledNumber;
    private String mServiceInvocationBasicCallType;
    private String mServiceInvocationCalledDirectoryName;
    private String mServiceInvocationCalledGroupId;

    /**
     * Stored as plain text like the rest and not marked transient, so the authorization code is
     * carried into every clone and into any serialized form of the object.
     */
    private String mCallAuthorizationCode;

    /**
     * Leaves all 30 fields null; reset() returns an instance to this same state.
     */
    public EnhancedCallLogsEntry() {
    }

    /**
     * Copies each field reference from the source. Sharing the String objects is enough because
     * String is immutable, so later setter calls on either object do not affect the other. The
     * constructor is private, so copies come only through clone(), and a field not copied here
     * will be null in every clone.
     */
    private EnhancedCallLogsEntry(EnhancedCallLogsEntry callLogsEntry) {

        mCountryCode = callLogsEntry.mCountryCode;
        mCallLogId = callLogsEntry.mCallLogId;
        mCallId = callLogsEntry.mCallId;
        mSubscriberType = callLogsEntry.mSubscriberType;
        mDialedNumber = callLogsEntry.mDialedNumber;
        mCalledNumber = callLogsEntry.mCalledNumber;
        mCallingAssertedNumber = callLogsEntry.mCallingAssertedNumber;
        mCallingPresentationNumber = callLogsEntry.mCallingPresentationNumber;
        mCallingPresentationNumberSource = callLogsEntry.mCallingPresentationNumberSource;
        mCallingPresentationName = callLogsEntry.mCallingPresentationName;
        mCallingPresentationIndicator = callLogsEntry.mCallingPresentationIndicator;
        mCalledGroupId = callLogsEntry.mCalledGroupId;

        mConnectedNumber = callLogsEntry.mConnectedNumber;
        mConnectedName = callLogsEntry.mConnectedName;
        mConnectedPresentationIndicator = callLogsEntry.mConnectedPresentationIndicator;

        mTypeOfNetwork = callLogsEntry.mTypeOfNetwork;
        mCallCategory = callLogsEntry.mCallCategory;
        mBasicCallType = callLogsEntry.mBasicCallType;

        mTime = callLogsEntry.mTime;
        mStartTime = callLogsEntry.mStartTime;
        mAnswerTime = callLogsEntry.mAnswerTime;
        mReleaseTime = callLogsEntry.mReleaseTime;
        mDetachedTime = callLogsEntry.mDetachedTime;
        mServiceInvocationDisposition = callLogsEntry.mServiceInvocationDisposition;
        mServiceInvocationDialedNumber = callLogsEntry.mServiceInvocationDialedNumber;
        mServiceInvocationCalledNumber = callLogsEntry.mServiceInvocationCalledNumber;
        mServiceInvocationBasicCallType = callLogsEntry.mServiceInvocationBasicCallType;
        mServiceInvocationCalledDirectoryName = callLogsEntry.mServiceInvocationCalledDirectoryName;
        mServiceInvocationCalledGroupId = callLogsEntry.mServiceInvocationCalledGroupId;
        mCallAuthorizationCode = callLogsEntry.mCallAuthorizationCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * The parameter has the same name as the field, so the this. qualifier is what makes the
     * assignment reach the field. The same holds for every setter below except setDialedNumber,
     * whose parameter is named number.
     */
    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public String getCallLogId() {
        return mCallLogId;
    }

    public void setCallLogId(String mCallLogId) {
        this.mCallLogId = mCallLogId;
    }

    public String getCallId() {
        return mCallId;
    }

    public void setCallId(String mCallId) {
        this.mCallId = mCallId;
    }

    public String getSubscriberType() {
        return mSubscriberType;
    }

    public void setSubscriberType(String mSubscriberType) {
        this.mSubscriberType = mSubscriberType;
    }

    public String getDialedNumber() {
        return mDialedNumber;
    }

    /**
     * Unlike the other setters, the parameter has a different name from the field, so the this.
     * qualifier here is optional.
     */
    public void setDialedNumber(String number) {
        this.mDialedNumber = number;
    }

    public String getCalledNumber() {
        return mCalledNumber;
    }

    public void setCalledNumber(String mCalledNumber) {
        this.mCalledNumber = mCalledNumber;
    }

    public String getCallingAssertedNumber() {
        return mCallingAssertedNumber;
    }

    public void setCallingAssertedNumber(String mCallingAssertedNumber) {
        this.mCallingAssertedNumber = mCallingAssertedNumber;
    }

    public String getCallingPresentationNumber() {
        return mCallingPresentationNumber;
    }

    public void setCallingPresentationNumber(String mCallingPresentationNumber) {
        this.mCallingPresentationNumber = mCallingPresentationNumber;
    }

    public String getCallingPresentationNumberSource() {
        return mCallingPresentationNumberSource;
    }

    public void setCallingPresentationNumberSource(String mCallingPresentationNumberSource) {
        this.mCallingPresentationNumberSource = mCallingPresentationNumberSource;
    }

    public String getCallingPresentationName() {
        return mCallingPresentationName;
    }

    public void setCallingPresentationName(String mCallingPresentationName) {
        this.mCallingPresentationName = mCallingPresentationName;
    }

    public String getCallingPresentationIndicator() {
        return mCallingPresentationIndicator;
    }

    public void setCallingPresentationIndicator(String mCallingPresentationIndicator) {
        this.mCallingPresentationIndicator = mCallingPresentationIndicator;
    }

    public String getCalledGroupId() {
        return mCalledGroupId;
    }

    public void setCalledGroupId(String mCalledGroupId) {
        this.mCalledGroupId = mCalledGroupId;
    }

    public String getConnectedNumber() {
        return mConnectedNumber;
    }

    public void setConnectedNumber(String mConnectedNumber) {
        this.mConnectedNumber = mConnectedNumber;
    }

    public String getConnectedName() {
        return mConnectedName;
    }

    public void setConnectedName(String mConnectedName) {
        this.mConnectedName = mConnectedName;
    }

    public String getConnectedPresentationIndicator() {
        return mConnectedPresentationIndicator;
    }

    public void setConnectedPresentationIndicator(String mConnectedPresentationIndicator) {
        this.mConnectedPresentationIndicator = mConnectedPresentationIndicator;
    }

    public String getTypeOfNetwork() {
        return mTypeOfNetwork;
    }

    public void setTypeOfNetwork(String mTypeOfNetwork) {
        this.mTypeOfNetwork = mTypeOfNetwork;
    }

    public String getCallCategory() {
        return mCallCategory;
    }

    public void setCallCategory(String mCallCategory) {
        this.mCallCategory = mCallCategory;
    }

    public String getBasicCallType() {
        return mBasicCallType;
    }

    public void setBasicCallType(String mBasicCallType) {
        this.mBasicCallType = mBasicCallType;
    }

    /**
     * Returns the raw mTime text exactly as last set, or null if it was never set or after
     * reset().
     */
    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getAnswerTime() {
        return mAnswerTime;
    }

    public void setAnswerTime(String mAnswerTime) {
        this.mAnswerTime = mAnswerTime;
    }

    public String getReleaseTime() {
        return mReleaseTime;
    }

    public void setReleaseTime(String mReleaseTime) {
        this.mReleaseTime = mReleaseTime;
    }

    public String getDetachedTime() {
        return mDetachedTime;
    }

    public void setDetachedTime(String mDetachedTime) {
        this.mDetachedTime = mDetachedTime;
    }

    public String getServiceInvocationDisposition() {
        return mServiceInvocationDisposition;
    }

    public void setServiceInvocationDisposition(String mServiceInvocationDisposition) {
        this.mServiceInvocationDisposition = mServiceInvocationDisposition;
    }

    public String getServiceInvocationDialedNumber() {
        return mServiceInvocationDialedNumber;
    }

    public void setServiceInvocationDialedNumber(String mServiceInvocationDialedNumber) {
        this.mServiceInvocationDialedNumber = mServiceInvocationDialedNumber;
    }

    public String getServiceInvocationCalledNumber() {
        return mServiceInvocationCalledNumber;
    }

    public void setServiceInvocationCalledNumber(String mServiceInvocationCalledNumber) {
        this.mServiceInvocationCalledNumber = mServiceInvocationCalledNumber;
    }

    public String getServiceInvocationBasicCallType() {
        return mServiceInvocationBasicCallType;
    }

    public void setServiceInvocationBasicCallType(String mServiceInvocationBasicCallType) {
        this.mServiceInvocationBasicCallType = mServiceInvocationBasicCallType;
    }

    public String getServiceInvocationCalledDirectoryName() {
        return mServiceInvocationCalledDirectoryName;
    }

    public void setServiceInvocationCalledDirectoryName(String mServiceInvocationCalledDirectoryName) {
        this.mServiceInvocationCalledDirectoryName = mServiceInvocationCalledDirectoryName;
    }

    public String getServiceInvocationCalledGroupId() {
        return mServiceInvocationCalledGroupId;
    }

    public void setServiceInvocationCalledGroupId(String mServiceInvocationCalledGroupId) {
        this.mServiceInvocationCalledGroupId = mServiceInvocationCalledGroupId;
    }

    public String getCallAuthorizationCode() {
        return mCallAuthorizationCode;
    }

    public void setCallAuthorizationCode(String mCallAuthorizationCode) {
        this.mCallAuthorizationCode = mCallAuthorizationCode;
    }

    /**
     * Overrides Object.clone with a public method and a covariant return type but never calls
     * super.clone(), so the class needs no Cloneable and no CloneNotSupportedException can arise.
     * The result is a separate object whose fields hold the same strings.
     */
    @Override
    public EnhancedCallLogsEntry clone() {
        return new EnhancedCallLogsEntry(this);
    }

    /**
     * Nulls each of the 30 fields, bringing the object back to what the no-argument constructor
     * produces. A clone taken before the call keeps its values, since it has its own fields.
     */
    public void reset() {
        // Reset all member variables to null
        mCountryCode = null;
        mCallLogId = null;
        mCallId = null;
        mSubscriberType = null;
        mDialedNumber = null;
        mCalledNumber = null;
        mCallingAssertedNumber = null;
        mCallingPresentationNumber = null;
        mCallingPresentationNumberSource = null;
        mCallingPresentationName = null;
        mCallingPresentationIndicator = null;
        mCalledGroupId = null;

        mConnectedNumber = null;
        mConnectedName = null;
        mConnectedPresentationIndicator = null;

        mTypeOfNetwork = null;
        mCallCategory = null;
        mBasicCallType = null;

        // Timestamps
        mTime = null;
        mStartTime = null;
        mAnswerTime = null;
        mReleaseTime = null;
        mDetachedTime = null;

        // Service Invocation
        mServiceInvocationDisposition = null;
        mServiceInvocationDialedNumber = null;
        mServiceInvocationCalledNumber = null;
        mServiceInvocationBasicCallType = null;
        mServiceInvocationCalledDirectoryName = null;
        mServiceInvocationCalledGroupId = null;

        // Each field added to the class needs a matching null assignment here, or it will keep its
        // old value after reset().
        mCallAuthorizationCode = null;
    }
}
