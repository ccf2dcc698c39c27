// Stands in for the SIP/XMPP SDK: file transfers of an XMPP account.
package com.rendator.sdk;

import com.rendator.sdk.handler.XmppFileTransferHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    public XmppFileTransfer newXmppFileTransfer() {
        return new XmppFileTransfer(this);
    }
}
