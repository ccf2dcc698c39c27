// Stands in for the SIP/XMPP SDK: XmppFileTransferItem.
package com.rendator.sdk;

public class XmppFileTransferItem {
}
