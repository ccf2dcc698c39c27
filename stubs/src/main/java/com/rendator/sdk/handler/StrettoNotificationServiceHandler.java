// Stands in for the SIP/XMPP SDK: listener for StrettoNotificationChannel events.
package com.rendator.sdk.handler;

import com.rendator.sdk.StrettoNotificationChannel;
import com.rendator.sdk.pb.NotificationService;

public interface StrettoNotificationServiceHandler {
    default void onNotification(StrettoNotificationChannel sender, NotificationService.NotificationHandlerEvents.OnNotificationEvent event) { }
    default void onChannelStateChanged(StrettoNotificationChannel sender, NotificationService.NotificationHandlerEvents.OnChannelStateChangedEvent event) { }
    default void onError(StrettoNotificationChannel sender, NotificationService.NotificationHandlerEvents.onErrorEvent event) { }
}
