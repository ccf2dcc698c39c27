// Stands in for the SIP/XMPP SDK: vCard state kept by a cloud XMPP agent. There is no cloud agent: requests get no answer.
package com.rendator.sdk;

public final class XmppVCardJsonProxy {
    private XmppVCardJsonProxy() {}

    public static void requestAllVCardState(int phoneHandle) {
    }
}
