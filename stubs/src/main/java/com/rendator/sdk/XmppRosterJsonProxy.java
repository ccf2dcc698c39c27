// Stands in for the SIP/XMPP SDK: XmppRosterJsonProxy.
package com.rendator.sdk;

public class XmppRosterJsonProxy {
}
