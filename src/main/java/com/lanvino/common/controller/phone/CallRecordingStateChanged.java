package com.lanvino.common.controller.phone;

/**
 * Why call recording is turned on, or that its state changed.
 */
public enum CallRecordingStateChanged {
	/** No particular request. */
	MINUS_ONE,
	/** Recording started or stopped. */
	CALL_RECORDING_STATE_CHANGED,
	/** Recording asked for by the automatic recording setting. */
	CALL_RECORDING_FROM_AUTO,
	/** Recording asked for by a remote debugging call command. */
	CALL_RECORDING_FROM_CALL_COMMAND
}
