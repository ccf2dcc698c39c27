// Stands in for the SIP/XMPP SDK's Account message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Account {
  private Account() {}
  public static class AccountSettings {
    public boolean useRinstance = false;
  }
}
