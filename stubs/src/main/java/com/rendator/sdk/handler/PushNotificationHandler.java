// Stands in for the SIP/XMPP SDK: listener for XmppPushNotificationApi events.
package com.rendator.sdk.handler;

import com.rendator.sdk.XmppPushNotificationApi;
import com.rendator.sdk.pb.PushNotification;

public abstract class PushNotificationHandler {
    public void onPushRegistrationSuccess(XmppPushNotificationApi sender, PushNotification.PushNotificationEvents.PushRegistrationSuccessEvent event) { }
    public void onPushRegistrationFailure(XmppPushNotificationApi sender, PushNotification.PushNotificationEvents.PushRegistrationFailureEvent event) { }
}
