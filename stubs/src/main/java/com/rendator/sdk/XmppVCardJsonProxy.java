// Stands in for the SIP/XMPP SDK: XmppVCardJsonProxy.
package com.rendator.sdk;

public class XmppVCardJsonProxy {
}
