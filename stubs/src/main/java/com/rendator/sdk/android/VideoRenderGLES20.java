// Stands in for the SIP/XMPP SDK: the video view; it takes rendering options and draws nothing.
package com.rendator.sdk.android;

import android.content.Context;
import android.view.SurfaceView;

public class VideoRenderGLES20 extends SurfaceView {
    public VideoRenderGLES20(Context context) {
        super(context);
    }

    public void setRenderingMode(int mode) {
    }

    public void setRenderingRotation(int rotation) {
    }

    public void setRenderingFlipping(int flipping) {
    }
}
