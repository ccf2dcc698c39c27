// Stands in for the SIP/XMPP SDK's Phone message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Phone {
  private Phone() {}
  public static class PhoneEvents {
    /**
     * Nothing in this stub can set these fields, so every error event reports an empty source
     * module and empty text, while SDK events carry the reported error.
     */
    public static class PhoneErrorEvent {
      private String sourceModule = "";
      public String getSourceModule() { return sourceModule; }
      private String errorText = "";
      public String getErrorText() { return errorText; }
    }
    public static class PhoneLicensingErrorEvent {
      private String errorText = "";
      public String getErrorText() { return errorText; }
    }
    public static class PhoneLogEvent {
      private int level = 0;
      public int getLevel() { return level; }
      private String subsystem = "";
      public String getSubsystem() { return subsystem; }
      private String file = "";
      public String getFile() { return file; }
      private int line = 0;
      public int getLine() { return line; }
      private String logMessage = "";
      public String getLogMessage() { return logMessage; }
    }
  }
}
