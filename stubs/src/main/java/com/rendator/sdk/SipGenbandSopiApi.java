// Stands in for the SIP/XMPP SDK: SipGenbandSopiApi.
package com.rendator.sdk;

public class SipGenbandSopiApi {
}
