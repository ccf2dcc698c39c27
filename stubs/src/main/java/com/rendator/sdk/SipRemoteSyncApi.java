// Stands in for the SIP/XMPP SDK: SipRemoteSyncApi.
package com.rendator.sdk;

public class SipRemoteSyncApi {
}
