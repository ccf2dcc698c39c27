// Stands in for the SIP/XMPP SDK's Video message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Video {
  private Video() {}
  public static class VideoCodecInfo {
    private int id = 0;
    public int getId() { return id; }
    public VideoCodecInfo setId(int value) { id = value; return this; }
    private String codecName = "";
    public String getCodecName() { return codecName; }
    public VideoCodecInfo setCodecName(String value) { codecName = value; return this; }
    private int payloadType = 0;
    public int getPayloadType() { return payloadType; }
    public VideoCodecInfo setPayloadType(int value) { payloadType = value; return this; }
    private boolean enabled = false;
    public boolean getEnabled() { return enabled; }
    public VideoCodecInfo setEnabled(boolean value) { enabled = value; return this; }
  }
  public static class VideoDeviceInfo {
    private int id = 0;
    public int getId() { return id; }
    public VideoDeviceInfo setId(int value) { id = value; return this; }
    private String friendlyName = "";
    public String getFriendlyName() { return friendlyName; }
    public VideoDeviceInfo setFriendlyName(String value) { friendlyName = value; return this; }
    private int orientation = 0;
    public int getOrientation() { return orientation; }
    public VideoDeviceInfo setOrientation(int value) { orientation = value; return this; }
  }
  public static class VideoEvents {
    public static class VideoCodecListUpdatedEvent {
      private final java.util.List<VideoCodecInfo> codecInfo = new java.util.ArrayList<>();
      public java.util.List<VideoCodecInfo> getCodecInfoList() { return codecInfo; }
      public VideoCodecListUpdatedEvent addCodecInfo(VideoCodecInfo value) { codecInfo.add(value); return this; }
    }
    public static class VideoDeviceListUpdatedEvent {
      private final java.util.List<VideoDeviceInfo> deviceInfo = new java.util.ArrayList<>();
      public java.util.List<VideoDeviceInfo> getDeviceInfoList() { return deviceInfo; }
      public VideoDeviceListUpdatedEvent addDeviceInfo(VideoDeviceInfo value) { deviceInfo.add(value); return this; }
    }
  }
}
