/*
 * Compares a subscription Purchase's time with now and stores "trial" or "paid" under the
 * "subscribed" user property.
 */
package com.lanvino.common.controller.billing.googleplay

import com.android.billingclient.api.Purchase
import com.lanvino.common.analytics.Analytics
import java.util.concurrent.TimeUnit

/**
 * Guesses from a subscription purchase whether the user is still in the free trial or already
 * paying, and records that as an analytics user property.
 */
object TrialOrPaidHeuristics {
    private const val USER_PROPERTY_SUBSCRIBED = "subscribed"

    /** Length of the free trial that starts with a subscription. */
    private val TRIAL_PERIOD_MS = TimeUnit.DAYS.toMillis(7)

    /**
     * A purchase younger than the trial period counts as a trial, an older one as paid.
     */
    @JvmStatic
    fun setSubscribedUserPropertyInFirebase(purchase: Purchase) {
        val age = System.currentTimeMillis() - purchase.purchaseTime
        // Example: a purchase 3 days old gives 259,200,000 ms, which is below 604,800,000, so it
        // counts as trial; at exactly 7 days it counts as paid.
        val value = if (age < TRIAL_PERIOD_MS) "trial" else "paid"
        Analytics.setUserProperty(USER_PROPERTY_SUBSCRIBED, value)
    }
}
