// Stands in for the SIP/XMPP SDK: one voicemail subscription; with no server, no status arrives unless a test raises it.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipMessageWaitingIndicationHandler;
import com.rendator.sdk.pb.Mwi;

import java.util.function.Consumer;

public class SipMwiSubscription {
    // Subscription state value the callers read as "terminated".
    static final int STATE_TERMINATED = 1430;

    private final SipMwiApi mApi;
    private final int mHandle = SipPhone.newHandle();
    private boolean mStarted;

    SipMwiSubscription(SipMwiApi api) {
        mApi = api;
    }

    public int handle() {
        return mHandle;
    }

    public void start() {
        mStarted = true;
        Mwi.MwiEvents.NewMWISubscriptionEvent event = new Mwi.MwiEvents.NewMWISubscriptionEvent();
        deliver(h -> h.onNewMWISubscriptionEvent(this, event));
    }

    boolean isStarted() {
        return mStarted;
    }

    public void end() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        Mwi.MwiEvents.MWISubscriptionStateChangedEvent event = new Mwi.MwiEvents.MWISubscriptionStateChangedEvent();
        event.setSubscriptionState(STATE_TERMINATED);
        deliver(h -> h.onMWISubscriptionStateChangedEvent(this, event));
    }

    /** Raises a voicemail status as a server would: newCount new and oldCount saved messages. */
    public void raiseMessageWaiting(int newCount, int oldCount) {
        Mwi.MessageWaitingItem item = new Mwi.MessageWaitingItem();
        item.setType(0);
        item.setNewMessageCount(newCount);
        item.setOldMessageCount(oldCount);
        Mwi.MwiEvents.IncomingMWIStatusEvent event = new Mwi.MwiEvents.IncomingMWIStatusEvent();
        event.getItemsList().add(item);
        deliver(h -> h.onIncomingMWIStatusEvent(this, event));
    }

    private void deliver(Consumer<SipMessageWaitingIndicationHandler> event) {
        mApi.getPhone().post(() -> {
            for (SipMessageWaitingIndicationHandler h : mApi.getHandlers()) {
                event.accept(h);
            }
        });
    }
}
