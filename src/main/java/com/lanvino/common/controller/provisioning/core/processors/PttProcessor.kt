/*
 * Reads the first ptt_data_list in the response and stores each of its direct data children as a
 * push-to-talk setting on the request.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.util.Log
import org.w3c.dom.Element

private const val TAG = "PttProcessor"

/**
 * Reads ptt_data_list [e.g. <data name="SessionTimeout" value="30"/>] into the push-to-talk
 * settings; a data name is the setting's name with or without its "Ptt" prefix.
 */
class PttProcessor : IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        val root = request.responseDoc?.getElementsByTagName("ptt_data_list")?.item(0) as Element? ?: run {
            Log.d(TAG, "process() - ptt_data_list not found")
            return
        }

        ProcessorUtils.getChildrenByTagName(root, "data").forEach { data ->
            val name = data.getAttribute("name")
            // For example, SessionTimeout is looked up as PttSessionTimeout, while
            // PttSessionTimeout is used as is; the prefix check is case-sensitive.
            val setting = ESetting.getValue(if (name.startsWith("Ptt")) name else "Ptt$name")
            if (setting == null) {
                Log.w(TAG, "process() - Unknown data element: $name")
                return@forEach
            }
            // A value that does not parse leaves the setting unchanged, and a missing value
            // attribute reaches parse as empty text rather than null.
            ProcessorUtils.parse(request, setting, data.getAttribute("value"))?.let { request.settings!![setting] = it }
        }
    }
}
