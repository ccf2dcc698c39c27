// Stands in for the SIP/XMPP SDK's NotificationService message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class NotificationService {
  private NotificationService() {}
  public static class ChannelSettings {
    private WebSocketSettings webSocketSettings = new WebSocketSettings();
    public WebSocketSettings getWebSocketSettings() { return webSocketSettings; }
    /**
     * A null argument is stored as given, replacing the default instance, so the getter can then
     * return null; a generated protobuf builder setter throws NullPointerException instead.
     */
    public ChannelSettings setWebSocketSettings(WebSocketSettings value) { webSocketSettings = value; return this; }
    private String group = "";
    public String getGroup() { return group; }
    public ChannelSettings setGroup(String value) { group = value; return this; }
    private String username = "";
    public String getUsername() { return username; }
    public ChannelSettings setUsername(String value) { username = value; return this; }
    private String password = "";
    public String getPassword() { return password; }
    public ChannelSettings setPassword(String value) { password = value; return this; }
    private String deviceUuid = "";
    public String getDeviceUuid() { return deviceUuid; }
    public ChannelSettings setDeviceUuid(String value) { deviceUuid = value; return this; }
    private String licenseKey = "";
    public String getLicenseKey() { return licenseKey; }
    public ChannelSettings setLicenseKey(String value) { licenseKey = value; return this; }
    private String locale = "";
    public String getLocale() { return locale; }
    public ChannelSettings setLocale(String value) { locale = value; return this; }
    private String applicationId = "";
    public String getApplicationId() { return applicationId; }
    public ChannelSettings setApplicationId(String value) { applicationId = value; return this; }
    private String pushToken = "";
    public String getPushToken() { return pushToken; }
    public ChannelSettings setPushToken(String value) { pushToken = value; return this; }
  }
  public static class NotificationHandlerEvents {
    public static class OnChannelStateChangedEvent {
      private int newState = 0;
      public int getNewState() { return newState; }
      public OnChannelStateChangedEvent setNewState(int value) { newState = value; return this; }
      private int oldState = 0;
      public int getOldState() { return oldState; }
      public OnChannelStateChangedEvent setOldState(int value) { oldState = value; return this; }
    }
    public static class OnNotificationEvent {
      private String eventType = "";
      public String getEventType() { return eventType; }
      public OnNotificationEvent setEventType(String value) { eventType = value; return this; }
      private String eventData = "";
      public String getEventData() { return eventData; }
      public OnNotificationEvent setEventData(String value) { eventData = value; return this; }
      private long eventDateMillis = 0L;
      public long getEventDateMillis() { return eventDateMillis; }
      public OnNotificationEvent setEventDateMillis(long value) { eventDateMillis = value; return this; }
    }
    public static class onErrorEvent {
      private int errNum = 0;
      public int getErrNum() { return errNum; }
      public onErrorEvent setErrNum(int value) { errNum = value; return this; }
      private String errorText = "";
      public String getErrorText() { return errorText; }
      public onErrorEvent setErrorText(String value) { errorText = value; return this; }
    }
  }
}
