// Stands in for the SIP/XMPP SDK's Xmpp message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmpp {
  private Xmpp() {}
  public static class XmppAccountEvents {
    public static class XmppAccountStatusChangedEvent {
    }
    public static class XmppEntityTimeEvent {
    }
    public static class XmppErrorEvent {
    }
    public static class XmppLicensingErrorEvent {
    }
    public static class XmppPrivateStorageDataEvent {
    }
    public static class XmppStreamManagementStateEvent {
    }
  }
  public static class XmppAccountJsonApiEvents {
    public static class XmppAccountStateEvent {
    }
  }
  public static class XmppAccountSettings {
  }
  public static class XmppStorageData {
  }
}
