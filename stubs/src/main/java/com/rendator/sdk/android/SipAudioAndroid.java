// Stands in for the SIP/XMPP SDK: the Android audio object of a phone.
package com.rendator.sdk.android;

import com.rendator.sdk.SipAudio;

public class SipAudioAndroid extends SipAudio {
    private SipAudioAndroid(SipPhoneAndroid phone) {
        super(phone);
    }

    public static SipAudioAndroid get(SipPhoneAndroid phone) {
        return phone.api(SipAudioAndroid.class, () -> new SipAudioAndroid(phone));
    }

    public void setLowLatencyPlayoutEnabled(boolean enabled) {
    }

    public void setLowLatencyAudioTrackEnabled(boolean enabled) {
    }

    public void setG729AnnexBMode(boolean enabled) {
    }

    public void setTelephoneEventPayloadType(int payloadType) {
    }
}
