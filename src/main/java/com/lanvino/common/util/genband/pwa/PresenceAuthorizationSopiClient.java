package com.lanvino.common.util.genband.pwa;

import android.content.Context;

import com.lanvino.common.R;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.genband.SopiClient;

import java.net.SocketTimeoutException;

import org2.ksoap2.SoapEnvelope;
import org2.ksoap2.serialization.PropertyInfo;
import org2.ksoap2.serialization.SoapObject;
import org2.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Sends addAuthorizedUser, addBannedUser or addPoliteBlockedUser requests; the three methods
 * differ only in the SOAP method name they send.
 */
public class PresenceAuthorizationSopiClient {
	
	// The name of authorized user data object
	private static String PRESENCE_AUTHORIZATION_USER_DO = "PresenceAuthorizationUserDO";
	// The name of authorized user service
	private static String PRESENCE_AUTHORIZATION_USER_SERVICE = "PresenceAuthorizationUserService";
	// The name of add authorized user request 
	private static String ADD_AUTHORIZED_USER_REQUEST = "addAuthorizedUser";
	// The name of add banned user request 
	private static String ADD_BANNED_USER_REQUEST = "addBannedUser";
	// The name of add polite blocked user request 
	private static String ADD_POLITE_BLOCKED_USER_REQUEST = "addPoliteBlockedUser";
	
	/*
	 * Makes SOPI request to add authorized user. 
	 * If some error occurs the exception is thrown.
	 */
    public static void addAuthorizedUserRequest(Context context, String userId, String pass, String url, String username, String sipIdentity, boolean immediateFailoverOnError) throws Exception	 
    {
    	PresenceAuthorizationUserDO authorizedUser = new PresenceAuthorizationUserDO();
    	// Index 0 is the name field of the data object, so username is sent as the name element.
    	authorizedUser.setProperty(0, username);
    	
        /*Create an instance of PropertyInfo(used to serialize properties in SOAP)*/
        PropertyInfo pi = new PropertyInfo();
        pi.setName(PRESENCE_AUTHORIZATION_USER_DO);
        pi.setValue(authorizedUser); 
        pi.setType(PresenceAuthorizationUserDO.class);       
        
        /* Create SOAP object and add properties to it
         * Note: SOAP object contains inputs as defined by the SOPI service
         */
        SoapObject soapObject = new SoapObject(url, ADD_AUTHORIZED_USER_REQUEST);              
        soapObject.addProperty(pi);
        
        /* Create SOAP envelope and set the SOAP object as its output
         * Add DO(maps to Data Object in SOPI) that the envelope will recognize
         * Note: DO should match to one defined in SOPI */           
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapObject);                
        // Registers the data object under the url namespace so the envelope serializes
        // authorizedUser as PresenceAuthorizationUserDO.
        envelope.addMapping(url, PRESENCE_AUTHORIZATION_USER_DO, new PresenceAuthorizationUserDO().getClass());       
        
        try {
        	SopiClient.call(	context,
        						envelope,
        						url,
        						ADD_AUTHORIZED_USER_REQUEST,
        						userId,
        						pass,
        						url + PRESENCE_AUTHORIZATION_USER_SERVICE,
        						url + PRESENCE_AUTHORIZATION_USER_SERVICE,
        			        	sipIdentity,        			        	
        			        	immediateFailoverOnError);
        
        	// This is reached only when SopiClient.call returns without throwing.
        	Log.d("PresenceAuthorizationSopiClient", "Request finished.");
        }
        catch (SocketTimeoutException e) {
        	// Timeouts are given a localized message; all other errors are rewrapped keeping only
        	// their message.
        	String message = context.getString(R.string.tSocketTimeout);
        	throw new Exception(message);
        }
        catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    
    /*
	 * Makes SOPI request to add banned user. 
	 * If some error occurs the exception is thrown.
	 */    
    public static void addBannedUserRequest(Context context, String userId, String pass, String url, String username, String sipIdentity, boolean immediateFailoverOnError) throws Exception	{
    	PresenceAuthorizationUserDO authorizedUser = new PresenceAuthorizationUserDO();
    	// The same data object type and the same name element are used for a banned user.
    	authorizedUser.setProperty(0, username);
    	
        /*Create an instance of PropertyInfo(used to serialize properties in SOAP)*/
        PropertyInfo pi = new PropertyInfo();
        pi.setName(PRESENCE_AUTHORIZATION_USER_DO);
        pi.setValue(authorizedUser); 
        pi.setType(PresenceAuthorizationUserDO.class);       
        
        /* Create SOAP object and add properties to it
         * Note: SOAP object contains inputs as defined by the SOPI service
         */
        SoapObject soapObject = new SoapObject(url, ADD_BANNED_USER_REQUEST);              
        soapObject.addProperty(pi);
        
        /* Create SOAP envelope and set the SOAP object as its output
         * Add DO(maps to Data Object in SOPI) that the envelope will recognize
         * Note: DO should match to one defined in SOPI */           
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapObject);                
        envelope.addMapping(url, PRESENCE_AUTHORIZATION_USER_DO, new PresenceAuthorizationUserDO().getClass());       
        
        try {        
        	SopiClient.call(	context,
        						envelope,
        						url,
        						ADD_BANNED_USER_REQUEST,
        						userId,
        						pass,
        						url + PRESENCE_AUTHORIZATION_USER_SERVICE,
        						url + PRESENCE_AUTHORIZATION_USER_SERVICE,
			        			sipIdentity,
			        			immediateFailoverOnError);
        
	        Log.d("PresenceAuthorizationSopiClient", "Request finished.");
        }
        catch (SocketTimeoutException e) {
        	String message = context.getString(R.string.tSocketTimeout);
        	throw new Exception(message);
        }
        catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
    
    /*
	 * Makes SOPI request to add polite blocked user. 
	 * If some error occurs the exception is thrown.
	 */    
    public static void addPoliteBlockedUserRequest(Context context, String userId, String pass, String url, String username, String sipIdentity, boolean immediateFailoverOnError) throws Exception {    	    	
    	PresenceAuthorizationUserDO authorizedUser = new PresenceAuthorizationUserDO();
    	// The same data object type and the same name element are used for a polite-blocked user.
    	authorizedUser.setProperty(0, username);
    	
        /*Create an instance of PropertyInfo(used to serialize properties in SOAP)*/
        PropertyInfo pi = new PropertyInfo();
        pi.setName(PRESENCE_AUTHORIZATION_USER_DO);
        pi.setValue(authorizedUser); 
        pi.setType(PresenceAuthorizationUserDO.class);       
        
        /* Create SOAP object and add properties to it
         * Note: SOAP object contains inputs as defined by the SOPI service
         */
        SoapObject soapObject = new SoapObject(url, ADD_POLITE_BLOCKED_USER_REQUEST);              
        soapObject.addProperty(pi);
        
        /* Create SOAP envelope and set the SOAP object as its output
         * Add DO(maps to Data Object in SOPI) that the envelope will recognize
         * Note: DO should match to one defined in SOPI */           
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapObject);                
        envelope.addMapping(url, PRESENCE_AUTHORIZATION_USER_DO, new PresenceAuthorizationUserDO().getClass());       
        
        try {
        	SopiClient.call(	context,
        						envelope,
        						url,
        						ADD_POLITE_BLOCKED_USER_REQUEST,
        						userId,
        						pass,
        						url + PRESENCE_AUTHORIZATION_USER_SERVICE,
        						url + PRESENCE_AUTHORIZATION_USER_SERVICE,
			        			sipIdentity,
			        			immediateFailoverOnError);
        
	        Log.d("PresenceAuthorizationSopiClient", "Request finished.");
        }
        catch (SocketTimeoutException e) {
        	String message = context.getString(R.string.tSocketTimeout);
        	throw new Exception(message);
        }
        catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
}
