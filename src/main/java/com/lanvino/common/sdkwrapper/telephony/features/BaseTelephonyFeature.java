/*
 * Holds the shared state and listener plumbing for telephony features that act on one call through
 * the CallManager. Subclasses override canExecute, execute, cancel and the clean hook, and report
 * outcomes through the protected fire methods. Each fire method builds an event and notifies every
 * registered listener.
 */
package com.lanvino.common.sdkwrapper.telephony.features;

import com.lanvino.common.observers.ECallStates;
import com.lanvino.common.sdkwrapper.CallData;
import com.lanvino.common.sdkwrapper.CallManager;
import com.lanvino.common.sdkwrapper.telephony.event.TelephonyFeatureEvent;
import com.lanvino.common.sdkwrapper.telephony.listener.TelephonyFeatureListener;
import com.lanvino.common.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTelephonyFeature implements TelephonyFeature {

	/**
	 * Smallest number of calls a conference can start with; ConferenceFeature also compares its
	 * starting call count against it to choose between failure and success.
	 */
	public static final int MIN_CALLS_FOR_CONFERENCE=2;
	private String LOG_TAG = "BaseTelephonyFeature";
	protected int callId;
	protected boolean responseReceived;
	protected CallManager callMgr;
	/**
	 * Add, remove and every fire method synchronize on this list, so across threads they run one
	 * at a time.
	 */
	private List<TelephonyFeatureListener> listeners = new ArrayList<TelephonyFeatureListener>();
		
	protected BaseTelephonyFeature(CallManager callMgr, int callId) {
		this.callMgr = callMgr;
		this.callId = callId;
		responseReceived = false;
	}
		
	public void addListener(TelephonyFeatureListener listener) {
		synchronized (listeners){
			listeners.add(listener);
		}
	}

	public void removeListener(TelephonyFeatureListener listener) {
		synchronized (listeners){
			listeners.remove(listener);
		}
	}
	
	/**
	 * Returns the Call Id of the call associated with this Feature.
	 * Please note that this could be called even if the Feature execution 
	 * is still on-going.
	 */
	public int getCallId() {
		return callId;
	}
		
	/*
	 * Returns whether or not a response corresponding to the Feature 
	 * was received from the remote end.
	 */
	public boolean responseReceived() {
		return responseReceived;
	}

	@Override
	public void execute() throws Exception {
		
	}

	@Override
	public boolean canExecute() {
		return false;
	}

	@Override
	public void cancel() throws Exception {
		
	}

	@Override
	public final void terminate() throws Exception{
		Log.d(LOG_TAG, "terminate()");
		// Clean runs first, so a subclass unregisters its handler before the call is forced into
		// the disconnected state; if the manager no longer knows the call, no event is fired.
		clean();
		CallData origCallData = callMgr.getCall(callId);
		if(origCallData != null) {
			origCallData.setCallState(ECallStates.STATE_DISCONNECTED);
			origCallData.setStatusCode(408);
			fireFailureEvent(origCallData, 500);
		}
	}

	/**
	 * Package-private hook, empty here; the subclasses shown override it to remove their
	 * conversation handler.
	 */
	void clean() {
		
	}
	
	protected void fireSuccessEvent(CallData callData) {
		synchronized (listeners) {
			for(TelephonyFeatureListener listener : listeners) {
				// Success events always carry code 200, and each listener receives its own event
				// object.
				listener.executionSuccess(new TelephonyFeatureEvent(callData, 200));
			}
		}
	}
	
	protected void fireFailureEvent(CallData callData, Integer errorCode) {
		synchronized (listeners) {
			for(TelephonyFeatureListener listener : listeners) {
				listener.executionFailure(new TelephonyFeatureEvent(callData, errorCode));
			}
		}
	}
	
	protected void fireProgressEvent(CallData callData, Integer responseCode) {
		synchronized (listeners) {
			for(TelephonyFeatureListener listener : listeners) {
				listener.executionProgress(new TelephonyFeatureEvent(callData, responseCode));
			}
		}
	}
}
