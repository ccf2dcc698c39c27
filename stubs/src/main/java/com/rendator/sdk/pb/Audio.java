// Stands in for the SIP/XMPP SDK's Audio message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Audio {
  private Audio() {}
  public static class AudioCodecInfo {
    private int id = 0;
    public int getId() { return id; }
    public AudioCodecInfo setId(int value) { id = value; return this; }
    private String codecName = "";
    public String getCodecName() { return codecName; }
    public AudioCodecInfo setCodecName(String value) { codecName = value; return this; }
    private int payloadType = 0;
    public int getPayloadType() { return payloadType; }
    public AudioCodecInfo setPayloadType(int value) { payloadType = value; return this; }
    private boolean enabled = false;
    public boolean getEnabled() { return enabled; }
    public AudioCodecInfo setEnabled(boolean value) { enabled = value; return this; }
  }
  public static class AudioDeviceInfo {
    private int id = 0;
    public int getId() { return id; }
    public AudioDeviceInfo setId(int value) { id = value; return this; }
    private String friendlyName = "";
    public String getFriendlyName() { return friendlyName; }
    public AudioDeviceInfo setFriendlyName(String value) { friendlyName = value; return this; }
    private int role = 0;
    public int getRole() { return role; }
    public AudioDeviceInfo setRole(int value) { role = value; return this; }
  }
  public static class AudioEvents {
    public static class AudioCodecListUpdatedEvent {
      private final java.util.List<AudioCodecInfo> codecInfo = new java.util.ArrayList<>();
      public java.util.List<AudioCodecInfo> getCodecInfoList() { return codecInfo; }
      public AudioCodecListUpdatedEvent addCodecInfo(AudioCodecInfo value) { codecInfo.add(value); return this; }
    }
    public static class AudioDeviceLevelChangeEvent {
      private int inputDeviceLevel = 0;
      public int getInputDeviceLevel() { return inputDeviceLevel; }
      public AudioDeviceLevelChangeEvent setInputDeviceLevel(int value) { inputDeviceLevel = value; return this; }
      private int outputDeviceLevel = 0;
      public int getOutputDeviceLevel() { return outputDeviceLevel; }
      public AudioDeviceLevelChangeEvent setOutputDeviceLevel(int value) { outputDeviceLevel = value; return this; }
    }
    public static class AudioDeviceListUpdatedEvent {
      private final java.util.List<AudioDeviceInfo> deviceInfo = new java.util.ArrayList<>();
      public java.util.List<AudioDeviceInfo> getDeviceInfoList() { return deviceInfo; }
      public AudioDeviceListUpdatedEvent addDeviceInfo(AudioDeviceInfo value) { deviceInfo.add(value); return this; }
    }
    public static class AudioDeviceVolumeEvent {
      private boolean micMuted = false;
      public boolean getMicMuted() { return micMuted; }
      public AudioDeviceVolumeEvent setMicMuted(boolean value) { micMuted = value; return this; }
      private boolean speakerMuted = false;
      public boolean getSpeakerMuted() { return speakerMuted; }
      public AudioDeviceVolumeEvent setSpeakerMuted(boolean value) { speakerMuted = value; return this; }
    }
    public static class BTHeadsetStatusEvent {
      public enum BTButtonPressType {
        Medium(0), Double(1);
        private final int value;
        BTButtonPressType(int value) { this.value = value; }
      }
      public enum BTEventType {
        BTButtonEvent(0), BTBatteryEvent(1), BTUserAgentEvent(2), BTWearingEvent(3);
        private final int value;
        BTEventType(int value) { this.value = value; }
      }
      public enum BTLogicalButton {
        Talk(0), Hook(1);
        private final int value;
        BTLogicalButton(int value) { this.value = value; }
      }
      public enum BTWearingState {
        BTWearingOff(0), BTWearingOn(1);
        private final int value;
        BTWearingState(int value) { this.value = value; }
      }
      public static class BTButton {
        public BTLogicalButton mLogicalButton;
        public BTButtonPressType mPressType;
      }
      public static class BTBatteryLevel {
        public int mLevel = 0;
        public int mNumberOfLevel = 0;
      }
      private BTEventType BTEventType;
      public BTEventType getBTEventType() { return BTEventType != null ? BTEventType : BTEventType.values()[0]; }
      public BTHeadsetStatusEvent setBTEventType(BTEventType value) { BTEventType = value; return this; }
      private BTButton pressedBTButton;
      public BTButton getPressedBTButton() { return pressedBTButton != null ? pressedBTButton : new BTButton(); }
      public BTHeadsetStatusEvent setPressedBTButton(BTButton value) { pressedBTButton = value; return this; }
      private BTBatteryLevel batteryLevel;
      public BTBatteryLevel getBatteryLevel() { return batteryLevel != null ? batteryLevel : new BTBatteryLevel(); }
      public BTHeadsetStatusEvent setBatteryLevel(BTBatteryLevel value) { batteryLevel = value; return this; }
      private String userAgent = "";
      public String getUserAgent() { return userAgent; }
      public BTHeadsetStatusEvent setUserAgent(String value) { userAgent = value; return this; }
      private BTWearingState wearingState;
      public BTWearingState getWearingState() { return wearingState != null ? wearingState : BTWearingState.values()[0]; }
      public BTHeadsetStatusEvent setWearingState(BTWearingState value) { wearingState = value; return this; }
    }
    public static class PlaySoundCompleteEvent {
    }
    public static class PlaySoundFailureEvent {
    }
    public static class SystemAudioServiceErrorEvent {
      private int errorLevel = 0;
      public int getErrorLevel() { return errorLevel; }
      public SystemAudioServiceErrorEvent setErrorLevel(int value) { errorLevel = value; return this; }
    }
  }
  public static class GainSettings {
    private final com.rendator.sdk.pb.nano.Audio.GainSettings nano = new com.rendator.sdk.pb.nano.Audio.GainSettings();
    public com.rendator.sdk.pb.nano.Audio.GainSettings getNano() { return nano; }
    public static class GainConfig {
      private int mode = 0;
      public int getMode() { return mode; }
      public GainConfig setMode(int value) { mode = value; return this; }
      private int targetLeveldB = 0;
      public int getTargetLeveldB() { return targetLeveldB; }
      public GainConfig setTargetLeveldB(int value) { targetLeveldB = value; return this; }
      private int compressionGaindB = 0;
      public int getCompressionGaindB() { return compressionGaindB; }
      public GainConfig setCompressionGaindB(int value) { compressionGaindB = value; return this; }
    }
    public static class SpeakerGainConfig {
    }
    private GainConfig rxConfig;
    public GainConfig getRxConfig() { return rxConfig != null ? rxConfig : new GainConfig(); }
    public GainSettings setRxConfig(GainConfig value) { rxConfig = value; return this; }
    private GainConfig txConfig;
    public GainConfig getTxConfig() { return txConfig != null ? txConfig : new GainConfig(); }
    public GainSettings setTxConfig(GainConfig value) { txConfig = value; return this; }
    private SpeakerGainConfig spkConfig;
    public SpeakerGainConfig getSpkConfig() { return spkConfig != null ? spkConfig : new SpeakerGainConfig(); }
    public GainSettings setSpkConfig(SpeakerGainConfig value) { spkConfig = value; return this; }
  }
}
