/*
 * Holds one balance result; accountId -1 and empty strings mean unset.
 */
package com.lanvino.common.airtimesharing

data class AirTimeSharingData(var accountId: Int = -1,
                              var currency: String = "",
                              var amount: String = "",
                              var time: String = "")
