// Stands in for the SIP/XMPP SDK's Ldap message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Ldap {
  private Ldap() {}
  public enum LdapCertStrategy {
    Never, Hard, Demand, Allow;
  }
  public enum LdapEncryption {
    None, Ldaps, Starttls;
  }
  public enum LdapErrorType {
    NoError, LdapConnectionError, LdapSearchError, LdapNoResults;
  }
  public enum LdapSearchScope {
    Base, OneLevel, SubTree, Children;
  }
  public enum LdapState {
    Disconnected, Connected;
  }
  public static class LdapClientSettings {
    /**
     * This setter and the password, encryption, cert strategy and timeout setters discard their
     * argument in this stub, so serverUrl is the only value LdapClientSettings keeps.
     */
    public LdapClientSettings setUserName(String value) { return this; }
    public LdapClientSettings setPassword(String value) { return this; }
    private String serverUrl = "";
    public String getServerUrl() { return serverUrl; }
    public LdapClientSettings setServerUrl(String value) { serverUrl = value; return this; }
    public LdapClientSettings setEncryption(LdapEncryption value) { return this; }
    public LdapClientSettings setCertStrategy(LdapCertStrategy value) { return this; }
    public LdapClientSettings setConnectionTimeout(int value) { return this; }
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
    /**
     * The live backing list is returned, so callers can change the entries directly; a built
     * protobuf message returns an unmodifiable list.
     */
    public java.util.List<LdapDataMap> getDataEntry() { return dataEntry; }
    public onLdapDataEvent addDataEntry(LdapDataMap value) { dataEntry.add(value); return this; }
  }
  public static class onStateChangedEvent {
    private LdapState ldapState;
    public LdapState getLdapState() { return ldapState != null ? ldapState : LdapState.values()[0]; }
    public onStateChangedEvent setLdapState(LdapState value) { ldapState = value; return this; }
  }
}
