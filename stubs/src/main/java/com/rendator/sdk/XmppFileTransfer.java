// Stands in for the SIP/XMPP SDK: one file transfer with its items. Sending reads each item's local file (the bytes that
// would go to the peer) and reports it completed, or "could not read local file"; receiving writes what the peer sent
// (XmppApiFileTransfer.raiseIncomingTransfer, a test's own call) into the file each accepted item is given.
package com.rendator.sdk;

import com.rendator.sdk.pb.Xmppfiletransfer.XmppFileTransferEvents;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppFileTransfer {
    // End reasons of an item and of a whole transfer, as the callers read them.
    static final int END_COMPLETED = 1300;
    static final int END_LOCAL_CANCEL = 1330;
    static final int END_COULD_NOT_READ_LOCAL_FILE = 1350;
    static final int END_FAILED = 1320;

    private final XmppApiFileTransfer mApi;
    private final int mHandle = SipPhone.newHandle();
    private final Map<Integer, XmppFileTransferItem> mItems = new ConcurrentHashMap<>();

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
    }

    public XmppFileTransferItem newXmppFileTransferItem(File file) {
        return add(new XmppFileTransferItem(file, null));
    }

    /** An item from a content URI: only a file:// URI names a file this stand-in can read. */
    public XmppFileTransferItem newXmppFileTransferItem(String contentUri, String fileName) {
        File file = contentUri != null && contentUri.startsWith("file://") ? new File(contentUri.substring("file://".length())) : null;
        return add(new XmppFileTransferItem(file, null));
    }

    XmppFileTransferItem addIncoming(String fileName, byte[] content) {
        return add(new XmppFileTransferItem(null, content));
    }

    public XmppFileTransferItem getXmppFileTransferItem(int handle) {
        return mItems.get(handle);
    }

    /** Sends the items: each local file is read; the handlers get each item's progress and end, then the transfer's end. */
    public void start() {
        for (XmppFileTransferItem item : mItems.values()) {
            int reason;
            try {
                Files.readAllBytes(item.source().toPath());
                reason = END_COMPLETED;
            } catch (IOException | RuntimeException e) {
                reason = END_COULD_NOT_READ_LOCAL_FILE;
            }
            itemEnded(item, reason);
        }
        transferEnded(END_COMPLETED);
    }

    /** Receives the accepted items: what the peer sent is written to each item's file; an item not accepted is cancelled. */
    public void accept() {
        for (XmppFileTransferItem item : mItems.values()) {
            if (item.itemEnded()) {
                continue;
            }
            int reason;
            if (item.target() == null) {
                reason = END_LOCAL_CANCEL;
            } else {
                try {
                    Files.write(item.target().toPath(), item.incoming());
                    reason = END_COMPLETED;
                } catch (IOException | RuntimeException e) {
                    reason = END_FAILED;
                }
            }
            itemEnded(item, reason);
        }
        transferEnded(END_COMPLETED);
    }

    public void reject() {
        end();
    }

    public void end() {
        for (XmppFileTransferItem item : mItems.values()) {
            if (!item.itemEnded()) {
                itemEnded(item, END_LOCAL_CANCEL);
            }
        }
        transferEnded(END_LOCAL_CANCEL);
    }

    /** The item ends when its own event is delivered, so a handler sees the items after it still running. */
    private void itemEnded(XmppFileTransferItem item, int reason) {
        XmppFileTransferEvents.FileTransferItemProgressEvent progress = new XmppFileTransferEvents.FileTransferItemProgressEvent()
                .setFileTransferItemHandle(item.handle()).setPercent(100);
        XmppFileTransferEvents.FileTransferItemEndedEvent ended = new XmppFileTransferEvents.FileTransferItemEndedEvent()
                .setFileTransferItemHandle(item.handle()).setEndReason(reason);
        mApi.getAccount().getPhone().answer(() -> {
            if (reason == END_COMPLETED) {
                mApi.deliver(h -> h.onFileTransferItemProgressEvent(this, progress));
            }
            mApi.deliver(h -> {
                item.ended();
                h.onFileTransferItemEndedEvent(this, ended);
            });
        });
    }

    private void transferEnded(int reason) {
        XmppFileTransferEvents.FileTransferEndedEvent ended = new XmppFileTransferEvents.FileTransferEndedEvent().setEndReason(reason);
        mApi.getAccount().getPhone().answer(() -> mApi.deliver(h -> h.onFileTransferEndedEvent(this, ended)));
    }

    private XmppFileTransferItem add(XmppFileTransferItem item) {
        mItems.put(item.handle(), item);
        return item;
    }
}
