/*
 * Copies the data name/value pairs of the response's first gui_data_list element into the
 * request's settings. Each name is looked up in ProvisioningMaps.guiDataMap to find its target
 * setting, and the raw string is converted by ProcessorUtils.parse before it is stored.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.provisioning.core.maps.ProvisioningMaps
import com.lanvino.common.util.Log
import org.w3c.dom.Element

class GuiDataProcessor : IProvisioningXmlProcessor {
    
    override fun process(request: ProvisioningRequest) {
        val dataListElements = request.responseDoc?.getElementsByTagName("gui_data_list")
        // item(0) is null when responseDoc is null or has no gui_data_list, and the method then
        // returns without touching settings.
        val dataListElement = dataListElements?.item(0) as Element? ?: run {
            Log.d(TAG, "process() - Gui data list not found")
            return
        }
        
        val dataElements = dataListElement.getElementsByTagName("data")
        // getElementsByTagName matches descendants at any depth, so data elements nested deeper
        // inside the list are processed as well.
        for (i in 0..<dataElements.length) {
            val dataElement = dataElements.item(i) as Element
            val name = dataElement.getAttribute("name")
            val value = dataElement.getAttribute("value")
            
            val setting = ProvisioningMaps.guiDataMap[name]
            if (setting == null) {
                Log.w(TAG, "process() - Unknown data element: $name")
                continue
            }
            
            val settingValue = ProcessorUtils.parse(request, setting, value)
            // A null parse result leaves the existing setting unchanged; request.settings must be
            // non-null at this point or the !! throws.
            if (settingValue != null) {
                request.settings!!.set(setting, settingValue)
            }
        }
    }
    
    companion object {
        private const val TAG = "GuiDataProcessor"
    }
}
