/*
 * Derives the BriaX user type from the userProfile data entries of the response's login_response
 * element. Once that element is found, the result is always stored in BriaXUserType. If
 * login_response is missing, the setting is left unchanged.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.EBriaXUserType
import com.lanvino.common.util.Log

import org.w3c.dom.Element

private const val TAG = "BriaXProcessor"

class BriaXProcessor : IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        val root = request.responseDoc?.getElementsByTagName("login_response")?.item(0) as Element?
        if (null == root) {
            Log.e(TAG, "process() - Login response not found")
            return
        }

        val data = root.getElementsByTagName("data")

        // Starts as None, so a response with no userProfile entry stores None.
        var userType = EBriaXUserType.None
        for (i in 0 until data.length) {
            val item = data.item(i) as Element
            // The attribute name match ignores case. When several userProfile entries exist, the
            // last one decides the result, because each one overwrites userType.
            if (item.getAttribute("name").equals("userProfile", ignoreCase = true)) {
                val itemValue = item.getAttribute("value")
                // Solo is matched ignoring case, while Managed needs an exact match. Any other
                // value, including an empty one, resets the type to None.
                if (EBriaXUserType.Solo.xmlValue.equals(itemValue, ignoreCase = true)) {
                    userType = EBriaXUserType.Solo
                } else if (EBriaXUserType.Managed.xmlValue == itemValue) {
                    userType = EBriaXUserType.Managed
                } else {
                    Log.w(TAG, "process() - invalid user profile: $itemValue")
                    userType = EBriaXUserType.None
                }
            }
        }
        request.settings!![ESetting.BriaXUserType] = userType
    }
}
