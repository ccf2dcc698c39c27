// Stands in for the SIP/XMPP SDK: XmppApiRoster.
package com.rendator.sdk;

public class XmppApiRoster {
}
