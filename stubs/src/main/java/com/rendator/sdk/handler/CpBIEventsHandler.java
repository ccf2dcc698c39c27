// Stands in for the SIP/XMPP SDK: listener for CpBIEventsApi events.
package com.rendator.sdk.handler;

import com.rendator.sdk.CpBIEventsApi;
import com.rendator.sdk.pb.Bievents;

public interface CpBIEventsHandler {
    default void onServerInfo(CpBIEventsApi sender, Bievents.onServerInfoEvent event) { }
    default void onError(CpBIEventsApi sender, Bievents.onErrorEvent event) { }
    default void onEventSuccess(CpBIEventsApi sender, Bievents.onPostSuccessEvent event) { }
    default void onEventFailure(CpBIEventsApi sender, Bievents.onPostFailureEvent event) { }
}
