// Stands in for the SIP/XMPP SDK: listener for SipMwiSubscription events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipMwiSubscription;
import com.rendator.sdk.pb.Mwi;

public interface SipMessageWaitingIndicationHandler {
    default void onNewMWISubscriptionEvent(SipMwiSubscription sender, Mwi.MwiEvents.NewMWISubscriptionEvent event) { }
    default void onMWISubscriptionEndedEvent(SipMwiSubscription sender, Mwi.MwiEvents.MWISubscriptionEndedEvent event) { }
    default void onIncomingMWIStatusEvent(SipMwiSubscription sender, Mwi.MwiEvents.IncomingMWIStatusEvent event) { }
    default void onMWISubscriptionStateChangedEvent(SipMwiSubscription sender, Mwi.MwiEvents.MWISubscriptionStateChangedEvent event) { }
}
