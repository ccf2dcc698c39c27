// Stands in for the Android Market licensing library (not served): the data of a licence server answer.
package com.android.vending.licensing;

/**
 * Holds only extra, while the library's class also has the response code, nonce and parse().
 */
public class ResponseData {
    /** Extra key=value pairs of the answer, joined by '&'. */
    public String extra;
}
