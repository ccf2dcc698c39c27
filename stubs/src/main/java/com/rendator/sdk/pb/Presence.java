// Stands in for the SIP/XMPP SDK's Presence message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Presence {
  private Presence() {}
  public static class StatusUpdate {
    private String note = "";
    public String getNote() { return note; }
  }
  public static class PresenceEvents {
    public static class IncomingPresenceStatusEvent {
      private int status = 0;
      public int getStatus() { return status; }
      private StatusUpdate statusUpdate;
      public StatusUpdate getStatusUpdate() { return statusUpdate != null ? statusUpdate : new StatusUpdate(); }
      private String xml = "";
      public String getXml() { return xml; }
    }
    public static class NewPresenceSubscriptionEvent {
      private int subscriptionType = 0;
      public int getSubscriptionType() { return subscriptionType; }
      private String remoteAddress = "";
      public String getRemoteAddress() { return remoteAddress; }
    }
    public static class PresencePublicationFailureEvent {
      private int reason = 0;
      public int getReason() { return reason; }
    }
    public static class PresencePublicationRemoveEvent {
    }
    public static class PresencePublicationSuccessEvent {
    }
    public static class PresenceReadyToSendEvent {
      private String xml = "";
      public String getXml() { return xml; }
    }
    public static class PresenceSubscriptionEndedEvent {
      private int endReason = 0;
      public int getEndReason() { return endReason; }
      private int retryTime = 0;
      public int getRetryTime() { return retryTime; }
    }
    public static class PresenceSubscriptionStateChangedEvent {
      private int subscriptionState = 0;
      public int getSubscriptionState() { return subscriptionState; }
    }
  }
  public static class PresenceSubscriptionSettings {
    /**
     * These three setters drop their argument and keep no field, so the subscription settings
     * always stay at the stub's defaults; the SDK's settings message keeps each value that is set.
     */
    public PresenceSubscriptionSettings setExpiresSeconds(int value) { return this; }
    public PresenceSubscriptionSettings setMinTimeBeforeResubscribeInSeconds(int value) { return this; }
    public PresenceSubscriptionSettings setMaxTimeBeforeResubscribeInSeconds(int value) { return this; }
  }
}
