// Stands in for the SIP/XMPP SDK's Media message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Media {
  private Media() {}
  public static class MediaStackSettings {
    public int streamType = 0;
  }
}
