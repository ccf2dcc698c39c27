// Stands in for the SIP/XMPP SDK: push notification endpoints in the cloud. There is no cloud: registrations get no answer.
package com.rendator.sdk;

import com.rendator.sdk.handler.PushNotificationHandler;

public class XmppPushNotificationApi {
    private XmppPushNotificationApi() {
    }

    public static XmppPushNotificationApi get(SipPhone phone) {
        return phone.api(XmppPushNotificationApi.class, XmppPushNotificationApi::new);
    }

    public String GetServiceId() {
        return "pushnotificationendpoint";
    }

    public void addHandler(PushNotificationHandler handler) {
    }

    public void removeHandler(PushNotificationHandler handler) {
    }

    public long CreateDevice() {
        return SipPhone.newHandle();
    }

    public void RegisterDevice(long device, int pushType, String token, String extra) {
    }
}
