/*
 * Mutable holder that pairs a pause length with the DTMF digits sent after it. It has plain
 * getters and setters and does no validation.
 */
package com.lanvino.common.controller.phone;

/**
 * DTMF digits to send during a call after a pause, as a dialed number with commas asks for: each
 * comma is one second.
 */
public class DialingPauseBean {

	/** Pause in seconds before the digits are sent. */
	private int mTime;
	/**
	 * Stays null until setDtmfDigits is called, while mTime defaults to 0.
	 */
	private String mDtmfDigits;

	public int getTime() {
		return mTime;
	}

	public void setTime(int time) {
		mTime = time;
	}

	public String getDtmfDigits() {
		return mDtmfDigits;
	}

	public void setDtmfDigits(String dtmfDigits) {
		mDtmfDigits = dtmfDigits;
	}
}
