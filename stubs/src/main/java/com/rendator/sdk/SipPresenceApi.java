// Stands in for the SIP/XMPP SDK: SipPresenceApi.
package com.rendator.sdk;

public class SipPresenceApi {
}
