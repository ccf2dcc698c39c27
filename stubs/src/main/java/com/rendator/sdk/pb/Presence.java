// Stands in for the SIP/XMPP SDK's Presence message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Presence {
  private Presence() {}
  public static class StatusUpdate {
    private String note = "";
    public String getNote() { return note; }
    public StatusUpdate setNote(String value) { note = value; return this; }
  }
  public static class PresenceEvents {
    public static class IncomingPresenceStatusEvent {
      private int status = 0;
      public int getStatus() { return status; }
      public IncomingPresenceStatusEvent setStatus(int value) { status = value; return this; }
      private StatusUpdate statusUpdate;
      public StatusUpdate getStatusUpdate() { return statusUpdate != null ? statusUpdate : new StatusUpdate(); }
      public IncomingPresenceStatusEvent setStatusUpdate(StatusUpdate value) { statusUpdate = value; return this; }
      private String xml = "";
      public String getXml() { return xml; }
      public IncomingPresenceStatusEvent setXml(String value) { xml = value; return this; }
    }
    public static class NewPresenceSubscriptionEvent {
      private int subscriptionType = 0;
      public int getSubscriptionType() { return subscriptionType; }
      public NewPresenceSubscriptionEvent setSubscriptionType(int value) { subscriptionType = value; return this; }
      private String remoteAddress = "";
      public String getRemoteAddress() { return remoteAddress; }
      public NewPresenceSubscriptionEvent setRemoteAddress(String value) { remoteAddress = value; return this; }
    }
    public static class PresencePublicationFailureEvent {
      private int reason = 0;
      public int getReason() { return reason; }
      public PresencePublicationFailureEvent setReason(int value) { reason = value; return this; }
    }
    public static class PresencePublicationRemoveEvent {
    }
    public static class PresencePublicationSuccessEvent {
    }
    public static class PresenceReadyToSendEvent {
      private String xml = "";
      public String getXml() { return xml; }
      public PresenceReadyToSendEvent setXml(String value) { xml = value; return this; }
    }
    public static class PresenceSubscriptionEndedEvent {
      private int endReason = 0;
      public int getEndReason() { return endReason; }
      public PresenceSubscriptionEndedEvent setEndReason(int value) { endReason = value; return this; }
      private int retryTime = 0;
      public int getRetryTime() { return retryTime; }
      public PresenceSubscriptionEndedEvent setRetryTime(int value) { retryTime = value; return this; }
    }
    public static class PresenceSubscriptionStateChangedEvent {
      private int subscriptionState = 0;
      public int getSubscriptionState() { return subscriptionState; }
      public PresenceSubscriptionStateChangedEvent setSubscriptionState(int value) { subscriptionState = value; return this; }
    }
  }
  public static class PresenceSubscriptionSettings {
    private int expiresSeconds = 0;
    public int getExpiresSeconds() { return expiresSeconds; }
    public PresenceSubscriptionSettings setExpiresSeconds(int value) { expiresSeconds = value; return this; }
    private int minTimeBeforeResubscribeInSeconds = 0;
    public int getMinTimeBeforeResubscribeInSeconds() { return minTimeBeforeResubscribeInSeconds; }
    public PresenceSubscriptionSettings setMinTimeBeforeResubscribeInSeconds(int value) { minTimeBeforeResubscribeInSeconds = value; return this; }
    private int maxTimeBeforeResubscribeInSeconds = 0;
    public int getMaxTimeBeforeResubscribeInSeconds() { return maxTimeBeforeResubscribeInSeconds; }
    public PresenceSubscriptionSettings setMaxTimeBeforeResubscribeInSeconds(int value) { maxTimeBeforeResubscribeInSeconds = value; return this; }
  }
}
