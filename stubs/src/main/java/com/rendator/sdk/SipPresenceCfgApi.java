// Stands in for the SIP/XMPP SDK: presence configuration of a phone.
package com.rendator.sdk;

public class SipPresenceCfgApi {
    private SipPresenceCfgApi() {
    }

    public static SipPresenceCfgApi get(SipPhone phone) {
        return phone.api(SipPresenceCfgApi.class, SipPresenceCfgApi::new);
    }

    public void setSipPresenceModel(int model) {
    }
}
