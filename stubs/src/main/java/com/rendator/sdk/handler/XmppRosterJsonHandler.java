// Stands in for the SIP/XMPP SDK: listener for XmppRosterJson events.
package com.rendator.sdk.handler;

import com.rendator.sdk.pb.Xmpproster;

public abstract class XmppRosterJsonHandler {
    public void onRosterItems(Xmpproster.XmppRosterJsonEvents.XmppRosterItemsEvent event) { }
    public void onRosterState(Xmpproster.XmppRosterJsonEvents.XmppRosterStateEvent event) { }
}
