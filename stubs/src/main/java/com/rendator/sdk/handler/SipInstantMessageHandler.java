// Stands in for the SIP/XMPP SDK: listener for SipInstantMessage events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipInstantMessage;
import com.rendator.sdk.pb.Im;

public interface SipInstantMessageHandler {
    default void onIncomingInstantMessageEvent(SipInstantMessage sender, Im.ImEvents.IncomingInstantMessageEvent event) { }
    default void onIsComposingMessageEvent(SipInstantMessage sender, Im.ImEvents.IsComposingMessageEvent event) { }
    default void onIsComposingMessageFailureEvent(SipInstantMessage sender, Im.ImEvents.IsComposingMessageFailureEvent event) { }
    default void onIsComposingMessageSuccessEvent(SipInstantMessage sender, Im.ImEvents.IsComposingMessageSuccessEvent event) { }
    default void onOutgoingInstantMessageFailureEvent(SipInstantMessage sender, Im.ImEvents.OutgoingInstantMessageFailureEvent event) { }
    default void onOutgoingInstantMessageSuccessEvent(SipInstantMessage sender, Im.ImEvents.OutgoingInstantMessageSuccessEvent event) { }
}
