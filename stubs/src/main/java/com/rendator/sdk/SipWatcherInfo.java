// Stands in for the SIP/XMPP SDK: one watcher-info subscription; with no server, no watcher list arrives.
package com.rendator.sdk;

import com.rendator.sdk.pb.nano.Watcherinfo;

import java.util.ArrayList;
import java.util.List;

public class SipWatcherInfo {
    private final int mHandle = SipPhone.newHandle();
    private final List<String> mParticipants = new ArrayList<>();
    private Watcherinfo.WatcherInfoEventSubscriptionSettings mSettings;
    private Watcherinfo.WatcherInfoEventState mAcceptedState;
    private boolean mStarted;

    SipWatcherInfo() {
    }

    public int handle() {
        return mHandle;
    }

    public void applySubscriptionSettings(Watcherinfo.WatcherInfoEventSubscriptionSettings settings) {
        mSettings = settings;
    }

    public void addParticipant(String uri) {
        mParticipants.add(uri);
    }

    public void start() {
        mStarted = true;
    }

    public void end() {
        mStarted = false;
    }

    public void accept(Watcherinfo.WatcherInfoEventState state) {
        mAcceptedState = state;
    }
}
