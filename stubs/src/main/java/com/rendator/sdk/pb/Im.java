// Stands in for the SIP/XMPP SDK's Im message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Im {
  private Im() {}
  public static class SipAddress {
    private String address = "";
    public String getAddress() { return address; }
    public SipAddress setAddress(String value) { address = value; return this; }
    private String displayName = "";
    /**
     * No setter exists, so displayName always stays empty.
     */
    public String getDisplayName() { return displayName; }
  }
  public static class ImEvents {
    public static class IncomingInstantMessageEvent {
      private SipAddress from;
      public SipAddress getFrom() { return from != null ? from : new SipAddress(); }
      public IncomingInstantMessageEvent setFrom(SipAddress value) { from = value; return this; }
      private String mimeType = "";
      public String getMimeType() { return mimeType; }
      public IncomingInstantMessageEvent setMimeType(String value) { mimeType = value; return this; }
      private String messageType = "";
      /**
       * messageType has no setter and always reads as an empty string here.
       */
      public String getMessageType() { return messageType; }
      private String content = "";
      public String getContent() { return content; }
      public IncomingInstantMessageEvent setContent(String value) { content = value; return this; }
      private final java.util.List<Account.SipHeader> nonStandardHeaders = new java.util.ArrayList<>();
      public java.util.List<Account.SipHeader> getNonStandardHeaders() { return nonStandardHeaders; }
      public IncomingInstantMessageEvent addNonStandardHeaders(Account.SipHeader value) { nonStandardHeaders.add(value); return this; }
    }
    public static class IsComposingMessageEvent {
      private SipAddress from;
      public SipAddress getFrom() { return from != null ? from : new SipAddress(); }
      private int isComposingMessageState = 0;
      /**
       * Without setters, from and this state never change: getFrom yields a fresh empty SipAddress
       * and the state is always 0.
       */
      public int getIsComposingMessageState() { return isComposingMessageState; }
    }
    public static class IsComposingMessageFailureEvent {
    }
    public static class IsComposingMessageSuccessEvent {
    }
    public static class OutgoingInstantMessageFailureEvent {
      private int signalingStatusCode = 0;
      public int getSignalingStatusCode() { return signalingStatusCode; }
      private String signalingResponseText = "";
      public String getSignalingResponseText() { return signalingResponseText; }
    }
    public static class OutgoingInstantMessageSuccessEvent {
      private int signalingStatusCode = 0;
      public int getSignalingStatusCode() { return signalingStatusCode; }
      public OutgoingInstantMessageSuccessEvent setSignalingStatusCode(int value) { signalingStatusCode = value; return this; }
      private String signalingResponseText = "";
      public String getSignalingResponseText() { return signalingResponseText; }
      public OutgoingInstantMessageSuccessEvent setSignalingResponseText(String value) { signalingResponseText = value; return this; }
    }
  }
}
