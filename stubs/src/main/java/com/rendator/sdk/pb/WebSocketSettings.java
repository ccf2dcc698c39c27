// Stands in for the SIP/XMPP SDK's WebSocketSettings message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class WebSocketSettings {
  private WebSocketSettings() {}
}
