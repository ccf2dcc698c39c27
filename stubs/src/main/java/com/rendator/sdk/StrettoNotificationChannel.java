// Stands in for the SIP/XMPP SDK: one notification channel. Its server is on a network there is not: connecting gets no answer.
package com.rendator.sdk;

import com.rendator.sdk.pb.NotificationService;

public class StrettoNotificationChannel {
    private final int mHandle = SipPhone.newHandle();
    private NotificationService.ChannelSettings mSettings;
    private boolean mConnectRequested;

    StrettoNotificationChannel() {
    }

    public int handle() {
        return mHandle;
    }

    public void ConfigureChannelSettings(NotificationService.ChannelSettings settings) {
        mSettings = settings;
    }

    public void Connect() {
        mConnectRequested = true;
    }

    public void Disconnect() {
        mConnectRequested = false;
    }
}
