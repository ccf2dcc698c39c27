// Stands in for the SIP/XMPP SDK: listener for XmppFileTransfer events.
package com.rendator.sdk.handler;

import com.rendator.sdk.XmppAccount;
import com.rendator.sdk.XmppFileTransfer;
import com.rendator.sdk.pb.Xmppfiletransfer;

public interface XmppFileTransferHandler {
    default void onNewFileTransferEvent(XmppFileTransfer sender, Xmppfiletransfer.XmppFileTransferEvents.NewFileTransferEvent event) { }
    default void onFileTransferEndedEvent(XmppFileTransfer sender, Xmppfiletransfer.XmppFileTransferEvents.FileTransferEndedEvent event) { }
    default void onFileTransferItemEndedEvent(XmppFileTransfer sender, Xmppfiletransfer.XmppFileTransferEvents.FileTransferItemEndedEvent event) { }
    default void onFileTransferItemProgressEvent(XmppFileTransfer sender, Xmppfiletransfer.XmppFileTransferEvents.FileTransferItemProgressEvent event) { }
    default void onErrorEvent(XmppFileTransfer sender, Xmppfiletransfer.XmppFileTransferEvents.ErrorEvent event) { }
    default void onServiceAvailability(XmppAccount sender, Xmppfiletransfer.XmppFileTransferEvents.ServiceAvailabilityEvent event) { }
}
