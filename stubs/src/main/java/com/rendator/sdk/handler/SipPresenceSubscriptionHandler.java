// Stands in for the SIP/XMPP SDK: listener for SipPresenceSubscription events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipPresenceSubscription;
import com.rendator.sdk.pb.Presence;

public interface SipPresenceSubscriptionHandler {
    default void onNewPresenceSubscriptionEvent(SipPresenceSubscription sender, Presence.PresenceEvents.NewPresenceSubscriptionEvent event) { }
    default void onPresenceSubscriptionEndedEvent(SipPresenceSubscription sender, Presence.PresenceEvents.PresenceSubscriptionEndedEvent event) { }
    default void onIncomingPresenceStatusEvent(SipPresenceSubscription sender, Presence.PresenceEvents.IncomingPresenceStatusEvent event) { }
    default void onPresenceSubscriptionStateChangedEvent(SipPresenceSubscription sender, Presence.PresenceEvents.PresenceSubscriptionStateChangedEvent event) { }
    default void onPresenceReadyToSendEvent(SipPresenceSubscription sender, Presence.PresenceEvents.PresenceReadyToSendEvent event) { }
}
