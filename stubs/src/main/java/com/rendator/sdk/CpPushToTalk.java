// Stands in for the SIP/XMPP SDK: one push-to-talk session (no audio is sent or played).
package com.rendator.sdk;

import com.rendator.sdk.pb.nano.Pushtotalk;

import java.util.ArrayList;
import java.util.List;

public class CpPushToTalk {
    private final int mHandle;
    private final List<Pushtotalk.PttIdentity> mRecipients = new ArrayList<>();
    private String mChannel;
    private boolean mActive;
    private boolean mTalking;

    CpPushToTalk(int handle) {
        mHandle = handle;
    }

    public int handle() {
        return mHandle;
    }

    public void setChannel(String channelId) {
        mChannel = channelId;
    }

    public void addRecipient(Pushtotalk.PttIdentity identity) {
        mRecipients.add(identity);
    }

    public void start() {
        mActive = true;
    }

    public void accept() {
        mActive = true;
    }

    public void reject() {
        mActive = false;
    }

    public void end() {
        mActive = false;
        mTalking = false;
    }

    public void startTalkSpurt() {
        mTalking = true;
    }

    public void endTalkSpurt() {
        mTalking = false;
    }
}
