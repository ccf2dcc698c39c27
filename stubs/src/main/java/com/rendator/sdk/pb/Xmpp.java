// Stands in for the SIP/XMPP SDK's Xmpp message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmpp {
  private Xmpp() {}
  public static class XmppAccountSettings {
    private String username = "";
    public String getUsername() { return username; }
    public XmppAccountSettings setUsername(String value) { username = value; return this; }
    private String password = "";
    public String getPassword() { return password; }
    public XmppAccountSettings setPassword(String value) { password = value; return this; }
    private String domain = "";
    public String getDomain() { return domain; }
    public XmppAccountSettings setDomain(String value) { domain = value; return this; }
    private String proxy = "";
    public String getProxy() { return proxy; }
    public XmppAccountSettings setProxy(String value) { proxy = value; return this; }
    private int port = 0;
    public int getPort() { return port; }
    public XmppAccountSettings setPort(int value) { port = value; return this; }
    private String resource = "";
    public String getResource() { return resource; }
    public XmppAccountSettings setResource(String value) { resource = value; return this; }
    private int priority = 0;
    public int getPriority() { return priority; }
    public XmppAccountSettings setPriority(int value) { priority = value; return this; }
    private int keepAliveTime = 0;
    public int getKeepAliveTime() { return keepAliveTime; }
    public XmppAccountSettings setKeepAliveTime(int value) { keepAliveTime = value; return this; }
    private boolean usePingKeepAlive = false;
    public boolean getUsePingKeepAlive() { return usePingKeepAlive; }
    public XmppAccountSettings setUsePingKeepAlive(boolean value) { usePingKeepAlive = value; return this; }
    private boolean logXmppStanzas = false;
    public boolean getLogXmppStanzas() { return logXmppStanzas; }
    public XmppAccountSettings setLogXmppStanzas(boolean value) { logXmppStanzas = value; return this; }
    private boolean ignoreCertVerification = false;
    public boolean getIgnoreCertVerification() { return ignoreCertVerification; }
    public XmppAccountSettings setIgnoreCertVerification(boolean value) { ignoreCertVerification = value; return this; }
    private boolean enableLocalSocks5Proxy = false;
    public boolean getEnableLocalSocks5Proxy() { return enableLocalSocks5Proxy; }
    public XmppAccountSettings setEnableLocalSocks5Proxy(boolean value) { enableLocalSocks5Proxy = value; return this; }
    private int xmppIpVersion = 0;
    public int getXmppIpVersion() { return xmppIpVersion; }
    public XmppAccountSettings setXmppIpVersion(int value) { xmppIpVersion = value; return this; }
    private int xmppSSLVersion = 0;
    public int getXmppSSLVersion() { return xmppSSLVersion; }
    public XmppAccountSettings setXmppSSLVersion(int value) { xmppSSLVersion = value; return this; }
    private String[] acceptedCertPublicKeys = new String[0];
    public String[] getAcceptedCertPublicKeys() { return acceptedCertPublicKeys; }
    public XmppAccountSettings setAcceptedCertPublicKeys(String[] value) { acceptedCertPublicKeys = value; return this; }
    private String[] requiredCertPublicKeys = new String[0];
    public String[] getRequiredCertPublicKeys() { return requiredCertPublicKeys; }
    public XmppAccountSettings setRequiredCertPublicKeys(String[] value) { requiredCertPublicKeys = value; return this; }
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
    private int account = 0;
    public int getAccount() { return account; }
    public XmppAccountState setAccount(int value) { account = value; return this; }
    private int accountStatus = 0;
    public int getAccountStatus() { return accountStatus; }
    public XmppAccountState setAccountStatus(int value) { accountStatus = value; return this; }
    private XmppAccountSettings accountSettings;
    public XmppAccountSettings getAccountSettings() { return accountSettings != null ? accountSettings : new XmppAccountSettings(); }
    public XmppAccountState setAccountSettings(XmppAccountSettings value) { accountSettings = value; return this; }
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
      public String getErrorText() { return errorText; }
      public XmppAccountStatusChangedEvent setErrorText(String value) { errorText = value; return this; }
    }
    public static class XmppEntityTimeEvent {
    }
    public static class XmppErrorEvent {
      private String errorText = "";
      public String getErrorText() { return errorText; }
      public XmppErrorEvent setErrorText(String value) { errorText = value; return this; }
    }
    public static class XmppLicensingErrorEvent {
      private int accountStatus = 0;
      public int getAccountStatus() { return accountStatus; }
      public XmppLicensingErrorEvent setAccountStatus(int value) { accountStatus = value; return this; }
      private int errorStatusCode = 0;
      public int getErrorStatusCode() { return errorStatusCode; }
      public XmppLicensingErrorEvent setErrorStatusCode(int value) { errorStatusCode = value; return this; }
    }
    public static class XmppPrivateStorageDataEvent {
      private final java.util.List<XmppStorageData> xmppStorageData = new java.util.ArrayList<>();
      public java.util.List<XmppStorageData> getXmppStorageData() { return xmppStorageData; }
      public XmppPrivateStorageDataEvent addXmppStorageData(XmppStorageData value) { xmppStorageData.add(value); return this; }
    }
    public static class XmppStreamManagementStateEvent {
    }
  }
  public static class XmppAccountJsonApiEvents {
    public static class XmppAccountStateEvent {
      private final java.util.List<XmppAccountState> xmppAccountState = new java.util.ArrayList<>();
      public java.util.List<XmppAccountState> getXmppAccountStateList() { return xmppAccountState; }
      public XmppAccountStateEvent addXmppAccountState(XmppAccountState value) { xmppAccountState.add(value); return this; }
    }
  }
}
