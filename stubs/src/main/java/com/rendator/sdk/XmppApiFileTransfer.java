// Stands in for the SIP/XMPP SDK: XmppApiFileTransfer.
package com.rendator.sdk;

public class XmppApiFileTransfer {
}
