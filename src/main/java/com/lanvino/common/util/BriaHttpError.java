/*
 * Wraps one integer status code; kIOError is a predefined status value.
 */
package com.lanvino.common.util;

public class BriaHttpError {
	public static final int kIOError = 1002;

	protected int _mStatus;
	
	public BriaHttpError(int status) {
		_mStatus = status;
	}

	public int getStatus() {
		return _mStatus;
	}

}
