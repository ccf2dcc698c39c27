// Stands in for the SIP/XMPP SDK: XmppApiVCard.
package com.rendator.sdk;

public class XmppApiVCard {
}
