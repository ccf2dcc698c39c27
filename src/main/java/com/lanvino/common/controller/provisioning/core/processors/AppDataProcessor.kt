/*
 * Copies provisioning values from the response's app_data_list element into request.settings. Each
 * data element's name is looked up in ProvisioningMaps.appDataMap, and its value is converted by
 * ProcessorUtils.parse. A non-null result is stored under the mapped setting, while names not in
 * the map are logged and skipped. Data nested under ext elements of an ext_list is looked up under
 * a combined name, and the broadworks extension also sets BroadWorksEnabled from its enabled
 * attribute.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.provisioning.core.maps.ProvisioningMaps
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.branding.Variant
import com.lanvino.common.util.Log

import org.w3c.dom.Element

private const val TAG = "AppDataProcessor"

class AppDataProcessor : IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        // A missing responseDoc and a missing app_data_list both end here with a warning, and
        // settings are left untouched.
        val root = request.responseDoc?.getElementsByTagName("app_data_list")?.item(0) as Element?
        if (null == root) {
            Log.w(TAG, "process() - App data not found")
            return
        }

        ProcessorUtils.getChildrenByTagName(root, "data").forEach { data ->
            val name = data.getAttribute("name")
            val value = data.getAttribute("value")
            
            val setting = ProvisioningMaps.appDataMap[name]
            if (null == setting) {
                Log.w(TAG, "process() - Unknown data element: $name")
                return@forEach
            }

            // A null parse result leaves any earlier value of the setting in place. settings must
            // be non-null as soon as any data element maps to a setting.
            ProcessorUtils.parse(request, setting, value)?.let { request.settings!![setting] = it }
        }

        val extList = root.getElementsByTagName("ext_list")?.item(0) as Element?
        if (null == extList) {
            return
        }

        // process all ext+data
        extList.getElementsByTagName("ext").also { extNodeList ->
            for (i in 0 until extNodeList.length) {
                
                val ext = extNodeList.item(i) as Element
                val extName = ext.getAttribute("name")


                val extDataNodeList = ext.getElementsByTagName("data")
                for (j in 0 until extDataNodeList.length) {

                    val data = extDataNodeList.item(j) as Element
                    // Extension data is keyed as extension name, slash, data name, so data "x"
                    // inside ext "broadworks" is looked up as "broadworks/x".
                    val name = extName + "/" + data.getAttribute("name")
                    val value = data.getAttribute("value")

                    val setting = ProvisioningMaps.appDataMap[name]
                    if (null == setting) {
                        Log.w(TAG, "process() - Unknown data element: $name")
                        continue
                    }

                    ProcessorUtils.parse(request, setting, value)?.let { request.settings!![setting] = it }

                }

                // BroadWorksEnabled is only written when the enabled attribute forms a valid
                // boolean Variant. Otherwise its previous value stays.
                if ("broadworks" == extName) {
                    val enabled = ext.getAttribute("enabled")
                    val variant = Variant(Variant.EVariantType.eBoolean, enabled)
                    if (variant.isValid) {
                        request.settings!![ESetting.BroadWorksEnabled] = variant.getBoolean()
                    }
                }
            }
        }
    }
}
