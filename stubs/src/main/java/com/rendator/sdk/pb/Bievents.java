// Stands in for the SIP/XMPP SDK's Bievents message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Bievents {
  private Bievents() {}
  public static class BIEventBody {
    /**
     * Every setter in these body, header and settings classes drops its argument in this stub; the
     * SDK's messages keep the values set on them.
     */
    public BIEventBody setBody(BIPair[] value) { return this; }
  }
  public static class BIEventHeader {
    public BIEventHeader setContext(int value) { return this; }
    public BIEventHeader setGroup(int value) { return this; }
    public BIEventHeader setSource(String value) { return this; }
    public BIEventHeader setType(String value) { return this; }
    public BIEventHeader setMillisSinceEpoch(long value) { return this; }
    public BIEventHeader setSummary(String value) { return this; }
    public BIEventHeader setLabels(String[] value) { return this; }
  }
  public static class BIEventsSettings {
    public BIEventsSettings setServerLocationURL(String value) { return this; }
    public BIEventsSettings setAuthUser(String value) { return this; }
    public BIEventsSettings setAuthPass(String value) { return this; }
    public BIEventsSettings setHttpAuthUser(String value) { return this; }
    public BIEventsSettings setHttpAuthPasswd(String value) { return this; }
    public BIEventsSettings setStrettoUserNameOrID(String value) { return this; }
    public BIEventsSettings setCacheDirectory(String value) { return this; }
  }
  public static class BIPair {
    public String name = "";
    public BIValue value;
  }
  public static class BIValue {
    public int valueType = 0;
    public String stringValue = "";
    public int intValue = 0;
    public boolean boolValue = false;
  }
  public static class BIValueType {
    public static final int BIValueType_bool = 0;
    public static final int BIValueType_int = 1;
    public static final int BIValueType_string = 2;
  }
  public static class onErrorEvent {
    private int errorType = 0;
    public int getErrorType() { return errorType; }
    private String errorMessage = "";
    public String getErrorMessage() { return errorMessage; }
  }
  public static class onPostFailureEvent {
    private long id = 0L;
    public long getId() { return id; }
  }
  public static class onPostSuccessEvent {
    private long id = 0L;
    public long getId() { return id; }
  }
  public static class onServerInfoEvent {
    private String druId = "";
    public String getDruId() { return druId; }
  }
}
