/*
 * Declares what a telecom integration must offer: checks for support and enablement, taking
 * incoming and outgoing calls together with their action callbacks, audio fixes, mute and output
 * routing, native dialing, teardown, the service and phone listeners, and forwarding of permission
 * results.
 */
package com.lanvino.common.controller.phone.telecom;

import android.net.Uri;

import com.lanvino.common.controller.phone.EPhoneAudioOutput;
import com.lanvino.common.controller.phone.telecom.actions.IIncomingCallActions;
import com.lanvino.common.controller.phone.telecom.actions.IOutgoingCallActions;
import com.lanvino.common.controller.phone.telecom.phone.IPhoneListener;
import com.lanvino.common.controller.phone.telecom.system.IBriaConnectionServiceListener;

public interface ITelecomFramework {
	

	public boolean isTelecomSupported();
	public boolean isTelecomEnabled();
	
	public void incomingCall(Uri address, IIncomingCallActions actions);
	public void outgoingCall(Uri address, IOutgoingCallActions actions);
	
	public void fixAudio();	
	
	public void setMicrophoneMute(boolean pMute);
	
	public void setAudioOutput(EPhoneAudioOutput pOutput);
	
	public void dialNative(String number);
	
	public void destroy();

	public IBriaConnectionServiceListener getServiceListener();
	public IPhoneListener getPhoneListener();
	
	/**
	 * Takes the same three arguments as the Android permission-result callback, so a host can pass
	 * that callback's values straight through.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
