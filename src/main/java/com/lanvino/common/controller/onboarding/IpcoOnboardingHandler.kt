/*
 * SAX handler that copies the provisioning username and password into OnboardingData from data
 * elements whose name attribute matches case-insensitively. The value attribute is stored as it
 * is, null when absent, and a later matching element overwrites an earlier one.
 */
package com.lanvino.common.controller.onboarding

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

class IpcoOnboardingHandler(private val mOnboardingData: OnboardingData) : DefaultHandler() {

    companion object {
        private const val TAG = "IpcoOnboardingHandler"
    }

    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
        if (localName == "data") {
            val key = attributes.getValue("name")
            val value = attributes.getValue("value")
            if (key.equals("provisioningUsername", true)) {
                mOnboardingData.provisioningUserName = value
            }
            if (key.equals("provisioningPassword", true)) {
                mOnboardingData.provisioningPassword = value
            }
        }
    }
}
