// Stands in for the Android Market licensing library (not served): the obfuscator a policy is built with; the stand-in policy caches nothing, so it hides nothing.
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
