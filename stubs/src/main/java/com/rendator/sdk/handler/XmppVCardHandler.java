// Stands in for the SIP/XMPP SDK: listener for XmppVCard events.
package com.rendator.sdk.handler;

import com.rendator.sdk.XmppVCard;
import com.rendator.sdk.pb.Xmppvcard;

public interface XmppVCardHandler {
    default void onVCardFetched(XmppVCard sender, Xmppvcard.XmppVCardEvents.VCardFetchedEvent event) { }
    default void onVCardOperationResult(XmppVCard sender, Xmppvcard.XmppVCardEvents.VCardOperationResultEvent event) { }
    default void onError(XmppVCard sender, Xmppvcard.XmppVCardEvents.ErrorEvent event) { }
}
