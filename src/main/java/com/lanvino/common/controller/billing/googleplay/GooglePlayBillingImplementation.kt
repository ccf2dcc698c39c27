/*
 * Holds a compile-time true flag naming the Google Play Billing library implementation.
 */
package com.lanvino.common.controller.billing.googleplay

object GooglePlayBillingImplementation {
    const val GOOGLE_PLAY_BILLING_LIBRARY = true
}
