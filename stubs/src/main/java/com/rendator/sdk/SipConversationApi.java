// Stands in for the SIP/XMPP SDK: the calls of one SIP account and the handlers that hear about them.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipConversationHandler;
import com.rendator.sdk.pb.Conversation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class SipConversationApi {
    private final SipAccount mAccount;
    private final List<SipConversationHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, SipConversation> mConversations = new ConcurrentHashMap<>();

    private SipConversationApi(SipAccount account) {
        mAccount = account;
    }

    public static SipConversationApi get(SipAccount account) {
        return account.getPhone().api(new ApiKey(SipConversationApi.class, account), () -> new SipConversationApi(account));
    }

    public SipAccount getAccount() {
        return mAccount;
    }

    public void addHandler(SipConversationHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipConversationHandler handler) {
        mHandlers.remove(handler);
    }

    public SipConversation newConversation() {
        SipConversation conversation = new SipConversation(this);
        mConversations.put(conversation.handle(), conversation);
        return conversation;
    }

    public SipConversation getConversation(int handle) {
        return mConversations.get(handle);
    }

    public void setDefaultSettings(Conversation.ConversationSettings settings) {
    }

    public void setTransportSettings(Conversation.ConversationSettings settings, int transport) {
    }

    public void setDtmfMode(int priority, int mode) {
    }

    /**
     * Reads the call settings of a provisioning response into out (format as in
     * SipAccountApi.decodeProvisioningResponse; per account "natTraversalMode",
     * "natTraversalServer", "turnUsername", "turnPassword").
     */
    public void decodeProvisioningResponse(String json, List<Conversation.ConversationSettings> out) {
        org.json.JSONArray accounts = SipAccountApi.provisionedAccounts(json);
        for (int i = 0; i < accounts.length(); i++) {
            org.json.JSONObject a = accounts.optJSONObject(i);
            if (a != null) {
                out.add(new Conversation.ConversationSettings()
                        .setNatTraversalMode(a.optInt("natTraversalMode"))
                        .setNatTraversalServer(a.optString("natTraversalServer"))
                        .setTurnUsername(a.optString("turnUsername"))
                        .setTurnPassword(a.optString("turnPassword")));
            }
        }
    }

    public void resetDtmfMode() {
    }

    /**
     * Raises an incoming call from remoteAddress, as a server would: the handlers get a new
     * conversation of type 1200 (incoming). For tests and for code that simulates a call.
     */
    public SipConversation raiseIncomingCall(String remoteAddress, String remoteDisplayName) {
        SipConversation conversation = newConversation();
        conversation.incoming(remoteAddress, remoteDisplayName);
        return conversation;
    }

    /** Delivers a call event as the network answers: not before the request call has returned. */
    void deliver(Consumer<SipConversationHandler> event) {
        mAccount.getPhone().answer(() -> {
            for (SipConversationHandler h : mHandlers) {
                event.accept(h);
            }
        });
    }

    void forget(SipConversation conversation) {
        mConversations.remove(conversation.handle());
    }
}
