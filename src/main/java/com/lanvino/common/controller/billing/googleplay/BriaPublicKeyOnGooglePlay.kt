/*
 * Supplies the Base64-encoded public key that GooglePlayBilling passes to PurchaseVerifier when
 * checking purchase signatures, preferring the PublicKey setting over a built-in default.
 */
package com.lanvino.common.controller.billing.googleplay

import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.ISettingsReader

/**
 * Provides the public key used to verify the signatures of Google Play purchases.
 */
object BriaPublicKeyOnGooglePlay {
    fun getBase64EncodedPublicKey(settings: ISettingsReader<ESetting>): String {
        // Read again on every call rather than cached here.
        val publicKey = settings.getStr(ESetting.PublicKey)

        // A null setting and an empty one both fall back to the built-in key, so the result is
        // never empty.
        return if (!publicKey.isNullOrEmpty()) {
            publicKey
        }
        else {
            // Default key when the setting is empty.
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtN3gT+crWXoczxt1Mr" +
                    "/TkohVjvbJefVGvExIVSDLYSNne0jJ/qH7BUytntwJn3MUFZimGiw2exF/eacas7HyXAQI" +
                    "+0exw/QWFvdzHzN7DSTEWp7jUcMbKzhiwYdyeMLC/Uyw//otrEhWmshZcG4BV" +
                    "M1owbDKEIUKPA3LYVQC/U1YjFR/Bl9AuNPzn" +
                    "+X6+XtnNFycgY47va0GdMfUEOP9EgZG+EuhlJ6nj3bYlr3ZgS1RQOsD9zeQusO+482BQpU5icO" +
                    "hc2Yzvgy+XmiVQpcmVSJQ9laz/iClPsFwX9lb2Tu56Wv5AGGWgXj2v8fzpia+KjhZFpXv5XQR1" +
                    "3drylouxwIDAQAB"
        }
    }
}
