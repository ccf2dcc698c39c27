// Stands in for the SIP/XMPP SDK's Ldap message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Ldap {
  private Ldap() {}
  public enum LdapCertStrategy {
    Never(0), Hard(1), Demand(2), Allow(3);
    private final int value;
    LdapCertStrategy(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public enum LdapEncryption {
    None(0), Ldaps(1), Starttls(2);
    private final int value;
    LdapEncryption(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public enum LdapErrorType {
    NoError(0), LdapConnectionError(1), LdapSearchError(2), LdapNoResults(3);
    private final int value;
    LdapErrorType(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public enum LdapSearchScope {
    Base(0), OneLevel(1), SubTree(2), Children(3);
    private final int value;
    LdapSearchScope(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public enum LdapState {
    Disconnected(0), Connected(1);
    private final int value;
    LdapState(int value) { this.value = value; }
    public int getNumber() { return value; }
  }
  public static class LdapClientSettings {
    private String userName = "";
    public String getUserName() { return userName; }
    public LdapClientSettings setUserName(String value) { userName = value; return this; }
    private String password = "";
    public String getPassword() { return password; }
    public LdapClientSettings setPassword(String value) { password = value; return this; }
    private String serverUrl = "";
    public String getServerUrl() { return serverUrl; }
    public LdapClientSettings setServerUrl(String value) { serverUrl = value; return this; }
    private LdapEncryption encryption;
    public LdapEncryption getEncryption() { return encryption != null ? encryption : LdapEncryption.values()[0]; }
    public LdapClientSettings setEncryption(LdapEncryption value) { encryption = value; return this; }
    private LdapCertStrategy certStrategy;
    public LdapCertStrategy getCertStrategy() { return certStrategy != null ? certStrategy : LdapCertStrategy.values()[0]; }
    public LdapClientSettings setCertStrategy(LdapCertStrategy value) { certStrategy = value; return this; }
    private int connectionTimeout = 0;
    public int getConnectionTimeout() { return connectionTimeout; }
    public LdapClientSettings setConnectionTimeout(int value) { connectionTimeout = value; return this; }
  }
  public static class LdapDataMap {
    private String displayName = "";
    public String getDisplayName() { return displayName; }
    public LdapDataMap setDisplayName(String value) { displayName = value; return this; }
    private String firstName = "";
    public String getFirstName() { return firstName; }
    public LdapDataMap setFirstName(String value) { firstName = value; return this; }
    private String lastName = "";
    public String getLastName() { return lastName; }
    public LdapDataMap setLastName(String value) { lastName = value; return this; }
    private String softphone = "";
    public String getSoftphone() { return softphone; }
    public LdapDataMap setSoftphone(String value) { softphone = value; return this; }
    private String jobTitle = "";
    public String getJobTitle() { return jobTitle; }
    public LdapDataMap setJobTitle(String value) { jobTitle = value; return this; }
    private String department = "";
    public String getDepartment() { return department; }
    public LdapDataMap setDepartment(String value) { department = value; return this; }
    private String city = "";
    public String getCity() { return city; }
    public LdapDataMap setCity(String value) { city = value; return this; }
    private String workPhone = "";
    public String getWorkPhone() { return workPhone; }
    public LdapDataMap setWorkPhone(String value) { workPhone = value; return this; }
    private String officePhone = "";
    public String getOfficePhone() { return officePhone; }
    public LdapDataMap setOfficePhone(String value) { officePhone = value; return this; }
    private String homePhone = "";
    public String getHomePhone() { return homePhone; }
    public LdapDataMap setHomePhone(String value) { homePhone = value; return this; }
    private String mobilePhone = "";
    public String getMobilePhone() { return mobilePhone; }
    public LdapDataMap setMobilePhone(String value) { mobilePhone = value; return this; }
    private String email = "";
    public String getEmail() { return email; }
    public LdapDataMap setEmail(String value) { email = value; return this; }
    private String jabber = "";
    public String getJabber() { return jabber; }
    public LdapDataMap setJabber(String value) { jabber = value; return this; }
  }
  public static class onErrorEvent {
    private LdapErrorType errorType;
    public LdapErrorType getErrorType() { return errorType != null ? errorType : LdapErrorType.values()[0]; }
    public onErrorEvent setErrorType(LdapErrorType value) { errorType = value; return this; }
    private String errorText = "";
    public String getErrorText() { return errorText; }
    public onErrorEvent setErrorText(String value) { errorText = value; return this; }
  }
  public static class onLdapDataEvent {
    private final java.util.List<LdapDataMap> dataEntry = new java.util.ArrayList<>();
    public java.util.List<LdapDataMap> getDataEntry() { return dataEntry; }
    public onLdapDataEvent addDataEntry(LdapDataMap value) { dataEntry.add(value); return this; }
  }
  public static class onStateChangedEvent {
    private LdapState ldapState;
    public LdapState getLdapState() { return ldapState != null ? ldapState : LdapState.values()[0]; }
    public onStateChangedEvent setLdapState(LdapState value) { ldapState = value; return this; }
  }
}
