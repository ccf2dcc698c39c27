// Stands in for the SIP/XMPP SDK: one presence subscription; with no server, the watched party never answers.
package com.rendator.sdk;

import com.rendator.sdk.pb.Presence;

import java.util.ArrayList;
import java.util.List;

public class SipPresenceSubscription {
    private final List<String> mParticipants = new ArrayList<>();
    private Presence.PresenceSubscriptionSettings mSettings;
    private int mStatus;
    private String mNote = "";
    private boolean mActive;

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
        mSettings = settings;
    }

    public void addParticipant(String address) {
        mParticipants.add(address);
    }

    public void start() {
        mActive = true;
    }

    public void end() {
        mActive = false;
    }

    public void accept(int status, String note) {
        mActive = true;
        notify(status, note);
    }

    public void reject(int sipResponseCode) {
        mActive = false;
    }

    public void notify(int status, String note) {
        mStatus = status;
        mNote = note;
    }
}
