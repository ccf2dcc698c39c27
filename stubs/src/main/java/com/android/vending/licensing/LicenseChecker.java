// Stands in for the Android Market licensing library (not served): there is no licence server here, so every check is refused.
package com.android.vending.licensing;

import android.content.Context;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class LicenseChecker {
    private final Policy policy;
    private final boolean validKey;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
        // A key that fails to parse is only flagged, whereas the library's constructor throws.
        this.validKey = isRsaPublicKey(encodedPublicKey);
    }

    /** Asks the (absent) server: a bad key is an application error, else the answer is always "not licensed". */
    public void checkAccess(LicenseCheckerCallback callback) {
        if (!validKey) {
            callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.INVALID_PUBLIC_KEY);
            return;
        }
        // The policy's allowAccess() is not consulted first, as the library would do.
        policy.processServerResponse(Policy.LicenseResponse.NOT_LICENSED, new ResponseData());
        callback.dontAllow();
    }

    /** Holds no connection, so there is nothing to release. */
    public void onDestroy() {
    }

    private static boolean isRsaPublicKey(String encoded) {
        try {
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(encoded)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
