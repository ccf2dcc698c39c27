// Stands in for the SIP/XMPP SDK: one licence check; it always fails, as no licence server can be reached.
package com.rendator.sdk;

import com.rendator.sdk.handler.CpLicensingHandler;
import com.rendator.sdk.pb.Licensing;

public class CpLicensing {
    // Status reported for a refused check (the callers show statuses 0 to 5 and 12 to the user).
    static final int STATUS_REFUSED = 1;

    private final CpLicensingApi mApi;

    CpLicensing(CpLicensingApi api) {
        mApi = api;
    }

    public void ApplySettings(Licensing.LicensingApi.LicensingClientSettings settings) {
    }

    public void ValidateLicenses() {
        Licensing.LicensingEvents.ValidateLicensesFailureEvent event = new Licensing.LicensingEvents.ValidateLicensesFailureEvent();
        event.setStatus(STATUS_REFUSED);
        event.setErrorCode(-1);
        mApi.getPhone().post(() -> {
            for (CpLicensingHandler h : mApi.getHandlers()) {
                h.onValidateLicensesFailure(this, event);
            }
        });
    }
}
