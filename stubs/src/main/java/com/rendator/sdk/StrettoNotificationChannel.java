// Stands in for the SIP/XMPP SDK: StrettoNotificationChannel.
package com.rendator.sdk;

public class StrettoNotificationChannel {
}
