// Stands in for the SIP/XMPP SDK's Xmpproster message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmpproster {
  private Xmpproster() {}
  public static class ResourceItem {
  }
  public static class RosterItem {
  }
  public static class XmppCannedPresence {
  }
  public static class XmppRosterEvents {
    public static class XmppRosterErrorEvent {
    }
    public static class XmppRosterPresenceEvent {
    }
    public static class XmppRosterSubscriptionRequestEvent {
    }
    public static class XmppRosterUnsubscriptionRequestEvent {
    }
    public static class XmppRosterUpdateEvent {
    }
    public static class XmppRosterUpdateFailedEvent {
    }
  }
  public static class XmppRosterJsonEvents {
    public static class XmppRosterItemsEvent {
    }
    public static class XmppRosterStateEvent {
    }
  }
}
