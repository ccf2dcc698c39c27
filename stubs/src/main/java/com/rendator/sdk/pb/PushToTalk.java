// Stands in for the SIP/XMPP SDK's PushToTalk message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class PushToTalk {
  private PushToTalk() {}
  public static class PttIdentity {
  }
  public static class PushToTalkEvents {
    public static class PttEndpointListEvent {
    }
    public static class PttIncomingCallEvent {
    }
    public static class PttServiceStartedEvent {
    }
    public static class PttServiceStatusChangedEvent {
    }
    public static class PttSessionErrorEvent {
    }
    public static class PttSessionStateChangedEvent {
    }
  }
  public static class PushToTalkIpAddressRange {
  }
  public static class PushToTalkServiceSettings {
  }
}
