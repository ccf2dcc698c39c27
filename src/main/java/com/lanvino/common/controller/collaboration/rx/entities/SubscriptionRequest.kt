/*
 * Bundles the values for one subscription request as read-only fields; all have defaults,
 * participantType starts at 1, and only bridgeSip is nullable.
 */
package com.lanvino.common.controller.collaboration.rx.entities

class SubscriptionRequest(
    val accountId: Int = 0,
    val sipAor: String = "",
    val capabilities: Int = 0,
    val appId: String = "",
    val pinCode: String = "",
    val bridgeSip: String? = "",
    val subscriptionCode: String = "",
    val sipAddress: String = "",
    val participantType: Int = 1,
    val currentLocale: String = ""
)
