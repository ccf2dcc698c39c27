// Stands in for the SIP/XMPP SDK's Peerconnection message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Peerconnection {
  private Peerconnection() {}
  public enum PCNatTraversalMode {
    None(0), Auto(1);
    private final int value;
    PCNatTraversalMode(int value) { this.value = value; }
    public int getValue() { return value; }
  }
}
