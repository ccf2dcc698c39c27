// Stands in for the SIP/XMPP SDK: CpXmppAgentApi.
package com.rendator.sdk;

public class CpXmppAgentApi {
}
