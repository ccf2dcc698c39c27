// Stands in for the SIP/XMPP SDK: CpPushToTalk.
package com.rendator.sdk;

public class CpPushToTalk {
}
