// Stands in for the SIP/XMPP SDK: roster state kept by a cloud XMPP agent. There is no cloud agent: requests get no answer.
package com.rendator.sdk;

public final class XmppRosterJsonProxy {
    private XmppRosterJsonProxy() {}

    public static void requestAllRosterState(int phoneHandle) {
    }
}
