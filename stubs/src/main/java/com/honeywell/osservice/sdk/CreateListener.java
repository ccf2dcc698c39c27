// Stands in for the Honeywell OS service SDK (not served): the callback that hands over a created service object.
package com.honeywell.osservice.sdk;

public interface CreateListener<T> {
    void onCreate(T service);

    void onError(String description);
}
