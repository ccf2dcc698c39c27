// Stands in for the SIP/XMPP SDK: video settings and video events of a phone (no camera, no rendering).
package com.rendator.sdk;

import com.rendator.sdk.handler.SipVideoHandler;
import com.rendator.sdk.pb.Video;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SipVideo {
    private final SipPhone mPhone;
    private final List<SipVideoHandler> mHandlers = new CopyOnWriteArrayList<>();

    protected SipVideo(SipPhone phone) {
        mPhone = phone;
    }

    public void addHandler(SipVideoHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(SipVideoHandler handler) {
        mHandlers.remove(handler);
    }

    /** Reports the codecs: there is no media engine, so the list is empty. */
    public void queryCodecList() {
        Video.VideoEvents.VideoCodecListUpdatedEvent event = new Video.VideoEvents.VideoCodecListUpdatedEvent();
        mPhone.post(() -> {
            for (SipVideoHandler h : mHandlers) {
                h.onVideoCodecListUpdatedEvent(this, event);
            }
        });
    }

    /** Reports the cameras: none are driven, so the list is empty. */
    public void queryDeviceList() {
        Video.VideoEvents.VideoDeviceListUpdatedEvent event = new Video.VideoEvents.VideoDeviceListUpdatedEvent();
        mPhone.post(() -> {
            for (SipVideoHandler h : mHandlers) {
                h.onVideoDeviceListUpdatedEvent(this, event);
            }
        });
    }

    public void setCodecEnabled(int codecId, boolean enabled) {
    }

    public void setCodecPriority(int codecId, int priority) {
    }

    public void setCodecPayloadType(int codecId, int payloadType) {
    }

    public void setPreferredResolution(int codecId, int resolution) {
    }

    public void SetCodecDecodingHardwareAccelerationEnabled(int codecId, boolean enabled) {
    }

    public void SetCodecEncodingHardwareAccelerationEnabled(int codecId, boolean enabled) {
    }

    public void SetVideoDscp(int dscp) {
    }
}
