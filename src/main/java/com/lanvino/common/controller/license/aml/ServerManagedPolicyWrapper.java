/*
 * Wraps the library's ServerManagedPolicy and passes every call through. Before a server response
 * without extras goes on, it fills in a validity timestamp 20 days ahead, a grace timestamp 5 days
 * after that, and a retry limit of 20. This gives the policy values to cache even when the server
 * sends none.
 */
package com.lanvino.common.controller.license.aml;

import android.content.Context;

import com.android.vending.licensing.Obfuscator;
import com.android.vending.licensing.Policy;
import com.android.vending.licensing.ResponseData;
import com.android.vending.licensing.ServerManagedPolicy;
import com.lanvino.common.util.Log;

public class ServerManagedPolicyWrapper implements Policy {
    private final static String TAG = "ServerManagedPolicyWrapper";
    
    // Default validity period of server response when timestamp is unavailable.
    private static final long DEFAULT_LICENSE_VALIDITY_DAYS = 20;

    // Default grace period after validity period until subsequent requests, if the policy wants
    // to retry but hasn't received a revised validity period.
    private static final long DEFAULT_GRACE_PERIOD_DAYS = 5;
    
    /**
     * Written into the GR extra when the response has no extras of its own.
     */
    private static final int MAX_RETRIES = 20;

    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;
    
    private ServerManagedPolicy policy = null;
    
    public ServerManagedPolicyWrapper(Context context, Obfuscator obfuscator) {
        policy = new ServerManagedPolicy(context, obfuscator);
    }
    
    @Override
    public boolean allowAccess() {
        // The logged value comes from a separate allowAccess call, not the one returned.
        Log.d(TAG, "allowAccess = " + policy.allowAccess());
        return policy.allowAccess();
    }

    @Override
    public void processServerResponse(LicenseResponse response, ResponseData rawData) {
        
        // Fill in default extras when the response has none
        if (null != rawData &&
            (null == rawData.extra || rawData.extra.equals(""))) {
            
            // Response at time t gives VT = t + 1728000000, GT = VT + 432000000 and GR = 20, with
            // times in epoch milliseconds.
            long VT = System.currentTimeMillis() + DEFAULT_LICENSE_VALIDITY_DAYS * DAY_IN_MILLIS;
            long GT = VT + DEFAULT_GRACE_PERIOD_DAYS * DAY_IN_MILLIS;
            long GR = MAX_RETRIES;
            rawData.extra = "VT=" + String.valueOf(VT) + "&GT=" + String.valueOf(GT) + "&GR=" + String.valueOf(GR);
            
        }
        
        // Runs after the default extras are filled in, so the wrapped policy parses them like
        // server-sent ones.
        policy.processServerResponse(response, rawData);
                
    }   

}
