// Stands in for the SIP/XMPP SDK: one push-to-talk session (no audio is sent or played). Its state
// goes Idle(0) -> Initiated(1) -> Active(2) <-> Talking(3) -> Ending(4) -> Idle(0); each change is
// reported to the API's handlers on the phone's event thread.
package com.rendator.sdk;

import com.rendator.sdk.pb.PushToTalk;
import com.rendator.sdk.pb.nano.Pushtotalk;

import java.util.concurrent.ScheduledFuture;

public class CpPushToTalk {
    static final int IDLE = 0, INITIATED = 1, ACTIVE = 2, TALKING = 3, ENDING = 4;

    private final int mHandle;
    private final CpPushToTalkApi mApi;
    private final boolean mIncoming;
    private String mChannel;
    private int mState = IDLE;
    private ScheduledFuture<?> mInactivity;

    CpPushToTalk(int handle, CpPushToTalkApi api, String channel, boolean incoming) {
        mHandle = handle;
        mApi = api;
        mChannel = channel;
        mIncoming = incoming;
    }

    public int handle() {
        return mHandle;
    }

    String channel() {
        return mChannel;
    }

    synchronized int state() {
        return mState;
    }

    public void setChannel(String channelId) {
        mChannel = channelId;
    }

    public void addRecipient(Pushtotalk.PttIdentity identity) {
    }

    /** An outgoing session connects to its channel (or recipients) and is ready for a talk spurt. */
    public synchronized void start() {
        if (mHandle == 0 || mState != IDLE) {
            return;
        }
        moveTo(INITIATED);
        moveTo(ACTIVE);
        mApi.sessionStarted(this);
        armInactivity();
    }

    /** Takes an incoming transmission: the remote side is talking. */
    public synchronized void accept() {
        if (mState != INITIATED) {
            return;
        }
        moveTo(ACTIVE);
        moveTo(TALKING);
    }

    /** Refuses an incoming transmission; it is dropped without further events. */
    public synchronized void reject() {
        mState = IDLE;
        mApi.sessionEnded(this);
    }

    public synchronized void end() {
        if (mState == IDLE || mState == ENDING) {
            return;
        }
        cancelInactivity();
        moveTo(ENDING);
        moveTo(IDLE);
        mApi.sessionEnded(this);
    }

    public synchronized void startTalkSpurt() {
        if (mState != ACTIVE || mIncoming) {
            return;
        }
        cancelInactivity();
        moveTo(TALKING);
    }

    public synchronized void endTalkSpurt() {
        if (mState != TALKING || mIncoming) {
            return;
        }
        moveTo(ACTIVE);
        armInactivity();
    }

    /** The remote talker of an incoming session stops sending: the session ends. */
    synchronized void remoteEnded() {
        end();
    }

    /** An incoming transmission is offered to the handlers in state Initiated. */
    synchronized void offer(Pushtotalk.PttIdentity caller) {
        mState = INITIATED;
        PushToTalk.PushToTalkEvents.PttIncomingCallEvent event = new PushToTalk.PushToTalkEvents.PttIncomingCallEvent()
                .setChannelId(mChannel == null ? "" : mChannel)
                .setCallerIdentity(new PushToTalk.PttIdentity(caller))
                .setCurrentState(INITIATED);
        mApi.report(h -> h.onPttIncomingCall(this, event));
    }

    private void moveTo(int state) {
        int previous = mState;
        mState = state;
        PushToTalk.PushToTalkEvents.PttSessionStateChangedEvent event = new PushToTalk.PushToTalkEvents.PttSessionStateChangedEvent()
                .setPreviousState(previous)
                .setCurrentState(state)
                .setConnectedCalls(state == ACTIVE || state == TALKING ? 1 : 0)
                .setTotalCalls(1)
                .setChannelId(mChannel == null ? "" : mChannel);
        mApi.report(h -> h.onPttSessionStateChanged(this, event));
    }

    /** With no talk spurt for the service's media inactivity interval, an outgoing session ends. */
    private void armInactivity() {
        cancelInactivity();
        mInactivity = mApi.schedule(this::end, mApi.mediaInactivityMillis());
    }

    private void cancelInactivity() {
        if (mInactivity != null) {
            mInactivity.cancel(false);
            mInactivity = null;
        }
    }
}
