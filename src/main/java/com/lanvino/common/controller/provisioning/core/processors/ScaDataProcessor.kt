/*
 * Reads the first shared_call_appearance element of a provisioning response into the request's
 * settings. Each data child is looked up in ProvisioningMaps.coreDataMap with an "SCA/" prefix,
 * its value is converted by ProcessorUtils.parse, and the result is stored under the mapped key.
 * Then the monitored_line values under remote_line_list are gathered in document order into one
 * list setting. request.settings must be non-null whenever a value is written, since every write
 * uses !!.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.provisioning.core.maps.ProvisioningMaps
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.util.Log
import org.w3c.dom.Element

class ScaDataProcessor : IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        // If the document is null or has no shared_call_appearance, the method returns before
        // touching settings.
        val scaElement = request.responseDoc?.getElementsByTagName("shared_call_appearance")?.item(0) as? Element ?: run {
            Log.d(Tag, "process() - Sca data not found")
            return
        }
        val list = scaElement.getElementsByTagName("data")
        for (i in 0 until list.length) {
            val element = list.item(i) as Element
            val name = element.getAttribute("name")
            val value = element.getAttribute("value")
            // A data name "x" is looked up as "SCA/x"; names with no mapping are logged and
            // skipped.
            val key = ProvisioningMaps.coreDataMap["SCA/$name"]
            if (key == null) {
                Log.w(Tag, "process() - Unknown data element: $name")
                continue
            }
            // A null parse result writes nothing, so any value already stored under that key
            // stays.
            ProcessorUtils.parse(request, key, value)?.let {
                request.settings!![key] = it
            }
        }
        // Without a remote_line_list, ScaMonitoredLines is left as it was; with an empty one it
        // becomes an empty list.
        val lines = scaElement.getElementsByTagName("remote_line_list").item(0) as? Element

        if (lines != null) {
            val items = lines.getElementsByTagName("monitored_line")
            val scaLines = mutableListOf<String>()
            for (i in 0 until items.length) {
                val element = items.item(i) as Element
                scaLines.add(element.getAttribute("value"))
            }
            request.settings!![ESetting.ScaMonitoredLines] = scaLines
        }
    }

    companion object {
        private const val Tag = "ScaDataProcessor"
    }
}
