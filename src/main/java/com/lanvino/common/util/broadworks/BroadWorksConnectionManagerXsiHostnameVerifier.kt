package com.lanvino.common.util.broadworks

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * Host name verifier used for XSI GET connections.
 */
internal object BroadWorksConnectionManagerXsiHostnameVerifier : HostnameVerifier {
    /**
     * Captured once, when the object is first used, so a default verifier set later is not picked
     * up.
     */
    private val platformVerifier: HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        // Host names are checked by the platform's default verifier
        if (hostname == null || session == null) {
            return false
        }
        return platformVerifier.verify(hostname, session)
    }
}
