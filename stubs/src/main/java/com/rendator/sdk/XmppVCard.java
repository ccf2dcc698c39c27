// Stands in for the SIP/XMPP SDK: vCard fetching; with no server there is no buddy vCard to fetch, so none arrives.
package com.rendator.sdk;

public class XmppVCard {
    private final int mHandle = SipPhone.newHandle();

    XmppVCard() {
    }

    public int handle() {
        return mHandle;
    }

    public void fetchVCard(String jid) {
    }
}
