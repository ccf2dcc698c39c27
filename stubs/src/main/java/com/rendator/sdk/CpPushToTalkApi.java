// Stands in for the SIP/XMPP SDK: CpPushToTalkApi.
package com.rendator.sdk;

public class CpPushToTalkApi {
}
