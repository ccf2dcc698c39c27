/*
 * Holds the screen-share state: whether sharing is active, the share URL, an alternative-URL flag
 * and the presenter's handle. The constructor and updateValues apply the same rule: a share is
 * active only when the flag is set and the URL is non-empty. Once a share is active, only an
 * update carrying the current presenter's handle can turn it off. equals and hashCode compare all
 * four fields.
 */
package com.lanvino.common.controller.collaboration.utils;

import android.text.TextUtils;

import com.rendator.sdk.Log;

public class ScreenShareConfig {

    private static final String TAG = "ScreenShareConfig";
    private String mUrl;
    private boolean mActive;
    private boolean mHasAlternativeUrl;
    /**
     * A value of -1 means no presenter; the constructor keeps it unless the share ends up active.
     */
    private int mDesignatedPresenterHandle = -1;

    public ScreenShareConfig(boolean active, String url, boolean hasAltUrl, int handle) {
        mUrl = url;
        // For example, active=true with url "" gives an inactive config, and the handle stays -1.
        mActive = active && !TextUtils.isEmpty(url);
        if(mActive) {
            mDesignatedPresenterHandle = handle;
        }
        mHasAlternativeUrl = hasAltUrl;
    }

    /**
     * This copy re-runs the constructor rule, so an inactive source whose handle was set through
     * setPresenterHandle is copied with handle -1.
     */
    public ScreenShareConfig(ScreenShareConfig other) {
        this(other.mActive, other.mUrl, other.mHasAlternativeUrl, other.mDesignatedPresenterHandle);
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isActive() {
        return mActive;
    }

    public boolean hasAlternativeUrl() {
        return mHasAlternativeUrl;
    }

    public int getPresenterHandle() {
        return mDesignatedPresenterHandle;
    }

    public void setPresenterHandle(int handle) {
        mDesignatedPresenterHandle = handle;
    }

    /**
     * Three outcomes. An active update with a URL overwrites every field. An inactive update from
     * the current presenter clears the share. Anything else is ignored: with presenter 3 active,
     * an inactive update for handle 5 changes nothing, and so does an inactive update while
     * already inactive.
     */
    public void updateValues(boolean active, String url, boolean hasAltUrl, int handle) {
        if(active && !TextUtils.isEmpty(url)) {
            Log.d(TAG, "ACTIVE; handle: " + handle + " url: " + url);
            mDesignatedPresenterHandle = handle;
            mActive = true;
            mHasAlternativeUrl = hasAltUrl;
            mUrl = url;
        } else if(mActive && mDesignatedPresenterHandle == handle){
            Log.d(TAG, "NOT ACTIVE; handle: " + handle);
            mActive = false;
            mDesignatedPresenterHandle = -1;
            mHasAlternativeUrl = hasAltUrl;
            mUrl = url;
        }
    }

    @Override
    public int hashCode() {
        // The flag bits encode active as 1 or 2 and the alternative-URL flag as 4 or 8.
        // String.valueOf makes a null URL hash like "null".
        return String.valueOf(mUrl).hashCode()
                ^ ( (mActive ? 1 : 2) | (mHasAlternativeUrl ? 4 : 8))
                ^ mDesignatedPresenterHandle;
    }

    @Override
    public boolean equals(Object rhs) {
        if (!(rhs instanceof ScreenShareConfig))
            return false;

        ScreenShareConfig other = (ScreenShareConfig)rhs;
        return TextUtils.equals(mUrl, other.mUrl) &&
                mDesignatedPresenterHandle == other.mDesignatedPresenterHandle &&
                mActive == other.mActive &&
                mHasAlternativeUrl == other.mHasAlternativeUrl;
    }
}
