/*
 * Checked exception for a failed service request, with an optional message.
 */
package com.lanvino.common.mdm.gd.exceptions;

public class GDServiceException extends Exception {
	public GDServiceException() {
		super();
	}

	public GDServiceException(String msg) {
		super(msg);
	}
}
