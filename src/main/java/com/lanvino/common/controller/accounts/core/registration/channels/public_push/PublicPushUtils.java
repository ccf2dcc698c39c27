/*
 * Builds the JSON request strings sent to the push server for subscribe, unsubscribe,
 * network-deregistered, account update, account delete and test push. post sends any of these
 * strings. When the PushServerDataKey setting is non-empty, post AES-encrypts the outgoing body
 * with encryptBody and decrypts the reply with decryptBody, and both use the same hex key
 * decoding. Helper methods derive the account UUID, an 18-character test push ID and a user agent
 * that is cached in a static field. getErrorString turns server error codes into text.
 */
package com.lanvino.common.controller.accounts.core.registration.channels.public_push;

import android.content.Context;
import android.text.TextUtils;

import com.lanvino.common.controller.accounts.core.AccountData;
import com.lanvino.common.controller.accounts.core.utils.AccountsLog;
import com.lanvino.common.controller.settings.EAccountSetting;
import com.lanvino.common.controller.settings.ESetting;
import com.lanvino.common.controller.settings.ISettings;
import com.lanvino.common.controller.settings.ISettingsReader;
import com.lanvino.common.controller.settings.branding.EPublicPushType;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.modules.BriaGraph;
import com.lanvino.common.util.Base64;
import com.lanvino.common.util.LocalString;
import com.lanvino.common.util.Utils;
import com.lanvino.common.util.http.v2.CpcHttpConnection;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Useful methods for building JSON requests, sending/receiving to push server, etc.
 */
public class PublicPushUtils
{
	private static final String TAG = "PublicPushUtils"; 

	/**
	 * Status values callers can compare with PostResponse.responseCode; post itself returns the
	 * raw HTTP status, or -1 after any exception.
	 */
	static final int POST_SUCCESS = 200;
	static final int POST_FAILURE = 400;

	/**
	 * Push server error codes, each given a text by getErrorString; any other value maps to
	 * "Failure".
	 */
	static final int MALFORMED_REQUEST = 1001;
	static final int MISSING_PARAM = 1002;
	static final int INVALID_PARAM = 1003;
	static final int INVALID_PARAM_VALUE = 1004;
	static final int ACCOUNT_NOT_FOUND = 1005;
	static final int APP_ID_NOT_FOUND = 1006;
	static final int SERVER_UNAVAILABLE = 2001;
	static final int SERVER_MISCONFIG = 2002;
	static final int MISSING_CREDENTIAL = 2003;

	/**
	 * Used for both the connect timeout and the read timeout of every post.
	 */
	private static final int PUSH_HTTP_CONNECTION_TO_MS = 30000; // 30 secs
	/**
	 * Sent as delayInSeconds in the test push request.
	 */
	private static final int PUSH_TEST_DELAY_SECONDS = 16;
	
	/**
	 * Used only by getTestPushID to pick characters.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Filled on the first getUserAgent call and returned unchanged afterwards, so later changes to
	 * the user agent settings do not reach it.
	 */
	private static String sUserAgent;

	/**
	 * Result of post: the HTTP status and the reply body, decrypted when encryption is on. A code
	 * of -1 with an empty body means an exception was caught. The body can be null when decryption
	 * fails.
	 */
	public static class PostResponse
	{
		public int responseCode;
		public String response;
		
		PostResponse(int respCode, String resp) {
			responseCode = respCode;
			response = resp;
		}
	}
	static String buildJsonSubscribeRequest(AccountData account, String instanceId, String appId, String notificationAddress, boolean fIsNotificationAddressToken,
										    int sipTransport, boolean ignoreTlsCertValidation)
	{
		// The instance id is wrapped as a URN, e.g. id "x" becomes "<urn:uuid:x>".
		String joSipInstance = "<urn:uuid:" + instanceId + ">";
		
		JSONObject jo = new JSONObject();
		JSONObject topLevel = new JSONObject();
		try {
			jo.put("publicPushRequest",topLevel);
			
			topLevel.put("method", "subscribe");
			// Reads the stored PushAccountUUID setting directly; getAccountUUID is not called
			// here.
			topLevel.put("accountUUID",account.getStr(EAccountSetting.PushAccountUUID));
			
			topLevel.put("pushType","gcm");

			topLevel.put("applicationId", appId);
			topLevel.put("token",notificationAddress);
			topLevel.put("sipInstance", joSipInstance);
			// 3 = TCP
			// 4 = TLS
			// anything else is sent as UDP
			
			String transport = "UDP";
			// sipTransport is consulted only when the address is a token. For example, 4 with the
			// flag true gives "TLS", while 4 with the flag false stays "UDP".
			if(fIsNotificationAddressToken){
				if (sipTransport == 4) {
					transport = "TLS";
				} else if (sipTransport == 3) {
					transport = "TCP";
				}				
			}

			topLevel.put("sipTransport", transport);
			topLevel.put("ignoreTlsCertVerify", ignoreTlsCertValidation);
		
		} catch (JSONException e) {
			AccountsLog.e(TAG,"buildJsonSubscribeRequest - error generating JSON string: "+e.getMessage());
		}
		
		// On a JSONException the partly filled object is still serialized and returned, so callers
		// always get a string.
		return jo.toString();
	}
	
	/**
	 * Only the method and the account UUID are sent; no token or application id.
	 */
	static String buildJsonUnsubscribeRequest(AccountData account)
	{
		JSONObject jo = new JSONObject();
		JSONObject topLevel = new JSONObject();
		try {
			jo.put("publicPushRequest",topLevel);
			
			topLevel.put("method", "unsubscribe");
			topLevel.put("accountUUID",account.getStr(EAccountSetting.PushAccountUUID));
		
			
		} catch (JSONException e) {
			AccountsLog.e(TAG,"buildJsonUnsubscribeRequest - error generating JSON string: "+e.getMessage());
		}
		
		return jo.toString(); 
	}
	
	/**
	 * Same shape as the unsubscribe request, differing only in the method name.
	 */
	static String buildJsonNetworkDeregisteredRequest(AccountData account) {
		JSONObject jo = new JSONObject();
		JSONObject topLevel = new JSONObject();
		try {
			jo.put("publicPushRequest",topLevel);
			
			topLevel.put("method", "networkDeregistered");
			topLevel.put("accountUUID",account.getStr(EAccountSetting.PushAccountUUID));
		
			
		} catch (JSONException e) {
			AccountsLog.e(TAG,"buildJsonNetworkDeregisteredRequest - error generating JSON string: "+e.getMessage());
		}
		
		return jo.toString(); 
	}
	
	/**
	 * Builds the updateAccount request that carries the SIP credentials and push options for the
	 * account. The password and private key placed here are masked by post only in its log line,
	 * not in what it sends.
	 */
	static String buildJsonCreateRequest(AccountData account, String appId, ISettings<ESetting> settings, Context mContext) {
		String displayName = account.getStr(EAccountSetting.UserName);
		String authPassword = account.getStr(EAccountSetting.Password);
		String domain = account.getStr(EAccountSetting.Domain);
		String outProxy = account.getStr(EAccountSetting.SipProxy);
		
		String authName;

		if(account.getBool(EAccountSetting.AuthNameUseMAC))
		{
			// With AuthNameUseMAC set, the Wi-Fi MAC address replaces the configured auth name.
			authName = Utils.System.getWifiMacAddressHon(mContext, 200);
		}
		else 
		{
			authName = account.getStr(EAccountSetting.AuthName);
		}
		
		// The outbound proxy is resolved in order: SipProxy, then OutProxy, then "sip:" plus the
		// domain. For example, both empty and domain "d" gives "sip:d".
		if(TextUtils.isEmpty(outProxy))
		{
			outProxy = account.getStr(EAccountSetting.OutProxy);
		}	
		
		JSONObject jo = new JSONObject();
		try {
			
			// Add the top-level tag.
			JSONObject topLevel = new JSONObject();
			jo.put("accountRequest",topLevel);
			
			topLevel.put("method","updateAccount");
			topLevel.put("accountUUID",account.getStr(EAccountSetting.PushAccountUUID));
			topLevel.put("applicationId",appId);
			topLevel.put("username",displayName);
			topLevel.put("domain",domain);
			
			topLevel.put("outboundProxy",TextUtils.isEmpty(outProxy)?"sip:"+domain:outProxy);
			topLevel.put("password",authPassword);
			
			// An empty auth name falls back to the user name.
			topLevel.put("authUser",TextUtils.isEmpty(authName)?displayName:authName);

			// Convert our mode to a string that the push server understands.
			EPublicPushType mode = account.getEnum(EAccountSetting.PublicPushMode, EPublicPushType.class);
			// publicPushSingleRegistration is written only for these four modes; any other mode
			// leaves it out.
			if ((mode == EPublicPushType.DualAlternate) || (mode == EPublicPushType.DualPersistent)) {
				topLevel.put("publicPushSingleRegistration", false);
			} else if ((mode == EPublicPushType.SingleAlternate) || (mode == EPublicPushType.SingleTakeover)) {
				topLevel.put("publicPushSingleRegistration", true);
			}
			
			// getRestApiName is called on every mode, including those that set no
			// single-registration flag.
			topLevel.put("publicPushRegistrationMode",mode.getRestApiName());			
				
			
			topLevel.put("publicPushNatEmulation",account.getBool(EAccountSetting.NatEmulation));
			topLevel.put("publicPushInsertRInstance",account.getBool(EAccountSetting.PublicPushInsertRInstance));
			topLevel.put("publicPushDisableHashToken",account.getBool(EAccountSetting.PublicPushDisableHashToken));
			topLevel.put("publicPushAutoSend180",account.getBool(EAccountSetting.PublicPushAutoSend180));
			topLevel.put("publicPushDisableOverrideDomain",account.getBool(EAccountSetting.PublicPushDisableOverrideDomain));
			
			topLevel.put("publicPushRegistrationRefresh",account.getInt(EAccountSetting.PublicPushRegistrationRefresh));

			topLevel.put("preferPAssertedIdentity",account.getBool(EAccountSetting.PreferPAssertedIdentity));

			// Pass MTLS client cert/key if supplied
			String mtlsClientCertificatePEM = account.getStr(EAccountSetting.MTLSClientCertificatePEM);
			String mtlsClientPrivateKeyPEM = account.getStr(EAccountSetting.MTLSClientPrivateKeyPEM);
			// The certificate and the key are sent only as a pair. Each newline becomes the two
			// characters backslash and n, and JSON serialization then escapes that backslash as
			// well.
			if (!TextUtils.isEmpty(mtlsClientCertificatePEM) && !TextUtils.isEmpty(mtlsClientPrivateKeyPEM) ) {
				topLevel.put("mtlsClientPrivateKeyPEM", mtlsClientPrivateKeyPEM.replace("\n", "\\n"));
				topLevel.put("mtlsClientCertificatePEM", mtlsClientCertificatePEM.replace("\n", "\\n"));
			}

			// Here, we're looking for custom capabilities set in the config XML. Form is a list of arrays, where
			// the first entry is the capability name and the second is its value. Example:
			//
			// <custom_capabilities>
			//	   <item>
			//	       <string>my custom capability</string>
			//	       <string>my custom value</string>
			//	   </item>
			// </custom_capabilities>
			List<String[]> capabilities = account.getList(EAccountSetting.CapabilityList, String[].class);
			if (capabilities != null) {
				JSONObject capabilityObject = new JSONObject();
				// A capability is kept only when its array has a non-empty name at index 0 and a
				// non-empty value at index 1. Shorter arrays and empty strings are skipped. A
				// repeated name replaces the earlier value, because JSONObject.put overwrites.
				for (String[] capability: capabilities) {
					String capabilityName = (capability.length > 0 && !TextUtils.isEmpty(capability[0])) ? capability[0]  : null;
					String capabilityValue = (capability.length > 1 && !TextUtils.isEmpty(capability[1])) ? capability[1] : null;
					
					if (capabilityName != null && capabilityValue != null)
					{
						capabilityObject.put(capabilityName, capabilityValue);
					}
				}
				// The capabilities object is attached only when at least one pair survived the
				// filter.
				if(capabilityObject.length()> 0) {
					topLevel.put("capabilities", capabilityObject);
				}
			}

			// The user agent is included only when SendPushUserAgent is set, and it comes from the
			// cache in getUserAgent.
			if (settings.getBool(ESetting.SendPushUserAgent)) {
				topLevel.put("userAgent", getUserAgent(settings, mContext));
			}
			
			topLevel.put("callBlockAnonymous", BriaGraph.INSTANCE.getCallBlockingHelper().isAnonymousBlockCallEnabled());
			
			
		} catch (JSONException e) {
			AccountsLog.e(TAG,"Error parsing JSON request: "+e.getMessage());
		}
		return jo.toString();
	}
	
	static String buildJsonDeleteRequest(AccountData account, boolean fErasePushAccount)
	{
		/* 
		<accountRequest>
			<method>deleteAccount</method>
			<accountUUID>...</accountUUID>
			<reason>normalClearing</reason>
		</accountRequest>
		*/
		
		JSONObject jo = new JSONObject();
		try {
	
			// Add the top-level tag.
			JSONObject topLevel = new JSONObject();
			jo.put("accountRequest",topLevel);
			
			topLevel.put("method","deleteAccount");
			topLevel.put("accountUUID", account.getStr(EAccountSetting.PushAccountUUID));
			// true means the push account is erased ("normalClearing"); false reports
			// "networkDeregistered".
			String reason = (fErasePushAccount) ? "normalClearing" : "networkDeregistered";
			topLevel.put("reason",reason);
			
		} catch (JSONException e) {
			AccountsLog.e(TAG,"Error parsing JSON request: "+e.getMessage());
		}
		return jo.toString();
	}
	
	static String buildJsonTestObject(AccountData account, String appId, String token, String testPushID)
	{
		JSONObject jo = new JSONObject();
		try {
			
			// {"publicPushRequest":{"method":"testPush","accountUUID":"...","applicationId":"<appId>","pushType":"gcm","testPushID":"...","delayInSeconds":16}}
			
			// Add the top-level tag.
			JSONObject topLevel = new JSONObject();
			jo.put("publicPushRequest",topLevel);
			
			topLevel.put("method","testPush");
			topLevel.put("accountUUID",account.getStr(EAccountSetting.PushAccountUUID));
			topLevel.put("applicationId",appId);
			topLevel.put("token",token);
			topLevel.put("pushType","gcm");
			topLevel.put("testPushID",testPushID);
			// Asks the server to delay the test push by PUSH_TEST_DELAY_SECONDS; testPushID lets
			// the caller match the push that arrives.
			topLevel.put("delayInSeconds",PUSH_TEST_DELAY_SECONDS);
		
			
		} catch (JSONException e) {
			AccountsLog.e(TAG,"Error parsing JSON request: "+e.getMessage());
		}
		return jo.toString();
	}
	
	/**
	 * Returns an 18 character random string for use as a test push key.
	 */
	static String getTestPushID() {
		StringBuilder value = new StringBuilder();
		while (value.length()<18) {
        	// nextFloat is in [0,1), so after truncation the index runs from 0 to 35 over the 36
        	// characters. For example, 0.5 gives index 18, which is 'S'.
        	value.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt((int)(RANDOM.nextFloat() * 36)));
		}
		return value.toString();
	}

	/**
	 * Accounts are communicated to push server using an UUID. This method returns the UUID, or if it does not
	 * exist creates one based on the device serial number.
	 *  
	 * @return uniquely identifying UUID string for this device
	 */
	static String getAccountUUID(AccountData account) {
		String uuid = account.getStr(EAccountSetting.PushAccountUUID);
		
		// A stored non-empty UUID is returned as is. Otherwise a name-based UUID is computed and
		// returned but not saved by this method.
		if (TextUtils.isEmpty(uuid)) {
			// build the UUID from the device serial number, user name and domain
			String serialNumber = Utils.System.getDeviceId(BriaGraph.application);

			AccountsLog.d(TAG, "Acc "+account.getStr(EAccountSetting.AccountName)+" creating UUID, sn: "+ serialNumber);
			
			String id = serialNumber + account.getStr(EAccountSetting.UserName) + "@" + account.getStr(EAccountSetting.Domain);
			
        	// nameUUIDFromBytes is deterministic, so the same serial number, user name and domain
        	// always give the same UUID. getBytes uses the platform default charset.
        	uuid = UUID.nameUUIDFromBytes(id.getBytes()).toString();
		}
		
		return uuid;
	}

	static String getUserAgent(ISettings<ESetting> settings, Context mContext) {
		// Built once. The SipUserAgent setting is passed through getBrandedString, and a non-empty
		// prefix is joined with one space, e.g. prefix "P" and agent "A" give "P A".
		if (sUserAgent == null) {
			sUserAgent = settings.getStr(ESetting.SipUserAgent);
			sUserAgent = LocalString.getBrandedString(mContext, sUserAgent);
			
			if (!TextUtils.isEmpty(settings.getStr(ESetting.SipUserAgentPrefix))) {
				sUserAgent = settings.getStr(ESetting.SipUserAgentPrefix) + " " + sUserAgent;
			}
			AccountsLog.d(TAG, "Push user agent: " + sUserAgent);
		}
		return sUserAgent;
	}
	
	/**
	 * Posts a given json body (in String form) to a specified push server (given by url). Authentication is
	 * used if accessToken is not empty.
	 * @param url
	 * @param accessToken
	 * @param jsonBody
	 * @param settings
	 * @return
	 */
	public static PostResponse post(String url, String accessToken, String jsonBody, ISettingsReader<ESetting> settings) 
	{	
		CpcHttpConnection conn = null;
		String responseStr = "";
		
		try {
			String encryptionKey = settings.getStr(ESetting.PushServerDataKey);
			// Encryption is switched on only by a non-empty PushServerDataKey setting; the same
			// key is used to decrypt the reply.
			boolean useEncryption = !TextUtils.isEmpty(encryptionKey);
			
			AccountsLog.d(TAG, "Sending push request to: "+url);
			
			URL destURL = new URL(url);
			conn = Factories.getHttpClientFactory().newHttpConnection(destURL);

			// check if we need custom certificate validation
			conn.setCustomCpcCertValidation(settings.getBool(ESetting.VerifyHttpsCert)==false, 
				settings.getList(ESetting.PushSslPublicKeys, String.class), 
				settings.getBool(ESetting.PushStrictSslCertPinning));	
			
			// Redirects are not followed, so a 3xx status comes back to the caller as
			// responseCode.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("POST");
			
			if (!TextUtils.isEmpty(accessToken)) {
				// The token is sent exactly as given after "Basic "; no encoding is done here.
				conn.setRequestProperty("Authorization", "Basic " + accessToken);
			}
			conn.setDoOutput(true);
		    conn.setDoInput(true);
		    // The content type tells the server whether the body is the encrypted Base64 form or
		    // plain JSON.
		    if (useEncryption) {
		    	conn.setRequestProperty("Content-Type", "application/x-cpon");
		    	conn.setRequestProperty("Accept", "application/x-cpon");
		    } else {
		    	conn.setRequestProperty("Content-Type", "application/json");
		    	conn.setRequestProperty("Accept", "application/json");
		    }

	        conn.setConnectTimeout(PUSH_HTTP_CONNECTION_TO_MS);
	        conn.setReadTimeout(PUSH_HTTP_CONNECTION_TO_MS);

		    // Obfuscate the password and client private key if we find them.
		    try{
		    	// The masked values go into a separate parsed copy used only for logging; jsonBody
		    	// itself is unchanged. Bodies without an accountRequest object throw here and are
		    	// logged as they are.
		    	JSONObject obsJsonBody = new JSONObject(jsonBody);
		    	JSONObject obsJsonAccount = obsJsonBody.getJSONObject("accountRequest");
		    	if(obsJsonAccount.has("password")) {
		    		obsJsonAccount.put("password", "****");
		    	}
		    	if(obsJsonAccount.has("mtlsClientPrivateKeyPEM")) {
		    		obsJsonAccount.put("mtlsClientPrivateKeyPEM", "****");
		    	}
		    	
		    	AccountsLog.d(TAG, "Adding body to server request: " + obsJsonBody.toString());
		    	
		    }catch(JSONException jsonEx){
		    	// No account request in the body, nothing to hide.
		    	AccountsLog.d(TAG, "Adding body to server request: " + jsonBody);
		    }

			if (useEncryption){
				jsonBody = encryptBody(jsonBody, encryptionKey);
			}
			// When encryptBody fails it returns null. Fixed-length mode is then skipped and "{}"
			// is sent instead.
			if(jsonBody != null) {		// encryptBody returns null on failure, "{}" is sent instead
				// The length is counted in bytes with the same getBytes call used for writing, so
				// it matches what is written.
				conn.setFixedLengthStreamingMode(jsonBody.getBytes().length);
			}
			OutputStream outStream = new BufferedOutputStream(conn.getOutputStream());
			
			if(jsonBody == null)
				jsonBody = "{}";
			outStream.write(jsonBody.getBytes());
			outStream.flush();
			outStream.close();
			
			int responseCode = conn.getResponseCode();
		
			AccountsLog.d(TAG, conn.getResponseCode()+" : "+conn.getResponseMessage());
			StringBuilder responseTotal = new StringBuilder(35);
			// Statuses below 400 are read from the input stream and others from the error stream.
			// Lines are joined without separators.
			InputStream responseStream = (responseCode < 400)? conn.getInputStream() : conn.getErrorStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(responseStream));

			String line;

			while((line = in.readLine()) != null) {
				responseTotal.append(line);
			}

			in.close();
			responseStr = responseTotal.toString();
			if (useEncryption) {
				// decryptBody returns null when decryption fails, and that null becomes the
				// response.
				responseStr = decryptBody(responseStr, encryptionKey);
			}
			
			AccountsLog.d(TAG, "Payload from the server = " + responseStr);

			return new PostResponse(responseCode, responseStr);
		
		} 
		catch (Exception e) 
		{
			AccountsLog.e(TAG,"Exception trying to post - "+e.toString());
			// Any failure while connecting, writing, reading or decrypting ends up here as code -1
			// with an empty body.
			return new PostResponse(-1, "");
		}finally 	
		{
			if(conn != null) {
				AccountsLog.d(TAG, "Push request - Closing connection.");
				// The finally block disconnects on success and on failure alike.
				conn.disconnect();
			}
		}
	}

	/**
	 * Output is Base64 of a fresh random 16-byte IV followed by the AES-CBC ciphertext. For
	 * example, a 20-byte body pads to 32 bytes, giving 48 combined bytes and 64 Base64 characters.
	 * A key that does not decode to 16, 24 or 32 bytes, bad hex, or any other exception makes the
	 * result null.
	 */
	public static String encryptBody(String body, String key)
	{
		String result = null;
		try {		
			// Generate IV
			SecureRandom random = new SecureRandom();
			byte iv[] = new byte[16]; // Must be 16 bytes for AES
			random.nextBytes(iv);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			
			// Instantiate key
			SecretKeySpec kspec = new SecretKeySpec(hexStringToByteArray(key), "AES");
			
			// Get cipher instance
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			
			// Initialize the cipher for encryption
			cipher.init(Cipher.ENCRYPT_MODE, kspec, ivSpec);

			byte[] encrypted = cipher.doFinal(body.getBytes());

			byte[] combined = new byte[iv.length + encrypted.length];
			System.arraycopy(iv,0,combined,0,iv.length);
			System.arraycopy(encrypted,0,combined,iv.length,encrypted.length);

			result = Base64.encodeBytes(combined);
		} catch(Exception e) {
			AccountsLog.e(TAG, 
					"encryptBody - Exception: " + e);
		}
		return result;
	}

	/**
	 * Reverses encryptBody: after Base64 decoding, the first 16 bytes are the IV and the rest is
	 * the ciphertext. Input shorter than 16 bytes, a bad key or bad padding makes the result null.
	 */
	public static String decryptBody(String body, String key)
	{
		String result = null;
		try {	
			byte[] data = Base64.decode(body);
			
			// Get IV
			IvParameterSpec ivSpec = new IvParameterSpec(data, 0, 16);
			
			// Instantiate key
			SecretKeySpec kspec = new SecretKeySpec(hexStringToByteArray(key), "AES");			
			
			// Get cipher instance
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			
			// Initialize the cipher for decryption
			cipher.init(Cipher.DECRYPT_MODE, kspec, ivSpec);
			byte[] decrypted = cipher.doFinal(data, 16, data.length - 16);

			result = new String(decrypted);
		} catch(Exception e) {
			AccountsLog.e(TAG, 
					"decryptBody - Exception: " + e);
		}
		return result;
	}

	/**
	 * Converts two hex digits per byte, e.g. "0aff" gives {0x0a, (byte)0xff}. byteValue wraps
	 * values above 127, so ff becomes -1.
	 */
	private static byte[] hexStringToByteArray(String s) {
	    int len = s.length() / 2;
	    byte[] data = new byte[len];
	    for (int i = 0; i < len; i++) {
	        data[i] = Integer.valueOf(s.substring(i * 2, i * 2 + 2), 16).byteValue();
	    }
	    return data;
	}
	
	/**
	 * Return an error string per the Push Server REST API documentation. 
	 * @param errorCode
	 * @return
	 */
	static String getErrorString(int errorCode) {
		// Codes outside the listed constants, including HTTP statuses, keep the default "Failure".
		String errorStr = "Failure"; 
		switch (errorCode) {
		case MALFORMED_REQUEST : 
			errorStr = "Malformed request";
			break;
		case MISSING_PARAM :
			errorStr = "Missing param";
			break;
		case INVALID_PARAM :
			errorStr = "Invalid param";
			break;
		case INVALID_PARAM_VALUE :
			errorStr = "Invalid param value";
			break;
		case ACCOUNT_NOT_FOUND :
			errorStr = "Account not found";
			break;
		case APP_ID_NOT_FOUND :
			errorStr = "App ID not found";
			break;
		case SERVER_UNAVAILABLE :
			errorStr = "Server Unavailable";
			break;
		case SERVER_MISCONFIG :
			errorStr = "Server Misconfig";
			break;
		case MISSING_CREDENTIAL :
			errorStr = "Missing Credentials";
			break;
		}
		return errorStr; 
	}
}
