/*
 * A subtype of GDServiceException, so code that catches GDServiceException also gets this case; it
 * can be built with or without a message.
 */
package com.lanvino.common.mdm.gd.exceptions;

/**
 * No app on the device provides the Good Dynamics service that was asked for (mail, browser ...).
 */
public class NoGoodServiceAppFoundException extends GDServiceException {
	public NoGoodServiceAppFoundException() {
		super();
	}

	public NoGoodServiceAppFoundException(String msg) {
		super(msg);
	}
}
