// Stands in for the SIP/XMPP SDK's Xmppvcard message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmppvcard {
  private Xmppvcard() {}
  public static class XmppVCardDetail {
    public static class Email {
    }
    public static class Telephone {
    }
  }
  public static class XmppVCardEvents {
    public static class ErrorEvent {
    }
    public static class VCardFetchedEvent {
    }
    public static class VCardOperationResultEvent {
    }
  }
  public static class XmppVCardJsonEvents {
    public static class XmppVCardStateEvent {
    }
  }
}
