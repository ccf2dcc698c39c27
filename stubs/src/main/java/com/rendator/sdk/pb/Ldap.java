// Stands in for the SIP/XMPP SDK's Ldap message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Ldap {
  private Ldap() {}
  public enum LdapCertStrategy {
    Allow(0), Demand(1), Hard(2), Never(3);
    private final int value;
    LdapCertStrategy(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public static class LdapClientSettings {
  }
  public static class LdapDataMap {
  }
  public enum LdapEncryption {
    Ldaps(0), None(1), Starttls(2);
    private final int value;
    LdapEncryption(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public enum LdapErrorType {
    LdapConnectionError(0), LdapNoResults(1), LdapSearchError(2), NoError(3);
    private final int value;
    LdapErrorType(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public enum LdapSearchScope {
    Base(0), Children(1), OneLevel(2), SubTree(3);
    private final int value;
    LdapSearchScope(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public enum LdapState {
    Connected(0), Disconnected(1);
    private final int value;
    LdapState(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public static class onErrorEvent {
  }
  public static class onLdapDataEvent {
  }
  public static class onStateChangedEvent {
  }
}
