// Stands in for the SIP/XMPP SDK: undoes one addHandler call.
package com.rendator.sdk.handler;

public interface HandlerRegistration {
    void removeHandler();
}
