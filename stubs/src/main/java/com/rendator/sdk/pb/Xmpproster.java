// Stands in for the SIP/XMPP SDK's Xmpproster message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

/**
 * Messages here are mutable and have in-place setters, whereas protobuf-java messages are
 * immutable and are built through a Builder.
 */
public final class Xmpproster {
  private Xmpproster() {}
  public static class ResourceItem {
    private String resource = "";
    public String getResource() { return resource; }
    public ResourceItem setResource(String value) { resource = value; return this; }
    /**
     * presenceType and both activity types have no setter, and groups has no adder, so in this
     * stub they stay 0 or empty.
     */
    private int presenceType = 0;
    public int getPresenceType() { return presenceType; }
    private String presenceStatusText = "";
    public String getPresenceStatusText() { return presenceStatusText; }
    public ResourceItem setPresenceStatusText(String value) { presenceStatusText = value; return this; }
    private int userActivityGeneralType = 0;
    public int getUserActivityGeneralType() { return userActivityGeneralType; }
    private int userActivitySpecificType = 0;
    public int getUserActivitySpecificType() { return userActivitySpecificType; }
  }
  public static class RosterItem {
    private String address = "";
    public String getAddress() { return address; }
    public RosterItem setAddress(String value) { address = value; return this; }
    private String displayName = "";
    public String getDisplayName() { return displayName; }
    public RosterItem setDisplayName(String value) { displayName = value; return this; }
    private int subscription = 0;
    public int getSubscription() { return subscription; }
    public RosterItem setSubscription(int value) { subscription = value; return this; }
    private final java.util.List<String> groups = new java.util.ArrayList<>();
    public java.util.List<String> getGroupsList() { return groups; }
    private final java.util.List<ResourceItem> resource = new java.util.ArrayList<>();
    public java.util.List<ResourceItem> getResourceList() { return resource; }
    public int getResourceCount() { return resource.size(); }
    public RosterItem addResource(ResourceItem value) { resource.add(value); return this; }
  }
  public static class XmppCannedPresence {
    private int status = 0;
    public int getStatus() { return status; }
    public XmppCannedPresence setStatus(int value) { status = value; return this; }
    private String note = "";
    public String getNote() { return note; }
    public XmppCannedPresence setNote(String value) { note = value; return this; }
  }
  public static class XmppRosterState {
    private int xmppAccountHandle = 0;
    public int getXmppAccountHandle() { return xmppAccountHandle; }
    private int xmppRosterHandle = 0;
    public int getXmppRosterHandle() { return xmppRosterHandle; }
    private final java.util.List<RosterItem> rosterItems = new java.util.ArrayList<>();
    public java.util.List<RosterItem> getRosterItems() { return rosterItems; }
  }
  public static class XmppRosterEvents {
    public static class XmppRosterErrorEvent {
      private String errorText = "";
      public String getErrorText() { return errorText; }
    }
    public static class XmppRosterPresenceEvent {
      private RosterItem rosterItem;
      /**
       * An unset roster item or canned presence gives a new empty object on each call, unlike
       * protobuf's shared default instance. Only compositeCannedPresence offers a has check here.
       */
      public RosterItem getRosterItem() { return rosterItem != null ? rosterItem : new RosterItem(); }
      public XmppRosterPresenceEvent setRosterItem(RosterItem value) { rosterItem = value; return this; }
      private String resource = "";
      public String getResource() { return resource; }
      public XmppRosterPresenceEvent setResource(String value) { resource = value; return this; }
      private XmppCannedPresence compositeCannedPresence;
      public XmppCannedPresence getCompositeCannedPresence() { return compositeCannedPresence != null ? compositeCannedPresence : new XmppCannedPresence(); }
      public boolean hasCompositeCannedPresence() { return compositeCannedPresence != null; }
      public XmppRosterPresenceEvent setCompositeCannedPresence(XmppCannedPresence value) { compositeCannedPresence = value; return this; }
    }
    public static class XmppRosterSubscriptionRequestEvent {
      private String address = "";
      public String getAddress() { return address; }
      public XmppRosterSubscriptionRequestEvent setAddress(String value) { address = value; return this; }
    }
    public static class XmppRosterUnsubscriptionRequestEvent {
    }
    public static class XmppRosterUpdateEvent {
      private boolean fullUpdate = false;
      public boolean getFullUpdate() { return fullUpdate; }
      public XmppRosterUpdateEvent setFullUpdate(boolean value) { fullUpdate = value; return this; }
      public static class ChangeItemAdd {
        private RosterItem item;
        public RosterItem getItem() { return item != null ? item : new RosterItem(); }
        public ChangeItemAdd setItem(RosterItem value) { item = value; return this; }
      }
      public static class ChangeItemUpdate {
        private RosterItem item;
        public RosterItem getItem() { return item != null ? item : new RosterItem(); }
        public ChangeItemUpdate setItem(RosterItem value) { item = value; return this; }
      }
      public static class ChangeItemRemove {
        private String address = "";
        public String getAddress() { return address; }
        public ChangeItemRemove setAddress(String value) { address = value; return this; }
      }
      private final java.util.List<ChangeItemAdd> added = new java.util.ArrayList<>();
      /**
       * getAddedList hands out the mutable backing list, where protobuf returns an unmodifiable
       * one; removed and updated have no list getter at all.
       */
      public java.util.List<ChangeItemAdd> getAddedList() { return added; }
      public int getAddedCount() { return added.size(); }
      public ChangeItemAdd getAdded(int index) { return added.get(index); }
      public XmppRosterUpdateEvent addAdded(ChangeItemAdd value) { added.add(value); return this; }
      private final java.util.List<ChangeItemRemove> removed = new java.util.ArrayList<>();
      public int getRemovedCount() { return removed.size(); }
      public ChangeItemRemove getRemoved(int index) { return removed.get(index); }
      public XmppRosterUpdateEvent addRemoved(ChangeItemRemove value) { removed.add(value); return this; }
      private final java.util.List<ChangeItemUpdate> updated = new java.util.ArrayList<>();
      public int getUpdatedCount() { return updated.size(); }
      public ChangeItemUpdate getUpdated(int index) { return updated.get(index); }
      public XmppRosterUpdateEvent addUpdated(ChangeItemUpdate value) { updated.add(value); return this; }
    }
    public static class XmppRosterUpdateFailedEvent {
    }
  }
  public static class XmppRosterJsonEvents {
    public static class XmppRosterItemsEvent {
    }
    public static class XmppRosterStateEvent {
      private final java.util.List<XmppRosterState> xmppRosterStates = new java.util.ArrayList<>();
      public java.util.List<XmppRosterState> getXmppRosterStates() { return xmppRosterStates; }
    }
  }
}
