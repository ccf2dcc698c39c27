// Stands in for the SIP/XMPP SDK: SipPresenceCfgApi.
package com.rendator.sdk;

public class SipPresenceCfgApi {
}
