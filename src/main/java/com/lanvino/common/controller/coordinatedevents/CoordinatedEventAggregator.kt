/*
 * Relays coordinated events to at most one listener. Setting a listener replaces the previous one.
 * Each sent event is logged, then forwarded on the caller's thread, or dropped when no listener is
 * set.
 */
package com.lanvino.common.controller.coordinatedevents

import android.os.Bundle
import com.lanvino.common.util.Log

class CoordinatedEventAggregator : ICoordinatedEventAggregatorPublishSide,
	ICoordinatedEventAggregatorListenerSide {
	private val TAG = "CoordinatedEventAggregator"

	private var mListener: CoordinatedEventListener? = null

	/**
	 * Listener side
	 */
	override fun setCoordinatedEventListener(listener: CoordinatedEventListener?) {
		mListener = listener
	}

	override fun removeCoordinatedEventListener(listener: CoordinatedEventListener?) {
		// Clears only when the given listener equals the one held.
		if (mListener == listener) {
			mListener = null
		}
	}

	/**
	 * Publish side
	 */
	override fun sendCoordinatedEvent(
		eventType: CoordinatedEventType, eventData: Bundle?,
	) {
		Log.d(
			TAG, "Sending $eventType, data: $eventData"
		)
		mListener?.onCoordinatedEvent(eventType, eventData)
	}
}
