/*
 * Each callback receives a TelephonyFeatureEvent with the call and status code of that step, so
 * one listener can tell progress from success or failure.
 */
package com.lanvino.common.sdkwrapper.telephony.listener;

import com.lanvino.common.sdkwrapper.telephony.event.TelephonyFeatureEvent;

/**
 * Follows a telephony feature while the call manager runs it.
 */
public interface TelephonyFeatureListener {
	void executionSuccess(TelephonyFeatureEvent event);

	void executionFailure(TelephonyFeatureEvent event);

	void executionProgress(TelephonyFeatureEvent event);
}
