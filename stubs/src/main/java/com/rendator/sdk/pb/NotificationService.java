// Stands in for the SIP/XMPP SDK's NotificationService message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class NotificationService {
  private NotificationService() {}
  public static class ChannelSettings {
  }
  public static class NotificationHandlerEvents {
    public static class OnChannelStateChangedEvent {
    }
    public static class OnNotificationEvent {
    }
    public static class onErrorEvent {
    }
  }
}
