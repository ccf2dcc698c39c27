// Stands in for the SIP/XMPP SDK's Xmppfiletransfer message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmppfiletransfer {
  private Xmppfiletransfer() {}
  public static class XmppFileTransferEvents {
    public static class ErrorEvent {
    }
    public static class FileTransferEndedEvent {
    }
    public static class FileTransferItemEndedEvent {
    }
    public static class FileTransferItemProgressEvent {
    }
    public static class NewFileTransferEvent {
    }
    public static class ServiceAvailabilityEvent {
    }
  }
}
