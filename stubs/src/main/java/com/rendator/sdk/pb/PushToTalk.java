// Stands in for the SIP/XMPP SDK's PushToTalk message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class PushToTalk {
  private PushToTalk() {}
  public static class PttIdentity {
    private final com.rendator.sdk.pb.nano.Pushtotalk.PttIdentity nano;
    public PttIdentity() { this(new com.rendator.sdk.pb.nano.Pushtotalk.PttIdentity()); }
    public PttIdentity(com.rendator.sdk.pb.nano.Pushtotalk.PttIdentity nano) { this.nano = nano; }
    public com.rendator.sdk.pb.nano.Pushtotalk.PttIdentity getNano() { return nano; }
    public int getIdentityType() { return nano.identityType; }
    public PttIdentity setIdentityType(int value) { nano.identityType = value; return this; }
    public String getUserName() { return nano.userName; }
    public PttIdentity setUserName(String value) { nano.userName = value; return this; }
    public String getDisplayName() { return nano.displayName; }
    public PttIdentity setDisplayName(String value) { nano.displayName = value; return this; }
    public String getIpAddress() { return nano.ipAddress; }
  }
  public static class PushToTalkIpAddressRange {
    private String ipAddrStart = "";
    public String getIpAddrStart() { return ipAddrStart; }
    public PushToTalkIpAddressRange setIpAddrStart(String value) { ipAddrStart = value; return this; }
    private String ipAddrEnd = "";
    public String getIpAddrEnd() { return ipAddrEnd; }
    public PushToTalkIpAddressRange setIpAddrEnd(String value) { ipAddrEnd = value; return this; }
  }
  public static class PushToTalkServiceSettings {
    private final com.rendator.sdk.pb.nano.Pushtotalk.PushToTalkServiceSettings nano = new com.rendator.sdk.pb.nano.Pushtotalk.PushToTalkServiceSettings();
    public com.rendator.sdk.pb.nano.Pushtotalk.PushToTalkServiceSettings getNano() { return nano; }
    public PushToTalkServiceSettings addLocalIdentities(PttIdentity value) {
      com.rendator.sdk.pb.nano.Pushtotalk.PttIdentity[] ids = java.util.Arrays.copyOf(nano.localIdentities, nano.localIdentities.length + 1);
      ids[ids.length - 1] = value.getNano();
      nano.localIdentities = ids;
      return this;
    }
    /**
     * The service type is dropped here and no getter exists for it; the SDK's settings message
     * keeps the value that is set.
     */
    public PushToTalkServiceSettings setServiceType(int value) { return this; }
    private boolean keepAliveEnabled = false;
    public boolean getKeepAliveEnabled() { return keepAliveEnabled; }
    public PushToTalkServiceSettings setKeepAliveEnabled(boolean value) { keepAliveEnabled = value; return this; }
    private int mediaInactivityIntervalSeconds = 0;
    public int getMediaInactivityIntervalSeconds() { return mediaInactivityIntervalSeconds; }
    public PushToTalkServiceSettings setMediaInactivityIntervalSeconds(int value) { mediaInactivityIntervalSeconds = value; return this; }
    /**
     * The signalling DSCP value is dropped by this stub; the SDK's settings message keeps it.
     */
    public PushToTalkServiceSettings setSignallingDscp(int value) { return this; }
    /**
     * The media DSCP value is dropped by this stub; the SDK's settings message keeps it.
     */
    public PushToTalkServiceSettings setMediaDscp(int value) { return this; }
    private String authServiceAddress = "";
    public String getAuthServiceAddress() { return authServiceAddress; }
    public PushToTalkServiceSettings setAuthServiceAddress(String value) { authServiceAddress = value; return this; }
    private String authServiceApiKey = "";
    public String getAuthServiceApiKey() { return authServiceApiKey; }
    public PushToTalkServiceSettings setAuthServiceApiKey(String value) { authServiceApiKey = value; return this; }
    private String confServiceAddress = "";
    public String getConfServiceAddress() { return confServiceAddress; }
    public PushToTalkServiceSettings setConfServiceAddress(String value) { confServiceAddress = value; return this; }
    private String username = "";
    public String getUsername() { return username; }
    public PushToTalkServiceSettings setUsername(String value) { username = value; return this; }
    /**
     * The password is dropped and cannot be read back from this stub, whereas the SDK's settings
     * message holds it with the username and auth fields.
     */
    public PushToTalkServiceSettings setPassword(String value) { return this; }
    private int unicastPort = 0;
    public int getUnicastPort() { return unicastPort; }
    public PushToTalkServiceSettings setUnicastPort(int value) { unicastPort = value; return this; }
    private final java.util.List<PushToTalkIpAddressRange> unicastIpRanges = new java.util.ArrayList<>();
    public java.util.List<PushToTalkIpAddressRange> getUnicastIpRangesList() { return unicastIpRanges; }
    public PushToTalkServiceSettings addUnicastIpRanges(PushToTalkIpAddressRange value) { unicastIpRanges.add(value); return this; }
  }
  public static class PushToTalkEvents {
    public static class PttEndpointListEvent {
      private final java.util.List<com.rendator.sdk.pb.nano.Pushtotalk.PttIdentity> endpoints = new java.util.ArrayList<>();
      public java.util.List<com.rendator.sdk.pb.nano.Pushtotalk.PttIdentity> getEndpointsList() { return endpoints; }
      private PttIdentity localIdentity;
      public PttIdentity getLocalIdentity() { return localIdentity != null ? localIdentity : new PttIdentity(); }
    }
    public static class PttIncomingCallEvent {
      private final com.rendator.sdk.pb.nano.Pushtotalk.PttIncomingCallEvent nano = new com.rendator.sdk.pb.nano.Pushtotalk.PttIncomingCallEvent();
      public com.rendator.sdk.pb.nano.Pushtotalk.PttIncomingCallEvent getNano() { return nano; }
      public String getChannelId() { return nano.channelId; }
      public PttIncomingCallEvent setChannelId(String value) { nano.channelId = value; return this; }
      public PttIdentity getCallerIdentity() { return new PttIdentity(nano.callerIdentity != null ? nano.callerIdentity : new com.rendator.sdk.pb.nano.Pushtotalk.PttIdentity()); }
      public PttIncomingCallEvent setCallerIdentity(PttIdentity value) { nano.callerIdentity = value.getNano(); return this; }
      private int currentState = 0;
      public int getCurrentState() { return currentState; }
      public PttIncomingCallEvent setCurrentState(int value) { currentState = value; return this; }
    }
    public static class PttServiceStartedEvent {
      private int discoveryRequestsSent = 0;
      public int getDiscoveryRequestsSent() { return discoveryRequestsSent; }
      private int discoveryResponsesReceived = 0;
      public int getDiscoveryResponsesReceived() { return discoveryResponsesReceived; }
    }
    public static class PttServiceStatusChangedEvent {
      private int status = 0;
      public int getStatus() { return status; }
      public PttServiceStatusChangedEvent setStatus(int value) { status = value; return this; }
      private int serviceStatus = 0;
      public int getServiceStatus() { return serviceStatus; }
      public PttServiceStatusChangedEvent setServiceStatus(int value) { serviceStatus = value; return this; }
      private int transport = 0;
      public int getTransport() { return transport; }
      private int serviceReason = 0;
      public int getServiceReason() { return serviceReason; }
      private String statusDescription = "";
      public String getStatusDescription() { return statusDescription; }
    }
    public static class PttSessionErrorEvent {
      private int errorCode = 0;
      public int getErrorCode() { return errorCode; }
    }
    public static class PttSessionStateChangedEvent {
      private int currentState = 0;
      public int getCurrentState() { return currentState; }
      public PttSessionStateChangedEvent setCurrentState(int value) { currentState = value; return this; }
      private int previousState = 0;
      public int getPreviousState() { return previousState; }
      public PttSessionStateChangedEvent setPreviousState(int value) { previousState = value; return this; }
      private int connectedCalls = 0;
      public int getConnectedCalls() { return connectedCalls; }
      public PttSessionStateChangedEvent setConnectedCalls(int value) { connectedCalls = value; return this; }
      private int totalCalls = 0;
      public int getTotalCalls() { return totalCalls; }
      public PttSessionStateChangedEvent setTotalCalls(int value) { totalCalls = value; return this; }
      private String channelId = "";
      public String getChannelId() { return channelId; }
      public PttSessionStateChangedEvent setChannelId(String value) { channelId = value; return this; }
    }
  }
}
