// Stands in for the SIP/XMPP SDK: listener for int events.
package com.rendator.sdk.handler;

import com.rendator.sdk.pb.Xmpp;

public abstract class XmppAccountJsonApiHandler {
    public void onAccountStateEvent(int sender, Xmpp.XmppAccountJsonApiEvents.XmppAccountStateEvent event) { }
}
