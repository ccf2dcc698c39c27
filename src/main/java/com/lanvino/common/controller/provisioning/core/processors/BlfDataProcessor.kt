/*
 * Reads the busy_lamp_field element of the provisioning response into request.settings. Each data
 * element is mapped through ProvisioningMaps.coreDataMap under a "BLF/" prefix and parsed with
 * ProcessorUtils.parse. The monitored_line values under remote_line_list are then stored together
 * as BlfMonitoredLines. responseDoc is asserted non-null here, so this processor throws if it is
 * absent.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.provisioning.core.maps.ProvisioningMaps
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.util.Log

import java.util.ArrayList

import org.w3c.dom.Element

private const val TAG = "BlfDataProcessor"

class BlfDataProcessor : IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        val blf = request.responseDoc!!.getElementsByTagName("busy_lamp_field")?.item(0) as Element?
        if (null == blf) {
            Log.d(TAG, "process() - Blf data not found")
            return
        }

        // getElementsByTagName matches data elements at any depth below busy_lamp_field, not only
        // direct children.
        val items = blf.getElementsByTagName("data")
        for (i in 0 until items.length) {
                val data = items.item(i) as Element
                val name = data.getAttribute("name")
                val value = data.getAttribute("value")
                
                val setting = ProvisioningMaps.coreDataMap["BLF/$name"]
                if (null == setting) {
                    Log.w(TAG, "process() - Unknown data element: $name")
                    continue
                }

                ProcessorUtils.parse(request, setting, value)?.let { request.settings!![setting] = it }

            }

        val items1 = blf.getElementsByTagName("remote_line_list")
        // Without remote_line_list, the stored BlfMonitoredLines value is left as it was rather
        // than cleared.
        if (items1.item(0) == null) {
            return
        }

        val lines = (items1.item(0) as Element).getElementsByTagName("monitored_line")
        val monitoredLines = ArrayList<String>()
            for (i in 0 until lines.length) {
                val line = lines.item(i) as Element
                // Values are kept in document order. A monitored_line without a value attribute
                // adds an empty string, because DOM getAttribute returns an empty string for a
                // missing attribute.
                monitoredLines.add(line.getAttribute("value"))
            }
        request.settings!![ESetting.BlfMonitoredLines] = monitoredLines
    }
}
