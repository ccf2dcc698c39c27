// Stands in for the SIP/XMPP SDK: one SIP instant message, sent or received.
package com.rendator.sdk;

public class SipInstantMessage {
    private final SipInstantMessageApi mApi;
    private final int mHandle = SipPhone.newHandle();

    SipInstantMessage(SipInstantMessageApi api) {
        mApi = api;
    }

    public int handle() {
        return mHandle;
    }

    public SipInstantMessageApi getApi() {
        return mApi;
    }

    /** Answers an incoming message with 200 OK (nothing is sent: there is no server). */
    public void acceptIncoming() {
    }
}
