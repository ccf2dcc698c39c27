// Stands in for the Android Market licensing library (not served): the policy that follows the licence server; the stand-in server never licenses, so access is never allowed.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }

    @Override
    public boolean allowAccess() {
        // Fixed false, whereas the library allows access while a cached licence is still valid.
        return false;
    }

    /** Only refusals come from the stand-in server: there is nothing to keep. */
    @Override
    public void processServerResponse(LicenseResponse response, ResponseData rawData) {
    }
}
