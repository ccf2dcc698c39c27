// Stands in for the SIP/XMPP SDK: one call recorder. There is no media, so its file is created and stays empty.
package com.rendator.sdk;

import java.io.File;
import java.io.IOException;

public class CpRecording {
    private final CpRecordingApi mApi;
    private final int mHandle = SipPhone.newHandle();
    private final String mFilePath;

    CpRecording(CpRecordingApi api, String filePath) {
        mApi = api;
        mFilePath = filePath;
    }

    public int handle() {
        return mHandle;
    }

    public void recorderAddConversation(int conversationHandle) {
    }

    public void recorderRemoveConversation(int conversationHandle) {
    }

    public void recorderStart() {
        try {
            new File(mFilePath).createNewFile();
        } catch (IOException e) {
            android.util.Log.w("CpRecording", "cannot create " + mFilePath, e);
        }
    }

    public void recorderPause() {
    }

    public void recorderDestroy() {
        mApi.forget(this);
    }
}
