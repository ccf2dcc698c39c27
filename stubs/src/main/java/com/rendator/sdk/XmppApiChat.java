// Stands in for the SIP/XMPP SDK: one-to-one chats of an XMPP account.
package com.rendator.sdk;

import com.rendator.sdk.handler.XmppChatHandler;
import com.rendator.sdk.pb.Xmppchat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class XmppApiChat {
    private final XmppAccount mAccount;
    private final List<XmppChatHandler> mHandlers = new CopyOnWriteArrayList<>();

    private XmppApiChat(XmppAccount account) {
        mAccount = account;
    }

    /** The chat API of the account, or null for no account. */
    public static XmppApiChat get(XmppAccount account) {
        if (account == null) {
            return null;
        }
        return account.getPhone().api(new ApiKey(XmppApiChat.class, account), () -> new XmppApiChat(account));
    }

    public XmppAccount getAccount() {
        return mAccount;
    }

    public List<XmppChatHandler> getHandlers() {
        return mHandlers;
    }

    public void addHandler(XmppChatHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(XmppChatHandler handler) {
        mHandlers.remove(handler);
    }

    public XmppChat newChat() {
        return new XmppChat(this);
    }

    /**
     * Raises an incoming message from the bare JID from, as a server would: the handlers get a new
     * chat, then the message. For tests.
     */
    public XmppChat raiseIncomingMessage(String from, String content) {
        XmppChat chat = newChat();
        chat.addParticipant(from);
        Xmppchat.XmppChatEvents.NewChatEvent newChat = new Xmppchat.XmppChatEvents.NewChatEvent();
        newChat.setRemote(from);
        deliver(h -> h.onNewChat(chat, newChat));
        long now = System.currentTimeMillis();
        Xmppchat.XmppChatEvents.NewMessageEvent message = new Xmppchat.XmppChatEvents.NewMessageEvent();
        message.setFrom(from);
        message.setMessageId("in-" + SipPhone.newHandle());
        message.setThreadId("");
        message.setMessageContent(content);
        message.setTimestamp(now / 1000);
        message.setMillisecond((int) (now % 1000));
        deliver(h -> h.onNewMessage(chat, message));
        return chat;
    }

    void deliver(Consumer<XmppChatHandler> event) {
        mAccount.getPhone().post(() -> {
            for (XmppChatHandler h : mHandlers) {
                event.accept(h);
            }
        });
    }
}
