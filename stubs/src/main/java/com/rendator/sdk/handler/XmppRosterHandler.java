// Stands in for the SIP/XMPP SDK: listener for XmppRoster events.
package com.rendator.sdk.handler;

import com.rendator.sdk.XmppRoster;
import com.rendator.sdk.pb.Xmpproster;

public interface XmppRosterHandler {
    default void onXmppRosterUpdateEvent(XmppRoster sender, Xmpproster.XmppRosterEvents.XmppRosterUpdateEvent event) { }
    default void onXmppRosterPresenceEvent(XmppRoster sender, Xmpproster.XmppRosterEvents.XmppRosterPresenceEvent event) { }
    default void onXmppRosterSubscriptionRequestEvent(XmppRoster sender, Xmpproster.XmppRosterEvents.XmppRosterSubscriptionRequestEvent event) { }
    default void onXmppRosterUnsubscriptionRequestEvent(XmppRoster sender, Xmpproster.XmppRosterEvents.XmppRosterUnsubscriptionRequestEvent event) { }
    default void onXmppRosterUpdateFailedEvent(XmppRoster sender, Xmpproster.XmppRosterEvents.XmppRosterUpdateFailedEvent event) { }
    default void onXmppRosterErrorEvent(XmppRoster sender, Xmpproster.XmppRosterEvents.XmppRosterErrorEvent event) { }
}
