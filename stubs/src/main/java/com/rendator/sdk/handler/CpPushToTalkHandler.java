// Stands in for the SIP/XMPP SDK: listener for CpPushToTalk events.
package com.rendator.sdk.handler;

import com.rendator.sdk.CpPushToTalk;
import com.rendator.sdk.CpPushToTalkApi;
import com.rendator.sdk.pb.PushToTalk;

public interface CpPushToTalkHandler {
    default void onPttServiceStatusChanged(CpPushToTalkApi sender, PushToTalk.PushToTalkEvents.PttServiceStatusChangedEvent event) { }
    default void onPttIncomingCall(CpPushToTalk sender, PushToTalk.PushToTalkEvents.PttIncomingCallEvent event) { }
    default void onPttSessionStateChanged(CpPushToTalk sender, PushToTalk.PushToTalkEvents.PttSessionStateChangedEvent event) { }
    default void onPttSessionError(CpPushToTalk sender, PushToTalk.PushToTalkEvents.PttSessionErrorEvent event) { }
}
