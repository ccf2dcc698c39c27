// Stands in for the SIP/XMPP SDK's Media message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Media {
  private Media() {}
  public static class MediaStackSettings {
    private final com.rendator.sdk.pb.nano.Media.MediaStackSettings nano = new com.rendator.sdk.pb.nano.Media.MediaStackSettings();
    public com.rendator.sdk.pb.nano.Media.MediaStackSettings getNano() { return nano; }
    public MediaStackSettings setStreamType(int value) { nano.streamType = value; return this; }
  }
}
