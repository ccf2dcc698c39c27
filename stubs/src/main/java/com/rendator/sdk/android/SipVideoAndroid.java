// Stands in for the SIP/XMPP SDK: the Android video object of a phone; render surfaces are plain views that show nothing.
package com.rendator.sdk.android;

import android.view.SurfaceView;

import com.rendator.sdk.SipVideo;
import com.rendator.sdk.android.ui.RenderSurface;
import com.rendator.sdk.pb.Video;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SipVideoAndroid extends SipVideo {
    private final SipPhoneAndroid mPhone;
    private final Map<Integer, RenderSurface> mSurfaces = new ConcurrentHashMap<>();
    private int mNextSurface = 1;

    private SipVideoAndroid(SipPhoneAndroid phone) {
        super(phone);
        mPhone = phone;
    }

    public static SipVideoAndroid get(SipPhoneAndroid phone) {
        return phone.api(SipVideoAndroid.class, () -> new SipVideoAndroid(phone));
    }

    public synchronized RenderSurface createRenderSurface() {
        RenderSurface surface = new RenderSurface(mNextSurface++, new VideoRenderGLES20(mPhone.getContext()));
        mSurfaces.put(surface.getHandle(), surface);
        return surface;
    }

    public SurfaceView getRenderTarget(int handle) {
        RenderSurface surface = mSurfaces.get(handle);
        return surface == null ? null : surface.getSurface();
    }

    public void unregisterRenderTarget(int handle) {
        mSurfaces.remove(handle);
    }

    public void setLocalVideoRenderTarget(int handle) {
    }

    public void setIncomingVideoRenderTarget(int handle) {
    }

    public void startCapture() {
    }

    public void stopCapture() {
    }

    public void SetVideoMute(boolean mute) {
    }

    public void setCaptureDevice(Video.VideoDeviceInfo device) {
    }

    public void setCaptureDeviceOrientation(int degrees) {
    }
}
