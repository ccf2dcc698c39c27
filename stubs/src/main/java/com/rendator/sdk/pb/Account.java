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
      public int getSignalingStatusCode() { return signalingStatusCode; }
      public AccountStatusChangedEvent setSignalingStatusCode(int value) { signalingStatusCode = value; return this; }
      private String signalingResponseText = "";
      public String getSignalingResponseText() { return signalingResponseText; }
      public AccountStatusChangedEvent setSignalingResponseText(String value) { signalingResponseText = value; return this; }
      private int transportType = 0;
      public int getTransportType() { return transportType; }
      public AccountStatusChangedEvent setTransportType(int value) { transportType = value; return this; }
      private int ipVersionInUse = 0;
      public int getIpVersionInUse() { return ipVersionInUse; }
      public AccountStatusChangedEvent setIpVersionInUse(int value) { ipVersionInUse = value; return this; }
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
    private String authUsername = "";
    public String getAuthUsername() { return authUsername; }
    public AccountSettings setAuthUsername(String value) { authUsername = value; return this; }
    private String password = "";
    public String getPassword() { return password; }
    public AccountSettings setPassword(String value) { password = value; return this; }
    private String displayName = "";
    public String getDisplayName() { return displayName; }
    public AccountSettings setDisplayName(String value) { displayName = value; return this; }
    private String domain = "";
    public String getDomain() { return domain; }
    public AccountSettings setDomain(String value) { domain = value; return this; }
    private String outboundProxy = "";
    public String getOutboundProxy() { return outboundProxy; }
    public AccountSettings setOutboundProxy(String value) { outboundProxy = value; return this; }
    private String authRealm = "";
    public String getAuthRealm() { return authRealm; }
    public AccountSettings setAuthRealm(String value) { authRealm = value; return this; }
    private String localGroup = "";
    public String getLocalGroup() { return localGroup; }
    public AccountSettings setLocalGroup(String value) { localGroup = value; return this; }
    private String userAgent = "";
    public String getUserAgent() { return userAgent; }
    public AccountSettings setUserAgent(String value) { userAgent = value; return this; }
    private String otherNonEscapedCharsInUri = "";
    public String getOtherNonEscapedCharsInUri() { return otherNonEscapedCharsInUri; }
    public AccountSettings setOtherNonEscapedCharsInUri(String value) { otherNonEscapedCharsInUri = value; return this; }
    private String userCertificatePEM = "";
    public String getUserCertificatePEM() { return userCertificatePEM; }
    public AccountSettings setUserCertificatePEM(String value) { userCertificatePEM = value; return this; }
    private String userPrivateKeyPEM = "";
    public String getUserPrivateKeyPEM() { return userPrivateKeyPEM; }
    public AccountSettings setUserPrivateKeyPEM(String value) { userPrivateKeyPEM = value; return this; }
    private boolean alwaysRouteViaOutboundProxy = false;
    public boolean getAlwaysRouteViaOutboundProxy() { return alwaysRouteViaOutboundProxy; }
    public AccountSettings setAlwaysRouteViaOutboundProxy(boolean value) { alwaysRouteViaOutboundProxy = value; return this; }
    private boolean autoRetryOnTransportDisconnect = false;
    public boolean getAutoRetryOnTransportDisconnect() { return autoRetryOnTransportDisconnect; }
    public AccountSettings setAutoRetryOnTransportDisconnect(boolean value) { autoRetryOnTransportDisconnect = value; return this; }
    private boolean enableNat64Support = false;
    public boolean getEnableNat64Support() { return enableNat64Support; }
    public AccountSettings setEnableNat64Support(boolean value) { enableNat64Support = value; return this; }
    private boolean enableRegeventDeregistration = false;
    public boolean getEnableRegeventDeregistration() { return enableRegeventDeregistration; }
    public AccountSettings setEnableRegeventDeregistration(boolean value) { enableRegeventDeregistration = value; return this; }
    private boolean ignoreCertVerification = false;
    public boolean getIgnoreCertVerification() { return ignoreCertVerification; }
    public AccountSettings setIgnoreCertVerification(boolean value) { ignoreCertVerification = value; return this; }
    private boolean preferPAssertedIdentity = false;
    public boolean getPreferPAssertedIdentity() { return preferPAssertedIdentity; }
    public AccountSettings setPreferPAssertedIdentity(boolean value) { preferPAssertedIdentity = value; return this; }
    private boolean useImsAuthHeader = false;
    public boolean getUseImsAuthHeader() { return useImsAuthHeader; }
    public AccountSettings setUseImsAuthHeader(boolean value) { useImsAuthHeader = value; return this; }
    private boolean useInstanceId = false;
    public boolean getUseInstanceId() { return useInstanceId; }
    public AccountSettings setUseInstanceId(boolean value) { useInstanceId = value; return this; }
    private boolean useMethodParamInReferTo = false;
    public boolean getUseMethodParamInReferTo() { return useMethodParamInReferTo; }
    public AccountSettings setUseMethodParamInReferTo(boolean value) { useMethodParamInReferTo = value; return this; }
    private boolean useOutbound = false;
    public boolean getUseOutbound() { return useOutbound; }
    public AccountSettings setUseOutbound(boolean value) { useOutbound = value; return this; }
    private boolean useRegistrar = false;
    public boolean getUseRegistrar() { return useRegistrar; }
    public AccountSettings setUseRegistrar(boolean value) { useRegistrar = value; return this; }
    private boolean useRport = false;
    public boolean getUseRport() { return useRport; }
    public AccountSettings setUseRport(boolean value) { useRport = value; return this; }
    private int ipVersion = 0;
    public int getIpVersion() { return ipVersion; }
    public AccountSettings setIpVersion(int value) { ipVersion = value; return this; }
    private int minSipPort = 0;
    public int getMinSipPort() { return minSipPort; }
    public AccountSettings setMinSipPort(int value) { minSipPort = value; return this; }
    private int maxSipPort = 0;
    public int getMaxSipPort() { return maxSipPort; }
    public AccountSettings setMaxSipPort(int value) { maxSipPort = value; return this; }
    private int overrideMsecsTimerF = 0;
    public int getOverrideMsecsTimerF() { return overrideMsecsTimerF; }
    public AccountSettings setOverrideMsecsTimerF(int value) { overrideMsecsTimerF = value; return this; }
    private int registrationIntervalSeconds = 0;
    public int getRegistrationIntervalSeconds() { return registrationIntervalSeconds; }
    public AccountSettings setRegistrationIntervalSeconds(int value) { registrationIntervalSeconds = value; return this; }
    private int sessionTimeSeconds = 0;
    public int getSessionTimeSeconds() { return sessionTimeSeconds; }
    public AccountSettings setSessionTimeSeconds(int value) { sessionTimeSeconds = value; return this; }
    private int sessionTimerMode = 0;
    public int getSessionTimerMode() { return sessionTimerMode; }
    public AccountSettings setSessionTimerMode(int value) { sessionTimerMode = value; return this; }
    private int sipQosSettings = 0;
    public int getSipQosSettings() { return sipQosSettings; }
    public AccountSettings setSipQosSettings(int value) { sipQosSettings = value; return this; }
    private int sipTransportType = 0;
    public int getSipTransportType() { return sipTransportType; }
    public AccountSettings setSipTransportType(int value) { sipTransportType = value; return this; }
    private int tcpKeepAliveTime = 0;
    public int getTcpKeepAliveTime() { return tcpKeepAliveTime; }
    public AccountSettings setTcpKeepAliveTime(int value) { tcpKeepAliveTime = value; return this; }
    private int udpKeepAliveTime = 0;
    public int getUdpKeepAliveTime() { return udpKeepAliveTime; }
    public AccountSettings setUdpKeepAliveTime(int value) { udpKeepAliveTime = value; return this; }
    private int SSLVersion = 0;
    public int getSSLVersion() { return SSLVersion; }
    public AccountSettings setSSLVersion(int value) { SSLVersion = value; return this; }
    private String[] acceptedCertPublicKeys = new String[0];
    public String[] getAcceptedCertPublicKeys() { return acceptedCertPublicKeys; }
    public AccountSettings setAcceptedCertPublicKeys(String[] value) { acceptedCertPublicKeys = value; return this; }
    private String[] requiredCertPublicKeys = new String[0];
    public String[] getRequiredCertPublicKeys() { return requiredCertPublicKeys; }
    public AccountSettings setRequiredCertPublicKeys(String[] value) { requiredCertPublicKeys = value; return this; }
    private TunnelConfig tunnelConfig;
    public TunnelConfig getTunnelConfig() { return tunnelConfig != null ? tunnelConfig : new TunnelConfig(); }
    public AccountSettings setTunnelConfig(TunnelConfig value) { tunnelConfig = value; return this; }
    private final java.util.List<String> nameServers = new java.util.ArrayList<>();
    public int getNameServersCount() { return nameServers.size(); }
    public AccountSettings addNameServers(String value) { nameServers.add(value); return this; }
    private final java.util.List<String> additionalNameServers = new java.util.ArrayList<>();
    public AccountSettings addAdditionalNameServers(String value) { additionalNameServers.add(value); return this; }
    private final java.util.List<SipParameterType> capabilities = new java.util.ArrayList<>();
    public AccountSettings addCapabilities(SipParameterType value) { capabilities.add(value); return this; }
    private final java.util.List<SipParameterType> additionalFromParameters = new java.util.ArrayList<>();
    public AccountSettings addAdditionalFromParameters(SipParameterType value) { additionalFromParameters.add(value); return this; }
    private final java.util.List<SipResponseType> reRegisterOnResponseTypes = new java.util.ArrayList<>();
    public AccountSettings addReRegisterOnResponseTypes(SipResponseType value) { reRegisterOnResponseTypes.add(value); return this; }
    public AccountSettings clearReRegisterOnResponseTypes() { reRegisterOnResponseTypes.clear(); return this; }
  }
  public static class SipHeader {
    private String header = "";
    public String getHeader() { return header; }
    public SipHeader setHeader(String value) { header = value; return this; }
    private String value = "";
    public String getValue() { return value; }
    public SipHeader setValue(String value) { this.value = value; return this; }
  }
  public static class SipParameterType {
    private String name = "";
    public String getName() { return name; }
    public SipParameterType setName(String value) { name = value; return this; }
    private String value = "";
    public String getValue() { return value; }
    public SipParameterType setValue(String value) { this.value = value; return this; }
  }
  public static class SipResponseType {
    private String method = "";
    public String getMethod() { return method; }
    public SipResponseType setMethod(String value) { method = value; return this; }
    private int responseCode = 0;
    public int getResponseCode() { return responseCode; }
    public SipResponseType setResponseCode(int value) { responseCode = value; return this; }
  }
  public static class TunnelConfig {
    private boolean useTunnel = false;
    public boolean getUseTunnel() { return useTunnel; }
    public TunnelConfig setUseTunnel(boolean value) { useTunnel = value; return this; }
    private int tunnelType = 0;
    public int getTunnelType() { return tunnelType; }
    public TunnelConfig setTunnelType(int value) { tunnelType = value; return this; }
    private String server = "";
    public String getServer() { return server; }
    public TunnelConfig setServer(String value) { server = value; return this; }
    private int transportType = 0;
    public int getTransportType() { return transportType; }
    public TunnelConfig setTransportType(int value) { transportType = value; return this; }
    private int mediaTransportType = 0;
    public int getMediaTransportType() { return mediaTransportType; }
    public TunnelConfig setMediaTransportType(int value) { mediaTransportType = value; return this; }
    private int redundancyFactor = 0;
    public int getRedundancyFactor() { return redundancyFactor; }
    public TunnelConfig setRedundancyFactor(int value) { redundancyFactor = value; return this; }
    private boolean disableNagleAlgorithm = false;
    public boolean getDisableNagleAlgorithm() { return disableNagleAlgorithm; }
    public TunnelConfig setDisableNagleAlgorithm(boolean value) { disableNagleAlgorithm = value; return this; }
    private boolean doLoadBalancing = false;
    public boolean getDoLoadBalancing() { return doLoadBalancing; }
    public TunnelConfig setDoLoadBalancing(boolean value) { doLoadBalancing = value; return this; }
    private boolean ignoreCertVerification = false;
    public boolean getIgnoreCertVerification() { return ignoreCertVerification; }
    public TunnelConfig setIgnoreCertVerification(boolean value) { ignoreCertVerification = value; return this; }
    private String strettoTunnelURL = "";
    public String getStrettoTunnelURL() { return strettoTunnelURL; }
    public TunnelConfig setStrettoTunnelURL(String value) { strettoTunnelURL = value; return this; }
    private String strettoTunnelSessionID = "";
    public String getStrettoTunnelSessionID() { return strettoTunnelSessionID; }
    public TunnelConfig setStrettoTunnelSessionID(String value) { strettoTunnelSessionID = value; return this; }
    private String strettoTunnelToken = "";
    public String getStrettoTunnelToken() { return strettoTunnelToken; }
    public TunnelConfig setStrettoTunnelToken(String value) { strettoTunnelToken = value; return this; }
  }
}
