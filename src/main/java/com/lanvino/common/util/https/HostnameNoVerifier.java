package com.lanvino.common.util.https;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 *  Helper class to prevent checking Host Name on self signed certificate
 *
 */
public final class HostnameNoVerifier implements HostnameVerifier {

	private static HostnameNoVerifier instance;

	private HostnameNoVerifier(){
		
	}

	public static HostnameNoVerifier getInstance(){
		if (instance == null){
			instance = new HostnameNoVerifier();
		}
		return instance;
	}

	public boolean verify(String hostname, SSLSession session) {
		// ignore host name verification always return true
        return hostname == null ? true : (hostname.length() >= 0);
    }
}
