// Stands in for the SIP/XMPP SDK's PushNotification message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class PushNotification {
  private PushNotification() {}
  public static class AuthToken {
  }
  public static class PushNotificationEvents {
    public static class PushRegistrationFailureEvent {
    }
    public static class PushRegistrationSuccessEvent {
    }
  }
}
