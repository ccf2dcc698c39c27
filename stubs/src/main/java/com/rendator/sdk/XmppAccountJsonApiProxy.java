// Stands in for the SIP/XMPP SDK: an XMPP account kept by a cloud XMPP agent. There is no cloud agent: requests for its state get no answer.
package com.rendator.sdk;

import com.rendator.sdk.pb.Xmpp;

public class XmppAccountJsonApiProxy extends XmppAccount {
    private XmppAccountJsonApiProxy(SipPhone phone, Xmpp.XmppAccountSettings settings) {
        super(phone, settings);
    }

    public static XmppAccountJsonApiProxy create(SipPhone phone, Xmpp.XmppAccountSettings settings) {
        return new XmppAccountJsonApiProxy(phone, settings);
    }

    public static XmppAccountJsonApiProxy create(SipPhone phone, Xmpp.XmppAccountSettings settings, int existingAccountHandle) {
        return new XmppAccountJsonApiProxy(phone, settings);
    }

    public static void requestStateAllAccounts(int phoneHandle) {
    }
}
