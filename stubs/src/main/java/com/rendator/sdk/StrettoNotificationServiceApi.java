// Stands in for the SIP/XMPP SDK: StrettoNotificationServiceApi.
package com.rendator.sdk;

public class StrettoNotificationServiceApi {
}
