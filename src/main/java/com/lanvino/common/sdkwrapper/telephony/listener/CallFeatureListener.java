/*
 * A single-method callback, so it can be given as a lambda; it receives the finished feature's
 * event with its status code.
 */
package com.lanvino.common.sdkwrapper.telephony.listener;

import com.lanvino.common.sdkwrapper.telephony.event.CallFeatureEvent;

/**
 * Told once when a call feature requested from the call manager has completed (event may be null).
 */
public interface CallFeatureListener {
	void featureCompleted(CallFeatureEvent event);
}
