// Stands in for the SIP/XMPP SDK's Xmppmultiuserchat message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Xmppmultiuserchat {
  private Xmppmultiuserchat() {}
  public static class XmppMultiUserChatEvents {
    public static class SendMessageFailureEvent {
      public int message = 0;
    }
  }
}
