// Stands in for the SIP/XMPP SDK's Pushtotalk message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Pushtotalk {
  private Pushtotalk() {}
  public static class PttIdentity {
  }
}
