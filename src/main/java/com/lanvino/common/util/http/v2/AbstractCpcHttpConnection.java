/*
 * Base for CpcHttpConnection implementations, holding the target URL and optional proxy and
 * providing the certificate-validation setup shared by subclasses. setCustomCpcCertValidation
 * checks that the URL is HTTPS, builds an SSLSocketFactory around a CustomX509TrustManager, and
 * passes it to the subclass's setSSLSocketFactory. For any other scheme it does nothing.
 */
package com.lanvino.common.util.http.v2;

import com.lanvino.common.util.CustomTlsSocketFactory;
import com.lanvino.common.util.CustomX509TrustManager;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * Wrapper that implements generic methods for CpcHttpConnection interface.
 */
public abstract class AbstractCpcHttpConnection
			implements CpcHttpConnection
{
	protected URL mUrl;
	protected Proxy mProxy;

	protected static final String HTTPS = "https";

	protected static final boolean sForceUseCustomTlsSocketFactory = true; // whether we force using CustomTlsSocketFactory or not

	/**
	 * @param url
	 * @throws IOException
	 */
	public AbstractCpcHttpConnection(URL url) throws IOException
	{
		this.mUrl = url;
	}

	/**
	 * @param url
	 * @param proxy
	 * @throws IOException
	 */
	public AbstractCpcHttpConnection(URL url, Proxy proxy) throws IOException
	{
		this.mUrl = url;
		this.mProxy = proxy;
	}

	@Override
	public void setCustomCpcCertValidation(boolean forceValidation)
	{
		// The one-argument form passes no URL list and useValidation false.
		setCustomCpcCertValidation(forceValidation, null, false);
	}

	@Override
	public void setCustomCpcCertValidation(boolean forceValidation, List<String> urlList, boolean useValidation)
	{
		// Goes through getURL(), which subclasses may override; lowercasing means "HTTPS" also
		// matches.
		if(getURL().getProtocol().toLowerCase().equals(HTTPS))
		{
			SSLSocketFactory sslSocketFactory = newCustomSslSocketFactoryInstance(forceValidation, urlList, useValidation);
			setSSLSocketFactory(sslSocketFactory);
		}
	}

	public static SSLSocketFactory newCustomSslSocketFactoryInstance(boolean forceValidation, List<String> urlList, boolean useValidation)
	{
		SSLSocketFactory sslsf = null;
		try
		{
			CustomX509TrustManager customX509TrustManager = new CustomX509TrustManager(null, urlList, useValidation, forceValidation);

			sslsf = new CustomTlsSocketFactory(customX509TrustManager);

		} catch (KeyManagementException | KeyStoreException
				| NoSuchAlgorithmException e)
		{
			// On failure, null is returned and setCustomCpcCertValidation passes that null on to
			// setSSLSocketFactory.
			return null;
		}

		return sslsf;
	}

	@Override
	public URL getURL()
	{
		return mUrl;
	}
}
