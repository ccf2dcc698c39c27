// Stands in for the SIP/XMPP SDK: listener for XmppAccount events.
package com.rendator.sdk.handler;

import com.rendator.sdk.XmppAccount;
import com.rendator.sdk.pb.Xmpp;

public interface XmppAccountHandler {
    default void onAccountStatusChangedEvent(XmppAccount sender, Xmpp.XmppAccountEvents.XmppAccountStatusChangedEvent event) { }
    default void onError(XmppAccount sender, Xmpp.XmppAccountEvents.XmppErrorEvent event) { }
    default void onLicensingError(XmppAccount sender, Xmpp.XmppAccountEvents.XmppLicensingErrorEvent event) { }
    default void onXmppEntityTimeEvent(XmppAccount sender, Xmpp.XmppAccountEvents.XmppEntityTimeEvent event) { }
    default void onStreamManagementState(XmppAccount sender, Xmpp.XmppAccountEvents.XmppStreamManagementStateEvent event) { }
    default void onPrivateStorageDataEvent(XmppAccount sender, Xmpp.XmppAccountEvents.XmppPrivateStorageDataEvent event) { }

    class XmppAccountHandlerAdapter implements XmppAccountHandler {
    }
}
