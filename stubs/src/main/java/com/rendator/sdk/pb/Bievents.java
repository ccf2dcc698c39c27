// Stands in for the SIP/XMPP SDK's Bievents message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Bievents {
  private Bievents() {}
  public static class BIEventBody {
    private BIPair[] body = new BIPair[0];
    public BIPair[] getBody() { return body; }
    public BIEventBody setBody(BIPair[] value) { body = value; return this; }
  }
  public static class BIEventHeader {
    private int context = 0;
    public int getContext() { return context; }
    public BIEventHeader setContext(int value) { context = value; return this; }
    private int group = 0;
    public int getGroup() { return group; }
    public BIEventHeader setGroup(int value) { group = value; return this; }
    private String source = "";
    public String getSource() { return source; }
    public BIEventHeader setSource(String value) { source = value; return this; }
    private String type = "";
    public String getType() { return type; }
    public BIEventHeader setType(String value) { type = value; return this; }
    private long millisSinceEpoch = 0L;
    public long getMillisSinceEpoch() { return millisSinceEpoch; }
    public BIEventHeader setMillisSinceEpoch(long value) { millisSinceEpoch = value; return this; }
    private String summary = "";
    public String getSummary() { return summary; }
    public BIEventHeader setSummary(String value) { summary = value; return this; }
    private String[] labels = new String[0];
    public String[] getLabels() { return labels; }
    public BIEventHeader setLabels(String[] value) { labels = value; return this; }
  }
  public static class BIEventsSettings {
    private String serverLocationURL = "";
    public String getServerLocationURL() { return serverLocationURL; }
    public BIEventsSettings setServerLocationURL(String value) { serverLocationURL = value; return this; }
    private String authUser = "";
    public String getAuthUser() { return authUser; }
    public BIEventsSettings setAuthUser(String value) { authUser = value; return this; }
    private String authPass = "";
    public String getAuthPass() { return authPass; }
    public BIEventsSettings setAuthPass(String value) { authPass = value; return this; }
    private String httpAuthUser = "";
    public String getHttpAuthUser() { return httpAuthUser; }
    public BIEventsSettings setHttpAuthUser(String value) { httpAuthUser = value; return this; }
    private String httpAuthPasswd = "";
    public String getHttpAuthPasswd() { return httpAuthPasswd; }
    public BIEventsSettings setHttpAuthPasswd(String value) { httpAuthPasswd = value; return this; }
    private String strettoUserNameOrID = "";
    public String getStrettoUserNameOrID() { return strettoUserNameOrID; }
    public BIEventsSettings setStrettoUserNameOrID(String value) { strettoUserNameOrID = value; return this; }
    private String cacheDirectory = "";
    public String getCacheDirectory() { return cacheDirectory; }
    public BIEventsSettings setCacheDirectory(String value) { cacheDirectory = value; return this; }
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
    public onErrorEvent setErrorType(int value) { errorType = value; return this; }
    private String errorMessage = "";
    public String getErrorMessage() { return errorMessage; }
    public onErrorEvent setErrorMessage(String value) { errorMessage = value; return this; }
  }
  public static class onPostFailureEvent {
    private long id = 0L;
    public long getId() { return id; }
    public onPostFailureEvent setId(long value) { id = value; return this; }
  }
  public static class onPostSuccessEvent {
    private long id = 0L;
    public long getId() { return id; }
    public onPostSuccessEvent setId(long value) { id = value; return this; }
  }
  public static class onServerInfoEvent {
    private String druId = "";
    public String getDruId() { return druId; }
    public onServerInfoEvent setDruId(String value) { druId = value; return this; }
  }
}
