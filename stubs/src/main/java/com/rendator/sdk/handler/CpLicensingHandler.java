// Stands in for the SIP/XMPP SDK: listener for CpLicensing events.
package com.rendator.sdk.handler;

import com.rendator.sdk.CpLicensing;
import com.rendator.sdk.pb.Licensing;

public interface CpLicensingHandler {
    default void onValidateLicensesSuccess(CpLicensing sender, Licensing.LicensingEvents.ValidateLicensesSuccessEvent event) { }
    default void onValidateLicensesFailure(CpLicensing sender, Licensing.LicensingEvents.ValidateLicensesFailureEvent event) { }
    default void onError(CpLicensing sender, Licensing.LicensingEvents.ErrorEvent event) { }
}
