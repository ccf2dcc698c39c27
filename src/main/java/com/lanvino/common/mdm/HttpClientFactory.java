/*
 * Decides how the app opens HTTP connections: callers ask for a CpcHttpConnection by URL and,
 * through clearCookies, drop the cookie state those connections share.
 */
package com.lanvino.common.mdm;

import com.lanvino.common.util.http.v2.CpcHttpConnection;

import java.io.IOException;
import java.net.URL;

/**
 * Opens the app's HTTP(S) connections (plain HttpURLConnection ones without MDM).
 */
public interface HttpClientFactory {
    CpcHttpConnection newHttpConnection(URL url) throws IOException;

    /** Forgets the session cookies of the connections this factory makes (on logout). */
    void clearCookies();
}
