// Stands in for the SIP/XMPP SDK: one watcher-info subscription; with no server, no watcher list arrives.
package com.rendator.sdk;

import com.rendator.sdk.pb.nano.Watcherinfo;

public class SipWatcherInfo {
    private final int mHandle = SipPhone.newHandle();

    SipWatcherInfo() {
    }

    public int handle() {
        return mHandle;
    }

    public void applySubscriptionSettings(Watcherinfo.WatcherInfoEventSubscriptionSettings settings) {
    }

    public void addParticipant(String uri) {
    }

    public void start() {
    }

    public void end() {
    }

    public void accept(Watcherinfo.WatcherInfoEventState state) {
    }
}
