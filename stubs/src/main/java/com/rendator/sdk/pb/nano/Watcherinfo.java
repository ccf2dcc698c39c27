// Stands in for the SIP/XMPP SDK's Watcherinfo message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Watcherinfo {
  private Watcherinfo() {}
  /**
   * Real javanano message classes extend MessageNano and can be serialized; these are bare classes
   * that hold only the public fields shown.
   */
  public static class Watcher {
    public String watcherURI = "";
    public String displayName = "";
    public String status = "";
    public String event = "";
  }
  public static class WatcherInfoEventState {
    public String eventPackage = "";
    public int expiresTimeMs = 0;
    public String mimeType = "";
    public String mimeSubType = "";
    public WatcherInformation watcherInformation;
  }
  public static class WatcherInfoEventSubscriptionSettings {
    public boolean eow = false;
    public int expiresSeconds = 0;
  }
  public static class WatcherInfoEvents {
    public static class ErrorEvent {
    }
    public static class IncomingWatcherInfoEvent {
      public WatcherInfoEventState watcherInfoEventState;
    }
    public static class NewSubscriptionEvent {
    }
    public static class NotifyWatcherInfoFailureEvent {
    }
    public static class NotifyWatcherInfoSuccessEvent {
    }
    public static class SubscriptionEndedEvent {
    }
    public static class SubscriptionStateChangedEvent {
    }
  }
  public static class WatcherInformation {
    public String state = "";
    public boolean eow = false;
    public WatcherList[] watcherLists = new WatcherList[0];
  }
  public static class WatcherList {
    public String resource = "";
    public String package_ = "";
    public Watcher[] watchers = new Watcher[0];
  }
}
