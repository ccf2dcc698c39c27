/*
 * Builds a CustomWebTab for each gui_custom_view under the first gui_custom_view_list and stores
 * the list, in document order, as ESetting.CustomWebTabs. Each tab's fields come from its data
 * children, which the local helpers in mapGuiCustomViewElementToObject match by name. A missing
 * list element leaves the setting unchanged.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.kotlin.asIterable
import com.lanvino.common.util.CustomWebTab
import com.lanvino.common.util.Log
import org.w3c.dom.Element

class CustomWebTabsProcessor : IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        val guiCustomViewListElement = request.responseDoc
            ?.getElementsByTagName("gui_custom_view_list")
            ?.item(0) as? Element
        if (guiCustomViewListElement == null) {
            Log.d(TAG, "Element gui_custom_view_list not found.")
            return
        }
        val customWebTabsList = guiCustomViewListElement
            .getElementsByTagName("gui_custom_view")
            .asIterable()
            .asSequence()
            .mapNotNull { it as? Element }
            .toList()
            .map { element ->
                mapGuiCustomViewElementToObject(element)
            }
        Log.d(TAG, "process() - found ${customWebTabsList.size} items")
        request.settings!![ESetting.CustomWebTabs] = customWebTabsList
    }

    private fun mapGuiCustomViewElementToObject(e: Element): CustomWebTab {
        // Returns the value attribute of the first data descendant whose name attribute equals the
        // given name, ignoring case. It returns null when nothing matches or the match has no
        // value attribute.
        fun Element.getStringValue(name: String): String? {
            this.getElementsByTagName("data")
                .asIterable()
                .firstOrNull { nodeElement ->
                    nodeElement
                        .attributes
                        .getNamedItem("name")
                        ?.textContent
                        .equals(name, ignoreCase = true)
                }
                ?.attributes
                ?.getNamedItem("value")
                ?.textContent
                .let { return it }
        }
        // True only for "true" or "1" in any case, so a missing or any other value gives false.
        fun Element.getBooleanValue(name: String) =
            this.getStringValue(name).equals("true", ignoreCase = true)
                    || this.getStringValue(name).equals("1", ignoreCase = true)
        val tab = CustomWebTab()
        tab.title = e.getStringValue("title")
        tab.icon = e.getStringValue("icon")
        tab.url = e.getStringValue("url")
        tab.enabled = e.getBooleanValue("enabled")
        // A missing or non-integer index falls back to 0; for example, "2a" gives 0.
        tab.index = e.getStringValue("index")?.toIntOrNull() ?: 0
        return tab
    }

    companion object {
        private const val TAG = "CustomWebTabsProcessor"
    }
}
