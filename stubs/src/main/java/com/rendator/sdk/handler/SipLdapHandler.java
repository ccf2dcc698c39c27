// Stands in for the SIP/XMPP SDK: listener for SipLdapApi events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipLdapApi;
import com.rendator.sdk.pb.Ldap;

public interface SipLdapHandler {
    default void onLdapData(SipLdapApi sender, Ldap.onLdapDataEvent event) { }
    default void onStateChanged(SipLdapApi sender, Ldap.onStateChangedEvent event) { }
    default void onError(SipLdapApi sender, Ldap.onErrorEvent event) { }

    class SipLdapHandlerAdapter implements SipLdapHandler {
    }
}
