// Stands in for the Honeywell OS service SDK (not served): the error a device request raises.
package com.honeywell.osservice.sdk;

public class HonOSException extends Exception {
    public HonOSException(String message) {
        super(message);
    }
}
