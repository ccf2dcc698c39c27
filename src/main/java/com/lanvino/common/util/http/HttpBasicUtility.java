/*
 * Builds and parses URL-encoded form parameters and runs HTTP requests that may need to answer a
 * server's Basic or Digest authentication challenge. The two handleHttpAuthentication methods send
 * a request once, pass the response to getAuthorizationRequest and, if it yields a header, repeat
 * the request once on a fresh connection carrying that header. getAuthorizationRequest parses the
 * WWW-Authenticate header through identifyAuthentication and, for Digest, builds the response hash
 * with getDigestResponseParam, calculateMD5, generateCnonce and toHexString. The only shared state
 * is the static Random used for client nonces.
 */
package com.lanvino.common.util.http;

import android.text.TextUtils;
import android.util.Base64;

import com.lanvino.common.controller.accounts.core.Account;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.http.v2.CpcHttpConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

/** Native Java util for HTTP communications. */
public class HttpBasicUtility {

	private final static String TAG = "HttpBasicUtility";
	private static final String HTTP_AUTHENTICATION_BASIC = "Basic";
	private static final String HTTP_AUTHENTICATION_DIGEST = "Digest";
	private static final String AUTHENTICATE_RESPONSE_HEADER = "WWW-Authenticate";
	/**
	 * Lowercase hex digits indexed by nibble value, used by toHexString.
	 */
	private static final char[] toHex = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
	private static final String PARAM_SEPARATOR = "&";
	private static final String NAME_VALUE_SEPARATOR = "=";
	/**
	 * Shared across all calls; generateCnonce draws each client-nonce digit from it.
	 */
	private static final Random RANDOM = new Random();
	
	
    public static String getQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        return getQuery(params, "UTF-8");
    }

    /**
     * Pairs appear in the map's iteration order, joined as name=value with '&'; both sides are
     * URL-encoded, so a value containing '&' or '=' cannot break the pairing. An empty map gives
     * an empty string.
     */
    public static String getQuery(HashMap<String, String> params, String encoding) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
            	first = false;
            } else {
            	result.append(PARAM_SEPARATOR);
            }
            result.append(URLEncoder.encode(entry.getKey(), encoding));
            result.append(NAME_VALUE_SEPARATOR);
            result.append(URLEncoder.encode(entry.getValue(), encoding));
        }
        return result.toString();
    }

    public static HashMap<String, String> getParams(String content) throws UnsupportedEncodingException {
        return getParams(content, "UTF-8");
    }

    /**
     * Inverse of getQuery. A token without '=' or with an empty value ("a" or "a=") maps to null,
     * and a later duplicate name overwrites an earlier one. A token of just "=" splits into zero
     * parts and is rejected. Null or empty content returns an empty map.
     */
    public static HashMap<String, String> getParams(String content, String encoding) throws UnsupportedEncodingException {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        String name;
        String value;
        if (!TextUtils.isEmpty(content)) {
	        Scanner scanner = new Scanner(content);
	        scanner.useDelimiter(PARAM_SEPARATOR); 
	        while (scanner.hasNext()) {
		        // Values are expected to be encoded, so a raw '=' inside a value gives more than
		        // two parts and is rejected as a bad parameter.
		        String[] nameValue = scanner.next().split(NAME_VALUE_SEPARATOR); 
		        if (nameValue.length == 0 || nameValue.length > 2) {
		        	throw new IllegalArgumentException("bad parameter");
		        }
	            name = URLDecoder.decode(nameValue[0], encoding);
	            value = null;
	            if (nameValue.length == 2) {
	                value = URLDecoder.decode(nameValue[1], encoding);
	            }
	            mapParams.put(name, value);
	        }
        }
        return mapParams;
    }
    


	/**
	 * Handle HTTP authentication. 
	 * It is done for HTTP or HTTPS methods. 
	 * @param connection
	 * @param userName
	 * @param password
	 * @param requestMethod
	 * @param timeOut
	 * @param agentName
	 * @param isInput
	 * @param isOutput
	 * @param outputData
	 * @return connection
	 */
	public static CpcHttpConnection handleHttpAuthentication(CpcHttpConnection connection, String userName, String password, 
			String requestMethod, int timeOut, String agentName, boolean isInput, boolean isOutput, String outputData) {
		
		String authorizationResponse = "";
		URL url = null;

		try {
			url = connection.getURL();
			// First pass sends the request as is; a second pass with a new connection is made if the server asks for authentication
			for (boolean needAuthentication = true; ; ) {
				if (!needAuthentication) {
					// The first connection was disconnected at the end of the previous pass, so
					// the authorized request needs a new connection to the same URL.
					connection = Factories.getHttpClientFactory().newHttpConnection(url);
				}
				
				connection.setRequestMethod(requestMethod);
				
				if (timeOut > 0) {
					connection.setConnectTimeout(timeOut);
					connection.setReadTimeout(timeOut);
				}
				if (!TextUtils.isEmpty(agentName)) {
					connection.setRequestProperty("user-agent", agentName);
				}
				if (!TextUtils.isEmpty(authorizationResponse)) {
					connection.setRequestProperty("authorization", authorizationResponse);
				}
				
				connection.setDoInput(isInput);

				// If the caller has data to output
				if (isOutput) {
					connection.addRequestProperty("content-type", "application/x-www-form-urlencoded");
					connection.setDoOutput(true);
					// The body is written before connect() on each pass, so when authentication is
					// needed it is sent twice, once per connection.
					writeToOutputStream(connection.getOutputStream(),outputData);
				}
				
				connection.connect();

		    	if (!needAuthentication) {
		    		break;
		    	}
		    	
				// A null result covers three cases: no challenge header, an unknown scheme, or a
				// failure while building the header. In each case the first connection is returned
				// as it stands.
				authorizationResponse = getAuthorizationRequest(connection, userName, password);
				if (authorizationResponse == null) {
					break;
				}
				needAuthentication = false;
				connection.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including in the factory, is only logged, and whichever connection is
			// current is returned, possibly without having connected.
			Log.e(TAG, "", e);
		}
		return connection;
	}
 
	/**
	 * Handle HTTP authentication. 
	 * This is done for Broadworks methods that require SIP authentication. 
	 * @param connection
	 * @param authString
	 * @param userName
	 * @param password
	 * @param requestMethod
	 * @param agentName
	 * @return connection
	 */
	public static CpcHttpConnection handleHttpAuthenticationBW(CpcHttpConnection connection, String authString, String userName, String password, 
			String requestMethod, String agentName) {
		
		String authorizationResponse = "";
		URL url = null;

		try {
			url = connection.getURL();
			// First pass sends the request as is; it is repeated once on a new connection if the server asks for authentication
			for (boolean needAuthentication = true; ; ) {
				if (!needAuthentication) {
					connection = Factories.getHttpClientFactory().newHttpConnection(url);
				}
				
				connection.setRequestMethod(requestMethod);
			  	connection.setDoInput(true);

				// Use the supplied authorization header, if any
				if (!TextUtils.isEmpty(authorizationResponse)) {
					connection.setRequestProperty("authorization", authorizationResponse);
				} else if (!TextUtils.isEmpty(authString)) {
					connection.setRequestProperty("authorization", authString);
				}
				connection.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("content-type", "application/xml");
				connection.setRequestProperty("user-agent", agentName);
				
		    	connection.connect();

		    	if (!needAuthentication) {
		    		break;
		    	}
		    	
		    	authorizationResponse = getAuthorizationRequest(connection, userName, password);
				if (authorizationResponse == null) {
					break;
				} 		    	
				needAuthentication = false;
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return connection;
	}
	
	/**
	 * With useBasicAuthHeader set, this returns a standard Basic header. Otherwise it returns a
	 * BroadWorksSIP header that carries user:password and the BroadWorks account's SIP user name,
	 * each Base64-encoded. When there is no BroadWorks account it returns an empty string. The
	 * bytes are taken in the platform default charset.
	 */
	public static String getBWHTTPAuthHeader(boolean useBasicAuthHeader, String userName, String password) throws Exception {
		if (useBasicAuthHeader) {
			final String basicAuth = userName + ":" + password;
			return  HTTP_AUTHENTICATION_BASIC + " " + Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP);
						
			}
		else {
			Account account = BriaGraph.INSTANCE.getBroadWorksModule().getBroadWorksAccount();
			if (account != null) {
				String sipUserName = account.getStr(EAccountSetting.UserName);
				final String basicAuth = userName + ":" + password;
				return "BroadWorksSIP basic=\"" + Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP) 
						+ "\",sipUser=\"" + Base64.encodeToString(sipUserName.getBytes(), Base64.NO_WRAP) + "\"";
			}
		}
		return "";
	}
 
	/**
	 * Closing the PrintWriter also closes the connection's output stream, so nothing more can be
	 * written afterwards.
	 */
	public static void writeToOutputStream(OutputStream out, String data) {
		PrintWriter writer = new PrintWriter(out);
		writer.print(data);
		writer.flush();
		writer.close();
	}

	public static void readHttpHeader(CpcHttpConnection connection) throws IOException {
		Log.i(TAG, "status: " + connection.getResponseCode());
        Iterator<?> it = connection.getHeaderFields().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();
            Log.i(TAG, (String) pairs.getKey() + "=" + pairs.getValue()); 
        } 		
	}
	
	/**
	 * readLine drops the line terminators, so lines are joined with no separators. The result is
	 * only assigned after a complete read, so an IOException partway through returns an empty
	 * string. The stream is always closed.
	 */
	public static String readFromInputStream(InputStream is) {
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String str;
		String result = "";
		
		try {
			while((str = br.readLine()) != null) {
				sb.append(str);
			}
			result = sb.toString();
		} catch (IOException e) {
			Log.w(TAG, "Error reading InputStream");
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				Log.w(TAG, "Error closing InputStream");
			}
		} 		
		return result;
	}
	
	/**
	 * Returns a ready Authorization header value for the server's challenge. It returns null when
	 * there is no WWW-Authenticate header, when the scheme is neither Basic nor Digest (its
	 * challenge entry is then empty), or when building the header fails.
	 */
	public static String getAuthorizationRequest(CpcHttpConnection connection, String userName, String password) {
		String authorizationRequest = null;
		try {
			String header = connection.getHeaderField(AUTHENTICATE_RESPONSE_HEADER);
			if (header == null) {
				Log.d(TAG, "\"" + AUTHENTICATE_RESPONSE_HEADER + "\" header is not found");
				return null;
		    } else {
		    	Log.d(TAG, header);
		    }
		    	    
		    Map<String, String> mapParams = identifyAuthentication(header); 
		    URL url = connection.getURL();  
		    String challenge = mapParams.get("challenge");
		    
		    if (challenge.equals(HTTP_AUTHENTICATION_BASIC)) {
		    	
		    	final String basicAuth = userName + ":" + password;
				authorizationRequest = challenge + " " + Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP);
				
			} else if (challenge.equals(HTTP_AUTHENTICATION_DIGEST)) {

			    String methodName = mapParams.get("methodname");
			    if (TextUtils.isEmpty(methodName)) {
			    	// If the challenge does not name a method, the method already set on this
			    	// connection is hashed, so it must match the request that is actually sent.
			    	methodName = connection.getRequestMethod();
			    }
			    
				String realm = mapParams.get("realm");
				String qop = mapParams.get("qop");
				if (qop != null) {
					// When the server offers several options, such as "auth,auth-int", only the
					// first is used.
					qop = qop.split(",")[0].trim();
				}
				String digestUri = mapParams.get("uri");
				if (TextUtils.isEmpty(digestUri)) {
					digestUri = url.getPath();
				}
				String nonce = mapParams.get("nonce");
				String charset = mapParams.get("charset");
				if (TextUtils.isEmpty(charset)) {
					charset = "ISO-8859-1"; 
				}
				String algorithm = mapParams.get("algorithm");
				if (TextUtils.isEmpty(algorithm)) {
					algorithm = "MD5"; 
				}
				String opaque = mapParams.get("opaque");
				// The nonce count is always 1, written as "00000001", because each challenge is
				// answered once on a new connection.
				String nc = String.format(Locale.US, "%08x", 1);
				String cnonce = generateCnonce();
				// No body is hashed, so under auth-int the body hash is the digest of zero bytes.
				byte[] entityBody = null;
				String responseValue = getDigestResponseParam(userName, 
		    			password, realm, methodName, digestUri, nonce, qop, 
		    			nc, entityBody, cnonce, algorithm, charset);
		    	authorizationRequest = challenge + " username=\"" + userName + "\", " +
		    			"realm=\"" + realm + "\", " +
		    			"nonce=\"" + nonce + "\", " +
		    			"uri=\"" + digestUri + "\", " +
		    			"response=\"" + responseValue + "\"";
		    	if (qop != null) {
		    		authorizationRequest += ", qop=" + qop + 
		    			", nc=" + nc +
		    			", cnonce=\"" + cnonce + "\"";
		    	}
		    	authorizationRequest += ", algorithm=" + algorithm;
		    	
		    	if (opaque != null) {
		    		authorizationRequest += ", opaque=\"" + opaque + "\"";
		    	}
		    }
			Log.d(TAG, "authorization request prepared for challenge: " + challenge);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return authorizationRequest;
	}
	
	/**
	 * HA1 hashes username:realm:password and HA2 hashes method:uri, with ":" and the body hash
	 * appended under auth-int. With qop set, the response hashes HA1:nonce:nc:cnonce:qop:HA2.
	 * Without qop, it hashes HA1:nonce:HA2. Every hash is a lowercase hex string.
	 */
	private static String getDigestResponseParam(String username, String password, String realm, String methodName, String digestUri, String nonce, String qop, 
    		String nc, byte[] entityBody, String cnonce, String algorithm, String charset) throws NoSuchAlgorithmException {
		
        String ha1 = calculateMD5(username + ":" + realm + ":" + password, algorithm, charset);
		String a2 = methodName + ":" + digestUri;
	    String ha2 = calculateMD5(
	    		(qop != null) && qop.equals("auth-int") 
	    			? a2 + ":" + calculateMD5(entityBody, algorithm)
	    			: a2, 
	    		algorithm, charset);
		String serverDigestValue = ha1 + ":" + nonce + ":";
		if (qop == null) {
			serverDigestValue += ha2;
		} else {
			serverDigestValue += nc + ":" + cnonce + ":" + qop + ":" + ha2;
		}
		String digest = calculateMD5(serverDigestValue, algorithm, charset);
        return digest;
    }

	/**
	 * Despite its name, this uses whatever algorithm the challenge names, through MessageDigest.
	 * An unknown algorithm throws NoSuchAlgorithmException, which getAuthorizationRequest catches
	 * and logs. A null value hashes zero bytes.
	 */
	private static String calculateMD5(String value, String algorithm, String charset) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        if (value == null) {
	        return toHexString(md.digest());
        }
        
        byte[] data = null;
		try {
			data = value.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			// If the charset name is not supported, it falls back to the platform default encoding
			// and does not fail.
			data = value.getBytes();
		}
		data = md.digest(data);
	    return toHexString(data);
	}
	
	private static String calculateMD5(byte[] bytes, String algorithm) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algorithm);       
        if (bytes == null) {
        	return toHexString(md.digest());
        }
        byte[] data = md.digest(bytes);
	    return toHexString(data);
	}

	/**
	 * Returns the scheme under the key "challenge" plus each name=value pair of the header, with
	 * quotes stripped and keys kept case-sensitive. For a null header it returns an empty map.
	 */
	private static Map<String, String> identifyAuthentication(String header) {
		
		Map<String, String> mapParams = new HashMap<String, String>();
		String challenge = "";
	    if (header != null) {
	    	if (header.startsWith(HTTP_AUTHENTICATION_BASIC)) { 
	    		challenge = HTTP_AUTHENTICATION_BASIC;
	    	} else if (header.startsWith(HTTP_AUTHENTICATION_DIGEST)) { 
	    		challenge = HTTP_AUTHENTICATION_DIGEST;
	    	}
	    	
	    	// The lookahead splits only on commas followed by an even number of quotes, which
	    	// means commas outside quoted strings. For example, Digest realm="a,b", nonce="n"
	    	// yields realm=a,b and nonce=n.
	    	String[] routeParams = header.replace(challenge + " ", "").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
			mapParams.put("challenge", challenge);
			
			for (String param : routeParams) {
				// The limit of 2 keeps any '=' after the first inside the value, such as the
				// Base64 padding in a nonce.
				String[] nameValue = param.split("=", 2);
				mapParams.put(nameValue[0].trim(), nameValue[1].trim().replace("\"", ""));
			}
		}
		
		return mapParams;
	}

	/**
	 * Returns 16 lowercase hex digits, each drawn separately from RANDOM.
	 */
	private static String generateCnonce() {

		String cnonce = "";
		for (int i = 0; i < 16; i++) {
			cnonce += Integer.toHexString(RANDOM.nextInt(16)); 
		}
		return cnonce;
	}

    /**
     * Writes two lowercase hex characters per byte, high nibble first, so a 16-byte MD5 digest
     * becomes 32 characters.
     */
    private static String toHexString(byte[] data) {
    	int i = 0;
        char[] hex = new char[2*data.length];
    	for (byte b : data) {
            // The byte is sign-extended before the shift, so the mask is needed to keep the index
            // within 0-15. For example, 0xA3 (-93) gives indexes 10 and 3, which is "a3".
            hex[i++] = toHex[(b >> 4) & 0xf];
            hex[i++] = toHex[b & 0xf];
    	}
    	return new String(hex);		
	}
		
}
