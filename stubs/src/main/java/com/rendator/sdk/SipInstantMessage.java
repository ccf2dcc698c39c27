// Stands in for the SIP/XMPP SDK: SipInstantMessage.
package com.rendator.sdk;

public class SipInstantMessage {
}
