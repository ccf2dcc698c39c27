/*
 * Turns the first star_code_list element of a provisioning response into StarCodes objects, in
 * document order, stored under ESetting.StarCodes. mapItemToObject converts each star_code
 * element's attributes into one object. The setting is written on both paths, so callers always
 * find a list there, empty when the section is absent.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.kotlin.asIterable
import com.lanvino.common.util.Log
import com.lanvino.common.util.StarCodes
import org.w3c.dom.Element

class StarCodesProcessor : IProvisioningXmlProcessor {

override fun process(request: ProvisioningRequest) {
    val starCodeListNode = request.responseDoc?.getElementsByTagName("star_code_list")?.item(0) as? Element
    if (starCodeListNode != null) {
        val items = starCodeListNode.getElementsByTagName("star_code")
        val starCodes = items.asIterable()
            .filterIsInstance<Element>()
            .map { item -> mapItemToObject(item) }
        Log.d(TAG, "Found ${starCodes.size} items.")
        request.settings!![ESetting.StarCodes] = starCodes
    } else {
        Log.d(TAG, "Element star_code_list not found.")
        // Writing an empty list replaces whatever value the setting held before.
        request.settings!![ESetting.StarCodes] = listOf<StarCodes>()
    }
}

private fun mapItemToObject(item: Element): StarCodes {
    val scItem = StarCodes()
    scItem.description = item.attributes.getNamedItem("name")?.textContent
    scItem.command = item.attributes.getNamedItem("value")?.textContent
    // A code is visible only when its command is non-blank and enabled is "1" or "true" in any
    // case; for example, command "*72" with enabled "TRUE" is visible, while a missing enabled
    // attribute gives false.
    scItem.visible = scItem.command?.isNotBlank() == true && item.attributes.getNamedItem("enabled")
        ?.textContent.let { it == "1" || true == it?.equals("true", ignoreCase = true) }
    // is_dtmf uses the same "1" or "true" test, and a missing attribute gives false.
    scItem.isDtmf = item.attributes.getNamedItem("is_dtmf")
        ?.textContent.let { it == "1" || it?.equals("true", ignoreCase = true) == true }
    return scItem
}

    companion object {
        private const val TAG = "StarCodesProcessor"
    }
}
