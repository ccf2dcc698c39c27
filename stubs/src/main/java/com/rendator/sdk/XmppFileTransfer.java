// Stands in for the SIP/XMPP SDK: XmppFileTransfer.
package com.rendator.sdk;

public class XmppFileTransfer {
}
