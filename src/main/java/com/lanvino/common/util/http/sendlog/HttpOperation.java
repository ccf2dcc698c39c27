/*
 * Runs one HTTP request on a worker thread and reports the outcome back on the main looper. The
 * caller configures the operation through the setters and then calls sendRequest, which maps the
 * operation type to an HTTP verb and starts a thread running run(). run picks the credentials and
 * calls manageConnection. That method first opens a connection without a body so HttpBasicUtility
 * can derive an authorization value, then opens a second connection with that value and the body
 * written by manageEntity. The response code, or any exception, becomes a message to mHandler. On
 * the main thread mHandler calls cancel() and then the observer's success or failure callback.
 * mThread and mTransactionCanceled are shared by both threads: clearing mThread stops the run
 * loop, and the flag suppresses later callbacks.
 */
package com.lanvino.common.util.http.sendlog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvino.common.mdm.Factories;
import com.lanvino.common.util.BriaHttpError;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.http.EHttpOperationType;
import com.lanvino.common.util.http.HttpBasicUtility;
import com.lanvino.common.util.http.v2.CpcHttpConnection;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an HTTP request to a server on a separate thread and reports the
 * result to an {@link IHttpOperationObserver} on the main thread.
 */
public class HttpOperation
implements Runnable	
{
	private static final String TAG = "HttpOperation";	
	private static final String THREAD_NAME = "LOG_THREAD";
	private static final int MSG_HTTP_FINISHED = 1;
	private static final int MSG_HTTP_ERROR    = 2;

	private static final String HEADER_CACHE_CONTROL = "Cache-Control";
	private static final String HEADER_ACCEPT = "Accept";

	private static final String NO_CACHE = "no-cache";

	/**
	 * Shared counter; each new instance takes the next value when it is constructed, so the first
	 * operation in the process gets 1.
	 */
	private static int smTransactionId;

	private EHttpOperationType mType;
	private String mUrl;
	private String mUserDataString;		

	private int mConnectTimeout = 10000;
	private int mReadTimeout = 10000;
	
	private String mPostUser4Simplified;
	private String mPostPass4Simplified;

	private String mHttpUserAgent;
	private boolean mTransactionCanceled;

	/**
	 * Assigned by pre-incrementing smTransactionId at construction; it appears in the worker
	 * thread's name and is returned by getTransactionId.
	 */
	private int mTransactionId = ++smTransactionId;

	/**
	 * Filled in by sendRequest from mType and empty until then; manageConnection applies it to
	 * every connection attempt.
	 */
	private String mHttpMethod = "";

	private IHttpOperationObserver mObserver;

	private Thread mThread;

	/**
	 * Bound to the main looper, so observer callbacks always run on the main thread whichever
	 * thread posted the message.
	 */
	private Handler mHandler = new Handler( Looper.getMainLooper() ) 
	{
		@Override
		public void handleMessage( Message msg ) 
		{
			// Because handleMessage itself calls cancel() below, only the first message delivered
			// for an operation reaches the observer, and nothing is delivered after an explicit
			// cancel().
			if ( mTransactionCanceled ) 
			{
				Log.i( TAG, "handleMessage - transaction canceled" );
				return;
			}

			// Clearing mThread makes the run loop's condition false, and setting the flag makes
			// any later message return early above.
			cancel();

			if ( mObserver == null ) 
			{
				Log.i( TAG, "handleMessage - observer is null" );
				return;
			}

			switch ( msg.what ) 
			{
				case MSG_HTTP_FINISHED:
					mObserver.onHttpOperationSucceeded( HttpOperation.this );
					break;

				case MSG_HTTP_ERROR:
					// msg.obj holds the BriaHttpError built by sendErrorMessage; the
					// empty-credentials path in run posts no object, so in that case the observer
					// receives null.
					mObserver.onHttpOperationFailed( HttpOperation.this, (BriaHttpError)msg.obj );
					break;
			}			
		}
	};

	private File mRequestBodyFile;

	private String mRequestBodyData;

	private CpcHttpConnection mConnection;

	/**
	 * Creates an instance of HttpOperation class.
	 * 
	 * <p>
	 * It does not start the actual execution immediately, but rather relies on
	 * being called on the {@link #sendRequest()} method.
	 * 
	 * @param type {@link EHttpOperationType} type of HTTP operation
	 * @param url URL of the resource
	 * @param httpUserAgent custom HTTP user agent to use
	 */
	public HttpOperation( EHttpOperationType type, String url, String httpUserAgent) 
	{
		mType = type;
		mUrl  = url.replaceAll(" ", "%20");
		mHttpUserAgent = httpUserAgent;
	}

	/**
	 * Sets the instance of {@link IHttpOperationObserver} to be notified when
	 * operation finishes.
	 * 
	 * @param observer
	 */
	public void setObserver( IHttpOperationObserver observer ) 
	{
		mObserver = observer;
	}	

	/**
	 * For methods that accept a request body, sets the {@link File} with the
	 * data to send through the connection.
	 * 
	 * <p>
	 * This method should be used instead of {@link #setRequestBodyData(String)}
	 * to send binary data.
	 * 
	 * @param file
	 */
	public void setRequestBodyFile( File file ) 
	{
		mRequestBodyFile = file;
	}

	/**
	 * For methods that accept a request body, sets the data to send through the
	 * connection.
	 * 
	 * <p>
	 * This method should be used to send text data only. To send binary data use
	 * {@link #setRequestBodyFile(File)} instead.
	 * 
	 * @param data
	 */
	public void setRequestBodyData( String data ) 
	{
		mRequestBodyData = data;
	}

	/**
	 * Returns the unique ID of this HTTP operation transaction during the
	 * lifetime of the application.
	 * 
	 * @return
	 */
	public int getTransactionId() 
	{
		return mTransactionId;
	}

	/**
	 * Sets a string to identify the caller for this HTTP operation.
	 * 
	 * @param string
	 */
	public void setUserDataString( String string ) 
	{
		mUserDataString = string;
	}	

	/**
	 * Returns the caller id for this HTTP operation.
	 *  
	 */
	public String getUserDataString() 
	{
		return mUserDataString;
	}

	/**
	 * Sets username and password to be sent in POST when uploading simplified client logs
	 * 
	 * @param username to be sent
	 * @param pass password to be sent (not encrypted...)
	 */
	public void setPostUsernameAndPass(String username, String pass)
	{
		mPostUser4Simplified = username;
		mPostPass4Simplified = pass;
	}


	/**
	 * Sets connection timeout.
	 *
	 * @param connecttimeout connection timeout in milliseconds.
	 */
	public void setConnectTimeout(final int connecttimeout)
	{
		mConnectTimeout = connecttimeout;
	}

	/**
	 * Returns connection timeout.
	 *
	 * @return connection timeout in milliseconds.
	 */
	public int getConnectTimeout()
	{
		return mConnectTimeout;
	}

	/**
	 * Sets read timeout.
	 *
	 * @param readtimeout read timeout in milliseconds.
	 */
	public void setReadTimeout(final int readtimeout)
	{
		mReadTimeout = readtimeout;
	}

	/**
	 * Returns read timeout.
	 *
	 * @return read timeout in milliseconds.
	 */
	public int getReadTimeout()
	{
		return mReadTimeout;
	}

	/**
	 * Starts the HTTP operation in a separate thread.
	 * 
	 * <p>
	 * When the thread finishes a method in the {@link IHttpOperationObserver} is
	 * called if an observer has been previously registered.
	 * 
	 * @return true if the HTTP operation could be started, false otherwise
	 */
	public boolean sendRequest() 
	{
		Log.d( TAG, "sendRequest - " + mType );

		// Nothing starts, and false is returned, when there is no observer, the URL is empty, a
		// thread is already running, or the type has no verb below.
		if ( mObserver == null || TextUtils.isEmpty( mUrl ) ) 
		{
			return false;
		}

		// mThread stays non-null from start until cancel() runs, so a second call on the same
		// instance cannot start a second worker.
		if ( mThread != null ) 
		{
			return false;
		}
		
		switch ( mType ) 
		{
			case EHttpGet:
				mHttpMethod = "GET";
				break;

			case EHttpPost:
				mHttpMethod = "POST";
				break;

			case EHttpPut:
				mHttpMethod = "PUT";
				break;

			// Uses the same verb as EHttpPost; the difference lies only in the credentials that
			// run selects.
			case EHttpPost4Simplified:
				mHttpMethod = "POST";
				break;

			case EHttpHead:
				mHttpMethod = "HEAD";
				break;

			// MKCOL is the WebDAV verb for creating a collection; HttpURLConnection rejects it,
			// which is handled by DefaultHttpConnection.setRequestMethod.
			case EHttpMakeDir:
				mHttpMethod = "MKCOL";
				break;

			default:
				return false;
		}

		mThread = new Thread( this );
		// The thread name carries the transaction id, e.g. "LOG_THREAD 3" for the third operation
		// created.
		mThread.setName( THREAD_NAME + " " + mTransactionId );		
		mThread.start();

		return true;
	}

	/**
	 * Cancels the currently ongoing transaction (if any).
	 */
	public void cancel() 
	{
		// This does not interrupt a connection that is already in progress; that request finishes,
		// and handleMessage discards its result because of the flag.
		mThread = null;

		mTransactionCanceled = true;
	}

	/**
	 * (not for public use).
	 * Transforming char for password for password purposes.
	 * @param ch character
	 * @return transformed char.
	 */
	private char transformPwdChar(char ch)
	{
		return Character.toUpperCase(ch);
	}

	@Override
	public void run() 
	{
		Thread currentThread = Thread.currentThread();

		// These default credentials apply to every type except EHttpPost4Simplified, which
		// requires the values given to setPostUsernameAndPass.
		String user="bria";
		String password = transformPwdChar('l') + "()" + transformPwdChar('g') + transformPwdChar('s');
		if(mType == EHttpOperationType.EHttpPost4Simplified )
		{
			if (TextUtils.isEmpty(mPostUser4Simplified) || TextUtils.isEmpty(mPostPass4Simplified))
			{
				Log.e(TAG, "POST username and password for simplified client logs are empty");
				// Posts a failure that carries no error object and makes no connection attempt.
				mHandler.sendMessage(mHandler.obtainMessage(MSG_HTTP_ERROR, 0, 0 ));
				return;
			}
			else
			{
				user = mPostUser4Simplified;
				password = mPostPass4Simplified;
			}
		}
		// The body runs at most once (iAuthTry < 1), and only while this thread is still the
		// registered one, so a cancel() that comes before this point skips the request.
		for (int iAuthTry = 0; mThread == currentThread && iAuthTry < 1; iAuthTry++)
		{
			int statusCode;
			try 
			{
				Log.d( TAG, "Executing http request, type " + mType );

				manageConnection(user, password);

				statusCode = mConnection.getResponseCode();

				Log.d( TAG, "Http response code: " + statusCode );

				// Any code below 300 counts as success. A code of 300 or more is passed on, e.g.
				// 401 becomes BriaHttpError(401).
				if (statusCode < 300)
				{
					mHandler.sendMessage( mHandler.obtainMessage( MSG_HTTP_FINISHED ) );
					break;
				}

				sendErrorMessage( statusCode );

			}
			catch ( IOException e ) 
			{
				// Timeouts, refused connections and failed body writes arrive as IOException and
				// map to code 1002; any other exception maps to 0.
				sendErrorMessage( 1002, e );
			}
			catch ( Exception e ) 
			{
				sendErrorMessage( 0, e );
			}
			finally 
			{
				// Runs on both success and failure; mConnection is the last connection
				// manageConnection opened before returning or throwing.
				if ( mConnection != null ) 
				{
					mConnection.disconnect();
				}
			}
		}
	}

	/**
	 * Makes two connections to the same URL with identical headers. After the first connect, which
	 * has no body and no authorization, HttpBasicUtility.getAuthorizationRequest derives an
	 * authorization value from it and the credentials. The second connection adds that value when
	 * it is non-empty and writes the body through manageEntity. On return, mConnection holds the
	 * second connection, whose response code run reads.
	 */
	private void manageConnection(String user, String pass) throws IOException
	{
		URL url = new URL(mUrl);
		boolean first = true; // It is simple emulation of do while (every second time in auth request)
		String authString = "";

		//
		// I know - dirty part of code. Wait first or second attempt ...
		while (true) {
			// Close connection from last attempt
			if (mConnection != null)
				mConnection.disconnect();

			// Create connection
			mConnection = Factories.getHttpClientFactory().newHttpConnection(url);

			// Setup connection parameters.
			mConnection.setCustomCpcCertValidation(true);
			// Relies on sendRequest having set mHttpMethod before the thread started.
			mConnection.setRequestMethod(mHttpMethod);
			mConnection.setConnectTimeout(mConnectTimeout);
			mConnection.setReadTimeout(mReadTimeout);
			mConnection.setDoInput(true);
			mConnection.setRequestProperty("user-agent", mHttpUserAgent);
			mConnection.setRequestProperty(HEADER_ACCEPT, "text/plain");
			mConnection.setRequestProperty(HEADER_CACHE_CONTROL, NO_CACHE);
			// Set on both attempts; manageEntity later appends a second content-type value for the
			// body.
			mConnection.setRequestProperty("content-type", "text/plain");

			// Add authorization string if exist ...
			if (!TextUtils.isEmpty(authString))
			{
				// Empty on the first pass, and on the second pass too if getAuthorizationRequest
				// returned nothing, in which case the body is sent without authorization.
				mConnection.setRequestProperty("authorization", authString);
			}

			// Tune connection for POST files and uploading logs
			if (!first)
				manageEntity();

			// The first pass exists only to feed getAuthorizationRequest; the loop ends right
			// after the second connect.
			mConnection.connect();

			if (first)
			{
				first = false;
				authString = HttpBasicUtility.getAuthorizationRequest(mConnection, user, pass);
			}
			else
				break;
		}
	}

	/*
	 * Writes the request body (file or text data) for POST and PUT requests.
	 */
	private void manageEntity() throws IOException
	{
		// Only POST, PUT and EHttpPost4Simplified carry a body; every other type returns here
		// without enabling output.
		if ((mType != EHttpOperationType.EHttpPost) 
				&& (mType != EHttpOperationType.EHttpPut)
				&& (mType != EHttpOperationType.EHttpPost4Simplified) )
			return;

		if((mRequestBodyFile == null) 
				&& (mRequestBodyData == null))
			return;

		mConnection.setDoOutput(true);

		// When both a file and string data are set, the file is sent and the string is ignored.
		if (mRequestBodyFile != null) 
		{
			// guessContentTypeFromName maps the file extension to a MIME type and can return null;
			// addRequestProperty appends this to the text/plain already set, rather than replacing
			// it.
			String mimeType = HttpURLConnection.guessContentTypeFromName(mRequestBodyFile.getName());
			mConnection.setRequestProperty( "Connection", "Keep-Alive" );
			mConnection.addRequestProperty("content-type", mimeType );
			DataOutputStream stream = new DataOutputStream(mConnection.getOutputStream());

			InputStream fis = new FileInputStream( mRequestBodyFile );

			// Chunk size is the smaller of what available() reports and 4096; a 10 000-byte file
			// is copied as 4096, 4096 and 1808 bytes.
			int bufferSize = Math.min( fis.available(), 4096 ); // yes, I don't expect more than 4K
			byte buffer[] = new byte[bufferSize];

			while (true)
			{
				int readed = fis.read(buffer, 0, bufferSize);

				// read returns -1 at end of file, which ends the copy.
				if (readed <= 0) break;

				stream.write(buffer, 0, readed);																
			}

			stream.flush();
			stream.close();

			fis.close();
		} 
		else 
		{ 
			mConnection.addRequestProperty("content-type", "text/plain" );	
			// Used only when no file is set, so mRequestBodyData is non-null here.
			HttpBasicUtility.writeToOutputStream(mConnection.getOutputStream(), mRequestBodyData);
		}
	}

	/**
	 * Logs the exception with its stack trace, then posts the same failure as the code-only
	 * overload.
	 */
	private void sendErrorMessage( int error, Exception e ) 
	{
		Log.e( TAG, "Http client exception", e );
		sendErrorMessage( error );
	}

	private void sendErrorMessage( int error ) 
	{
		// The message goes to the main-thread handler, which delivers it to onHttpOperationFailed
		// unless the operation was already finished or canceled.
		BriaHttpError err = new BriaHttpError( error );
		mHandler.sendMessage( mHandler.obtainMessage( MSG_HTTP_ERROR, 0, 0, err ) );
	}
}
