/*
 * Product IDs of the two subscriptions that GooglePlayBilling queries and matches.
 */
package com.lanvino.common.controller.billing.googleplay

object GooglePlaySku {
    const val MONTHLY = "submonthly"
    const val ANNUAL = "subannual"
}
