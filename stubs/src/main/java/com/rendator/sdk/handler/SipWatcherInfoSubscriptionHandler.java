// Stands in for the SIP/XMPP SDK: listener for SipWatcherInfo events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipWatcherInfo;
import com.rendator.sdk.pb.nano.Watcherinfo;

public interface SipWatcherInfoSubscriptionHandler {
    default void onNewSubscription(SipWatcherInfo sender, Watcherinfo.WatcherInfoEvents.NewSubscriptionEvent event) { }
    default void onSubscriptionEnded(SipWatcherInfo sender, Watcherinfo.WatcherInfoEvents.SubscriptionEndedEvent event) { }
    default void onIncomingWatcherInfo(SipWatcherInfo sender, Watcherinfo.WatcherInfoEvents.IncomingWatcherInfoEvent event) { }
    default void onNotifyWatcherInfoSuccess(SipWatcherInfo sender, Watcherinfo.WatcherInfoEvents.NotifyWatcherInfoSuccessEvent event) { }
    default void onNotifyWatcherInfoFailure(SipWatcherInfo sender, Watcherinfo.WatcherInfoEvents.NotifyWatcherInfoFailureEvent event) { }
    default void onSubscriptionStateChanged(SipWatcherInfo sender, Watcherinfo.WatcherInfoEvents.SubscriptionStateChangedEvent event) { }
    default void onError(SipWatcherInfo sender, Watcherinfo.WatcherInfoEvents.ErrorEvent event) { }
}
