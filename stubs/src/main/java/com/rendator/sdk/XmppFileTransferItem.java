// Stands in for the SIP/XMPP SDK: one file of a file transfer.
package com.rendator.sdk;

import java.io.File;

public class XmppFileTransferItem {
    private final int mHandle = SipPhone.newHandle();
    private final String mFileName;
    private final long mSize;
    private File mTarget;
    private boolean mEnded;

    XmppFileTransferItem(String fileName, long size) {
        mFileName = fileName;
        mSize = size;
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
}
