/*
 * Collects the header attribute of every item under the first custom_sms_headers element and
 * stores the list as ESetting.CustomSMSHeaders. Without that element the setting is left
 * unchanged.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.kotlin.asIterable
import com.lanvino.common.util.Log
import org.w3c.dom.Element

class CustomSmsHeadersProcessor : IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        val customSmsHeadersElement = request.responseDoc
            ?.getElementsByTagName("custom_sms_headers")
            ?.item(0) as? Element
        if (customSmsHeadersElement == null) {
            Log.d(TAG, "Element custom_sms_headers not found.")
            return
        }
        // Non-element nodes, items without a header attribute and empty header strings are
        // dropped. An element with no usable items still stores an empty list, replacing the
        // earlier value.
        val headersList = customSmsHeadersElement
            .getElementsByTagName("item")
            .asIterable()
            .asSequence()
            .mapNotNull { it as? Element }
            .toList()
            .map { element ->
                element
                    .attributes
                    ?.getNamedItem("header")
                    ?.textContent
            }
            .filterNotNull()
            .filter { it.isNotEmpty() }
        Log.d(TAG, "Found ${headersList.size} items.")
        request.settings!![ESetting.CustomSMSHeaders] = headersList
    }

    companion object {
        private const val TAG = "CustomSmsHeadersProcessor"
    }
}
