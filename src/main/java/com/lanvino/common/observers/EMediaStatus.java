package com.lanvino.common.observers;

/**
 * The state of one media stream (audio or video) of a call.
 */
public enum EMediaStatus {
	/** The call has no such stream. */
	NONE,
	ACTIVE,
	/** The stream is there but held. */
	ACTIVE_HOLD,
	INACTIVE
}
