// Stands in for the SIP/XMPP SDK: SIP presence (publications and subscriptions) of one account.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipPresencePublicationHandler;
import com.rendator.sdk.handler.SipPresenceSubscriptionHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipPresenceApi {
    private final SipAccount mAccount;
    private final List<SipPresencePublicationHandler> mPublicationHandlers = new CopyOnWriteArrayList<>();

    private SipPresenceApi(SipAccount account) {
        mAccount = account;
    }

    /** The presence API of the account, or null for no account. */
    public static SipPresenceApi get(SipAccount account) {
        if (account == null) {
            return null;
        }
        return account.getPhone().api(new ApiKey(SipPresenceApi.class, account), () -> new SipPresenceApi(account));
    }

    public void addPublicationHandler(SipPresencePublicationHandler handler) {
        if (!mPublicationHandlers.contains(handler)) {
            mPublicationHandlers.add(handler);
        }
    }

    public void removePublicationHandler(SipPresencePublicationHandler handler) {
        mPublicationHandlers.remove(handler);
    }

    /**
     * The handler is not kept here, so no subscription handler ever receives an event, whereas the
     * SDK delivers subscription events to the handlers added.
     */
    public void addSubscriptionHandler(SipPresenceSubscriptionHandler handler) {
    }

    public void removeSubscriptionHandler(SipPresenceSubscriptionHandler handler) {
    }

    public SipPresencePublication createPublication(int refreshSeconds) {
        return new SipPresencePublication(this);
    }

    public SipPresenceSubscription createSubscription() {
        return new SipPresenceSubscription(this);
    }

    public SipAccount getAccount() {
        return mAccount;
    }

    SipPhone getPhone() {
        return mAccount.getPhone();
    }

    List<SipPresencePublicationHandler> getPublicationHandlers() {
        return mPublicationHandlers;
    }
}
