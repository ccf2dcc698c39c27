// Stands in for the SIP/XMPP SDK: one presence subscription; with no server, the watched party never answers.
package com.rendator.sdk;

import com.rendator.sdk.pb.Presence;

public class SipPresenceSubscription {
    private final SipPresenceApi mApi;
    private final int mHandle = SipPhone.newHandle();

    SipPresenceSubscription(SipPresenceApi api) {
        mApi = api;
    }

    public int handle() {
        return mHandle;
    }

    public SipPresenceApi getApi() {
        return mApi;
    }

    public void applySubscriptionSettings(Presence.PresenceSubscriptionSettings settings) {
    }

    public void addParticipant(String address) {
    }

    public void start() {
    }

    public void end() {
    }

    public void accept(int status, String note) {
        notify(status, note);
    }

    public void reject(int sipResponseCode) {
    }

    public void notify(int status, String note) {
    }
}
