// Stands in for the SIP/XMPP SDK: the cloud XMPP agent (push for XMPP accounts). There is no cloud agent to register with.
package com.rendator.sdk;

import com.rendator.sdk.pb.PushNotification;

public class CpXmppAgentApi {
    private CpXmppAgentApi() {
    }

    public static CpXmppAgentApi get(SipPhone phone) {
        return phone.api(CpXmppAgentApi.class, CpXmppAgentApi::new);
    }

    public String GetServiceId() {
        return "xmppagent";
    }

    public long CreatePushNotificationDevice(PushNotification.AuthToken token) {
        return SipPhone.newHandle();
    }

    public void RegisterForPushNotifications(long device, int accountHandle, String endpointId, String extra) {
    }

    public void UnregisterForPushNotifications(long device) {
    }
}
