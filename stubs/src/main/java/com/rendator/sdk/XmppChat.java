// Stands in for the SIP/XMPP SDK: XmppChat.
package com.rendator.sdk;

public class XmppChat {
}
