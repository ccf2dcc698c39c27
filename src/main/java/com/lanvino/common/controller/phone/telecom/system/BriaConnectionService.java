/*
 * A connection service that Telecom binds to for this app's calls; it hands incoming and outgoing
 * connection creation to a listener taken from the app's telecom framework. On creation it starts
 * the app's main service if the controller service is not yet available, then polls until the
 * telecom framework appears. Each create callback re-resolves the weakly held listener if needed
 * and returns a failed connection when none exists. Handover requests return null, and the
 * conference, remote and handover-failure callbacks are only logged.
 */
package com.lanvino.common.controller.phone.telecom.system;

import android.content.Intent;
import android.os.Build;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.RemoteConference;
import android.telecom.RemoteConnection;

import com.lanvino.common.controller.phone.telecom.ITelecomFramework;
import com.lanvino.common.controller.phone.telecom.TelecomLog;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.modules.ModuleClassFinder;
import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.ControllersService;

import java.lang.ref.WeakReference;

public class BriaConnectionService extends ConnectionService {

	private static final String TAG = "BriaConnectionService";
	/**
	 * Held weakly, so this service does not keep the listener alive; getListener replaces it
	 * whenever it is null or has been cleared.
	 */
	private WeakReference<IBriaConnectionServiceListener> mListener;



	@Override
	public void onCreate() {
		TelecomLog.dv(TAG, "onCreate");
		// Start the app Service if it is not running.
		boolean isServiceRunning = false;

		if (ControllersService.get() != null) {
			isServiceRunning = true;
		}
		
		if (!isServiceRunning) {
			TelecomLog.i(TAG, "onCreate - Launching application service");
			
			Intent appService = new Intent(this, ModuleClassFinder.instance.getServiceClass());
			
			// The service class comes from ModuleClassFinder, and the extra records this class's
			// tag as the launch source.
			appService.putExtra("EXTRA_INTENT_SOURCE", TAG);
			AndroidUtils.startServiceCompat(this, appService, TAG);
		}
		
		// Wait for the telecom framework to become available.
		ITelecomFramework telecomFramework = BriaGraph.INSTANCE.getPhoneCtrl().getTelecomFramework();
		// Polls at most 100 times with a 200 ms sleep, so onCreate can block for about 20 seconds
		// waiting for the framework. An interrupt only cuts one sleep short and still counts as a
		// try.
		int waitTime = 100;
		while (telecomFramework == null && waitTime > 0) {
			try {
				TelecomLog.i(TAG, "onCreate - Waiting for application service...");
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			telecomFramework = BriaGraph.INSTANCE.getPhoneCtrl().getTelecomFramework();
			--waitTime;
		}

		if (telecomFramework != null) {
			mListener = new WeakReference<>(telecomFramework.getServiceListener());					
		}
		else {
			// mListener stays null; later create callbacks look the listener up again and fail the call if it is still missing.
			TelecomLog.w(TAG, "onCreate - Telecom framework is not available");
		}
	}

	@Override
	public void onDestroy() {
		TelecomLog.dv(TAG, "onDestroy");
	}

	private IBriaConnectionServiceListener getListener() {
		// Looks the listener up again when onCreate set none or the referenced one was collected.
		// If the framework is still absent, this returns null, and callers treat that as
		// unavailable.
		if (mListener == null || mListener.get() == null) {
			ITelecomFramework telecomFramework = BriaGraph.INSTANCE.getPhoneCtrl().getTelecomFramework();
			if (telecomFramework != null) {
				mListener = new WeakReference<>(telecomFramework.getServiceListener());
			}
		}
		return mListener != null ? mListener.get() : null;
	}

	@Override
	public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
	    TelecomLog.dv(TAG, "onCreateIncomingConnection");
	    IBriaConnectionServiceListener listener = getListener();
	    // Without a listener, Telecom gets a connection that has already failed with
	    // DisconnectCause.ERROR instead of a real one, so the call ends with an error cause.
	    if (listener == null) {
	        TelecomLog.w(TAG, "onCreateIncomingConnection - Telecom framework is not available");
	        return Connection.createFailedConnection(new DisconnectCause(DisconnectCause.ERROR));
	    }
	    return listener.onCreateIncomingConnection(connectionManagerPhoneAccount, request);
	}

	@Override
	public void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
	    TelecomLog.dv(TAG, "onCreateIncomingConnectionFailed");
        IBriaConnectionServiceListener listener = getListener();
        // The failure report is dropped when no listener can be found, since there is nothing to
        // return to.
        if (listener != null) {
            listener.onCreateIncomingConnectionFailed(connectionManagerPhoneAccount, request);
        }
	}

	@Override
	public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
	    TelecomLog.dv(TAG, "onCreateOutgoingConnection");
	    IBriaConnectionServiceListener listener = getListener();
	    if (listener == null) {
	        TelecomLog.w(TAG, "onCreateOutgoingConnection - Telecom framework is not available");
	        return Connection.createFailedConnection(new DisconnectCause(DisconnectCause.ERROR));
	    }
	    return listener.onCreateOutgoingConnection(connectionManagerPhoneAccount, request);
	}

	@Override
	public void onCreateOutgoingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {
	    TelecomLog.dv(TAG, "onCreateOutgoingConnectionFailed");
	    IBriaConnectionServiceListener listener = getListener();
	    if (listener != null) {
	        listener.onCreateOutgoingConnectionFailed(connectionManagerPhoneAccount, request);
	    }
	}

	@Override
	public Connection onCreateIncomingHandoverConnection(PhoneAccountHandle fromPhoneAccount, ConnectionRequest request) {
		TelecomLog.dv(TAG, "onCreateIncomingHandoverConnection");
		// No connection is built for a handover in either direction; both handover methods return
		// null.
		return null;
	}

	@Override
	public Connection onCreateOutgoingHandoverConnection(PhoneAccountHandle fromPhoneAccount, ConnectionRequest request) {
		TelecomLog.dv(TAG, "onCreateOutgoingHandoverConnection");
		return null;
	}

	@Override
	public void onHandoverFailed(ConnectionRequest request, int error) {
		TelecomLog.dv(TAG, "onHandoverFailed");
	}


	@Override
	public void onConference(Connection a, Connection b) {
		TelecomLog.dv(TAG, "onConference");
	}

	@Override
	public void onRemoteConferenceAdded(RemoteConference conference) {
		TelecomLog.dv(TAG, "onRemoteConferenceAdded");
	}

	@Override
	public void onRemoteExistingConnectionAdded(RemoteConnection connection) {
		TelecomLog.dv(TAG, "onRemoteExistingConnectionAdded");
	}

	@Override
	public void onConnectionServiceFocusLost() {
		TelecomLog.dv(TAG, "onConnectionServiceFocusLost");

		// connectionServiceFocusReleased exists from API 28 onward, so older releases only log. On
		// 28 and later it tells Telecom that this service gives up focus right away.
		if (Build.VERSION.SDK_INT >= 28) {
			connectionServiceFocusReleased();
		}
	}

	@Override
	public void onConnectionServiceFocusGained() {
		TelecomLog.dv(TAG, "onConnectionServiceFocusGained");
	}
}
