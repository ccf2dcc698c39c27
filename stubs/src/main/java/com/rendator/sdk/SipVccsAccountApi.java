// Stands in for the SIP/XMPP SDK: SipVccsAccountApi.
package com.rendator.sdk;

public class SipVccsAccountApi {
}
