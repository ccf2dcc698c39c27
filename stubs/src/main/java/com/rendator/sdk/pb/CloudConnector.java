// Stands in for the SIP/XMPP SDK's CloudConnector message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class CloudConnector {
  private CloudConnector() {}
  public enum ServiceConnectionStatus {
    ServiceConnectionStatus_Disconnected(0), ServiceConnectionStatus_Connecting(1), ServiceConnectionStatus_Authenticating(2), ServiceConnectionStatus_Connected(3), ServiceConnectionStatus_Disconnecting(4), ServiceConnectionStatus_ConnFailure(5), ServiceConnectionStatus_AuthFailure(6);
    private final int value;
    ServiceConnectionStatus(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public static class ServiceDescription {
    private String service = "";
    public String getService() { return service; }
    public ServiceDescription setService(String value) { service = value; return this; }
  }
  public static class AddUserResponseEvent {
    private boolean success = false;
    public AddUserResponseEvent setSuccess(boolean value) { success = value; return this; }
    public boolean isSuccess() { return success; }
    private String errorDetails = "";
    public String getErrorDetails() { return errorDetails; }
    public AddUserResponseEvent setErrorDetails(String value) { errorDetails = value; return this; }
  }
  public static class ServiceConnectionStatusEvent {
    private ServiceConnectionStatus connectionStatus;
    public ServiceConnectionStatus getConnectionStatus() { return connectionStatus != null ? connectionStatus : ServiceConnectionStatus.values()[0]; }
    public ServiceConnectionStatusEvent setConnectionStatus(ServiceConnectionStatus value) { connectionStatus = value; return this; }
    private PushNotification.AuthToken authToken;
    public PushNotification.AuthToken getAuthToken() { return authToken != null ? authToken : new PushNotification.AuthToken(); }
    public ServiceConnectionStatusEvent setAuthToken(PushNotification.AuthToken value) { authToken = value; return this; }
    private final java.util.List<ServiceDescription> serviceDescriptions = new java.util.ArrayList<>();
    public java.util.List<ServiceDescription> getServiceDescriptions() { return serviceDescriptions; }
    public ServiceConnectionStatusEvent addServiceDescriptions(ServiceDescription value) { serviceDescriptions.add(value); return this; }
  }
  public static class OnAddUserResponse {
    private AddUserResponseEvent addUserResponseEvent;
    public AddUserResponseEvent getAddUserResponseEvent() { return addUserResponseEvent != null ? addUserResponseEvent : new AddUserResponseEvent(); }
    public OnAddUserResponse setAddUserResponseEvent(AddUserResponseEvent value) { addUserResponseEvent = value; return this; }
  }
  public static class OnServiceConnectionStatusChanged {
    private ServiceConnectionStatusEvent serviceConnectionStatusEvent;
    public ServiceConnectionStatusEvent getServiceConnectionStatusEvent() { return serviceConnectionStatusEvent != null ? serviceConnectionStatusEvent : new ServiceConnectionStatusEvent(); }
    public OnServiceConnectionStatusChanged setServiceConnectionStatusEvent(ServiceConnectionStatusEvent value) { serviceConnectionStatusEvent = value; return this; }
  }
}
