// Stands in for the SIP/XMPP SDK's Pushtotalk message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Pushtotalk {
  private Pushtotalk() {}
  public static class PttIdentity {
    public int identityType = 0;
    public String userName = "";
    public String displayName = "";
    public String ipAddress = "";
  }
  public static class PttIncomingCallEvent {
    public String channelId = "";
    public PttIdentity callerIdentity;
  }
  public static class PushToTalkServiceSettings {
    public PttIdentity[] localIdentities = new PttIdentity[0];
  }
}
