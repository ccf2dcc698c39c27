// Stands in for the SIP/XMPP SDK: XmppVCard.
package com.rendator.sdk;

public class XmppVCard {
}
