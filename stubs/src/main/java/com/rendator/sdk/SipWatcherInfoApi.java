// Stands in for the SIP/XMPP SDK: presence watcher-info subscriptions of a SIP account.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipWatcherInfoSubscriptionHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * addHandler and removeHandler ignore their handler; createSubscription keeps each new
 * subscription under its handle for getWatcherInfo.
 */
public class SipWatcherInfoApi {
    private final Map<Integer, SipWatcherInfo> mSubscriptions = new ConcurrentHashMap<>();

    private SipWatcherInfoApi() {
    }

    public static SipWatcherInfoApi get(SipAccount account) {
        return account.getPhone().api(new ApiKey(SipWatcherInfoApi.class, account), SipWatcherInfoApi::new);
    }

    public void addHandler(SipWatcherInfoSubscriptionHandler handler) {
    }

    public void removeHandler(SipWatcherInfoSubscriptionHandler handler) {
    }

    public int createSubscription() {
        SipWatcherInfo info = new SipWatcherInfo();
        mSubscriptions.put(info.handle(), info);
        return info.handle();
    }

    public SipWatcherInfo getWatcherInfo(int handle) {
        return mSubscriptions.get(handle);
    }
}
