// Stands in for the SIP/XMPP SDK's Networkchangemanager message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Networkchangemanager {
  private Networkchangemanager() {}
  public static class NetworkChangeManagerEvents {
  }
}
