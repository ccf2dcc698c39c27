/*
 * Validates TLS server certificate chains in three stages: an optional accept-everything switch,
 * then public-key pinning against a list of base64 RSA keys, and otherwise the platform's default
 * X509 trust manager built from the supplied KeyStore. The constructor creates that delegate and
 * parses the keys once. checkServerTrusted removes duplicate certificates, reorders the rest
 * issuer by issuer, and tries the pinned keys on the ordered prefix. Only then does it fall
 * through to the delegate or, in strict mode, reject. Client checks and accepted issuers pass
 * straight to the delegate, and serverCertMatchedLocalKeys reuses the same key comparison for an
 * Android SslCertificate.
 */
package com.lanvino.common.util;

import android.net.http.SslCertificate;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust Manager which accepts the protected host certificate
 *
 */
public class CustomX509TrustManager implements X509TrustManager
{
	private static final String TAG = "CustomX509TrustManager";
	
	private boolean mStrictLocalPinning;
	private boolean mTrustAll;
	private X509TrustManager mStandardTrustManager;
	/**
	 * RSA keys parsed from the constructor's base64 list. The list is never null after
	 * construction, and it is empty when no key parsed, which turns off both the pinning check and
	 * strict rejection.
	 */
	private List<PublicKey> mLocalPublicKeys;
	
    public CustomX509TrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException
    {
        this(keyStore, null, false, false);
    }
    
    public CustomX509TrustManager(KeyStore keyStore, boolean trustAll) throws NoSuchAlgorithmException, KeyStoreException
    {
    	this(keyStore, null, false, trustAll);
    }
    
    /**
     * Every other constructor lands here. A null KeyStore goes straight to
     * TrustManagerFactory.init, and a null or empty key list leaves pinning off.
     */
    public CustomX509TrustManager(KeyStore keyStore, List<String> localPublicKeys, boolean strictLocalPinning, boolean trustAll) throws NoSuchAlgorithmException, KeyStoreException
    {
        /*
         * Works with keystore containing the server certificate or a
         * CA cert return by getAcceptedIssuers()
         */
    	TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        // Acquire X509 trust manager from factory
        TrustManager tms[] = tmf.getTrustManagers();

        // Without at least one delegate there is nothing to fall back to, so construction fails
        // rather than leaving mStandardTrustManager null.
        if (tms.length == 0) {
            String detail = "No trust manager found";
            Log.e(TAG, detail);
            throw new NoSuchAlgorithmException(detail);
        }
        
        // Only the first manager the factory returns is used. It becomes the fallback for every
        // check that pinning does not settle.
        mStandardTrustManager = (X509TrustManager) tms[0];
        mTrustAll = trustAll;
        mStrictLocalPinning = strictLocalPinning;
        loadLocalPublicKeys(localPublicKeys);
    }

    /**
     * Loads the supplied known local public keys from the given base64 encoded Strings.
     * 
     * @param keys
     */
    private void loadLocalPublicKeys(List<String> keys)
    {
    	mLocalPublicKeys = new ArrayList<PublicKey>();
    	
    	if (keys == null || keys.isEmpty())
    		return;
    	
    	KeyFactory rsaFactory = null;
    	try {
    		// Keys must be RSA in X.509 SubjectPublicKeyInfo encoding. If the RSA factory is
    		// unavailable, no keys load and pinning stays off.
    		rsaFactory = KeyFactory.getInstance("RSA");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No RSA key factory");
			return;
		}
    	for (String key : keys)
    	{
    		if (TextUtils.isEmpty(key))
    			continue;
    		// A key that fails to decode or parse is logged and skipped, so one bad entry does not
    		// stop the rest from loading.
    		try {
    			final byte decodedBytes[] = Base64.decode(key);
    			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedBytes);
    			mLocalPublicKeys.add(rsaFactory.generatePublic(keySpec));
			} catch (Exception e) {
				// Shortens the logged key: a 30-character key shows its first 9 characters, "...",
				// and its last 10.
				if (key.length() > 20)
					key = key.substring(0, 9) + "..." + key.substring(key.length()-10);
				Log.e(TAG, "Error creating PublicKey for: " + key);
			}
    	}
    }
    
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        mStandardTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        if (mTrustAll)
            return;
    	
    	/*
    	 * Sent chain from openssl includes ALL chain certificates including self signed final cert
    	 * Starts with certificate of remote server. Also may include extra certificates which
    	 * are not actual part of the trust chain for current host, so we ignore them.
    	 *
    	 * Sent chain from real servers will differ, may not include self-signed root CA cert
    	 *
    	 * For now, this trust manager will accept only these two types of chains.
    	 */
    	
        int N = chain.length;
        
        // First create a new list without duplicates
        List<X509Certificate> uniqueCerts = new ArrayList<X509Certificate>();
        // A certificate is kept only if no equal one appears later, so the last copy of each
        // duplicate survives: A, B, A becomes B, A.
        for (int i=0; i<N; i++)
        {
            boolean found = false;
            for (int j=i+1; j<N; j++)
            {
                if (chain[i].equals(chain[j]))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
                uniqueCerts.add(chain[i]);
        }

        // From here N counts how many leading entries of uniqueChain the pinning loop will try. It
        // can shrink below the array length during ordering.
        N = uniqueCerts.size();
        X509Certificate uniqueChain[] = new X509Certificate[N];
        uniqueCerts.toArray(uniqueChain);
        
        // Now validate the chain as best as we can
        if (N > 1)
        {
            // If multiple certs, build ordered chain
            for (int i=0; i<N; i++)
            {
                // For each position, looks ahead for the certificate whose subject is this one's
                // issuer and swaps it into the next slot, giving leaf-to-root order.
                boolean found = false;
                for (int j=i+1; j<N; j++)
                {
                    if (uniqueChain[i].getIssuerDN().equals(uniqueChain[j].getSubjectDN()))
                    {
                        if (j != i+1)
                        {
                            // Swap to get the correct ordering
                            X509Certificate tempCert = uniqueChain[j];
                            uniqueChain[j] = uniqueChain[i+1];
                            uniqueChain[i+1] = tempCert;
                        }
                        found = true;
                        break;
                    }
                }
                // The last certificate always reaches this branch, as does any whose issuer is not
                // found further on, and N is cut to end at it. For a chain of leaf, intermediate
                // and root, the walk ends at root with N = 3, and N drops to 2 if root is
                // self-signed and past its notAfter date.
                if (!found)
                {
                    // No match found, so we can no longer build proper chain file
                    // We'll accept it anyhow, but possible problem later?
                    N = i+1;

                    // If the last certificate is self signed and expired,
                    // ignore it since we can't validate it anyhow.
                    X509Certificate lastCert = uniqueChain[N-1];
                    Date now = new Date();
                    if (lastCert.getSubjectDN().equals(lastCert.getIssuerDN())
                            && now.after(lastCert.getNotAfter()))
                        N--;

                    break;
                }
            }
        }

        // First, if using local key pinned security, check if any certificate in the chain is a match.
        // Any match means success, no further checks are needed.
        if (!mLocalPublicKeys.isEmpty())
        {
        	// Only the first N certificates are tried. Any one whose public key equals a pinned
        	// key accepts the whole chain.
        	for (int i=0; i<N; i++)
        	{
        		if (isCertificateMatchedByLocalKey(uniqueChain[i]))
        		{
        			return;
        		}
        	}
        }
        
        // We are now left with a list of unique certs in the correct order for
        // validation of the endpoind certificate, as far as we can determine it.
        if (mStrictLocalPinning && !mLocalPublicKeys.isEmpty()) {
        	// Strict mode rejects when pinned keys exist and none matched. If every supplied key
        	// failed to parse, the list is empty and the chain goes to the default check instead.
        	throw new CertificateException("Unrecognized https certificate");
        } else {
        	// The default check receives the whole deduplicated, reordered array, not just its
        	// first N entries.
        	mStandardTrustManager.checkServerTrusted(uniqueChain, authType);
        }
    }
    
    /*
     * Returns true if a supplied cert's key matches one of the local known keys.
     */
    private boolean isCertificateMatchedByLocalKey(final X509Certificate cert)
    {
    	if (!mLocalPublicKeys.isEmpty() && cert != null)
    	{
    		final PublicKey pubKey = cert.getPublicKey();
    		for (PublicKey key : mLocalPublicKeys)
    		{
    			if (key != null && key.equals(pubKey))
    				return true;
    		}
    	}
    	
    	// No match
    	return false;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
    	return mStandardTrustManager.getAcceptedIssuers();
    }
    
    /*
     * Returns true if a supplied server cert matches one of the local known keys.
     */
    public boolean serverCertMatchedLocalKeys(SslCertificate cert)
    {
    	if (cert == null || mLocalPublicKeys.isEmpty())
    		return false;
    	final Bundle b = SslCertificate.saveState(cert);
    	// The encoded certificate is read from the "x509-certificate" entry of the saved Bundle
    	// and parsed back into an X509Certificate.
    	final byte certBytes[] = b.getByteArray("x509-certificate");
    	if (certBytes != null)
    	{
    		X509Certificate x509cert = null;
    		try {
				// Any parse failure is swallowed, which leaves x509cert null so the method returns
				// false.
				x509cert = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certBytes));
			} catch (Exception e) {
			}
    		if (x509cert != null)
    			return isCertificateMatchedByLocalKey(x509cert);
    	}
    	return false;
    }
}
