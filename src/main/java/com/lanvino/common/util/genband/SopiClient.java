/*
 * Sends one SOAP 1.1 request through ksoap2 and returns the parsed response. The short call
 * overload wraps an empty request for the method in a new envelope and delegates to the full
 * overload. The full overload adds HTTP Basic auth, User-Agent and keep-alive headers, puts a
 * version element and a locale element in the SOAP header, sets the certificate-check flag on the
 * validation manager, and then posts with HttpTransportSE. getProperty reads one field of a
 * response object as a string.
 */
package com.lanvino.common.util.genband;

import android.content.Context;
import android.util.Base64;

import com.lanvino.common.util.AndroidUtils;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.https.BriaSslCertValidationManager;

import java.util.ArrayList;
import java.util.List;

import org2.ksoap2.HeaderProperty;
import org2.ksoap2.SoapEnvelope;
import org2.ksoap2.serialization.SoapObject;
import org2.ksoap2.serialization.SoapSerializationEnvelope;
import org2.ksoap2.transport.HttpTransportSE;
import org2.kxml2.kdom.Element;
import org2.kxml2.kdom.Node;

public class SopiClient {
	
	static final String LOG_TAG = "SopiClient";
	
	public static Object call(Context ctx, String nameSpace,  
			String methodName, String userName, String password, String wsdlUrl, String soapAction,
			String httpUserAgent, boolean ignoreSopiCertVerify) throws Exception {
		
		// The request carries no properties, so callers that need arguments must build their own
		// envelope and use the other overload.
		SoapObject request = new SoapObject(nameSpace, methodName);

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		return call( ctx, envelope, nameSpace, methodName, userName, password, wsdlUrl, soapAction, httpUserAgent, ignoreSopiCertVerify);
	}
	
	/**
	 * Any headerOut already on the envelope is replaced by the two elements built here; the call
	 * blocks on the network and lets transport and SOAP exceptions propagate to the caller.
	 */
	public static Object call(Context ctx, SoapSerializationEnvelope envelope, String nameSpace, 
			String methodName, String userName, String password, String wsdlUrl, String soapAction,
			String httpUserAgent, boolean ignoreSopiCertVerify) throws Exception {

		List<HeaderProperty> headers = new ArrayList<HeaderProperty>();
		String authorizationString = getEncodedAuthorizationString(userName, password);
		headers.add(new HeaderProperty("Authorization", "Basic " + authorizationString));
		headers.add(new HeaderProperty("User-Agent", httpUserAgent));
		headers.add(new HeaderProperty("Connection", "keep-alive"));

		envelope.headerOut = new Element[2];
		envelope.headerOut[0] = buildSopiVersionHeader(nameSpace);
		envelope.headerOut[1] = buildSopiLocaleHeader(ctx, nameSpace);
		
		// Neither the password nor the encoded credentials are logged, only their lengths, with
		// "blank" when the password is null.
		Log.d(LOG_TAG,
				  " nameSpace=" + nameSpace 
				+ "\n methodName=" + methodName 
				+ "\n userName=" + userName 
				+ "\n password=" + (password==null?"blank" : password.length() + " characters")
				+ "\n authorizationString=" + authorizationString.length() + " characters"
				+ "\n wsdlUrl=" + wsdlUrl 
				+ "\n soapAction=" + soapAction 
				+ "\n httpUserAgent=" + httpUserAgent
				+ "\n ignoreSopiCertVerify=" + ignoreSopiCertVerify
				);

        // This static flag is written on every call, before the transport is created, so each
        // request overwrites the value set by the previous one.
        BriaSslCertValidationManager.setIgnoreSopiCertVerify(ignoreSopiCertVerify);
		HttpTransportSE transport = new HttpTransportSE( wsdlUrl );
		transport.call(soapAction, envelope, headers);
		
		// Read only after transport.call has filled in the envelope's body.
		return envelope.getResponse();
	}
	
	/**
	 * Builds the Base64 value of a Basic authorization header from user name and password.
	 */
	private static String getEncodedAuthorizationString(String user, String password) {
		// Concatenation turns a null part into "null", getBytes uses the platform default charset,
		// and NO_WRAP keeps the result on one line; for example, user a with password b gives
		// "a:b", which encodes as "YTpi".
		String user_and_password = user + ":" + password;
		return Base64.encodeToString(user_and_password.getBytes(), Base64.NO_WRAP);
	}
	
	/**
	 * Builds the SOPI version header.
	 * <p>
	 * Example of what is generated:
	 * 
	 * <pre>
	 * {@code
	 * <version> 
	 *  <SOPI>1.0</SOPI> 
	 * </version>
	 * }
	 * </pre>
	 */
	private static Element buildSopiVersionHeader(String nameSpace) {
		Element versionElement = new Element().createElement(nameSpace, "version");
		Element subVersionElement = new Element().createElement(nameSpace, "SOPI");
		subVersionElement.addChild(Node.TEXT, "1.0");
		versionElement.addChild(Node.ELEMENT, subVersionElement);

		return versionElement;
	}

	/**
	 * Example of what is generated:
	 * 
	 * <pre>
	 * {@code
     * <SOPI:locale>en_US</SOPI:locale> 
	 * }
	 * </pre>
	 */
	private static Element buildSopiLocaleHeader(Context ctx, String nameSpace){
		// Unlike the version header, this element uses the literal "SOPI" as its namespace instead
		// of the nameSpace argument.
		Element versionElement = new Element().createElement("SOPI", "locale");
		versionElement.addChild(Node.TEXT, AndroidUtils.getCurrentLocale(ctx).toString());
		return versionElement; 
	}
	
	/**
	 * Example of what is generated:
	 * 
	 * <pre>
	 * {@code
		 <AuthHeader>
			<user>user@example.com</user>
			<pass>password</pass>
		 </AuthHeader>
	 * }
	 * </pre>
	 */
	private static Element buildAuthHeader(String nameSpace, String user, String pass) {
		Element elAuthHeader = new Element().createElement(nameSpace, "AuthHeader");

		Element elUser = new Element().createElement(nameSpace, "user");
		elUser.addChild(Node.TEXT, user);
		elAuthHeader.addChild(Node.ELEMENT, elUser);

		Element elPassword = new Element().createElement(nameSpace, "pass");
		elPassword.addChild(Node.TEXT, pass);
		elAuthHeader.addChild(Node.ELEMENT, elPassword);

		return elAuthHeader;
	}
     
    public static String getProperty(SoapObject inResponse, String parameter) {
        // A null property value becomes "" so callers always get a string; otherwise the value's
        // toString is returned, for example 5 gives "5".
        return inResponse.getProperty(parameter)==null ? "" : inResponse.getProperty(parameter).toString();
    }


}
