// Stands in for the SIP/XMPP SDK's WebSocketSettings message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public class WebSocketSettings {
  private String webSocketURL = "";
  public String getWebSocketURL() { return webSocketURL; }
  public WebSocketSettings setWebSocketURL(String value) { webSocketURL = value; return this; }
  private boolean logJSONPayload = false;
  public boolean getLogJSONPayload() { return logJSONPayload; }
  public WebSocketSettings setLogJSONPayload(boolean value) { logJSONPayload = value; return this; }
  private int pingIntervalSeconds = 0;
  public int getPingIntervalSeconds() { return pingIntervalSeconds; }
  public WebSocketSettings setPingIntervalSeconds(int value) { pingIntervalSeconds = value; return this; }
  private int initialRetryIntervalSeconds = 0;
  public int getInitialRetryIntervalSeconds() { return initialRetryIntervalSeconds; }
  public WebSocketSettings setInitialRetryIntervalSeconds(int value) { initialRetryIntervalSeconds = value; return this; }
  private int maxRetryIntervalSeconds = 0;
  public int getMaxRetryIntervalSeconds() { return maxRetryIntervalSeconds; }
  public WebSocketSettings setMaxRetryIntervalSeconds(int value) { maxRetryIntervalSeconds = value; return this; }
  private int certVerificationMode = 0;
  public int getCertVerificationMode() { return certVerificationMode; }
  public WebSocketSettings setCertVerificationMode(int value) { certVerificationMode = value; return this; }
}
