// Stands in for the SIP/XMPP SDK: listener for SipVccsAccountApi events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipVccsAccountApi;
import com.rendator.sdk.pb.VccsAccount;

public interface SipVccsAccountHandler {
    default int onAccountStateChanged(SipVccsAccountApi sender, VccsAccount.VccsAccountStateChangedEvent event) { return 0; }
    default int onError(SipVccsAccountApi sender, VccsAccount.onErrorEvent event) { return 0; }
}
