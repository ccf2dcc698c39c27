// Stands in for the SIP/XMPP SDK: one call recorder. There is no media, so its file is created and stays empty.
package com.rendator.sdk;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

public class CpRecording {
    private final CpRecordingApi mApi;
    private final int mHandle = SipPhone.newHandle();
    private final String mFilePath;
    private final Set<Integer> mConversations = new LinkedHashSet<>();
    private boolean mRecording;

    CpRecording(CpRecordingApi api, String filePath) {
        mApi = api;
        mFilePath = filePath;
    }

    public int handle() {
        return mHandle;
    }

    public void recorderAddConversation(int conversationHandle) {
        mConversations.add(conversationHandle);
    }

    public void recorderRemoveConversation(int conversationHandle) {
        mConversations.remove(conversationHandle);
    }

    public void recorderStart() {
        mRecording = true;
        try {
            new File(mFilePath).createNewFile();
        } catch (IOException e) {
            android.util.Log.w("CpRecording", "cannot create " + mFilePath, e);
        }
    }

    public void recorderPause() {
        mRecording = false;
    }

    public void recorderDestroy() {
        mRecording = false;
        mApi.forget(this);
    }
}
