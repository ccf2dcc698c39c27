/*
 * The contract every call operation implements. canExecute tells whether execute may be called
 * now. Listeners registered through addListener are told of the feature's progress, success or
 * failure.
 */
package com.lanvino.common.sdkwrapper.telephony.features;

import com.lanvino.common.sdkwrapper.telephony.listener.TelephonyFeatureListener;

/**
 * An operation on calls (outgoing call, hold, transfer, conference ...) that the call manager
 * queues and runs one at a time.
 */
public interface TelephonyFeature {
	/** Whether the feature can run with the calls as they are now. */
	boolean canExecute();

	/**
	 * Starts the feature; any failure may surface as a checked exception to the caller.
	 */
	void execute() throws Exception;

	void cancel() throws Exception;

	/** Stops the feature at once and fails its call. */
	void terminate() throws Exception;

	/**
	 * The id of the call this feature works on.
	 */
	int getCallId();

	/** Whether the remote end has answered the feature's request. */
	boolean responseReceived();

	void addListener(TelephonyFeatureListener listener);

	void removeListener(TelephonyFeatureListener listener);
}
