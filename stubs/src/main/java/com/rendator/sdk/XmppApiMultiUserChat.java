// Stands in for the SIP/XMPP SDK: chat rooms (XEP-0045) of an XMPP account. Rooms live on a server, and there is none: no room events arrive.
package com.rendator.sdk;

import com.rendator.sdk.handler.XmppMultiUserChatHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmppApiMultiUserChat {
    private final XmppAccount mAccount;
    private final List<XmppMultiUserChatHandler> mHandlers = new CopyOnWriteArrayList<>();

    private XmppApiMultiUserChat(XmppAccount account) {
        mAccount = account;
    }

    /** The chat-room API of the account, or null for no account. */
    public static XmppApiMultiUserChat get(XmppAccount account) {
        if (account == null) {
            return null;
        }
        return account.getPhone().api(new ApiKey(XmppApiMultiUserChat.class, account), () -> new XmppApiMultiUserChat(account));
    }

    public XmppAccount getAccount() {
        return mAccount;
    }

    public List<XmppMultiUserChatHandler> getHandlers() {
        return mHandlers;
    }

    public void addHandler(XmppMultiUserChatHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(XmppMultiUserChatHandler handler) {
        mHandlers.remove(handler);
    }

    public XmppMultiUserChat createChat(String room) {
        return new XmppMultiUserChat(this, room);
    }

    /** Asks the server for its room list; returns the request id (there is no server, so no list arrives). */
    public int getRoomList() {
        return SipPhone.newHandle();
    }
}
