// Stands in for the SIP/XMPP SDK's Remotesync message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Remotesync {
  private Remotesync() {}
  public static class ClientDeviceInfo {
    private String clientDeviceHash = "";
    public String getClientDeviceHash() { return clientDeviceHash; }
    public ClientDeviceInfo setClientDeviceHash(String value) { clientDeviceHash = value; return this; }
    private String clientDeviceName = "";
    public String getClientDeviceName() { return clientDeviceName; }
    public ClientDeviceInfo setClientDeviceName(String value) { clientDeviceName = value; return this; }
    private String clientDevicePlatform = "";
    public String getClientDevicePlatform() { return clientDevicePlatform; }
    public ClientDeviceInfo setClientDevicePlatform(String value) { clientDevicePlatform = value; return this; }
  }
  public static class RemoteSyncCallHistory {
    private int callDuration = 0;
    public int getCallDuration() { return callDuration; }
    public RemoteSyncCallHistory setCallDuration(int value) { callDuration = value; return this; }
    private int statusCode = 0;
    public int getStatusCode() { return statusCode; }
    public RemoteSyncCallHistory setStatusCode(int value) { statusCode = value; return this; }
    private String remoteName = "";
    public String getRemoteName() { return remoteName; }
    public RemoteSyncCallHistory setRemoteName(String value) { remoteName = value; return this; }
    private String associatedUri = "";
    public String getAssociatedUri() { return associatedUri; }
    public RemoteSyncCallHistory setAssociatedUri(String value) { associatedUri = value; return this; }
    private String associatedNumber = "";
    public String getAssociatedNumber() { return associatedNumber; }
    public RemoteSyncCallHistory setAssociatedNumber(String value) { associatedNumber = value; return this; }
    private String primaryDeviceHash = "";
    public String getPrimaryDeviceHash() { return primaryDeviceHash; }
    public RemoteSyncCallHistory setPrimaryDeviceHash(String value) { primaryDeviceHash = value; return this; }
    private String primaryDeviceName = "";
    public String getPrimaryDeviceName() { return primaryDeviceName; }
    public RemoteSyncCallHistory setPrimaryDeviceName(String value) { primaryDeviceName = value; return this; }
    private String primaryDevicePlatform = "";
    public String getPrimaryDevicePlatform() { return primaryDevicePlatform; }
    public RemoteSyncCallHistory setPrimaryDevicePlatform(String value) { primaryDevicePlatform = value; return this; }
  }
  public static class RemoteSyncItem {
    private long serverID = 0L;
    public long getServerID() { return serverID; }
    public RemoteSyncItem setServerID(long value) { serverID = value; return this; }
    private String clientID = "";
    public String getClientID() { return clientID; }
    public RemoteSyncItem setClientID(String value) { clientID = value; return this; }
    private String account = "";
    public String getAccount() { return account; }
    public RemoteSyncItem setAccount(String value) { account = value; return this; }
    private int itemType = 0;
    public int getItemType() { return itemType; }
    public RemoteSyncItem setItemType(int value) { itemType = value; return this; }
    private int source = 0;
    public int getSource() { return source; }
    public RemoteSyncItem setSource(int value) { source = value; return this; }
    private boolean itemRead = false;
    public boolean getItemRead() { return itemRead; }
    public RemoteSyncItem setItemRead(boolean value) { itemRead = value; return this; }
    private boolean itemDeleted = false;
    public boolean getItemDeleted() { return itemDeleted; }
    public RemoteSyncItem setItemDeleted(boolean value) { itemDeleted = value; return this; }
    private int state = 0;
    public int getState() { return state; }
    public RemoteSyncItem setState(int value) { state = value; return this; }
    private long clientTimestamp = 0L;
    public long getClientTimestamp() { return clientTimestamp; }
    public RemoteSyncItem setClientTimestamp(long value) { clientTimestamp = value; return this; }
    private String from = "";
    public String getFrom() { return from; }
    public RemoteSyncItem setFrom(String value) { from = value; return this; }
    private String to = "";
    public String getTo() { return to; }
    public RemoteSyncItem setTo(String value) { to = value; return this; }
    private String uniqueID = "";
    public String getUniqueID() { return uniqueID; }
    public RemoteSyncItem setUniqueID(String value) { uniqueID = value; return this; }
    private String conversationID = "";
    public String getConversationID() { return conversationID; }
    public RemoteSyncItem setConversationID(String value) { conversationID = value; return this; }
    private String content = "";
    public String getContent() { return content; }
    public RemoteSyncItem setContent(String value) { content = value; return this; }
    private String contentType = "";
    public String getContentType() { return contentType; }
    public RemoteSyncItem setContentType(String value) { contentType = value; return this; }
    private RemoteSyncCallHistory callHistory;
    public RemoteSyncCallHistory getCallHistory() { return callHistory != null ? callHistory : new RemoteSyncCallHistory(); }
    public RemoteSyncItem setCallHistory(RemoteSyncCallHistory value) { callHistory = value; return this; }
  }
  public static class RemoteSyncItemUpdate {
    private long serverID = 0L;
    public long getServerID() { return serverID; }
    public RemoteSyncItemUpdate setServerID(long value) { serverID = value; return this; }
    private String clientID = "";
    public String getClientID() { return clientID; }
    public RemoteSyncItemUpdate setClientID(String value) { clientID = value; return this; }
    private boolean itemRead = false;
    public boolean getItemRead() { return itemRead; }
    public RemoteSyncItemUpdate setItemRead(boolean value) { itemRead = value; return this; }
    private boolean itemDeleted = false;
    public boolean getItemDeleted() { return itemDeleted; }
    public RemoteSyncItemUpdate setItemDeleted(boolean value) { itemDeleted = value; return this; }
    private int itemState = 0;
    public int getItemState() { return itemState; }
    public RemoteSyncItemUpdate setItemState(int value) { itemState = value; return this; }
    private boolean preexists = false;
    public boolean getPreexists() { return preexists; }
    public RemoteSyncItemUpdate setPreexists(boolean value) { preexists = value; return this; }
    private long clientCreatedTime = 0L;
    public long getClientCreatedTime() { return clientCreatedTime; }
    public RemoteSyncItemUpdate setClientCreatedTime(long value) { clientCreatedTime = value; return this; }
    private int statusCode = 0;
    /**
     * No setter exists for the status code in this stub, so it is always 0 on an item update, even
     * when the call history it mirrors has a status set; the SDK message carries the code.
     */
    public int getStatusCode() { return statusCode; }
    private int callDuration = 0;
    public int getCallDuration() { return callDuration; }
    public RemoteSyncItemUpdate setCallDuration(int value) { callDuration = value; return this; }
    private String primaryDeviceHash = "";
    public String getPrimaryDeviceHash() { return primaryDeviceHash; }
    public RemoteSyncItemUpdate setPrimaryDeviceHash(String value) { primaryDeviceHash = value; return this; }
  }
  public static class RemoteSyncConversationThreadItem {
    private RemoteSyncItem latestMessage;
    public RemoteSyncItem getLatestMessage() { return latestMessage != null ? latestMessage : new RemoteSyncItem(); }
    public RemoteSyncConversationThreadItem setLatestMessage(RemoteSyncItem value) { latestMessage = value; return this; }
    private RemoteSyncItem latestChatInfo;
    public RemoteSyncItem getLatestChatInfo() { return latestChatInfo != null ? latestChatInfo : new RemoteSyncItem(); }
    public boolean getHasLatestMessage() { return latestMessage != null; }
    public boolean getHasLatestChatInfo() { return latestChatInfo != null; }
    private int unreadMessages = 0;
    public int getUnreadMessages() { return unreadMessages; }
    public RemoteSyncConversationThreadItem setUnreadMessages(int value) { unreadMessages = value; return this; }
    private int totalMessages = 0;
    public int getTotalMessages() { return totalMessages; }
    public RemoteSyncConversationThreadItem setTotalMessages(int value) { totalMessages = value; return this; }
  }
  public static class RemoteSyncSettings {
    public RemoteSyncSettings setAccounts(java.util.List<String> values) { accounts.clear(); accounts.addAll(values); return this; }
    private final java.util.List<String> accounts = new java.util.ArrayList<>();
    public java.util.List<String> getAccounts() { return accounts; }
    public RemoteSyncSettings clearAccounts() { accounts.clear(); return this; }
    /**
     * The device info is dropped by this stub and cannot be read back; the SDK's settings message
     * keeps the hash, name and platform that are passed.
     */
    public RemoteSyncSettings setClientDeviceInfo(ClientDeviceInfo value) { return this; }
    /**
     * The password is dropped by this stub; the SDK's settings message keeps it next to the
     * accounts and web socket settings.
     */
    public RemoteSyncSettings setPassword(String value) { return this; }
    private WebSocketSettings webSocketSettings;
    public WebSocketSettings getWebSocketSettings() { return webSocketSettings != null ? webSocketSettings : new WebSocketSettings(); }
    public RemoteSyncSettings setWebSocketSettings(WebSocketSettings value) { webSocketSettings = value; return this; }
  }
  public static class RemoteSyncEvents {
    public static class ConnectionStateEvent {
      private int previousState = 0;
      public int getPreviousState() { return previousState; }
      public ConnectionStateEvent setPreviousState(int value) { previousState = value; return this; }
      private int currentState = 0;
      public int getCurrentState() { return currentState; }
      public ConnectionStateEvent setCurrentState(int value) { currentState = value; return this; }
    }
    public static class ConversationUpdatedEvent {
      private long requestID = 0L;
      public long getRequestID() { return requestID; }
      public ConversationUpdatedEvent setRequestID(long value) { requestID = value; return this; }
      private long revision = 0L;
      public long getRevision() { return revision; }
      public ConversationUpdatedEvent setRevision(long value) { revision = value; return this; }
      private String conversationID = "";
      public String getConversationID() { return conversationID; }
      public ConversationUpdatedEvent setConversationID(String value) { conversationID = value; return this; }
      private long highestClientCreatedTime = 0L;
      public long getHighestClientCreatedTime() { return highestClientCreatedTime; }
      public ConversationUpdatedEvent setHighestClientCreatedTime(long value) { highestClientCreatedTime = value; return this; }
      private boolean setItemsRead = false;
      public boolean getSetItemsRead() { return setItemsRead; }
      public ConversationUpdatedEvent setSetItemsRead(boolean value) { setItemsRead = value; return this; }
      private boolean setItemsDeleted = false;
      public boolean getSetItemsDeleted() { return setItemsDeleted; }
      public ConversationUpdatedEvent setSetItemsDeleted(boolean value) { setItemsDeleted = value; return this; }
    }
    public static class FetchConversationsCompleteEvent {
      private long requestID = 0L;
      public long getRequestID() { return requestID; }
      public FetchConversationsCompleteEvent setRequestID(long value) { requestID = value; return this; }
      private int requestOffset = 0;
      public int getRequestOffset() { return requestOffset; }
      public FetchConversationsCompleteEvent setRequestOffset(int value) { requestOffset = value; return this; }
      private int requestCount = 0;
      public int getRequestCount() { return requestCount; }
      public FetchConversationsCompleteEvent setRequestCount(int value) { requestCount = value; return this; }
      private final java.util.List<RemoteSyncConversationThreadItem> items = new java.util.ArrayList<>();
      public java.util.List<RemoteSyncConversationThreadItem> getItemsList() { return items; }
      public int getItemsCount() { return items.size(); }
      public FetchConversationsCompleteEvent addItems(RemoteSyncConversationThreadItem value) { items.add(value); return this; }
    }
    public static class FetchRangeCompleteEvent {
      private long requestID = 0L;
      public long getRequestID() { return requestID; }
      public FetchRangeCompleteEvent setRequestID(long value) { requestID = value; return this; }
      private int requestOffset = 0;
      public int getRequestOffset() { return requestOffset; }
      public FetchRangeCompleteEvent setRequestOffset(int value) { requestOffset = value; return this; }
      private int requestCount = 0;
      public int getRequestCount() { return requestCount; }
      public FetchRangeCompleteEvent setRequestCount(int value) { requestCount = value; return this; }
      private final java.util.List<RemoteSyncItem> items = new java.util.ArrayList<>();
      public java.util.List<RemoteSyncItem> getItemsList() { return items; }
      public int getItemsCount() { return items.size(); }
      public FetchRangeCompleteEvent addItems(RemoteSyncItem value) { items.add(value); return this; }
    }
    /**
     * No adders or setters exist here, so this stub's events always report false flags and empty
     * account, type, conversation and server ID lists, while SDK events carry the updated items.
     */
    public static class ItemsUpdatedEvent {
      private boolean isRead = false;
      public boolean getIsRead() { return isRead; }
      private boolean isDeleted = false;
      public boolean getIsDeleted() { return isDeleted; }
      private final java.util.List<String> accounts = new java.util.ArrayList<>();
      public java.util.List<String> getAccounts() { return accounts; }
      private final java.util.List<Integer> itemTypes = new java.util.ArrayList<>();
      public java.util.List<Integer> getItemTypes() { return itemTypes; }
      private final java.util.List<String> conversationIDs = new java.util.ArrayList<>();
      public java.util.List<String> getConversationIDs() { return conversationIDs; }
      private final java.util.List<Long> serverIDs = new java.util.ArrayList<>();
      public java.util.List<Long> getServerIDs() { return serverIDs; }
    }
    public static class MessageCountEvent {
      private long requestID = 0L;
      public long getRequestID() { return requestID; }
      public MessageCountEvent setRequestID(long value) { requestID = value; return this; }
      private int unread = 0;
      public int getUnread() { return unread; }
      public MessageCountEvent setUnread(int value) { unread = value; return this; }
      private int total = 0;
      public int getTotal() { return total; }
      public MessageCountEvent setTotal(int value) { total = value; return this; }
      private int unreadConversations = 0;
      public int getUnreadConversations() { return unreadConversations; }
      public MessageCountEvent setUnreadConversations(int value) { unreadConversations = value; return this; }
      private int totalConversations = 0;
      public int getTotalConversations() { return totalConversations; }
      public MessageCountEvent setTotalConversations(int value) { totalConversations = value; return this; }
    }
    /**
     * Items cannot be added here, so getItemsCount always gives 0 and the revision is always 0 in
     * this stub; SDK notifications carry the changed items.
     */
    public static class NotificationUpdateEvent {
      private long revision = 0L;
      public long getRevision() { return revision; }
      private final java.util.List<RemoteSyncItem> items = new java.util.ArrayList<>();
      public java.util.List<RemoteSyncItem> getItemsList() { return items; }
      public int getItemsCount() { return items.size(); }
    }
    public static class OnErrorEvent {
      private long requestID = 0L;
      public long getRequestID() { return requestID; }
      public OnErrorEvent setRequestID(long value) { requestID = value; return this; }
      private String errorCode = "";
      public String getErrorCode() { return errorCode; }
      public OnErrorEvent setErrorCode(String value) { errorCode = value; return this; }
      private String errorMessage = "";
      public String getErrorMessage() { return errorMessage; }
      public OnErrorEvent setErrorMessage(String value) { errorMessage = value; return this; }
    }
    public static class SetAccountsEvent {
      private long requestID = 0L;
      public long getRequestID() { return requestID; }
      public SetAccountsEvent setRequestID(long value) { requestID = value; return this; }
    }
    public static class SyncItemsCompleteEvent {
      private long requestID = 0L;
      public long getRequestID() { return requestID; }
      public SyncItemsCompleteEvent setRequestID(long value) { requestID = value; return this; }
      private long revision = 0L;
      public long getRevision() { return revision; }
      public SyncItemsCompleteEvent setRevision(long value) { revision = value; return this; }
      private final java.util.List<RemoteSyncItemUpdate> items = new java.util.ArrayList<>();
      public java.util.List<RemoteSyncItemUpdate> getItemsList() { return items; }
      public SyncItemsCompleteEvent addItems(RemoteSyncItemUpdate value) { items.add(value); return this; }
    }
    /**
     * The delta cannot be set, so this stub's event always reports 0; the SDK event carries the
     * measured timestamp delta.
     */
    public static class TimestampDeltaEvent {
      private long timestampDelta = 0L;
      public long getTimestampDelta() { return timestampDelta; }
    }
    public static class UpdateItemCompleteEvent {
      private long requestID = 0L;
      public long getRequestID() { return requestID; }
      public UpdateItemCompleteEvent setRequestID(long value) { requestID = value; return this; }
      private long revision = 0L;
      public long getRevision() { return revision; }
      public UpdateItemCompleteEvent setRevision(long value) { revision = value; return this; }
      private RemoteSyncItemUpdate delta;
      public RemoteSyncItemUpdate getDelta() { return delta != null ? delta : new RemoteSyncItemUpdate(); }
      public UpdateItemCompleteEvent setDelta(RemoteSyncItemUpdate value) { delta = value; return this; }
    }
    public static class UpdateItemsCompleteEvent {
      private long requestID = 0L;
      public long getRequestID() { return requestID; }
      public UpdateItemsCompleteEvent setRequestID(long value) { requestID = value; return this; }
      private boolean isRead = false;
      public boolean getIsRead() { return isRead; }
      public UpdateItemsCompleteEvent setIsRead(boolean value) { isRead = value; return this; }
      private boolean isDeleted = false;
      public boolean getIsDeleted() { return isDeleted; }
      public UpdateItemsCompleteEvent setIsDeleted(boolean value) { isDeleted = value; return this; }
      private final java.util.List<String> accounts = new java.util.ArrayList<>();
      public java.util.List<String> getAccounts() { return accounts; }
      public UpdateItemsCompleteEvent addAccounts(String value) { accounts.add(value); return this; }
      private final java.util.List<Integer> itemTypes = new java.util.ArrayList<>();
      public java.util.List<Integer> getItemTypes() { return itemTypes; }
      public UpdateItemsCompleteEvent addItemTypes(Integer value) { itemTypes.add(value); return this; }
      private final java.util.List<String> conversationIDs = new java.util.ArrayList<>();
      public java.util.List<String> getConversationIDs() { return conversationIDs; }
      public UpdateItemsCompleteEvent addConversationIDs(String value) { conversationIDs.add(value); return this; }
      private final java.util.List<Long> serverIDs = new java.util.ArrayList<>();
      public java.util.List<Long> getServerIDs() { return serverIDs; }
      public UpdateItemsCompleteEvent addServerIDs(Long value) { serverIDs.add(value); return this; }
    }
  }
}
