// Stands in for the SIP/XMPP SDK: XmppRoster.
package com.rendator.sdk;

public class XmppRoster {
}
