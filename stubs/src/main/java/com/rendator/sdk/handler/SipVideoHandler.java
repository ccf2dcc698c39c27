// Stands in for the SIP/XMPP SDK: listener for SipVideo events.
package com.rendator.sdk.handler;

import com.rendator.sdk.SipVideo;
import com.rendator.sdk.pb.Video;

public interface SipVideoHandler {
    default void onVideoDeviceListUpdatedEvent(SipVideo sender, Video.VideoEvents.VideoDeviceListUpdatedEvent event) { }
    default void onVideoCodecListUpdatedEvent(SipVideo sender, Video.VideoEvents.VideoCodecListUpdatedEvent event) { }
}
