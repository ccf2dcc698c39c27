// Stands in for the SIP/XMPP SDK: SipRemoteSync.
package com.rendator.sdk;

public class SipRemoteSync {
}
