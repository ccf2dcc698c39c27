// Stands in for the SIP/XMPP SDK's CloudConnector message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class CloudConnector {
  private CloudConnector() {}
  public static class OnAddUserResponse {
  }
  public static class OnServiceConnectionStatusChanged {
  }
  public enum ServiceConnectionStatus {
    ServiceConnectionStatus_AuthFailure(0), ServiceConnectionStatus_Authenticating(1), ServiceConnectionStatus_ConnFailure(2), ServiceConnectionStatus_Connected(3), ServiceConnectionStatus_Connecting(4), ServiceConnectionStatus_Disconnected(5), ServiceConnectionStatus_Disconnecting(6);
    private final int value;
    ServiceConnectionStatus(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
}
