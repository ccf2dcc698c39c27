// Stands in for the SIP/XMPP SDK: SipPresencePublication.
package com.rendator.sdk;

public class SipPresencePublication {
}
