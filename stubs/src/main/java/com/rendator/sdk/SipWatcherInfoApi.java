// Stands in for the SIP/XMPP SDK: presence watcher-info subscriptions of a SIP account.
package com.rendator.sdk;

import com.rendator.sdk.handler.SipWatcherInfoSubscriptionHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipWatcherInfoApi {
    private final List<SipWatcherInfoSubscriptionHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final Map<Integer, SipWatcherInfo> mSubscriptions = new ConcurrentHashMap<>();

    private SipWatcherInfoApi() {
    }

    public static SipWatcherInfoApi get(SipAccount account) {
        return account.getPhone().api(new ApiKey(SipWatcherInfoApi.class, account), SipWatcherInfoApi::new);
    }

    public void addHandler(SipWatcherInfoSubscriptionHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipWatcherInfoSubscriptionHandler handler) {
        mHandlers.remove(handler);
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
