// Stands in for the SIP/XMPP SDK's Audio message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Audio {
  private Audio() {}
  public static class AudioCodecInfo {
    private int id = 0;
    public int getId() { return id; }
    private String codecName = "";
    public String getCodecName() { return codecName; }
    private int payloadType = 0;
    public int getPayloadType() { return payloadType; }
    private boolean enabled = false;
    public boolean getEnabled() { return enabled; }
  }
  public static class AudioDeviceInfo {
    private int id = 0;
    public int getId() { return id; }
    private String friendlyName = "";
    public String getFriendlyName() { return friendlyName; }
    private int role = 0;
    public int getRole() { return role; }
  }
  public static class AudioEvents {
    public static class AudioCodecListUpdatedEvent {
      private final java.util.List<AudioCodecInfo> codecInfo = new java.util.ArrayList<>();
      /**
       * Nothing in the stub adds to this list, so it is always empty, while the SDK's event lists
       * the codecs it reports.
       */
      public java.util.List<AudioCodecInfo> getCodecInfoList() { return codecInfo; }
    }
    public static class AudioDeviceLevelChangeEvent {
      private int inputDeviceLevel = 0;
      public int getInputDeviceLevel() { return inputDeviceLevel; }
      private int outputDeviceLevel = 0;
      public int getOutputDeviceLevel() { return outputDeviceLevel; }
    }
    public static class AudioDeviceListUpdatedEvent {
      private final java.util.List<AudioDeviceInfo> deviceInfo = new java.util.ArrayList<>();
      /**
       * No code here adds devices, so this list is always empty in the stub.
       */
      public java.util.List<AudioDeviceInfo> getDeviceInfoList() { return deviceInfo; }
    }
    public static class AudioDeviceVolumeEvent {
      private boolean micMuted = false;
      public boolean getMicMuted() { return micMuted; }
      private boolean speakerMuted = false;
      public boolean getSpeakerMuted() { return speakerMuted; }
    }
    public static class BTHeadsetStatusEvent {
      public enum BTButtonPressType {
        Medium, Double;
      }
      public enum BTEventType {
        BTButtonEvent, BTBatteryEvent, BTUserAgentEvent, BTWearingEvent;
      }
      public enum BTLogicalButton {
        Talk, Hook;
      }
      public enum BTWearingState {
        BTWearingOff, BTWearingOn;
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
      private BTButton pressedBTButton;
      public BTButton getPressedBTButton() { return pressedBTButton != null ? pressedBTButton : new BTButton(); }
      private BTBatteryLevel batteryLevel;
      public BTBatteryLevel getBatteryLevel() { return batteryLevel != null ? batteryLevel : new BTBatteryLevel(); }
      private String userAgent = "";
      public String getUserAgent() { return userAgent; }
      private BTWearingState wearingState;
      public BTWearingState getWearingState() { return wearingState != null ? wearingState : BTWearingState.values()[0]; }
    }
    public static class PlaySoundCompleteEvent {
    }
    public static class PlaySoundFailureEvent {
    }
    public static class SystemAudioServiceErrorEvent {
      private int errorLevel = 0;
      public int getErrorLevel() { return errorLevel; }
    }
  }
  public static class GainSettings {
    private final com.rendator.sdk.pb.nano.Audio.GainSettings nano = new com.rendator.sdk.pb.nano.Audio.GainSettings();
    public com.rendator.sdk.pb.nano.Audio.GainSettings getNano() { return nano; }
    public static class GainConfig {
      /**
       * The gain values are dropped in this stub, so a GainSettings built from these configs
       * carries nothing, whereas the SDK's message keeps them.
       */
      public GainConfig setMode(int value) { return this; }
      public GainConfig setTargetLeveldB(int value) { return this; }
      public GainConfig setCompressionGaindB(int value) { return this; }
    }
    public static class SpeakerGainConfig {
    }
    public GainSettings setRxConfig(GainConfig value) { return this; }
    public GainSettings setTxConfig(GainConfig value) { return this; }
    public GainSettings setSpkConfig(SpeakerGainConfig value) { return this; }
  }
}
