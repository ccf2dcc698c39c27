// Stands in for the SIP/XMPP SDK: the Android phone instance (no native stack, no media).
package com.rendator.sdk.android;

import android.content.Context;

import com.rendator.sdk.SipPhone;

public class SipPhoneAndroid extends SipPhone {
    private final Context mContext;

    public static class SipPhoneAndroidCtorOptions {
        public boolean videoEnabled;
        public String fatalMessageSavePath;
    }

    public SipPhoneAndroid(Context context, String licenseKey, SipPhoneAndroidCtorOptions options) {
        mContext = context;
    }

    public void enableBackgroundingSupport(long phoneHandle) {
    }

    public void disableBackgroundingSupport(long phoneHandle) {
    }

    public void enableNetworkChangeManager(long phoneHandle) {
    }

    public void disableNetworkChangeManager(long phoneHandle) {
    }

    Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return "stand-in-" + handle();
    }

    public String getCertificateDetails() {
        return "";
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
