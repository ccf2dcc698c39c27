// Stands in for the SIP/XMPP SDK's Event message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Event {
  private Event() {}
}
