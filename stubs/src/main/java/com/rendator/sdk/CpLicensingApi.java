// Stands in for the SIP/XMPP SDK: licence checks of a phone; there is no licence server, so every check is refused.
package com.rendator.sdk;

import com.rendator.sdk.handler.CpLicensingHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CpLicensingApi {
    private final SipPhone mPhone;
    private final List<CpLicensingHandler> mHandlers = new CopyOnWriteArrayList<>();

    private CpLicensingApi(SipPhone phone) {
        mPhone = phone;
    }

    public static CpLicensingApi get(SipPhone phone) {
        return phone.api(CpLicensingApi.class, () -> new CpLicensingApi(phone));
    }

    public void addHandler(CpLicensingHandler handler) {
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeHandler(CpLicensingHandler handler) {
        mHandlers.remove(handler);
    }

    public CpLicensing CreateLicensing() {
        return new CpLicensing(this);
    }

    SipPhone getPhone() {
        return mPhone;
    }

    List<CpLicensingHandler> getHandlers() {
        return mHandlers;
    }
}
