/*
 * Checked exception for remote debug message handling. Each constructor passes its message and
 * cause straight to Exception.
 */
package com.lanvino.common.controller.remotedebug;

public class RemoteDebugException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public RemoteDebugException() {
		super();
	}
	
	public RemoteDebugException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public RemoteDebugException(String message) {
		super(message);
	}
	
	public RemoteDebugException(Throwable cause) {
		super(cause);
	}
	
}
