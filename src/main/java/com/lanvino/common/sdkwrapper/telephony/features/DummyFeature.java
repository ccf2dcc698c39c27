package com.lanvino.common.sdkwrapper.telephony.features;

import com.lanvino.common.sdkwrapper.CallManager;

/**
 * This class acts as the dummy feature that will
 * be used in places where the feature is null.
 */

public class DummyFeature extends BaseTelephonyFeature {

	public DummyFeature(CallManager callMgr) {
		super(callMgr, -1);
		// Set at once because no remote response is ever awaited.
		responseReceived = true;
	}
	
	public void execute() throws Exception {
		super.execute();
		// Success fires during execute() itself, so listeners must be added beforehand.
		fireSuccessEvent(null);
	}
	
	public boolean canExecute() {
		return true;
	}

}
