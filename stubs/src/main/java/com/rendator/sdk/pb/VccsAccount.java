// Stands in for the SIP/XMPP SDK's VccsAccount message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class VccsAccount {
  private VccsAccount() {}
  public static class VccsAccountSettings {
  }
  public static class VccsAccountStateChangedEvent {
  }
  public static class onErrorEvent {
  }
}
