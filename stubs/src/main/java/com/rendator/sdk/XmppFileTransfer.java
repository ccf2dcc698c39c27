// Stands in for the SIP/XMPP SDK: one file transfer with its items. The peer or upload service is on a network there is not: nothing is sent.
package com.rendator.sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppFileTransfer {
    private final XmppApiFileTransfer mApi;
    private final int mHandle = SipPhone.newHandle();
    private final Map<Integer, XmppFileTransferItem> mItems = new ConcurrentHashMap<>();
    private final List<String> mParticipants = new ArrayList<>();
    private boolean mStarted;

    XmppFileTransfer(XmppApiFileTransfer api) {
        mApi = api;
    }

    public int handle() {
        return mHandle;
    }

    public XmppApiFileTransfer getApi() {
        return mApi;
    }

    public void addParticipant(String address) {
        mParticipants.add(address);
    }

    public XmppFileTransferItem newXmppFileTransferItem(File file) {
        return add(new XmppFileTransferItem(file.getName(), file.length()));
    }

    public XmppFileTransferItem newXmppFileTransferItem(String contentUri, String fileName) {
        return add(new XmppFileTransferItem(fileName, 0));
    }

    public XmppFileTransferItem getXmppFileTransferItem(int handle) {
        return mItems.get(handle);
    }

    public void start() {
        mStarted = true;
    }

    public void accept() {
        mStarted = true;
    }

    public void reject() {
        end();
    }

    public void end() {
        mStarted = false;
        for (XmppFileTransferItem item : mItems.values()) {
            item.cancelItem(null, 0);
        }
    }

    private XmppFileTransferItem add(XmppFileTransferItem item) {
        mItems.put(item.handle(), item);
        return item;
    }
}
