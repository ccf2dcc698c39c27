package com.lanvino.common.util.https;

import com.lanvino.common.util.CustomX509TrustManager;
import com.lanvino.common.util.Log;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

@Deprecated
public class BriaSslCertValidationManager {

	private static final String LOG_TAG = "BriaSslCertValidationManager";

    private static boolean ignoreTlsCertVerify = false;
    private static boolean ignoreSopiCertVerify = false;
    private static boolean ignoreWamCertVerify = false;
    private static boolean ignoreHttpsCert = false;

	private static SSLSocketFactory ignoreSSLSocketFactory = null;
	private static SSLSocketFactory customSSLSocketFactory = null;
	private static String HTTPS_PREFIX = "https";
	static {
		// Init ignoreSSLSocketFactory for case when validation if turned off
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			TrustManager[] trustManagers = new TrustManager[] { new CustomX509TrustManager(null, true) };
			sc.init(null, trustManagers, new SecureRandom());
			ignoreSSLSocketFactory = sc.getSocketFactory();			
		}
		catch (KeyManagementException e) {
			Log.e(LOG_TAG, "", e);
		} catch (KeyStoreException e) {
			Log.e(LOG_TAG, "", e);
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "", e);
		}

		// Init customSSLSocketFactory (do validate certificate)
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			TrustManager[] trustManagers = new TrustManager[] { new CustomX509TrustManager(null) };
			sc.init(null, trustManagers, new SecureRandom());
			customSSLSocketFactory = sc.getSocketFactory();			
		}
		catch (KeyManagementException e) {
			Log.e(LOG_TAG, "", e);
		} catch (KeyStoreException e) {
			Log.e(LOG_TAG, "", e);
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "", e);
		}
	}

	private BriaSslCertValidationManager() {
	}

	static public SSLSocketFactory getIgnoreSSLSocketFactory() {
		return ignoreSSLSocketFactory;
	}
	
	public static void setGeneralCertValidation(HttpURLConnection con) {
		setCertValidation(con, ignoreTlsCertVerify);
	}
	
	public static void setSopiCertValidation(HttpURLConnection con) {
		setCertValidation(con, ignoreSopiCertVerify);
	}
	
	public static void setWamCertValidation(HttpURLConnection con) {
		setCertValidation(con, ignoreWamCertVerify);

	}
	
	public static void setVerifyHttpsCert(HttpURLConnection con) {
		setCertValidation(con, ignoreHttpsCert);
	}

    /**
     * Set certificate validation settings. If true is passed, than we ignore certificate
     * when https connection is established.
     *
     * @param  isIgnoreTlsCertVerify - if true - we ignore certificate validation
     */
	public static void setIgnoreTlsCertVerify(boolean isIgnoreTlsCertVerify){
	    ignoreTlsCertVerify = isIgnoreTlsCertVerify;
    }

    /**
     * Set certificate validationt settings. If true is passed, than we ignore certificate
     * when https connection is established for SOPI test.
     *
     * @param  isIgnoreCertVerify - if true - we ignore certificate validation
     */
    public static void setIgnoreSopiCertVerify(boolean isIgnoreCertVerify){
        ignoreSopiCertVerify = isIgnoreCertVerify;
    }

    /**
     * Set certificate validationt settings. If true is passed, than we ignore certificate
     * when https connection is established for WAM.
     *
     * @param  isIgnoreCertVerify - if true - we ignore certificate validation
     */
    public static void setIgnoreWamCertVerify(boolean isIgnoreCertVerify){
        ignoreWamCertVerify = isIgnoreCertVerify;
    }

    /**
     * Set certificate validationt settings. If true is passed, than we ignore certificate
     * when https connection is established, for all https connections.
     *
     * @param  isIgnoreHttpsCert - if true - we ignore certificate validation
     */
    public static void setIgnoreHttpsCert(boolean isIgnoreHttpsCert) {
        ignoreHttpsCert = isIgnoreHttpsCert;
    }

    /**
     * Set certificate validation for https connections. If isIgnoreCertVerify is true - ignore certificate
     * validation.
     * @param con - connection, to set certificate validation to.
     */
	private static void setCertValidation(HttpURLConnection con, boolean isIgnoreCertVerify) {
        String urlProtocol = con.getURL().getProtocol();
        if (urlProtocol.toLowerCase().equals(HTTPS_PREFIX)) {
            HttpsURLConnection scon = (HttpsURLConnection) con;
            if (isIgnoreCertVerify) {
                scon.setSSLSocketFactory(ignoreSSLSocketFactory);
                scon.setHostnameVerifier(HostnameNoVerifier.getInstance());
            } else {
                scon.setSSLSocketFactory(customSSLSocketFactory);
            }
        }
	}
}
