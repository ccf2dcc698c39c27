// Stands in for the SIP/XMPP SDK's Account message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Account {
  private Account() {}
  public static class AccountEvents {
    public static class AccountAdornmentEvent {
    }
    public static class AccountStatusChangedEvent {
      private int accountStatus = 0;
      public int getAccountStatus() { return accountStatus; }
      public AccountStatusChangedEvent setAccountStatus(int value) { accountStatus = value; return this; }
      private int accountReason = 0;
      public int getAccountReason() { return accountReason; }
      public AccountStatusChangedEvent setAccountReason(int value) { accountReason = value; return this; }
      private int signalingStatusCode = 0;
      /**
       * There is no setter for this field or the three below, so in the stub they always read 0 or
       * the empty string; the SDK's event carries the signalling code, response text, transport
       * and IP version it reports for the account.
       */
      public int getSignalingStatusCode() { return signalingStatusCode; }
      private String signalingResponseText = "";
      public String getSignalingResponseText() { return signalingResponseText; }
      private int transportType = 0;
      public int getTransportType() { return transportType; }
      private int ipVersionInUse = 0;
      public int getIpVersionInUse() { return ipVersionInUse; }
    }
    public static class LicensingErrorEvent {
    }
  }
  public static class AccountSettings {
    private final com.rendator.sdk.pb.nano.Account.AccountSettings nano = new com.rendator.sdk.pb.nano.Account.AccountSettings();
    public com.rendator.sdk.pb.nano.Account.AccountSettings getNano() { return nano; }
    private String username = "";
    public String getUsername() { return username; }
    public AccountSettings setUsername(String value) { username = value; return this; }
    /**
     * This setter and every other one in the class whose body only returns this drops its argument
     * in the stub, so nothing set through it can be read back; the SDK's settings message keeps
     * every field it is given.
     */
    public AccountSettings setAuthUsername(String value) { return this; }
    private String password = "";
    public String getPassword() { return password; }
    public AccountSettings setPassword(String value) { password = value; return this; }
    public AccountSettings setDisplayName(String value) { return this; }
    private String domain = "";
    public String getDomain() { return domain; }
    public AccountSettings setDomain(String value) { domain = value; return this; }
    private String outboundProxy = "";
    public String getOutboundProxy() { return outboundProxy; }
    public AccountSettings setOutboundProxy(String value) { outboundProxy = value; return this; }
    public AccountSettings setAuthRealm(String value) { return this; }
    public AccountSettings setLocalGroup(String value) { return this; }
    public AccountSettings setUserAgent(String value) { return this; }
    public AccountSettings setOtherNonEscapedCharsInUri(String value) { return this; }
    public AccountSettings setUserCertificatePEM(String value) { return this; }
    public AccountSettings setUserPrivateKeyPEM(String value) { return this; }
    public AccountSettings setAlwaysRouteViaOutboundProxy(boolean value) { return this; }
    public AccountSettings setAutoRetryOnTransportDisconnect(boolean value) { return this; }
    public AccountSettings setEnableNat64Support(boolean value) { return this; }
    public AccountSettings setEnableRegeventDeregistration(boolean value) { return this; }
    public AccountSettings setIgnoreCertVerification(boolean value) { return this; }
    public AccountSettings setPreferPAssertedIdentity(boolean value) { return this; }
    public AccountSettings setUseImsAuthHeader(boolean value) { return this; }
    public AccountSettings setUseInstanceId(boolean value) { return this; }
    public AccountSettings setUseMethodParamInReferTo(boolean value) { return this; }
    public AccountSettings setUseOutbound(boolean value) { return this; }
    public AccountSettings setUseRegistrar(boolean value) { return this; }
    public AccountSettings setUseRport(boolean value) { return this; }
    public AccountSettings setIpVersion(int value) { return this; }
    public AccountSettings setMinSipPort(int value) { return this; }
    public AccountSettings setMaxSipPort(int value) { return this; }
    public AccountSettings setOverrideMsecsTimerF(int value) { return this; }
    public AccountSettings setRegistrationIntervalSeconds(int value) { return this; }
    public AccountSettings setSessionTimeSeconds(int value) { return this; }
    public AccountSettings setSessionTimerMode(int value) { return this; }
    public AccountSettings setSipQosSettings(int value) { return this; }
    private int sipTransportType = 0;
    public int getSipTransportType() { return sipTransportType; }
    public AccountSettings setSipTransportType(int value) { sipTransportType = value; return this; }
    public AccountSettings setTcpKeepAliveTime(int value) { return this; }
    public AccountSettings setUdpKeepAliveTime(int value) { return this; }
    public AccountSettings setSSLVersion(int value) { return this; }
    public AccountSettings setAcceptedCertPublicKeys(String[] value) { return this; }
    private String[] requiredCertPublicKeys = new String[0];
    public String[] getRequiredCertPublicKeys() { return requiredCertPublicKeys; }
    public AccountSettings setRequiredCertPublicKeys(String[] value) { requiredCertPublicKeys = value; return this; }
    private TunnelConfig tunnelConfig;
    public TunnelConfig getTunnelConfig() { return tunnelConfig != null ? tunnelConfig : new TunnelConfig(); }
    public AccountSettings setTunnelConfig(TunnelConfig value) { tunnelConfig = value; return this; }
    private final java.util.List<String> nameServers = new java.util.ArrayList<>();
    public int getNameServersCount() { return nameServers.size(); }
    public AccountSettings addNameServers(String value) { nameServers.add(value); return this; }
    /**
     * Unlike addNameServers, this drops its value in the stub, so getNameServersCount counts only
     * names added through addNameServers.
     */
    public AccountSettings addAdditionalNameServers(String value) { return this; }
    public AccountSettings addCapabilities(SipParameterType value) { return this; }
    public AccountSettings addAdditionalFromParameters(SipParameterType value) { return this; }
    public AccountSettings addReRegisterOnResponseTypes(SipResponseType value) { return this; }
    public AccountSettings clearReRegisterOnResponseTypes() { return this; }
  }
  public static class SipHeader {
    /**
     * The header name is dropped in this stub and only the value is kept, whereas the SDK's
     * SipHeader keeps both.
     */
    public SipHeader setHeader(String value) { return this; }
    private String value = "";
    public String getValue() { return value; }
    public SipHeader setValue(String value) { this.value = value; return this; }
  }
  public static class SipParameterType {
    public SipParameterType setName(String value) { return this; }
    public SipParameterType setValue(String value) { return this; }
  }
  public static class SipResponseType {
    public SipResponseType setMethod(String value) { return this; }
    public SipResponseType setResponseCode(int value) { return this; }
  }
  public static class TunnelConfig {
    public TunnelConfig setUseTunnel(boolean value) { return this; }
    private int tunnelType = 0;
    public int getTunnelType() { return tunnelType; }
    public TunnelConfig setTunnelType(int value) { tunnelType = value; return this; }
    public TunnelConfig setServer(String value) { return this; }
    public TunnelConfig setTransportType(int value) { return this; }
    public TunnelConfig setMediaTransportType(int value) { return this; }
    public TunnelConfig setRedundancyFactor(int value) { return this; }
    public TunnelConfig setDisableNagleAlgorithm(boolean value) { return this; }
    public TunnelConfig setDoLoadBalancing(boolean value) { return this; }
    public TunnelConfig setIgnoreCertVerification(boolean value) { return this; }
    public TunnelConfig setStrettoTunnelURL(String value) { return this; }
    private String strettoTunnelSessionID = "";
    public String getStrettoTunnelSessionID() { return strettoTunnelSessionID; }
    public TunnelConfig setStrettoTunnelSessionID(String value) { strettoTunnelSessionID = value; return this; }
    public TunnelConfig setStrettoTunnelToken(String value) { return this; }
  }
}
