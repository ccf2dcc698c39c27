// Stands in for the SIP/XMPP SDK: one presence publication; each publish is taken as accepted (there is no presence server to refuse it).
package com.rendator.sdk;

import com.rendator.sdk.handler.SipPresencePublicationHandler;
import com.rendator.sdk.pb.Presence;

public class SipPresencePublication {
    private final SipPresenceApi mApi;

    SipPresencePublication(SipPresenceApi api) {
        mApi = api;
    }

    public void publish(int status, String note) {
        Presence.PresenceEvents.PresencePublicationSuccessEvent event = new Presence.PresenceEvents.PresencePublicationSuccessEvent();
        mApi.getPhone().post(() -> {
            for (SipPresencePublicationHandler h : mApi.getPublicationHandlers()) {
                h.onPublicationSuccess(this, event);
            }
        });
    }

    public void end() {
    }
}
