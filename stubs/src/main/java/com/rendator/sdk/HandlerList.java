// Stands in for the SIP/XMPP SDK: handlers registered per account id, each removable through its HandlerRegistration.
package com.rendator.sdk;

import com.rendator.sdk.handler.HandlerRegistration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class HandlerList<H> {
    private final List<H> mHandlers = new CopyOnWriteArrayList<>();

    HandlerRegistration add(H handler) {
        mHandlers.add(handler);
        return () -> mHandlers.remove(handler);
    }

    void each(java.util.function.Consumer<H> event) {
        for (H handler : mHandlers) {
            event.accept(handler);
        }
    }
}
