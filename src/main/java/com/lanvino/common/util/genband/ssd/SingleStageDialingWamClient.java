/*
 * Requests an IMRN for a call over a REST interface. It builds a JSON imrnRequest body from the
 * realm, source and destination, PUTs it through WamClient to the user's imrn resource with
 * Basic-style credentials, and then reads the JSON reply into the caller's ImrnResponseDO. The
 * HTTP status decides the outcome: 200 returns normally, the listed error codes throw an Exception
 * carrying a localized message, and any other code also returns normally. Results reach the caller
 * only through the passed irdo, so it must be non-null.
 */
package com.lanvino.common.util.genband.ssd;

import android.content.Context;

import com.lanvino.common.R;
import com.lanvino.common.util.Base64;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.genband.WamClient;
import com.lanvino.common.util.genband.WamResponseDO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleStageDialingWamClient {
	
	private final static String TAG = "SingleStageDialingWamClient";		
	private final static int HTTP_STATUS_SUCCESSFUL_OK = 200;
	private final static int HTTP_STATUS_SUCCESSFUL_CREATED = 201;
	private final static int HTTP_STATUS_BAD_REQUEST = 400;
	private final static int HTTP_STATUS_UNAUTHORIZED = 401;
	private final static int HTTP_STATUS_FORBIDDEN = 403;
	private final static int HTTP_STATUS_NOT_FOUND = 404;
	private final static int HTTP_STATUS_NOT_METHOD_NOT_ALLOWED = 405;
	private final static int HTTP_STATUS_INTERNAL_SERVER_ERROR = 500;
	private final static int HTTP_STATUS_SERVICE_UAVAILABLE = 503;
	
	/*
	 * Returns nothing if the call was successfully placed. An exception thrown otherwise.
	 */	
	public static void placeCall(Context context, String userName, String password, String baseUrl, String realm, String sourceAddress, String destinationAddress, String sipIdentity, boolean immediateFailoverOnError, ImrnResponseDO irdo) throws Exception {
		String httpRequestBody = writeJsonImrnRequest(realm, sourceAddress, destinationAddress);
		
		String relativeUrlToUserIdentity;
		try {
			// The user name is URL-encoded so that characters such as a space or @ cannot break
			// the path; for "a b@c" the path ends in "/rest/version/1/user/a+b%40c/imrn".
			relativeUrlToUserIdentity = baseUrl + "/rest/version/1/user/" + URLEncoder.encode(userName, "UTF-8") + "/imrn";
		} catch (UnsupportedEncodingException e) {
			throw new Exception(e.getMessage());
		}
		
		WamResponseDO wrdo = WamClient.put(	context,
										httpRequestBody,
										relativeUrlToUserIdentity,
										baseUrl,
										getEncodedAuthorizationString(userName, password),
										sipIdentity,
										immediateFailoverOnError);
		
		// Parsing runs first because the 400 branch of processResponse reads the statusCode it
		// stores. It also means that a body which is not JSON, or which lacks imrnResponse, throws
		// the generic failure message before the HTTP status is examined.
		parseImrnResponse(context, wrdo, irdo);
		processResponse(context, wrdo, irdo);
	}
	
	/**
	 * Produces Base64 of "userName:password", the credential form used by HTTP Basic
	 * authentication; getBytes uses the platform default charset.
	 */
	private static String getEncodedAuthorizationString(String userName, String password) {
		// Construct domain user
		String domainUser = userName + ":" + password;
		return Base64.encodeBytes(domainUser.getBytes());			
	}
		
	/*{
		"imrnRequest":
	    {
		    "realm": (string)
		    "sourceAddress" : (string)
		    "destinationAddress" : (string)
		  }
	  }*/
	private static String writeJsonImrnRequest(String realm, String sourceAddress, String destinationAddress) throws Exception {			
		JSONObject json = new JSONObject();
		try {
			JSONObject imrnRequest = new JSONObject();
			json.put("imrnRequest", imrnRequest);
			
			imrnRequest.put("realm", realm);	
			imrnRequest.put("sourceAddress", sourceAddress);
			imrnRequest.put("destinationAddress", destinationAddress);						
		}
		catch (JSONException e) {
			throw new Exception(e.getMessage());
		}
		
		return json.toString();
	}

	private static void parseImrnResponse(Context context, WamResponseDO wrdo, ImrnResponseDO irdo) throws Exception {
		JSONObject response;
		try {
			JSONObject jsonResponse = new JSONObject(wrdo.getBody());	
			
			// The HTTP status is copied before the nested object is read, so it is recorded even
			// if imrnResponse or statusCode is missing.
			irdo.setHttpStatusCode(wrdo.getHttpStatusCode());
			
			response = jsonResponse.getJSONObject("imrnResponse");				
			irdo.setStatusCode(response.getInt("statusCode"));
		}
		catch (JSONException e) {
			throw new Exception(context.getString(R.string.tTheOperationCouldnotBeCompleted));
		}
		
		try {
			// The imrn field is optional: when the response lacks it, the JSONException is
			// swallowed and irdo keeps whatever imrn it already had.
			irdo.setImrn(response.getString("imrn"));
		}
		catch (JSONException je) {} //ignore
	}

	
	private static void processResponse(Context context, WamResponseDO wrdo, ImrnResponseDO irdo) throws Exception{
		String message;
		
		switch (wrdo.getHttpStatusCode()) {
			case HTTP_STATUS_SUCCESSFUL_OK:
				return;
				
			// Both 401 and 403 throw; each also logs a second, more detailed localized text that
			// is not part of the thrown message.
			case HTTP_STATUS_UNAUTHORIZED: //401
				message = context.getString(R.string.tUnauthorized);
				Log.w(TAG, context.getString(R.string.tDeviceAuthenticationIsNotSupported));
				throw new Exception(message);
			
			case HTTP_STATUS_FORBIDDEN: //403
				message = context.getString(R.string.tUsernameOrPasswordIsIncorrect);
				Log.d(TAG, context.getString(R.string.tAuthenticationFailed));				
				throw new Exception(message);
			
			case HTTP_STATUS_NOT_FOUND: //404
				message = context.getString(R.string.tNotFound);
				Log.w(TAG, context.getString(R.string.tUriNotSyntacticallyValidRestApiRequest));
				throw new Exception(message);
							
			case HTTP_STATUS_NOT_METHOD_NOT_ALLOWED: //405
				message = context.getString(R.string.tMethodNotAllowed);
				Log.w(TAG, context.getString(R.string.tHttpMethodOtherThanPost));
				throw new Exception(message);
				
			case HTTP_STATUS_BAD_REQUEST: //400
				message = context.getString(R.string.tBadRequest);
				// For a 400, the server's statusCode refines the message; for example, statusCode
				// 5 yields the insufficient-info text, while 0 or any unlisted code keeps the
				// generic bad-request text.
				switch (irdo.getStatusCode()) {
				case 0: 
					break;
				case 5: 
					message = context.getString(R.string.tInsufficientInfo);
					break;
				case 7: 
					message = context.getString(R.string.tMalformedClientId);
					break;
				case 9: 
					message = context.getString(R.string.tDbException);
					break;
				case 27: 
					message = context.getString(R.string.tAuthorizationFailure);
					break;
				case 8: 
					message = context.getString(R.string.tMalformedVersion);
					break;
				case 35: 
					message = context.getString(R.string.tServiceNotAuthorized);
					break;
				case 37: 
					message = context.getString(R.string.tInvalidParameterValue);
					break;
				}
				
				Log.w(TAG, message);
				throw new Exception(message);				
				
			case HTTP_STATUS_INTERNAL_SERVER_ERROR: //500
				message = context.getString(R.string.tInternalServerError);
				Log.w(TAG, message);
				throw new Exception(message);
				
			case HTTP_STATUS_SERVICE_UAVAILABLE://503
				message = context.getString(R.string.tServiceUnavailable);
				Log.w(TAG, context.getString(R.string.tComponentsWithinServerAreUnableToCommunicateCorrectly));
				throw new Exception(message);
				
			// Statuses not listed here, 201 among them, fall through and return without an
			// exception, the same as 200.
			default:
				break;
		}		
	}
}
