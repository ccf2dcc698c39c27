/*
 * Builds a TLS SSLContext around one caller-supplied trust manager and wraps its socket factory.
 * Each createSocket overload delegates to that inner factory and then passes the result through
 * enableSupportedProtocolsOnSocket. The protocol list is computed once in the constructor, and
 * cipher-suite queries are forwarded unchanged, so protocol enabling is the only behaviour that
 * differs from the inner factory.
 */
package com.lanvino.common.util;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A socket factory that enables every TLS protocol the context supports (SSL protocols excluded) on each socket it creates.
 */
public class CustomTlsSocketFactory extends SSLSocketFactory {

    private static final String TAG = "CustomTlsSocketFactory";

    private SSLSocketFactory     defaultSslSocketFactory;
    private String[]             supportedProtocols;

    public CustomTlsSocketFactory(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyManagementException {

        SSLContext ctx = SSLContext.getInstance("TLS");            // Always TLS
        // Only the supplied trust manager is installed, and with null key managers the provider's
        // default key-manager lookup applies.
        ctx.init(null, new TrustManager[]{ trustManager },
                    new SecureRandom());

        defaultSslSocketFactory = ctx.getSocketFactory();

        List<String> tlsProtocols = new ArrayList<String>();
        for (String protocol : ctx.getSupportedSSLParameters().getProtocols()) {
            // Protocols are filtered by name prefix, so SSLv3 or SSLv2Hello are left out while
            // names such as TLSv1.2 are kept.
            if (!protocol.startsWith("SSL")) {
                tlsProtocols.add(protocol);
            }
        }
        this.supportedProtocols = tlsProtocols.toArray(new String[0]);

        // The 5 is only the initial capacity, and the builder grows as protocol names are
        // appended.
        StringBuilder protocolList = new StringBuilder(5);
        for (String protocol : supportedProtocols) {
            if (protocolList.length() > 0) {
                protocolList.append(", ");
            }
            protocolList.append(protocol);
        }
        Log.d(TAG, "Protocols supported: " + protocolList.toString());

    }

    @Override
    public String[] getDefaultCipherSuites() {
        return defaultSslSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return defaultSslSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // This layered overload wraps an already connected socket, and autoClose is passed
        // through, so closing the TLS socket may also close s.
        return enableSupportedProtocolsOnSocket(defaultSslSocketFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableSupportedProtocolsOnSocket(defaultSslSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableSupportedProtocolsOnSocket(defaultSslSocketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableSupportedProtocolsOnSocket(defaultSslSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableSupportedProtocolsOnSocket(defaultSslSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    @SuppressLint("NewApi")
    private Socket enableSupportedProtocolsOnSocket(Socket socket) {
        // Sockets that are not SSLSocket pass through untouched, and the same socket object is
        // returned either way.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            String[]  enabledProtocols = sslSocket.getEnabledProtocols();

            StringBuilder     protocolList = new StringBuilder(5);
            for (String protocol : enabledProtocols) {
                if (protocolList.length() > 0) {
                    protocolList.append(", ");
                }
                protocolList.append(protocol);
            }
            Log.d(TAG, "Currently enabled protocols: " + protocolList.toString());

            // Only counts are compared, not contents: 3 enabled against 4 supported triggers the
            // reset, but 4 against 4 changes nothing even if the two sets differ.
            if (enabledProtocols.length < supportedProtocols.length) {
                // Some supported protocols are not enabled yet, enable all of them
                sslSocket.setEnabledProtocols(supportedProtocols);

                // The list is re-read from the socket so the log shows what the socket actually
                // accepted.
                enabledProtocols = sslSocket.getEnabledProtocols();

                protocolList.setLength(0);

                for (String protocol : enabledProtocols) {
                    if (protocolList.length() > 0) {
                        protocolList.append(", ");
                    }
                    protocolList.append(protocol);
                }
                Log.d(TAG, "Protocols available after adding supported: " + protocolList.toString());
            }
        }

        return socket;
    }
}
