// Stands in for the SIP/XMPP SDK's PushNotification message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class PushNotification {
  private PushNotification() {}
  public static class AuthToken {
  }
  public static class PushNotificationEvents {
    public static class PushRegistrationFailureEvent {
      private int endpointHandle = 0;
      public int getEndpointHandle() { return endpointHandle; }
    }
    public static class PushRegistrationSuccessEvent {
      private int endpointHandle = 0;
      public int getEndpointHandle() { return endpointHandle; }
      private String endpointId = "";
      public String getEndpointId() { return endpointId; }
    }
  }
}
