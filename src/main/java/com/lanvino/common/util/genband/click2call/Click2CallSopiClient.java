package com.lanvino.common.util.genband.click2call;

import android.content.Context;

import com.lanvino.common.R;
import com.lanvino.common.util.genband.SopiClient;

import java.net.SocketTimeoutException;

import org2.ksoap2.SoapEnvelope;
import org2.ksoap2.serialization.PropertyInfo;
import org2.ksoap2.serialization.SoapObject;
import org2.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Builds a SOAP subscriberClickToCall request for ClickToCallInputDO and sends it through
 * SopiClient; success is signalled only by returning without an exception.
 */
public class Click2CallSopiClient {
	
	private static String CLICKTOCALL_INPUT_DO = "ClickToCallInputDO";
	private static String CLICKTOCALL_USER_SERVICE = "ClickToCallUserService";		
	private static String SUBSCRIBER_CLICKTOCALL_METHOD = "subscriberClickToCall";
	
	/*
	 * Returns nothing if the call was successfully placed. An exception thrown otherwise.
	 */	     
    public static void placeCall(	Context context,
                            		String username,
									String password,
                        		  	String baseUrl,
                            	  	String fromParty,
    								String toParty,      
                            	  	String sipIdentity,
                            	  	boolean immediateFailoverOnError) throws Exception {
    	
        ClickToCallInputDO clickToCall = new ClickToCallInputDO();
        clickToCall.setCtcFromParty(fromParty);
        clickToCall.setCtcToParty(toParty);
                
        /*Create an instance of PropertyInfo(used to serialize properties in SOAP)*/
        PropertyInfo pi = new PropertyInfo();
        pi.setName(CLICKTOCALL_INPUT_DO);
        pi.setValue(clickToCall); 
        pi.setType(clickToCall.getClass());       
                
        /* Create SOAP object and add properties to it
         * Note: SOAP object contains inputs as defined by the SOPI service
         */
        SoapObject soapObject = new SoapObject(baseUrl, SUBSCRIBER_CLICKTOCALL_METHOD);              
        soapObject.addProperty(pi);
                
        /* Create SOAP envelope and set the SOAP object as its output
         * Add DO(maps to Data Object in SOPI) that the envelope will recognize
         * Note: DO should match to one defined in SOPI */           
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(soapObject);                
        // The mapping ties the ClickToCallInputDO name in the baseUrl namespace to this class so
        // the envelope can serialize the object set on the property above.
        envelope.addMapping(baseUrl, CLICKTOCALL_INPUT_DO, new ClickToCallInputDO().getClass());
        
        try {
        	SopiClient.call(	context,
	        					envelope,
	        					baseUrl,
	        					SUBSCRIBER_CLICKTOCALL_METHOD,
	        					username,
	        					password,
	        					baseUrl + CLICKTOCALL_USER_SERVICE,
	        					baseUrl + CLICKTOCALL_USER_SERVICE,
	        					sipIdentity,
	        					immediateFailoverOnError);
        }
        catch (SocketTimeoutException e) {
        	// A timeout becomes a localized message; every other failure is rethrown as a plain
        	// Exception carrying only the original message, so its type and cause are dropped.
        	String message = context.getString(R.string.tSocketTimeout);
        	throw new Exception(message);
        }
        catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }
}
