/*
 * Copies the data name/value pairs of the response's first intercom element into the request's
 * settings. Targets are found in the shared ProvisioningMaps.coreDataMap under an Intercom/
 * prefix, and each value is converted by ProcessorUtils.parse. A missing element leaves the
 * settings unchanged.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.provisioning.core.maps.ProvisioningMaps
import com.lanvino.common.util.Log
import org.w3c.dom.Element

class IntercomDataProcessor : IProvisioningXmlProcessor {
    
    override fun process(request: ProvisioningRequest) {
        val intercomElements = request.responseDoc?.getElementsByTagName("intercom")
        val intercomElement = intercomElements?.item(0) as Element? ?: run {
            Log.d(TAG, "process() - Intercom data not found")
            return
        }
        
        val intercomDataElements = intercomElement.getElementsByTagName("data")
        // Descendant search, so data elements at any depth under the intercom element are
        // included.
        for (i in 0..<intercomDataElements.length) {
            val dataElement = intercomDataElements.item(i) as Element
            val name = dataElement.getAttribute("name")
            val value = dataElement.getAttribute("value")
            
            // A data element named Port is looked up as Intercom/Port; the warning below logs only
            // the bare name.
            val setting = ProvisioningMaps.coreDataMap["Intercom/$name"]
            if (setting == null) {
                Log.w(TAG, "process() - Unknown data element: $name")
                continue
            }
            
            val settingValue = ProcessorUtils.parse(request, setting, value)
            // A null parse result leaves the setting as it was.
            if (settingValue != null) {
                request.settings!!.set(setting, settingValue)
            }
        }
    }
    
    companion object {
        private const val TAG = "IntercomDataProcessor"
    }
}
