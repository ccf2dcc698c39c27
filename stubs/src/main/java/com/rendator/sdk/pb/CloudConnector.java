// Stands in for the SIP/XMPP SDK's CloudConnector message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class CloudConnector {
  private CloudConnector() {}
  public enum ServiceConnectionStatus {
    ServiceConnectionStatus_Disconnected, ServiceConnectionStatus_Connecting, ServiceConnectionStatus_Authenticating, ServiceConnectionStatus_Connected, ServiceConnectionStatus_Disconnecting, ServiceConnectionStatus_ConnFailure, ServiceConnectionStatus_AuthFailure;
  }
  public static class ServiceDescription {
    private String service = "";
    public String getService() { return service; }
  }
  public static class AddUserResponseEvent {
    private boolean success = false;
    public boolean isSuccess() { return success; }
    private String errorDetails = "";
    public String getErrorDetails() { return errorDetails; }
  }
  public static class ServiceConnectionStatusEvent {
    private ServiceConnectionStatus connectionStatus;
    /**
     * With no setter, the stub always reports the first status,
     * ServiceConnectionStatus_Disconnected, and an empty service list; the SDK fills these from
     * the service.
     */
    public ServiceConnectionStatus getConnectionStatus() { return connectionStatus != null ? connectionStatus : ServiceConnectionStatus.values()[0]; }
    private PushNotification.AuthToken authToken;
    public PushNotification.AuthToken getAuthToken() { return authToken != null ? authToken : new PushNotification.AuthToken(); }
    private final java.util.List<ServiceDescription> serviceDescriptions = new java.util.ArrayList<>();
    public java.util.List<ServiceDescription> getServiceDescriptions() { return serviceDescriptions; }
  }
  public static class OnAddUserResponse {
    private AddUserResponseEvent addUserResponseEvent;
    public AddUserResponseEvent getAddUserResponseEvent() { return addUserResponseEvent != null ? addUserResponseEvent : new AddUserResponseEvent(); }
  }
  public static class OnServiceConnectionStatusChanged {
    private ServiceConnectionStatusEvent serviceConnectionStatusEvent;
    public ServiceConnectionStatusEvent getServiceConnectionStatusEvent() { return serviceConnectionStatusEvent != null ? serviceConnectionStatusEvent : new ServiceConnectionStatusEvent(); }
  }
}
