// Stands in for the SIP/XMPP SDK: listener for SipAccount events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipAccount;
import com.rendator.sdk.pb.Account;

public interface SipAccountHandler {
    default void onSipAccountStatusChangedEvent(SipAccount sender, Account.AccountEvents.AccountStatusChangedEvent event) { }
    default void onAccountAdornmentEvent(SipAccount sender, Account.AccountEvents.AccountAdornmentEvent event) { }
    default void onLicensingError(SipAccount sender, Account.AccountEvents.LicensingErrorEvent event) { }

    class SipAccountHandlerAdapter implements SipAccountHandler {
    }
}
