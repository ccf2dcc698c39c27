// Stands in for the SIP/XMPP SDK: one notification channel, a WebSocket (over Java-WebSocket) to the
// notification server at its settings' URL. Once open it subscribes with its settings (a JSON
// "SUBSCRIBE" of the group, user, device, licence key, locale, application and push token, as the
// program's HTTP subscription has them). Each text the server sends is one notification, JSON with
// eventType, eventDate (ms) and eventData, handed to the service's handlers; any other text is
// reported to them as an error. States (0 disconnected, 1 connecting, 2 connected, 3 failed) are
// reported as they change; Disconnect closes the socket.
package com.rendator.sdk;

import com.rendator.sdk.handler.StrettoNotificationServiceHandler;
import com.rendator.sdk.pb.NotificationService;
import com.rendator.sdk.pb.NotificationService.NotificationHandlerEvents;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.List;
import java.util.function.Consumer;

public class StrettoNotificationChannel {
    private final int mHandle = SipPhone.newHandle();
    private final SipPhone mPhone;
    private final List<StrettoNotificationServiceHandler> mHandlers;
    private NotificationService.ChannelSettings mSettings;
    private WebSocketClient mSocket;
    private volatile int mState;

    StrettoNotificationChannel(SipPhone phone, List<StrettoNotificationServiceHandler> handlers) {
        mPhone = phone;
        mHandlers = handlers;
    }

    public int handle() {
        return mHandle;
    }

    public void ConfigureChannelSettings(NotificationService.ChannelSettings settings) {
        mSettings = settings;
    }

    public void Connect() {
        try {
            mSocket = new WebSocketClient(new URI(mSettings.getWebSocketSettings().getWebSocketURL())) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    state(2);
                    send(subscription());
                }

                @Override
                public void onMessage(String text) {
                    notification(text);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    state(mState == 1 ? 3 : 0);
                }

                @Override
                public void onError(Exception e) {
                    error(2, String.valueOf(e));
                }
            };
        } catch (Exception badUrl) {
            error(1, "no WebSocket URL: " + badUrl.getMessage());
            state(3);
            return;
        }
        state(1);
        mSocket.connect();
    }

    public void Disconnect() {
        if (mSocket != null) mSocket.close();
        mSocket = null;
    }

    private String subscription() {
        try {
            return new JSONObject().put("cmd", "SUBSCRIBE").put("group", mSettings.getGroup())
                    .put("userName", mSettings.getUsername()).put("password", mSettings.getPassword())
                    .put("deviceUUID", mSettings.getDeviceUuid()).put("licenseKey", mSettings.getLicenseKey())
                    .put("locale", mSettings.getLocale()).put("applicationId", mSettings.getApplicationId())
                    .put("pushToken", mSettings.getPushToken()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void notification(String text) {
        NotificationHandlerEvents.OnNotificationEvent event;
        try {
            JSONObject json = new JSONObject(text);
            event = new NotificationHandlerEvents.OnNotificationEvent().setEventType(json.getString("eventType"))
                    .setEventDateMillis(json.getLong("eventDate")).setEventData(json.getString("eventData"));
        } catch (JSONException e) {
            error(3, "not a notification: " + text);
            return;
        }
        deliver(handler -> handler.onNotification(this, event));
    }

    private synchronized void state(int state) {
        NotificationHandlerEvents.OnChannelStateChangedEvent event =
                new NotificationHandlerEvents.OnChannelStateChangedEvent().setOldState(mState).setNewState(state);
        mState = state;
        deliver(handler -> handler.onChannelStateChanged(this, event));
    }

    private void error(int number, String text) {
        NotificationHandlerEvents.onErrorEvent event = new NotificationHandlerEvents.onErrorEvent().setErrNum(number).setErrorText(text);
        deliver(handler -> handler.onError(this, event));
    }

    private void deliver(Consumer<StrettoNotificationServiceHandler> event) {
        mPhone.post(() -> mHandlers.forEach(event));
    }
}
