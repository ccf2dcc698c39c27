// Stands in for the SIP/XMPP SDK: SIP MESSAGE sending and receiving of one account. Sent messages are reported delivered (200).
package com.rendator.sdk;

import com.rendator.sdk.handler.SipInstantMessageHandler;
import com.rendator.sdk.pb.Im;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SipInstantMessageApi {
    private final SipAccount mAccount;
    private final List<SipInstantMessageHandler> mHandlers = new CopyOnWriteArrayList<>();

    private SipInstantMessageApi(SipAccount account) {
        mAccount = account;
    }

    /** The API of the account, or null for no account. */
    public static SipInstantMessageApi get(SipAccount account) {
        if (account == null) {
            return null;
        }
        return account.getPhone().api(new ApiKey(SipInstantMessageApi.class, account), () -> new SipInstantMessageApi(account));
    }

    public SipAccount getAccount() {
        return mAccount;
    }

    public void addHandler(SipInstantMessageHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipInstantMessageHandler handler) {
        mHandlers.remove(handler);
    }

    public void acceptMimeType(int mimeType) {
    }

    public void acceptMimeType(String mimeType) {
    }

    /** Sends a message; with no server in between it is reported delivered (200 OK). */
    public SipInstantMessage sendMessage(String to, String content, int mimeType, String messageType) {
        SipInstantMessage message = new SipInstantMessage(this);
        Im.ImEvents.OutgoingInstantMessageSuccessEvent event = new Im.ImEvents.OutgoingInstantMessageSuccessEvent();
        event.setSignalingStatusCode(200);
        event.setSignalingResponseText("OK");
        deliver(h -> h.onOutgoingInstantMessageSuccessEvent(message, event));
        return message;
    }

    public SipInstantMessage sendComposingMessage(String to, int mimeType, int refreshSeconds, int idleSeconds) {
        SipInstantMessage message = new SipInstantMessage(this);
        Im.ImEvents.IsComposingMessageSuccessEvent event = new Im.ImEvents.IsComposingMessageSuccessEvent();
        deliver(h -> h.onIsComposingMessageSuccessEvent(message, event));
        return message;
    }

    /**
     * Raises an incoming plain-text message from fromAddress, as a server would, with the non-standard headers it
     * carries (a server marks an SMS with one whose value is "sms"). For tests.
     */
    public SipInstantMessage raiseIncomingMessage(String fromAddress, String content, com.rendator.sdk.pb.Account.SipHeader... headers) {
        SipInstantMessage message = new SipInstantMessage(this);
        Im.SipAddress from = new Im.SipAddress();
        from.setAddress(fromAddress);
        Im.ImEvents.IncomingInstantMessageEvent event = new Im.ImEvents.IncomingInstantMessageEvent();
        event.setFrom(from);
        event.setMimeType("text/plain");
        event.setContent(content);
        for (com.rendator.sdk.pb.Account.SipHeader header : headers) {
            event.addNonStandardHeaders(header);
        }
        deliver(h -> h.onIncomingInstantMessageEvent(message, event));
        return message;
    }

    private void deliver(Consumer<SipInstantMessageHandler> event) {
        mAccount.getPhone().post(() -> {
            for (SipInstantMessageHandler h : mHandlers) {
                event.accept(h);
            }
        });
    }
}
