// Stands in for the SIP/XMPP SDK's Video message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Video {
  private Video() {}
  public static class VideoCodecInfo {
    private int id = 0;
    public int getId() { return id; }
    private String codecName = "";
    /**
     * Codec and device fields have no setters, so this stub's entries only ever hold their
     * defaults.
     */
    public String getCodecName() { return codecName; }
    private int payloadType = 0;
    public int getPayloadType() { return payloadType; }
    private boolean enabled = false;
    public boolean getEnabled() { return enabled; }
  }
  public static class VideoDeviceInfo {
    private String friendlyName = "";
    public String getFriendlyName() { return friendlyName; }
    private int orientation = 0;
    public int getOrientation() { return orientation; }
  }
  public static class VideoEvents {
    public static class VideoCodecListUpdatedEvent {
      private final java.util.List<VideoCodecInfo> codecInfo = new java.util.ArrayList<>();
      public java.util.List<VideoCodecInfo> getCodecInfoList() { return codecInfo; }
    }
    public static class VideoDeviceListUpdatedEvent {
      private final java.util.List<VideoDeviceInfo> deviceInfo = new java.util.ArrayList<>();
      public java.util.List<VideoDeviceInfo> getDeviceInfoList() { return deviceInfo; }
    }
  }
}
