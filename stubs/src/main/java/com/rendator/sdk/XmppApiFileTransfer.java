// Stands in for the SIP/XMPP SDK: file transfers of an XMPP account; a peer's incoming transfer comes by a test's own call (raiseIncomingTransfer).
package com.rendator.sdk;

import com.rendator.sdk.handler.XmppFileTransferHandler;
import com.rendator.sdk.pb.Xmppfiletransfer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class XmppApiFileTransfer {
    private final XmppAccount mAccount;
    private final List<XmppFileTransferHandler> mHandlers = new CopyOnWriteArrayList<>();

    private XmppApiFileTransfer(XmppAccount account) {
        mAccount = account;
    }

    /** The file transfer API of the account, or null for no account. */
    public static XmppApiFileTransfer get(XmppAccount account) {
        if (account == null) {
            return null;
        }
        return account.getPhone().api(new ApiKey(XmppApiFileTransfer.class, account), () -> new XmppApiFileTransfer(account));
    }

    public XmppAccount getAccount() {
        return mAccount;
    }

    public List<XmppFileTransferHandler> getHandlers() {
        return mHandlers;
    }

    public void addHandler(XmppFileTransferHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(XmppFileTransferHandler handler) {
        mHandlers.remove(handler);
    }

    // Direction of a new transfer, as the callers read it.
    static final int TYPE_INCOMING = 1200;

    public XmppFileTransfer newXmppFileTransfer() {
        return new XmppFileTransfer(this);
    }

    /**
     * The peer from (a bare JID) offers a file with this content (for tests, as the network's
     * side): the handlers get the new incoming transfer with its one item.
     */
    public XmppFileTransfer raiseIncomingTransfer(String from, String fileName, byte[] content) {
        XmppFileTransfer transfer = newXmppFileTransfer();
        transfer.addParticipant(from);
        XmppFileTransferItem item = transfer.addIncoming(fileName, content);
        Xmppfiletransfer.XmppFileTransferEvents.NewFileTransferEvent event = new Xmppfiletransfer.XmppFileTransferEvents.NewFileTransferEvent()
                .setRemoteAddress(from).setRemoteDisplayName(from).setFileTransferType(TYPE_INCOMING)
                .addFileItems(new Xmppfiletransfer.XmppFileItem().setFileTransferItemHandle(item.handle())
                        .setRemotefileName(fileName).setFileSizeBytes(content.length));
        deliver(h -> h.onNewFileTransferEvent(transfer, event));
        return transfer;
    }

    void deliver(Consumer<XmppFileTransferHandler> event) {
        mAccount.getPhone().post(() -> {
            for (XmppFileTransferHandler h : mHandlers) {
                event.accept(h);
            }
        });
    }
}
