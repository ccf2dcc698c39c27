// Stands in for the SIP/XMPP SDK's Audio message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Audio {
  private Audio() {}
  public static class GainSettings {
  }
}
