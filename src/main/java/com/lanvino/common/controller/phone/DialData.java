/*
 * Carries the parameters of one outgoing dial request as public, mutable fields: the target, the
 * account to dial from, display name, video and call-type choices and the calling mode. Both
 * constructors are package-private, so only code in this package builds instances.
 */
package com.lanvino.common.controller.phone;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.util.genband.ssd.GenbandCallMode;

public class DialData {
	public String contact;
	public Account account;
	public String contactDisplayName;
	public boolean offerVideo;
	public boolean forGrab;
	/**
	 * Neither constructor sets this, so it stays false unless a caller assigns it after
	 * construction.
	 */
	public boolean suppressCallUI = false;
	public GenbandCallMode callingMode;
	public CallData.ECallType intercomCallType;
	public CallData.ECallType callType;
	public boolean isPrefixCall;
	public boolean isVccs;


	/**
	 * Same as the ten-argument constructor with isVccs fixed to false.
	 */
	DialData(String contact, Account account, String contactDisplayName, boolean offerVideo, boolean forGrab, CallData.ECallType callType, CallData.ECallType intercomCallType, boolean isPrefixCall, GenbandCallMode callingMode) {
		this.contact = contact;
		this.account = account;
		this.contactDisplayName = contactDisplayName;
		this.offerVideo = offerVideo;
		this.forGrab = forGrab;
		this.intercomCallType = intercomCallType;
		this.callType = callType;
		this.isPrefixCall = isPrefixCall;
		this.callingMode = callingMode;
		this.isVccs = false;
	}

	/**
	 * callType comes before intercomCallType and both have the same type, so swapped arguments
	 * still compile and would go unnoticed.
	 */
	DialData(String contact, Account account, String contactDisplayName, boolean offerVideo, boolean forGrab,
			CallData.ECallType callType, CallData.ECallType intercomCallType, boolean isPrefixCall, GenbandCallMode callingMode, boolean isVccs) {
		this.contact = contact;
		this.account = account;
		this.contactDisplayName = contactDisplayName;
		this.offerVideo = offerVideo;
		this.forGrab = forGrab;
		this.intercomCallType = intercomCallType;
		this.callType = callType;
		this.isPrefixCall = isPrefixCall;
		this.callingMode = callingMode;
		this.isVccs = isVccs;
	}
}
