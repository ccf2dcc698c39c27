// Stands in for the SIP/XMPP SDK's Xmppchat message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmppchat {
  private Xmppchat() {}
  public static class XmppChatEvents {
    public static class ChatEndedEvent {
      private int xmppChatHandle = 0;
      /**
       * Nothing sets the handle, so this stub always returns 0 for the ended chat.
       */
      public int getXmppChatHandle() { return xmppChatHandle; }
    }
    public static class ErrorEvent {
      private String errorText = "";
      /**
       * Always an empty string in this stub, while the SDK's event gives the error's text.
       */
      public String getErrorText() { return errorText; }
    }
    public static class IsComposingMessageEvent {
      private int state = 0;
      /**
       * Always 0 in this stub, since the composing state has no setter.
       */
      public int getState() { return state; }
    }
    public static class MessageDeliveredEvent {
      private int message = 0;
      public int getMessage() { return message; }
      public MessageDeliveredEvent setMessage(int value) { message = value; return this; }
      private int messageDeliveryStatus = 0;
      public int getMessageDeliveryStatus() { return messageDeliveryStatus; }
      public MessageDeliveredEvent setMessageDeliveryStatus(int value) { messageDeliveryStatus = value; return this; }
    }
    public static class MessageDeliveryErrorEvent {
      private int message = 0;
      /**
       * Both fields keep 0 in this stub, so a delivery error never names its message or status.
       */
      public int getMessage() { return message; }
      private int messageDeliveryStatus = 0;
      public int getMessageDeliveryStatus() { return messageDeliveryStatus; }
    }
    public static class MessageDisplayedEvent {
      private int message = 0;
      /**
       * Always 0 here, since nothing sets the displayed message.
       */
      public int getMessage() { return message; }
    }
    public static class NewChatEvent {
      private String remote = "";
      public String getRemote() { return remote; }
      public NewChatEvent setRemote(String value) { remote = value; return this; }
    }
    public static class NewMessageEvent {
      private String from = "";
      public String getFrom() { return from; }
      public NewMessageEvent setFrom(String value) { from = value; return this; }
      private String messageId = "";
      public String getMessageId() { return messageId; }
      public NewMessageEvent setMessageId(String value) { messageId = value; return this; }
      private String threadId = "";
      public String getThreadId() { return threadId; }
      public NewMessageEvent setThreadId(String value) { threadId = value; return this; }
      private String messageContent = "";
      public String getMessageContent() { return messageContent; }
      public NewMessageEvent setMessageContent(String value) { messageContent = value; return this; }
      private long timestamp = 0L;
      public long getTimestamp() { return timestamp; }
      public NewMessageEvent setTimestamp(long value) { timestamp = value; return this; }
      private int millisecond = 0;
      public int getMillisecond() { return millisecond; }
      public NewMessageEvent setMillisecond(int value) { millisecond = value; return this; }
    }
    public static class NotifyMessageDeliveredSuccessEvent {
    }
    public static class NotifyMessageDisplayedSuccessEvent {
    }
    public static class SendMessageFailureEvent {
      private int message = 0;
      /**
       * Always 0 in this stub, so a send failure never identifies its message.
       */
      public int getMessage() { return message; }
    }
    public static class SendMessageSuccessEvent {
      private int message = 0;
      public int getMessage() { return message; }
      public SendMessageSuccessEvent setMessage(int value) { message = value; return this; }
      private String messageId = "";
      public String getMessageId() { return messageId; }
      public SendMessageSuccessEvent setMessageId(String value) { messageId = value; return this; }
      private String threadId = "";
      public String getThreadId() { return threadId; }
      public SendMessageSuccessEvent setThreadId(String value) { threadId = value; return this; }
    }
    public static class ValidateChatHandleResultEvent {
    }
  }
}
