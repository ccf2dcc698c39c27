// Stands in for the SIP/XMPP SDK: message-waiting (voicemail) subscriptions of a SIP account.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipMessageWaitingIndicationHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipMwiApi {
    private final SipAccount mAccount;
    private final List<SipMessageWaitingIndicationHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final List<SipMwiSubscription> mSubscriptions = new CopyOnWriteArrayList<>();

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
        SipMwiSubscription subscription = new SipMwiSubscription(this);
        mSubscriptions.add(subscription);
        return subscription;
    }

    /**
     * Raises a voicemail status on each started subscription of the account, as its voicemail
     * server would (for tests).
     */
    public void raiseMessageWaiting(int newCount, int oldCount) {
        for (SipMwiSubscription subscription : mSubscriptions) {
            if (subscription.isStarted()) {
                subscription.raiseMessageWaiting(newCount, oldCount);
            }
        }
    }

    SipPhone getPhone() {
        return mAccount.getPhone();
    }

    List<SipMessageWaitingIndicationHandler> getHandlers() {
        return mHandlers;
    }
}
