// Stands in for the SIP/XMPP SDK's Xmppchat message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmppchat {
  private Xmppchat() {}
  public static class XmppChatEvents {
    public static class ChatEndedEvent {
    }
    public static class ErrorEvent {
    }
    public static class IsComposingMessageEvent {
    }
    public static class MessageDeliveredEvent {
    }
    public static class MessageDeliveryErrorEvent {
    }
    public static class MessageDisplayedEvent {
    }
    public static class NewChatEvent {
    }
    public static class NewMessageEvent {
    }
    public static class NotifyMessageDeliveredSuccessEvent {
    }
    public static class NotifyMessageDisplayedSuccessEvent {
    }
    public static class SendMessageFailureEvent {
    }
    public static class SendMessageSuccessEvent {
    }
    public static class ValidateChatHandleResultEvent {
    }
  }
}
