// Stands in for the SIP/XMPP SDK: media stack settings of a phone (no media stack runs).
package com.rendator.sdk;

import com.rendator.sdk.pb.Media;

public class MediaManager {
    private Media.MediaStackSettings mSettings;

    private MediaManager() {
    }

    public static MediaManager get(SipPhone phone) {
        return phone.api(MediaManager.class, MediaManager::new);
    }

    public Media.MediaStackSettings getSettings() {
        return mSettings;
    }

    public void initializeMediaStack(Media.MediaStackSettings settings) {
        mSettings = settings;
    }

    public void setRtpKeepAliveIntervalSeconds(int seconds) {
    }

    public void setMoHEnabled(boolean enabled) {
    }
}
