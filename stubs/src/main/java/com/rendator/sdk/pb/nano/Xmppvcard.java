// Stands in for the SIP/XMPP SDK's Xmppvcard message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Xmppvcard {
  private Xmppvcard() {}
  public static class XmppVCardDetail {
    public String cpsoftphone = "";
  }
}
