// Stands in for the SIP/XMPP SDK: one XMPP chat. A sent message is reported sent and then delivered (no server in between).
package com.rendator.sdk;

import com.rendator.sdk.pb.Xmppchat;

public class XmppChat {
    // Delivery status reported for a delivered message.
    static final int DELIVERY_DELIVERED = 1;

    private final XmppApiChat mApi;
    private final int mHandle = SipPhone.newHandle();
    private final String mThreadId = "thread-" + mHandle;
    private String mRemote = "";

    XmppChat(XmppApiChat api) {
        mApi = api;
    }

    public int handle() {
        return mHandle;
    }

    public XmppApiChat getApi() {
        return mApi;
    }

    public void addParticipant(String remote) {
        mRemote = remote;
    }

    /** Opens the chat: the handlers get the new chat. */
    public void start() {
        Xmppchat.XmppChatEvents.NewChatEvent event = new Xmppchat.XmppChatEvents.NewChatEvent();
        event.setRemote(mRemote);
        mApi.deliver(h -> h.onNewChat(this, event));
    }

    public void accept() {
    }

    public void end() {
    }

    /** Sends a message; returns its handle. The handlers get "sent", then "delivered". */
    public int sendMessage(String content) {
        int message = SipPhone.newHandle();
        Xmppchat.XmppChatEvents.SendMessageSuccessEvent sent = new Xmppchat.XmppChatEvents.SendMessageSuccessEvent();
        sent.setMessage(message);
        sent.setMessageId("out-" + message);
        sent.setThreadId(mThreadId);
        Xmppchat.XmppChatEvents.MessageDeliveredEvent delivered = new Xmppchat.XmppChatEvents.MessageDeliveredEvent();
        delivered.setMessage(message);
        delivered.setMessageDeliveryStatus(DELIVERY_DELIVERED);
        mApi.getAccount().getPhone().answer(() -> {
            mApi.deliver(h -> h.onSendMessageSuccess(this, sent));
            mApi.deliver(h -> h.onMessageDelivered(this, delivered));
        });
        return message;
    }

    public void setComposingMessage(int refreshSeconds, int idleSeconds) {
    }

    /** The id remote sync keys a message by: its message id within its thread. */
    public String GetRemoteSyncUniqueID2(String messageId, String threadId) {
        return messageId + ":" + (threadId == null ? "" : threadId);
    }
}
