/*
 * Derives test-account credentials from a dialled number: the username is the number itself,
 * unchanged, and the password is one fixed constant whatever number is given.
 */
package com.lanvino.common.debugging;

/**
 * Credentials of the NCG test accounts that the developer dial codes create: the typed number is
 * the extension; the password is a placeholder, as for the other test account kinds.
 */
public final class NcgAccounts {

    private NcgAccounts() {
    }

    public static String getUsername(String number) {
        return number;
    }

    public static String getPassword(String number) {
        return "<ncg-password>";
    }
}
