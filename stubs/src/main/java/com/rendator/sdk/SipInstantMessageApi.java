// Stands in for the SIP/XMPP SDK: SipInstantMessageApi.
package com.rendator.sdk;

public class SipInstantMessageApi {
}
