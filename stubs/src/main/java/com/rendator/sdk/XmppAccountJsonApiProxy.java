// Stands in for the SIP/XMPP SDK: XmppAccountJsonApiProxy.
package com.rendator.sdk;

public class XmppAccountJsonApiProxy {
}
