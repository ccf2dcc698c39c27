/*
 * Implements CpcHttpConnection by delegating almost every call to one HttpURLConnection opened in
 * the constructor. It adds a reflection fallback for request verbs that the platform class
 * rejects, and HTTPS-only accessors that cast the connection to HttpsURLConnection. Cookies are
 * read and cleared through the process-wide CookieManager that the static initializer installs
 * when this class loads.
 */
package com.lanvino.common.util.http.v2;

import com.lanvino.common.util.Log;
import com.lanvino.common.util.https.HostnameNoVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Simple wrapper over HttpURLConnection class.
 */
public class DefaultHttpConnection extends AbstractCpcHttpConnection
{
	private static final String TAG = "DefaultHttpConnection";

	private HttpURLConnection httpURLConnection;

	/**
	 * Installing a CookieManager as the JVM-wide default makes every HttpURLConnection in the
	 * process store and resend cookies, not only instances of this class; getCookies and
	 * clearCookies use that same store.
	 */
	static
	{

		CookieManager cookieManager = new CookieManager();
		CookieHandler.setDefault( cookieManager );

	}

	public DefaultHttpConnection(URL url) throws IOException
	{
		super(url);
		// openConnection only creates the connection object; no network traffic happens until
		// connect or a response getter is called.
		httpURLConnection = (HttpURLConnection) mUrl.openConnection();
	}

	public DefaultHttpConnection(URL url, Proxy proxy) throws IOException
	{
		super(url, proxy);
		httpURLConnection = (HttpURLConnection) mUrl.openConnection(proxy);
	}

	@Override
	public void connect() throws IOException
	{
		httpURLConnection.connect();
	}

	@Override
	public void setConnectTimeout(int timeout)
	{
		httpURLConnection.setConnectTimeout(timeout);
	}

	@Override
	public int getConnectTimeout()
	{
		return httpURLConnection.getConnectTimeout();
	}

	@Override
	public void setReadTimeout(int timeout)
	{
		httpURLConnection.setReadTimeout(timeout);
	}

	@Override
	public int getReadTimeout()
	{
		return httpURLConnection.getReadTimeout();
	}

	@Override
	public URL getURL()
	{
		// Returns the live connection's URL rather than mUrl; this is the value that the HTTPS
		// checks here and in the base class test.
		return httpURLConnection.getURL();
	}

	@Override
	public int getContentLength()
	{
		return httpURLConnection.getContentLength();
	}

	@Override
	public String getContentType()
	{
		return httpURLConnection.getContentType();
	}

	@Override
	public String getContentEncoding()
	{
		return httpURLConnection.getContentEncoding();
	}

	@Override
	public long getExpiration()
	{
		return httpURLConnection.getExpiration();
	}

	@Override
	public long getDate()
	{
		return httpURLConnection.getDate();
	}

	@Override
	public long getLastModified()
	{
		return httpURLConnection.getLastModified();
	}

	@Override
	public String getHeaderField(String name)
	{
		return httpURLConnection.getHeaderField(name);
	}

	@Override
	public Map<String, List<String>> getHeaderFields()
	{
		return httpURLConnection.getHeaderFields();
	}

	@Override
	public int getHeaderFieldInt(String field, int defaultValue)
	{
		return httpURLConnection.getHeaderFieldInt(field, defaultValue);
	}

	@Override
	public Object getContent() throws IOException
	{
		return httpURLConnection.getContent();
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return httpURLConnection.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		return httpURLConnection.getOutputStream();
	}

	@Override
	public void setDoInput(boolean doinput)
	{
		httpURLConnection.setDoInput(doinput);
	}

	@Override
	public boolean getDoInput()
	{
		return httpURLConnection.getDoInput();
	}

	@Override
	public void setDoOutput(boolean dooutput)
	{
		httpURLConnection.setDoOutput(dooutput);
	}

	@Override
	public boolean getDoOutput()
	{
		return httpURLConnection.getDoOutput();
	}

	@Override
	public String getHeaderFieldKey(int posn)
	{
		return httpURLConnection.getHeaderFieldKey(posn);
	}

	@Override
	public void setRequestProperty(String field, String newValue)
	{
		httpURLConnection.setRequestProperty( field, newValue );
	}

	@Override
	public void addRequestProperty(String field, String newValue)
	{
		httpURLConnection.addRequestProperty( field, newValue );
	}

	@Override
	public void setFixedLengthStreamingMode(int contentLength)
	{
		httpURLConnection.setFixedLengthStreamingMode( contentLength );
	}

	@Override
	public void setFixedLengthStreamingMode(long contentLength)
	{
		httpURLConnection.setFixedLengthStreamingMode( contentLength );
	}

	@Override
	public void setChunkedStreamingMode(int chunkLength)
	{
		httpURLConnection.setChunkedStreamingMode( chunkLength );
	}

	@Override
	public String getHeaderField(int pos)
	{
		return httpURLConnection.getHeaderField( pos );
	}

	@Override
	public void setInstanceFollowRedirects(boolean followRedirects)
	{
		httpURLConnection.setInstanceFollowRedirects( followRedirects );
	}

	@Override
	public boolean getInstanceFollowRedirects()
	{
		return httpURLConnection.getInstanceFollowRedirects();
	}

	@Override
	public void setRequestMethod(String method)
	{
		// Needed for verbs such as MKCOL, which HttpURLConnection.setRequestMethod rejects with
		// ProtocolException.
		setRequestMethodUsingWorkaroundForJREBug( httpURLConnection, method );
	}

	/**
	 * Tries the normal setter first. On ProtocolException it looks for a field named "delegate"
	 * and repeats the whole procedure on that inner connection. It then walks from the
	 * connection's class up through its superclasses to the first one declaring a field named
	 * "method", and sets that field directly. A missing delegate is ignored; other reflection
	 * errors become RuntimeException. If no class declares "method", the call ends without setting
	 * anything.
	 */
	private void setRequestMethodUsingWorkaroundForJREBug(HttpURLConnection httpURLConnection, String method)
	{
		try
		{
			httpURLConnection.setRequestMethod( method );
		} catch ( ProtocolException pe )
		{
			// Check to see if we were using a subclass that overrides the method.
			Class<?> connectionClass = httpURLConnection.getClass();

			Field delegateField = null;
			try
			{
				delegateField = connectionClass.getDeclaredField( "delegate" );
				delegateField.setAccessible( true );
				HttpURLConnection delegateConnection =
						(HttpURLConnection) delegateField.get( httpURLConnection );
				// Recursive, so a delegate that itself wraps another connection is handled the
				// same way.
				setRequestMethodUsingWorkaroundForJREBug( delegateConnection, method );
			}catch( NoSuchFieldException nsfe )
			{
				// Ignore this. No subclass with delegate field found
			}
			catch ( IllegalArgumentException e )
			{
				throw new RuntimeException( e );
			}
			catch ( IllegalAccessException e )
			{
				throw new RuntimeException( e );
			}

			// Set the "method" field directly, searching up the class hierarchy
			Field methodField;
			while ( connectionClass != null )
			{
				try
				{
					methodField = connectionClass.getDeclaredField( "method" );
				}
				catch ( NoSuchFieldException e )
				{
					// getSuperclass returns null above Object, which ends the loop.
					connectionClass = connectionClass.getSuperclass();
					continue;
				}

				try
				{
					methodField.setAccessible( true );
					// Applies to the outer connection, independently of the delegate handled
					// above.
					methodField.set( httpURLConnection, method );
				}
				catch ( Exception e )
				{
					throw new RuntimeException( e );
				}

				break;
			}
		}
	}
	@Override
	public String getRequestMethod()
	{
		return httpURLConnection.getRequestMethod();
	}

	@Override
	public int getResponseCode() throws IOException
	{
		return httpURLConnection.getResponseCode();
	}

	@Override
	public String getResponseMessage() throws IOException
	{
		return httpURLConnection.getResponseMessage();
	}

	@Override
	public long getHeaderFieldDate(String field, long defaultValue)
	{
		return httpURLConnection.getHeaderFieldDate( field, defaultValue );
	}

	@Override
	public void disconnect()
	{
		httpURLConnection.disconnect();
	}

	@Override
	public boolean usingProxy()
	{
		return httpURLConnection.usingProxy();
	}

	@Override
	public Permission getPermission() throws IOException
	{
		return httpURLConnection.getPermission();
	}

	@Override
	public InputStream getErrorStream()
	{
		return httpURLConnection.getErrorStream();
	}

	@Override
	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory)
	{
		// Non-HTTPS URLs throw UnsupportedOperationException; for HTTPS URLs openConnection yields
		// an HttpsURLConnection, so the cast below holds.
		if(!getURL().getProtocol().equalsIgnoreCase(HTTPS))
			throw new UnsupportedOperationException("You can only assign a custom SSL socket factory when querying an HTTPS URL");

		{
			HttpsURLConnection httpsURLConnection = (HttpsURLConnection)httpURLConnection;
			httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
		}
	}

	@Override
	public SSLSocketFactory getSSLSocketFactory()
	{
		if(!getURL().getProtocol().equalsIgnoreCase(HTTPS))
			throw new UnsupportedOperationException("You can only assign a custom SSL socket factory when querying an HTTPS URL");

		{
			HttpsURLConnection httpsURLConnection = (HttpsURLConnection)httpURLConnection;
			return httpsURLConnection.getSSLSocketFactory();
		}
	}

	@Override
	public void setHostnameVerifier(HostnameVerifier hostnameVerifier)
	{
		if(!getURL().getProtocol().equalsIgnoreCase(HTTPS))
			throw new UnsupportedOperationException("You can only assign a custom SSL socket factory when querying an HTTPS URL");

		{
			HttpsURLConnection httpsURLConnection = (HttpsURLConnection)httpURLConnection;
			httpsURLConnection.setHostnameVerifier(hostnameVerifier);
		}
	}

	@Override
	public HostnameVerifier getHostnameVerifier()
	{
		if(!getURL().getProtocol().equalsIgnoreCase(HTTPS))
			throw new UnsupportedOperationException("You can only assign a custom SSL socket factory when querying an HTTPS URL");

		{
			HttpsURLConnection httpsURLConnection = (HttpsURLConnection)httpURLConnection;
			return httpsURLConnection.getHostnameVerifier();
		}
	}

	@Override
	public void disablePeerVerification()
	{
		// Routes to the base-class setup with forceValidation true, which does nothing for
		// non-HTTPS URLs.
		setCustomCpcCertValidation(true);
	}

	@Override
	public void disableHostVerification()
	{
		// Unlike setHostnameVerifier, a non-HTTPS URL is skipped quietly instead of throwing.
		if(getURL().getProtocol().toLowerCase().equals(HTTPS))
		{
			setHostnameVerifier(HostnameNoVerifier.getInstance());
		}
	}

	/**
	 * Returns a new list and never null: it is empty when no CookieManager is installed or the
	 * lookup fails. Otherwise it holds the cookies the store matches for this connection's URL,
	 * logged first and then wrapped.
	 */
	@Override
	public List<CpcCookie> getCookies()
	{
		List<CpcHttpConnection.CpcCookie> result = new ArrayList<CpcHttpConnection.CpcCookie>();

		CookieManager cookieManager = getCookieManager();
		if ( cookieManager == null )
		{
			return result;
		}

		CookieStore cookieStore = cookieManager.getCookieStore();
		List<HttpCookie> cookies = new ArrayList<HttpCookie>();

		try
		{
			Log.d( TAG, "Try to get cookies for URL [" + getURL() + "]"  );
			// toURI can throw URISyntaxException, and the store lookup can fail as well; the catch
			// below keeps the empty list in either case.
			cookies = cookieStore.get( getURL().toURI() );
		}
		catch ( Exception e )
		{
			Log.w( TAG, "Unable to get cookies for URL [" + getURL() + "], error", e );

		}

		if ( cookies.isEmpty() )
		{
			Log.d( TAG, "No cookies found for URL [" + getURL() + "]" );
		}

		logHttpCookies( cookies );

		for ( HttpCookie httpCookie : cookies )
		{
			result.add( new HttpCookieWrapper( httpCookie ) );
		}

		return result;
	}

	/**
	 * Empties the process-wide store, so cookies vanish for every connection, and logs the store
	 * size before and after.
	 */
	public static void clearCookies()
	{
		Log.d( TAG, "clearCookies: start" );

		CookieManager cookieManager = getCookieManager();
		if ( cookieManager == null )
		{
			Log.e( TAG, "clearCookies: cookieManager is null" );
			return;
		}

		CookieStore cookieStore = cookieManager.getCookieStore();

		Log.d( TAG, "clearCookies: size before = " + cookieStore.getCookies().size() );
		Log.d( TAG, "clearCookies: done, success = " + cookieStore.removeAll() );
		Log.d( TAG, "clearCookies: size after = " + cookieStore.getCookies().size() );
	}

	/**
	 * Returns null when the JVM default handler has been set to null or to a handler that is not a
	 * CookieManager after the static initializer ran.
	 */
	private static CookieManager getCookieManager()
	{
		java.net.CookieHandler defaultHandler = java.net.CookieHandler.getDefault();

		if ( defaultHandler == null )
		{
			Log.e( TAG, "defaultHandler is null" );
			return null;
		}

		if ( !(defaultHandler instanceof CookieManager) )
		{
			Log.e( TAG, "defaultHandler is not instance of CookieManager" );
			return null;
		}

		return (CookieManager) defaultHandler;
	}

	//
	// ##########################################################################
	// FOLLOWING PART EXIST FOR IMPLEMENT CpcHttpConnection.CpcCookie interface
	// ##########################################################################
	//

	private static void logHttpCookies( List<HttpCookie> cookies )
	{
		Log.d( TAG, "The number of cookies = " + cookies.size() );

		for ( HttpCookie cookie : cookies )
		{

			// Writes every attribute of each cookie, its value included, at debug level.
			Log.d( TAG,
										"Cookie:" +
											"\n    name = " + cookie.getName() +
											"\n    value = " + cookie.getValue() +
											"\n    domain = " + cookie.getDomain() +
											"\n    path = " + cookie.getPath() +
											"\n    portList = " + cookie.getPortlist() +
											"\n    comment = " + cookie.getComment() +
											"\n    commentUrl = " + cookie.getCommentURL() +
											"\n    discard = " + cookie.getDiscard() +
											"\n    secure = " + cookie.getSecure() +
											"\n    maxAge = " + cookie.getMaxAge() +
											"\n    version = " + cookie.getVersion() +
											"\n    hasExpired = " + cookie.hasExpired() );

		}
	}


	/**
	 * Exposes only the name, value and expiry of the wrapped HttpCookie, reading them live from
	 * the referenced object on each call.
	 */
	private static class HttpCookieWrapper implements CpcHttpConnection.CpcCookie
	{
		HttpCookie mHttpCookie;

		HttpCookieWrapper( HttpCookie httpCookie )
		{
			mHttpCookie = httpCookie;
		}

		@Override
		public String getName()
		{
			return mHttpCookie.getName();
		}

		@Override
		public String getValue()
		{
			return mHttpCookie.getValue();
		}

		@Override
		public boolean hasExpired()
		{
			return mHttpCookie.hasExpired();
		}
	}

	
}
