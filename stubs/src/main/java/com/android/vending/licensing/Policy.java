// Stands in for the Android Market licensing library (not served): decides from the server's answers whether the app may run.
package com.android.vending.licensing;

public interface Policy {
    enum LicenseResponse {
        /**
         * Only NOT_LICENSED is defined, while the library also has LICENSED and RETRY.
         */
        NOT_LICENSED
    }

    boolean allowAccess();

    void processServerResponse(LicenseResponse response, ResponseData rawData);
}
