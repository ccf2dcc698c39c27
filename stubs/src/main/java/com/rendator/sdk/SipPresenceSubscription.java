// Stands in for the SIP/XMPP SDK: SipPresenceSubscription.
package com.rendator.sdk;

public class SipPresenceSubscription {
}
