// Stands in for the SIP/XMPP SDK: a render target handle and its view.
package com.rendator.sdk.android.ui;

import android.view.SurfaceView;

public class RenderSurface {
    private final int mHandle;
    private final SurfaceView mSurface;

    public RenderSurface(int handle, SurfaceView surface) {
        mHandle = handle;
        mSurface = surface;
    }

    public int getHandle() {
        return mHandle;
    }

    public SurfaceView getSurface() {
        return mSurface;
    }
}
