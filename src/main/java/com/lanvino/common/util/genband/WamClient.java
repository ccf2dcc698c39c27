/*
 * Sends a JSON body to a WAM URL with Basic authorization and returns the HTTP status and the full
 * response text as a WamResponseDO. put opens a connection from the shared factory and sets
 * headers, including a Host value stripped from a separate server URL by getWamServerName. It then
 * writes the body and hands the status and input stream to handleHttpResponse, which reads every
 * line. Failures come back as plain Exceptions that carry only the message, and the connection is
 * always disconnected in finally.
 */
package com.lanvino.common.util.genband;

import android.content.Context;

import com.lanvino.common.R;
import com.lanvino.common.mdm.Factories;
import com.lanvino.common.util.Log;
import com.lanvino.common.util.http.HttpBasicUtility;
import com.lanvino.common.util.http.v2.CpcHttpConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.UnknownHostException;

public class WamClient {

    private final static String LOG_TAG = "WamClient";

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    /**
     * Connect to WAM and send request to the server.
     *
     * @param body           - body of the request
     * @param wamUrl         - WAM server to connect to
     * @param serverUrl      - server URL whose host name goes into the Host header
     * @param authentication - encoded Basic authorization credentials
     * @param userAgent      - data from User-Agent string
     */
    public static WamResponseDO put(Context context, String body, String wamUrl, String serverUrl, String authentication, String userAgent ,  boolean ignoreWamCertVerify) throws Exception {
        // Declared outside the try so that finally can disconnect whatever was opened, even when a
        // later step throws.
        CpcHttpConnection connection = null;
    	
        try {
            URL url = new URL(wamUrl);
            connection = Factories.getHttpClientFactory().newHttpConnection(url);

            connection.setRequestMethod("POST");
            
            if(ignoreWamCertVerify){
            	Log.d(LOG_TAG, "ignoreWamCertVerify");
            	// Verification is turned off only when the flag is set; otherwise the factory
            	// connection keeps its default behaviour.
            	connection.disableHostVerification();
            }
            

            connection.setRequestProperty("user-agent", userAgent);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("content-type", "application/json");
            connection.setRequestProperty("authorization", "Basic " + authentication);
            connection.setRequestProperty("Host", getWamServerName(serverUrl));

            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = null;
            os = connection.getOutputStream();
            HttpBasicUtility.writeToOutputStream(os, body);
            connection.connect();
            			
            // Any exception from getResponseCode or getInputStream is caught below, so the
            // response reader runs only when both succeed.
            return handleHttpResponse(context, connection.getResponseCode(), connection.getInputStream());

        } catch (Exception e) {
            // Only the message survives the rewrap, so the original exception type and stack trace
            // do not reach the caller, and a null message stays null.
            throw new Exception(e.getMessage());
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

      
    /**
     * Reads the whole stream as text; readLine strips line breaks and none are added back, so a
     * body "a\nb" becomes "ab".
     */
    private static WamResponseDO handleHttpResponse(Context context, int responseCode, InputStream inputStream) throws Exception {
        BufferedReader reader = null;
        StringBuilder sb = null;
        String line = null;

        try {
            Log.d(LOG_TAG, "Http response code: " + responseCode);
                      
            // Without an explicit charset the reader decodes with the platform default.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            sb = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            
            String response = sb.toString();
            Log.d(LOG_TAG, "Http response body: [" + response + "]");

            return new WamResponseDO(responseCode, response);

        } catch (UnknownHostException ex) {
            // Adds a localized unknown-host text from resources in front of the original message.
            throw new Exception(context.getString(R.string.tUnknownHost) + " : " + ex.getMessage());
        } catch (IOException ex) {
            throw new Exception(ex.getMessage());
        } finally {
            // close the reader; this can throw an exception too, so
            // wrap it in another try/catch block.
            if (reader != null) {
                try {
                    // Closing the BufferedReader also closes the wrapped input stream.
                    reader.close();
                } catch (IOException ioe) {
                    Log.d(LOG_TAG, ioe.getMessage());
                }
            }
        }
    }


    /**
     * We save full server URL but we need only servername to put it into HTTP
     * header (ignore http:// | https://; remove path and port). For example:
     * 
     * - server.example:8443/manager -> server.example 
     * - https://host.example/path -> host.example 
     * - http://host.example:8080 -> host.example
     */
    private static String getWamServerName(String serverUrl) {
        String result = serverUrl.toLowerCase();
        
        if (result.startsWith(HTTP_PREFIX)) {
            result = result.substring(HTTP_PREFIX.length(), result.length());
        } else if (result.startsWith(HTTPS_PREFIX)) {
            result = result.substring(HTTPS_PREFIX.length(), result.length());
        }
        
        int portIndex = result.indexOf(":");
        if (portIndex > -1) {
            result = result.substring(0, portIndex);
        }
        
        // The path is cut after the port, so a colon that appears only in the path is removed too:
        // a.example/x:1 becomes a.example/x and then a.example.
        int pathIndex = result.indexOf("/");
        if (pathIndex > -1) {
            result = result.substring(0, pathIndex);
        }
                
        return result;
    }

}
