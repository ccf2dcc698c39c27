// Stands in for the SIP/XMPP SDK's Xmpp message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmpp {
  private Xmpp() {}
  public static class XmppAccountSettings {
    private String username = "";
    public String getUsername() { return username; }
    public XmppAccountSettings setUsername(String value) { username = value; return this; }
    /**
     * The password is discarded in this stub, while the SDK's settings keep it.
     */
    public XmppAccountSettings setPassword(String value) { return this; }
    private String domain = "";
    public String getDomain() { return domain; }
    public XmppAccountSettings setDomain(String value) { domain = value; return this; }
    /**
     * From here to the end of XmppAccountSettings each setter discards its argument in this stub,
     * whereas the SDK's settings store the proxy, port, keep-alive, certificate and other values.
     */
    public XmppAccountSettings setProxy(String value) { return this; }
    public XmppAccountSettings setPort(int value) { return this; }
    public XmppAccountSettings setResource(String value) { return this; }
    public XmppAccountSettings setPriority(int value) { return this; }
    public XmppAccountSettings setKeepAliveTime(int value) { return this; }
    public XmppAccountSettings setUsePingKeepAlive(boolean value) { return this; }
    public XmppAccountSettings setLogXmppStanzas(boolean value) { return this; }
    public XmppAccountSettings setIgnoreCertVerification(boolean value) { return this; }
    public XmppAccountSettings setEnableLocalSocks5Proxy(boolean value) { return this; }
    public XmppAccountSettings setXmppIpVersion(int value) { return this; }
    public XmppAccountSettings setXmppSSLVersion(int value) { return this; }
    public XmppAccountSettings setAcceptedCertPublicKeys(String[] value) { return this; }
    public XmppAccountSettings setRequiredCertPublicKeys(String[] value) { return this; }
  }
  public static class XmppStorageData {
    private String name = "";
    public String getName() { return name; }
    public XmppStorageData setName(String value) { name = value; return this; }
    private String value = "";
    public String getValue() { return value; }
    public XmppStorageData setValue(String value) { this.value = value; return this; }
  }
  public static class XmppAccountState {
    /**
     * Nothing sets account, accountStatus or accountSettings, so this stub always reports account
     * 0, status 0 and empty settings.
     */
    private int account = 0;
    public int getAccount() { return account; }
    private int accountStatus = 0;
    public int getAccountStatus() { return accountStatus; }
    private XmppAccountSettings accountSettings;
    public XmppAccountSettings getAccountSettings() { return accountSettings != null ? accountSettings : new XmppAccountSettings(); }
  }
  public static class XmppAccountEvents {
    public static class XmppAccountStatusChangedEvent {
      private int accountStatus = 0;
      public int getAccountStatus() { return accountStatus; }
      public XmppAccountStatusChangedEvent setAccountStatus(int value) { accountStatus = value; return this; }
      private int errorStatusCode = 0;
      public int getErrorStatusCode() { return errorStatusCode; }
      public XmppAccountStatusChangedEvent setErrorStatusCode(int value) { errorStatusCode = value; return this; }
      private String errorText = "";
      /**
       * Always an empty string in this stub, since no setter fills the error text.
       */
      public String getErrorText() { return errorText; }
    }
    public static class XmppEntityTimeEvent {
    }
    public static class XmppErrorEvent {
      private String errorText = "";
      /**
       * Always an empty string here, where the SDK's error event carries its text.
       */
      public String getErrorText() { return errorText; }
    }
    public static class XmppLicensingErrorEvent {
    }
    public static class XmppPrivateStorageDataEvent {
      private final java.util.List<XmppStorageData> xmppStorageData = new java.util.ArrayList<>();
      public java.util.List<XmppStorageData> getXmppStorageData() { return xmppStorageData; }
    }
    public static class XmppStreamManagementStateEvent {
    }
  }
  public static class XmppAccountJsonApiEvents {
    public static class XmppAccountStateEvent {
      private final java.util.List<XmppAccountState> xmppAccountState = new java.util.ArrayList<>();
      public java.util.List<XmppAccountState> getXmppAccountStateList() { return xmppAccountState; }
    }
  }
}
