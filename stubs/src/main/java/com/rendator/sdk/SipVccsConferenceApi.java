// Stands in for the SIP/XMPP SDK: SipVccsConferenceApi.
package com.rendator.sdk;

public class SipVccsConferenceApi {
}
