// Stands in for kSOAP2 (org2 build, not served): posts a SOAP envelope over HttpURLConnection to the given URL and reads the answer into it.
package org2.ksoap2.transport;

import org2.ksoap2.HeaderProperty;
import org2.ksoap2.SoapEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Posts the envelope with soapAction and the extra headers; a SOAP fault or an HTTP error is thrown as an IOException. */
    public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException {
        // Nothing is returned here, whereas kSOAP2's call gives back the response headers as a
        // list.
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            if (headers != null) {
                for (HeaderProperty header : headers) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            if (status / 100 == 2) {
                envelope.parse(new ByteArrayInputStream(readAll(connection.getInputStream())));
                return;
            }
            InputStream error = connection.getErrorStream();
            if (status == 500 && error != null) {
                envelope.parse(new ByteArrayInputStream(readAll(error))); // a SOAP 1.1 fault comes with 500: throws its text
            }
            throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
