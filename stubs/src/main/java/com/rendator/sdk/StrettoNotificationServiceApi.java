// Stands in for the SIP/XMPP SDK: the notification service; its channels are WebSockets to the notification server (StrettoNotificationChannel).
package com.rendator.sdk;

import com.rendator.sdk.handler.StrettoNotificationServiceHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A null phone gives null; each created channel shares this handler list, so handlers added later
 * also get existing channels' events.
 */
public class StrettoNotificationServiceApi {
    private final List<StrettoNotificationServiceHandler> mHandlers = new CopyOnWriteArrayList<>();
    private final SipPhone mPhone;

    private StrettoNotificationServiceApi(SipPhone phone) {
        mPhone = phone;
    }

    public static StrettoNotificationServiceApi get(SipPhone phone) {
        if (phone == null) {
            return null;
        }
        return phone.api(StrettoNotificationServiceApi.class, () -> new StrettoNotificationServiceApi(phone));
    }

    public void addHandler(StrettoNotificationServiceHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public StrettoNotificationChannel createChannel() {
        return new StrettoNotificationChannel(mPhone, mHandlers);
    }
}
