// Stands in for the SIP/XMPP SDK: XmppApiMultiUserChat.
package com.rendator.sdk;

public class XmppApiMultiUserChat {
}
