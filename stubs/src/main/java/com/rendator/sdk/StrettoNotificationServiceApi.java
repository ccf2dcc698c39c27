// Stands in for the SIP/XMPP SDK: the notification service (web socket channels).
package com.rendator.sdk;

import com.rendator.sdk.handler.StrettoNotificationServiceHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StrettoNotificationServiceApi {
    private final List<StrettoNotificationServiceHandler> mHandlers = new CopyOnWriteArrayList<>();

    private StrettoNotificationServiceApi() {
    }

    public static StrettoNotificationServiceApi get(SipPhone phone) {
        if (phone == null) {
            return null;
        }
        return phone.api(StrettoNotificationServiceApi.class, StrettoNotificationServiceApi::new);
    }

    public void addHandler(StrettoNotificationServiceHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(StrettoNotificationServiceHandler handler) {
        mHandlers.remove(handler);
    }

    public StrettoNotificationChannel createChannel() {
        return new StrettoNotificationChannel();
    }
}
