// Stands in for the SIP/XMPP SDK: remote sync (server-side message and call history store) of a phone.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipRemoteSyncHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipRemoteSyncApi {
    private final List<SipRemoteSyncHandler> mHandlers = new CopyOnWriteArrayList<>();

    private SipRemoteSyncApi() {
    }

    public static SipRemoteSyncApi get(SipPhone phone) {
        return phone.api(SipRemoteSyncApi.class, SipRemoteSyncApi::new);
    }

    /** A new sync session whose events go to handler. */
    public SipRemoteSync Create(SipRemoteSyncHandler handler) {
        mHandlers.add(handler);
        return new SipRemoteSync(this);
    }

    public void removeHandler(SipRemoteSyncHandler handler) {
        mHandlers.remove(handler);
    }
}
