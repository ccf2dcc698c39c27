// Stands in for the SIP/XMPP SDK: XmppPushNotificationApi.
package com.rendator.sdk;

public class XmppPushNotificationApi {
}
