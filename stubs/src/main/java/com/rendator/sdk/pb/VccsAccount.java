// Stands in for the SIP/XMPP SDK's VccsAccount message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class VccsAccount {
  private VccsAccount() {}
  public static class VccsAccountSettings {
    /**
     * Every setter in this stub discards its argument and stores nothing, whereas the SDK's
     * settings message keeps each value it is given.
     */
    public VccsAccountSettings setWebSocketSettings(WebSocketSettings value) { return this; }
    public VccsAccountSettings setGroup(String value) { return this; }
    public VccsAccountSettings setUserName(String value) { return this; }
    public VccsAccountSettings setPassword(String value) { return this; }
    public VccsAccountSettings setDisplayName(String value) { return this; }
    public VccsAccountSettings setXmppUserName(String value) { return this; }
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
    /**
     * With no setter, reason always reads 0 in this stub, while the SDK's event reports the reason
     * it was raised with.
     */
    private int reason = 0;
    public int getReason() { return reason; }
  }
  public static class onErrorEvent {
    private int vccsAccountHandle = 0;
    public int getVccsAccountHandle() { return vccsAccountHandle; }
    /**
     * Nothing sets errorText, so this stub always returns an empty string where the SDK's event
     * gives the error's text.
     */
    private String errorText = "";
    public String getErrorText() { return errorText; }
  }
}
