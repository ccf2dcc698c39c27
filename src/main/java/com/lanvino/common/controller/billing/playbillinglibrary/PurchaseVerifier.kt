/*
 * verifyPurchase returns a single Boolean and never lets an exception escape. It rejects empty
 * input first, then builds the key and checks the signature inside one try. generatePublicKey and
 * verify are reached only through it.
 */
package com.lanvino.common.controller.billing.playbillinglibrary

import android.text.TextUtils
import android.util.Base64
import com.lanvino.common.util.Log
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks that a purchase's data was signed by the store with the application's key: the data is
 * the purchase JSON, the signature its Base64 SHA1withRSA signature, the key the Base64 X.509
 * RSA public key. Anything missing or malformed does not verify.
 */
internal object PurchaseVerifier {
    private const val TAG = "PurchaseVerifier"

    @JvmStatic
    fun verifyPurchase(base64PublicKey: String, signedData: String, signature: String): Boolean {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "verifyPurchase - data missing")
            return false
        }
        // Malformed Base64, or a key that is not a valid X.509 RSA key, throws here and becomes
        // false.
        return try {
            verify(generatePublicKey(base64PublicKey), signedData, signature)
        } catch (e: Exception) {
            Log.w(TAG, "verifyPurchase - failed: $e")
            false
        }
    }

    private fun generatePublicKey(encodedPublicKey: String): PublicKey {
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding, as X509EncodedKeySpec
        // expects.
        val decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT)
        return KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(decodedKey))
    }

    private fun verify(publicKey: PublicKey, signedData: String, signature: String): Boolean {
        val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
        val verifier = Signature.getInstance("SHA1withRSA")
        verifier.initVerify(publicKey)
        // toByteArray encodes as UTF-8, so signedData must be exactly the string the store signed.
        verifier.update(signedData.toByteArray())
        return verifier.verify(signatureBytes)
    }
}
