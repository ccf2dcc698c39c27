// Stands in for the SIP/XMPP SDK's Remotesync message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Remotesync {
  private Remotesync() {}
  public static class ClientDeviceInfo {
  }
  public static class RemoteSyncCallHistory {
  }
  public static class RemoteSyncConversationThreadItem {
  }
  public static class RemoteSyncEvents {
    public static class ConnectionStateEvent {
    }
    public static class ConversationUpdatedEvent {
    }
    public static class FetchConversationsCompleteEvent {
    }
    public static class FetchRangeCompleteEvent {
    }
    public static class ItemsUpdatedEvent {
    }
    public static class MessageCountEvent {
    }
    public static class NotificationUpdateEvent {
    }
    public static class OnErrorEvent {
    }
    public static class SetAccountsEvent {
    }
    public static class SyncItemsCompleteEvent {
    }
    public static class TimestampDeltaEvent {
    }
    public static class UpdateItemCompleteEvent {
    }
    public static class UpdateItemsCompleteEvent {
    }
  }
  public static class RemoteSyncItem {
  }
  public static class RemoteSyncItemUpdate {
  }
  public static class RemoteSyncSettings {
  }
}
