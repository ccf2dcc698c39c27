// Stands in for the SIP/XMPP SDK's Phone message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Phone {
  private Phone() {}
  public static class PhoneEvents {
    public static class PhoneErrorEvent {
      private String sourceModule = "";
      public String getSourceModule() { return sourceModule; }
      public PhoneErrorEvent setSourceModule(String value) { sourceModule = value; return this; }
      private String errorText = "";
      public String getErrorText() { return errorText; }
      public PhoneErrorEvent setErrorText(String value) { errorText = value; return this; }
    }
    public static class PhoneLicensingErrorEvent {
      private String errorText = "";
      public String getErrorText() { return errorText; }
      public PhoneLicensingErrorEvent setErrorText(String value) { errorText = value; return this; }
    }
    public static class PhoneLogEvent {
      private int level = 0;
      public int getLevel() { return level; }
      public PhoneLogEvent setLevel(int value) { level = value; return this; }
      private String subsystem = "";
      public String getSubsystem() { return subsystem; }
      public PhoneLogEvent setSubsystem(String value) { subsystem = value; return this; }
      private String file = "";
      public String getFile() { return file; }
      public PhoneLogEvent setFile(String value) { file = value; return this; }
      private int line = 0;
      public int getLine() { return line; }
      public PhoneLogEvent setLine(int value) { line = value; return this; }
      private String logMessage = "";
      public String getLogMessage() { return logMessage; }
      public PhoneLogEvent setLogMessage(String value) { logMessage = value; return this; }
    }
  }
}
