/*
 * Creates a new DefaultHttpConnection for every URL and keeps no state in the factory itself.
 */
package com.lanvino.common.mdm.nomdm;

import com.lanvino.common.mdm.HttpClientFactory;
import com.lanvino.common.util.http.v2.CpcHttpConnection;
import com.lanvino.common.util.http.v2.DefaultHttpConnection;

import java.io.IOException;
import java.net.URL;

/**
 * Plain HttpURLConnection-based connections, with no MDM tunnel.
 */
public class DefaultHttpClientFactory implements HttpClientFactory {
    @Override
    public CpcHttpConnection newHttpConnection(URL url) throws IOException {
        return new DefaultHttpConnection(url);
    }

    /** Plain connections share the process-wide cookie manager. */
    @Override
    public void clearCookies() {
        // A static call, so clearing reaches the cookies of connections from every instance of
        // this factory, not only this one.
        DefaultHttpConnection.clearCookies();
    }
}
