// Stands in for the SIP/XMPP SDK: call recorders of a phone.
package com.rendator.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CpRecordingApi {
    private final Map<Integer, CpRecording> mRecordings = new ConcurrentHashMap<>();

    private CpRecordingApi() {
    }

    public static CpRecordingApi get(SipPhone phone) {
        return phone.api(CpRecordingApi.class, CpRecordingApi::new);
    }

    public CpRecording newRecording(String filePath) {
        CpRecording recording = new CpRecording(this, filePath);
        mRecordings.put(recording.handle(), recording);
        return recording;
    }

    public CpRecording getRecording(long handle) {
        return mRecordings.get((int) handle);
    }

    void forget(CpRecording recording) {
        mRecordings.remove(recording.handle());
    }
}
