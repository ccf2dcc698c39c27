// Stands in for the SIP/XMPP SDK: the video view; it keeps its rendering options and draws nothing.
package com.rendator.sdk.android;

import android.content.Context;
import android.view.SurfaceView;

public class VideoRenderGLES20 extends SurfaceView {
    private int mRenderingMode;
    private int mRenderingRotation;
    private int mRenderingFlipping;

    public VideoRenderGLES20(Context context) {
        super(context);
    }

    public void setRenderingMode(int mode) {
        mRenderingMode = mode;
    }

    public void setRenderingRotation(int rotation) {
        mRenderingRotation = rotation;
    }

    public void setRenderingFlipping(int flipping) {
        mRenderingFlipping = flipping;
    }
}
