// Stands in for the SIP/XMPP SDK: XmppAccount.
package com.rendator.sdk;

public class XmppAccount {
}
