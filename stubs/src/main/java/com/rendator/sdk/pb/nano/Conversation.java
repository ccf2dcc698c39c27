// Stands in for the SIP/XMPP SDK's Conversation message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Conversation {
  private Conversation() {}
  public static class ConversationSettings {
    public int natTraversalServerType = 0;
  }
  public static class ConversationStatistics {
    public int callQuality = 0;
    public static class AudioStatistics {
    }
    public static class RemoteAudioStatistics {
    }
    public static class VideoStatistics {
    }
    public static class RemoteVideoStatistics {
    }
  }
}
