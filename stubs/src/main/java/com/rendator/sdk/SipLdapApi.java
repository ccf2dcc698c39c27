// Stands in for the SIP/XMPP SDK: SipLdapApi.
package com.rendator.sdk;

public class SipLdapApi {
}
