// Stands in for the SIP/XMPP SDK: remote sync (server-side message and call history store) of a phone; its answers come after a network round trip.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipRemoteSyncHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SipRemoteSyncApi {
    private final SipPhone mPhone;
    private final List<SipRemoteSyncHandler> mHandlers = new CopyOnWriteArrayList<>();

    private SipRemoteSyncApi(SipPhone phone) {
        mPhone = phone;
    }

    public static SipRemoteSyncApi get(SipPhone phone) {
        return phone.api(SipRemoteSyncApi.class, () -> new SipRemoteSyncApi(phone));
    }

    /** A new sync session whose events go to handler. */
    public SipRemoteSync Create(SipRemoteSyncHandler handler) {
        mHandlers.add(handler);
        return new SipRemoteSync(this, handler);
    }

    public void removeHandler(SipRemoteSyncHandler handler) {
        mHandlers.remove(handler);
    }

    /**
     * Delivers a session's event to its handler on the phone's event thread, while the handler is not removed, after
     * the network's round trip to the server (300 ms of the main looper's clock; events keep their order).
     */
    void deliver(SipRemoteSyncHandler handler, Consumer<SipRemoteSyncHandler> event) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> mPhone.post(() -> {
            if (mHandlers.contains(handler)) {
                event.accept(handler);
            }
        }), 300);
    }
}
