// Stands in for the SIP/XMPP SDK: listener for XmppVCardJson events.
package com.rendator.sdk.handler;

import com.rendator.sdk.pb.Xmppvcard;

public abstract class XmppVCardJsonHandler {
    public void onVCardState(Xmppvcard.XmppVCardJsonEvents.XmppVCardStateEvent event) { }
}
