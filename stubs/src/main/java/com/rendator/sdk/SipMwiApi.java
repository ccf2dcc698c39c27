// Stands in for the SIP/XMPP SDK: message-waiting (voicemail) subscriptions of a SIP account.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipMessageWaitingIndicationHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipMwiApi {
    private final SipAccount mAccount;
    private final List<SipMessageWaitingIndicationHandler> mHandlers = new CopyOnWriteArrayList<>();

    private SipMwiApi(SipAccount account) {
        mAccount = account;
    }

    public static SipMwiApi get(SipAccount account) {
        return account.getPhone().api(new ApiKey(SipMwiApi.class, account), () -> new SipMwiApi(account));
    }

    public void addHandler(SipMessageWaitingIndicationHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipMessageWaitingIndicationHandler handler) {
        mHandlers.remove(handler);
    }

    public SipMwiSubscription createSubscription() {
        return new SipMwiSubscription(this);
    }

    SipPhone getPhone() {
        return mAccount.getPhone();
    }

    List<SipMessageWaitingIndicationHandler> getHandlers() {
        return mHandlers;
    }
}
