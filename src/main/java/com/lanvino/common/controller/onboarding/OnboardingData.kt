/*
 * Mutable result object filled by the onboarding SAX handlers; the phone id can be set only
 * through its dedicated setter.
 */
package com.lanvino.common.controller.onboarding

class OnboardingData {

    var provisioningUserName: String? = null
    var provisioningPassword: String? = null
    var phoneId: String? = null
        private set
    var isWipe: Boolean = false
    var isSuccess: Boolean = false

    fun setAiratelPhoneId(airatelPhoneId: String) {
        this.phoneId = airatelPhoneId
    }
}
