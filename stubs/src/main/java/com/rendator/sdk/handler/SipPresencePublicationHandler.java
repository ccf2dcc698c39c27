// Stands in for the SIP/XMPP SDK: listener for SipPresencePublication events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipPresencePublication;
import com.rendator.sdk.pb.Presence;

public interface SipPresencePublicationHandler {
    default void onPublicationSuccess(SipPresencePublication sender, Presence.PresenceEvents.PresencePublicationSuccessEvent event) { }
    default void onPublicationFailure(SipPresencePublication sender, Presence.PresenceEvents.PresencePublicationFailureEvent event) { }
    default void onPublicationRemove(SipPresencePublication sender, Presence.PresenceEvents.PresencePublicationRemoveEvent event) { }
}
