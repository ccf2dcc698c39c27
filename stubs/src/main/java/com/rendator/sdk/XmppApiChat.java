// Stands in for the SIP/XMPP SDK: XmppApiChat.
package com.rendator.sdk;

public class XmppApiChat {
}
