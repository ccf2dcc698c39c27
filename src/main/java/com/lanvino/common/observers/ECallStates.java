package com.lanvino.common.observers;

/**
 * The state of a SIP call as the call manager tracks it, from set-up to the end.
 */
public enum ECallStates {
	/** Not started yet. */
	STATE_NULL,
	/** Outgoing, INVITE sent. */
	STATE_CALLING,
	/** Incoming, not answered yet. */
	STATE_INCOMING,
	/** Provisional response (ringing, early media). */
	STATE_EARLY,
	/** Answered, media being connected. */
	STATE_CONNECTING,
	/** Established. */
	STATE_CONFIRMED,
	/** Established and put on hold. */
	STATE_ON_HOLD,
	/** Ended. */
	STATE_DISCONNECTED
}
