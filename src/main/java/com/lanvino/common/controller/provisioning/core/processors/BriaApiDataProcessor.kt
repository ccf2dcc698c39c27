/*
 * Turns each item of the response's api_access_list into a WebSocketApiUser built from its name
 * and allowed attributes. The resulting list is stored as ProvisionedWebSocketApiUserList. Items
 * with an empty name are dropped. When the list element is absent, the setting is not written at
 * all.
 */
package com.lanvino.common.controller.provisioning.core.processors

import android.text.TextUtils

import com.lanvino.common.briaapi.security.WebSocketApiUser
import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.kotlin.asIterable
import com.lanvino.common.util.Log

import org.w3c.dom.Element

private const val TAG = "BriaApiDataProcessor"

/**
 * Process api_access_list elements [e.g. <item allowed="false" name="Some Application Name" />]
 */
class BriaApiDataProcessor : IProvisioningXmlProcessor {
    override fun process(request: ProvisioningRequest) {
        val accessList = request.responseDoc?.getElementsByTagName("api_access_list")?.item(0) as Element? ?: run {
            Log.d(TAG, "Element api_access_list not found.")
            return
        }

        // Each item is cast to Element before mapping. The allowed attribute becomes true only for
        // "true" in any letter case, so values such as "1" or "yes" yield a user that is denied.
        val items = accessList.getElementsByTagName("item")
        val list = items
                .asIterable()
                .map { it as Element }
                .mapNotNull { element ->

                    val allowed: Boolean = element.getAttribute("allowed")?.toBoolean() ?: run {
                        Log.d(TAG, "Invalid allowed field value.")
                        return@mapNotNull null
                    }

                    val name: String = element.getAttribute("name")
                    if (TextUtils.isEmpty(name)) {
                        Log.d(TAG, "Name field value empty")
                        return@mapNotNull null
                    }

                    return@mapNotNull WebSocketApiUser(name, allowed)
                }

        // The list replaces any earlier value, and it is empty when no item survives filtering.
        request.settings!![ESetting.ProvisionedWebSocketApiUserList] = list

    }
}
