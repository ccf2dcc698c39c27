/*
 * Declares the methods of java.net.HttpURLConnection and HttpsURLConnection under the same names,
 * plus certificate-checking switches and cookie access, so callers can work through this interface
 * whatever object stands behind it. A caller first sets the method, headers, timeouts and
 * streaming mode. It then connects or opens a stream, reads the response code, headers and body,
 * and finally calls disconnect.
 */
package com.lanvino.common.util.http.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * An HTTP(S) connection in the form of HttpURLConnection, with the app's own certificate
 * validation; made by the MDM layer's HTTP client factory (DefaultHttpConnection without MDM).
 */
public interface CpcHttpConnection {

	/** A cookie the server set on this connection. */
	interface CpcCookie {
		String getName();

		String getValue();

		boolean hasExpired();
	}

	/** Validates the server's certificate with the app's trust manager (HTTPS only). */
	void setCustomCpcCertValidation(boolean forceValidation);

	void setCustomCpcCertValidation(boolean forceValidation, List<String> urlList, boolean useValidation);

	/**
	 * Setters for timeouts, request properties and streaming mode only take effect when they are
	 * called before the connection is opened.
	 */
	void connect() throws IOException;

	void setConnectTimeout(int timeout);

	int getConnectTimeout();

	void setReadTimeout(int timeout);

	int getReadTimeout();

	URL getURL();

	int getContentLength();

	String getContentType();

	String getContentEncoding();

	long getExpiration();

	long getDate();

	long getLastModified();

	String getHeaderField(String name);

	Map<String, List<String>> getHeaderFields();

	int getHeaderFieldInt(String field, int defaultValue);

	Object getContent() throws IOException;

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	void setDoInput(boolean doinput);

	boolean getDoInput();

	void setDoOutput(boolean dooutput);

	boolean getDoOutput();

	String getHeaderFieldKey(int posn);

	void setRequestProperty(String field, String newValue);

	void addRequestProperty(String field, String newValue);

	/**
	 * As in HttpURLConnection, the body length must be fixed before the output stream is opened,
	 * and the body written must be exactly that long.
	 */
	void setFixedLengthStreamingMode(int contentLength);

	void setFixedLengthStreamingMode(long contentLength);

	void setChunkedStreamingMode(int chunkLength);

	String getHeaderField(int pos);

	void setInstanceFollowRedirects(boolean followRedirects);

	boolean getInstanceFollowRedirects();

	void setRequestMethod(String method);

	String getRequestMethod();

	int getResponseCode() throws IOException;

	String getResponseMessage() throws IOException;

	long getHeaderFieldDate(String field, long defaultValue);

	void disconnect();

	boolean usingProxy();

	Permission getPermission() throws IOException;

	/**
	 * Following HttpURLConnection, this holds the body of an error response such as a 404, which
	 * getInputStream does not deliver.
	 */
	InputStream getErrorStream();

	void setSSLSocketFactory(SSLSocketFactory sslSocketFactory);

	SSLSocketFactory getSSLSocketFactory();

	void setHostnameVerifier(HostnameVerifier hostnameVerifier);

	HostnameVerifier getHostnameVerifier();

	void disablePeerVerification();

	void disableHostVerification();

	List<CpcCookie> getCookies();
}
