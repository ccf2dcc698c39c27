// Stands in for the SIP/XMPP SDK: analytics event posting. There is no analytics server: posted events are dropped.
package com.rendator.sdk;

import com.rendator.sdk.handler.CpBIEventsHandler;
import com.rendator.sdk.pb.Bievents;

public class CpBIEventsApi {
    private CpBIEventsApi() {
    }

    public static CpBIEventsApi get(SipPhone phone) {
        return phone.api(CpBIEventsApi.class, CpBIEventsApi::new);
    }

    public void addHandler(CpBIEventsHandler handler) {
    }

    public int Create() {
        return SipPhone.newHandle();
    }

    public void ConfigureSettings(int handle, Bievents.BIEventsSettings settings) {
    }

    public void Enable(int handle) {
    }

    public void Disable(int handle) {
    }

    public void PurgeCache(int handle) {
    }

    public void PostEvent(int handle, Bievents.BIEventHeader header, Bievents.BIEventBody body) {
    }

    public void Destroy(int handle) {
    }
}
