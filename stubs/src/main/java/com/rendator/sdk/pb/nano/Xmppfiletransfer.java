// Stands in for the SIP/XMPP SDK's Xmppfiletransfer message classes (plain Java, no protobuf runtime).
package com.rendator.sdk.pb.nano;

public final class Xmppfiletransfer {
  private Xmppfiletransfer() {}
  public static class XmppFileTransferEvents {
    public static class ServiceAvailabilityEvent {
      public boolean xEP0363Available = false;
      public String xEP0363Service = "";
      public long xEP0363MaxFileSize = 0L;
    }
  }
}
