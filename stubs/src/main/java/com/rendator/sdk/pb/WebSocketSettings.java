// Stands in for the SIP/XMPP SDK's WebSocketSettings message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public class WebSocketSettings {
  private String webSocketURL = "";
  public String getWebSocketURL() { return webSocketURL; }
  public WebSocketSettings setWebSocketURL(String value) { webSocketURL = value; return this; }
  private boolean logJSONPayload = false;
  public boolean getLogJSONPayload() { return logJSONPayload; }
  public WebSocketSettings setLogJSONPayload(boolean value) { logJSONPayload = value; return this; }
  /**
   * These four setters ignore their argument in this stub, unlike the SDK's message, which keeps
   * it.
   */
  public WebSocketSettings setPingIntervalSeconds(int value) { return this; }
  public WebSocketSettings setInitialRetryIntervalSeconds(int value) { return this; }
  public WebSocketSettings setMaxRetryIntervalSeconds(int value) { return this; }
  public WebSocketSettings setCertVerificationMode(int value) { return this; }
}
