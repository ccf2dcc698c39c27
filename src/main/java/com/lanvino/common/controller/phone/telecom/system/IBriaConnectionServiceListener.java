/*
 * Receives what BriaConnectionService forwards when Telecom asks to create incoming or outgoing
 * connections or reports that creation failed; the create methods return the Connection handed
 * back to Telecom.
 */
package com.lanvino.common.controller.phone.telecom.system;

import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.PhoneAccountHandle;

public interface IBriaConnectionServiceListener {

    Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request);

    void onCreateIncomingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request);

    Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request);

    void onCreateOutgoingConnectionFailed(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request);
}
