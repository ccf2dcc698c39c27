// Stands in for the SIP/XMPP SDK's Xmppfiletransfer message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb;

public final class Xmppfiletransfer {
  private Xmppfiletransfer() {}
  public static class XmppFileItem {
    private int fileTransferItemHandle = 0;
    public int getFileTransferItemHandle() { return fileTransferItemHandle; }
    public XmppFileItem setFileTransferItemHandle(int value) { fileTransferItemHandle = value; return this; }
    private String remotefileName = "";
    public String getRemotefileName() { return remotefileName; }
    public XmppFileItem setRemotefileName(String value) { remotefileName = value; return this; }
    private long fileSizeBytes = 0L;
    public long getFileSizeBytes() { return fileSizeBytes; }
    public XmppFileItem setFileSizeBytes(long value) { fileSizeBytes = value; return this; }
  }
  public static class XmppFileTransferEvents {
    public static class ErrorEvent {
      private String errorText = "";
      /**
       * Always an empty string in this stub, while the SDK's error event carries its text.
       */
      public String getErrorText() { return errorText; }
    }
    public static class FileTransferEndedEvent {
      private int endReason = 0;
      public int getEndReason() { return endReason; }
      public FileTransferEndedEvent setEndReason(int value) { endReason = value; return this; }
    }
    public static class FileTransferItemEndedEvent {
      private int fileTransferItemHandle = 0;
      public int getFileTransferItemHandle() { return fileTransferItemHandle; }
      public FileTransferItemEndedEvent setFileTransferItemHandle(int value) { fileTransferItemHandle = value; return this; }
      private int endReason = 0;
      public int getEndReason() { return endReason; }
      public FileTransferItemEndedEvent setEndReason(int value) { endReason = value; return this; }
      private String remoteFileURI = "";
      /**
       * Nothing sets remoteFileURI, so this stub always returns an empty string for it, even when
       * a transfer item ends.
       */
      public String getRemoteFileURI() { return remoteFileURI; }
    }
    public static class FileTransferItemProgressEvent {
      private int fileTransferItemHandle = 0;
      public int getFileTransferItemHandle() { return fileTransferItemHandle; }
      public FileTransferItemProgressEvent setFileTransferItemHandle(int value) { fileTransferItemHandle = value; return this; }
      private int percent = 0;
      public int getPercent() { return percent; }
      public FileTransferItemProgressEvent setPercent(int value) { percent = value; return this; }
    }
    public static class NewFileTransferEvent {
      private String remoteAddress = "";
      public String getRemoteAddress() { return remoteAddress; }
      public NewFileTransferEvent setRemoteAddress(String value) { remoteAddress = value; return this; }
      private String remoteDisplayName = "";
      public String getRemoteDisplayName() { return remoteDisplayName; }
      public NewFileTransferEvent setRemoteDisplayName(String value) { remoteDisplayName = value; return this; }
      private int fileTransferType = 0;
      public int getFileTransferType() { return fileTransferType; }
      public NewFileTransferEvent setFileTransferType(int value) { fileTransferType = value; return this; }
      private final java.util.List<XmppFileItem> fileItems = new java.util.ArrayList<>();
      public java.util.List<XmppFileItem> getFileItemsList() { return fileItems; }
      public NewFileTransferEvent addFileItems(XmppFileItem value) { fileItems.add(value); return this; }
    }
    public static class ServiceAvailabilityEvent {
      public ServiceAvailabilityEvent() {}
      /**
       * Copies the three availability values one by one from the nano form; the no-argument
       * constructor leaves them false, empty and 0.
       */
      public ServiceAvailabilityEvent(com.rendator.sdk.pb.nano.Xmppfiletransfer.XmppFileTransferEvents.ServiceAvailabilityEvent nano) {
        xEP0363_available = nano.xEP0363Available;
        xEP0363_service = nano.xEP0363Service;
        xEP0363_maxFileSize = nano.xEP0363MaxFileSize;
      }
      public boolean xEP0363_available = false;
      public String xEP0363_service = "";
      public long xEP0363_maxFileSize = 0L;
      public boolean getXEP0363_available() { return xEP0363_available; }
      public String getXEP0363_service() { return xEP0363_service; }
      public long getXEP0363_maxFileSize() { return xEP0363_maxFileSize; }
    }
  }
}
