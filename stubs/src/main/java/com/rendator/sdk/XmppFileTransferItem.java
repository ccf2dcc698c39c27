// Stands in for the SIP/XMPP SDK: one file of a file transfer. An outgoing item is read from its local file when the
// transfer starts; an incoming item holds what the peer sends and is written to the file it is accepted into.
package com.rendator.sdk;

import java.io.File;

public class XmppFileTransferItem {
    private final int mHandle = SipPhone.newHandle();
    private final File mSource;
    private final byte[] mIncoming;
    private File mTarget;
    private boolean mEnded;

    XmppFileTransferItem(File source, byte[] incoming) {
        mSource = source;
        mIncoming = incoming;
    }

    public int handle() {
        return mHandle;
    }

    public boolean itemEnded() {
        return mEnded;
    }

    public void acceptItem(File target) {
        mTarget = target;
    }

    public void rejectItem() {
        mEnded = true;
    }

    public void cancelItem(String reason, int code) {
        mEnded = true;
    }

    File source() {
        return mSource;
    }

    byte[] incoming() {
        return mIncoming;
    }

    File target() {
        return mTarget;
    }

    void ended() {
        mEnded = true;
    }
}
