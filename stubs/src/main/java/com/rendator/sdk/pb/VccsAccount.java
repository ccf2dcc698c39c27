// Stands in for the SIP/XMPP SDK's VccsAccount message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class VccsAccount {
  private VccsAccount() {}
  public static class VccsAccountSettings {
    private WebSocketSettings webSocketSettings;
    public WebSocketSettings getWebSocketSettings() { return webSocketSettings != null ? webSocketSettings : new WebSocketSettings(); }
    public VccsAccountSettings setWebSocketSettings(WebSocketSettings value) { webSocketSettings = value; return this; }
    private String group = "";
    public String getGroup() { return group; }
    public VccsAccountSettings setGroup(String value) { group = value; return this; }
    private String userName = "";
    public String getUserName() { return userName; }
    public VccsAccountSettings setUserName(String value) { userName = value; return this; }
    private String password = "";
    public String getPassword() { return password; }
    public VccsAccountSettings setPassword(String value) { password = value; return this; }
    private String displayName = "";
    public String getDisplayName() { return displayName; }
    public VccsAccountSettings setDisplayName(String value) { displayName = value; return this; }
    private String xmppUserName = "";
    public String getXmppUserName() { return xmppUserName; }
    public VccsAccountSettings setXmppUserName(String value) { xmppUserName = value; return this; }
  }
  public static class VccsAccountStateChangedEvent {
    private int vccsAccountHandle = 0;
    public int getVccsAccountHandle() { return vccsAccountHandle; }
    public VccsAccountStateChangedEvent setVccsAccountHandle(int value) { vccsAccountHandle = value; return this; }
    private int newState = 0;
    public int getNewState() { return newState; }
    public VccsAccountStateChangedEvent setNewState(int value) { newState = value; return this; }
    private int oldState = 0;
    public int getOldState() { return oldState; }
    public VccsAccountStateChangedEvent setOldState(int value) { oldState = value; return this; }
    private int reason = 0;
    public int getReason() { return reason; }
    public VccsAccountStateChangedEvent setReason(int value) { reason = value; return this; }
  }
  public static class onErrorEvent {
    private int vccsAccountHandle = 0;
    public int getVccsAccountHandle() { return vccsAccountHandle; }
    public onErrorEvent setVccsAccountHandle(int value) { vccsAccountHandle = value; return this; }
    private String errorText = "";
    public String getErrorText() { return errorText; }
    public onErrorEvent setErrorText(String value) { errorText = value; return this; }
  }
}
