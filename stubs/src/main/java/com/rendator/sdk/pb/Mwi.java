// Stands in for the SIP/XMPP SDK's Mwi message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Mwi {
  private Mwi() {}
  public static class MessageWaitingItem {
    private int type = 0;
    public int getType() { return type; }
    public MessageWaitingItem setType(int value) { type = value; return this; }
    private int newMessageCount = 0;
    public int getNewMessageCount() { return newMessageCount; }
    public MessageWaitingItem setNewMessageCount(int value) { newMessageCount = value; return this; }
    private int oldMessageCount = 0;
    public int getOldMessageCount() { return oldMessageCount; }
    public MessageWaitingItem setOldMessageCount(int value) { oldMessageCount = value; return this; }
  }
  public static class MwiEvents {
    public static class IncomingMWIStatusEvent {
      private boolean hasMessages = false;
      /**
       * With no setters, hasMessages is always false, and the item list fills only through the
       * list that getItemsList hands back.
       */
      public boolean getHasMessages() { return hasMessages; }
      private final java.util.List<MessageWaitingItem> items = new java.util.ArrayList<>();
      public java.util.List<MessageWaitingItem> getItemsList() { return items; }
      public int getItemsCount() { return items.size(); }
    }
    public static class MWISubscriptionEndedEvent {
    }
    public static class MWISubscriptionStateChangedEvent {
      private int subscriptionState = 0;
      public int getSubscriptionState() { return subscriptionState; }
      public MWISubscriptionStateChangedEvent setSubscriptionState(int value) { subscriptionState = value; return this; }
    }
    public static class NewMWISubscriptionEvent {
    }
  }
}
