/*
 * Applies the response's first ldap_data_list to the request's settings in two passes. First, its
 * data name/value pairs are mapped through ProvisioningMaps.ldapDataMap and parsed by
 * ProcessorUtils.parse. Then each ldap_map entry of an optional ldap_map_list may set two settings
 * from the same map: one keyed by its bare name and one keyed by LdapMap/ plus that name.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.provisioning.core.maps.ProvisioningMaps
import com.lanvino.common.util.Log
import org.w3c.dom.Element

class LdapDataProcessor : IProvisioningXmlProcessor {
    
    override fun process(request: ProvisioningRequest) {
        val ldapDataListElements = request.responseDoc?.getElementsByTagName("ldap_data_list")
        val ldapDataListElement = ldapDataListElements?.item(0) as Element? ?: run {
            Log.d(TAG, "process() - Ldap data not found")
            return
        }
        
        // Descendant search, so any data elements inside ldap_map_list are also handled in this
        // pass.
        val dataElements = ldapDataListElement.getElementsByTagName("data")
        for (i in 0..<dataElements.length) {
            val dataElement = dataElements.item(i) as Element
            val name = dataElement.getAttribute("name")
            val value = dataElement.getAttribute("value")
            
            val setting = ProvisioningMaps.ldapDataMap[name]
            if (setting == null) {
                Log.w(TAG, "process() - Unknown data element: $name")
                continue
            }
            
            val settingValue = ProcessorUtils.parse(request, setting, value)
            if (settingValue != null) {
                request.settings!!.set(setting, settingValue)
            }
        }
        
        // The first ldap_map_list anywhere under the data list is used; when there is none, only
        // the data pass applies.
        val ldapMapListElement = ldapDataListElement.getElementsByTagName("ldap_map_list").item(0) as Element?
        if (ldapMapListElement != null) {
            val ldapMapElements = ldapMapListElement.getElementsByTagName("ldap_map")
            for (j in 0..<ldapMapElements.length) {
                val ldapMapElement = ldapMapElements.item(j) as Element
                val serviceName = ldapMapElement.getAttribute("name")
                val filterValue = ldapMapElement.getAttribute("value")
                // The attributes are crossed over: filter feeds the bare-name setting and value
                // feeds the prefixed one. For example, name=Phone, value=v, filter=f stores f
                // under ldapDataMap[Phone] and v under ldapDataMap[LdapMap/Phone].
                val customAttribute = ldapMapElement.getAttribute("filter")
                
                // Unlike the data pass, a name missing from the map is skipped here without a
                // warning, and each of the two lookups is applied independently.
                val attributeSetting = ProvisioningMaps.ldapDataMap[serviceName]
                if (attributeSetting != null) {
                    val settingValue = ProcessorUtils.parse(request, attributeSetting, customAttribute)
                    if (settingValue != null) {
                        request.settings!!.set(attributeSetting, settingValue)
                    }
                }
                
                // Runs after the bare-name setting, so if both keys resolved to the same setting,
                // the value attribute would win.
                val filterSetting = ProvisioningMaps.ldapDataMap["LdapMap/$serviceName"]
                if (filterSetting != null) {
                    val settingValue = ProcessorUtils.parse(request, filterSetting, filterValue)
                    if (settingValue != null) {
                        request.settings!!.set(filterSetting, settingValue)
                    }
                }
            }
        }
    }
    
    companion object {
        private const val TAG = "LdapDataProcessor"
    }
}
