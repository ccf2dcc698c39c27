// Stands in for the Android Market licensing library (not served): what a policy uses to hide its cached answers.
package com.android.vending.licensing;

public interface Obfuscator {
}
