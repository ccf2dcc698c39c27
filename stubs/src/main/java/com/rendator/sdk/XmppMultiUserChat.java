// Stands in for the SIP/XMPP SDK: XmppMultiUserChat.
package com.rendator.sdk;

public class XmppMultiUserChat {
}
