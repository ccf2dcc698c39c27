/*
 * Rebuilds the call-blocking list from the response's block_list element. Each block with a
 * non-empty value becomes a CallBlockingItem. The anonymous and noName attributes on any block set
 * the unknown-caller and no-name flags. The list setting is written on both paths, so a response
 * without block_list clears earlier entries.
 */
package com.lanvino.common.controller.provisioning.core.processors

import android.text.TextUtils

import com.lanvino.common.controller.phone.CallBlockingItem
import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.kotlin.asIterable
import com.lanvino.common.util.Log

import org.w3c.dom.Element

private val TAG = "CallBlockingDataProcessor"

class CallBlockingDataProcessor : IProvisioningXmlProcessor {

    override fun process(request: ProvisioningRequest) {
        val blockList = request.responseDoc?.getElementsByTagName("block_list")?.item(0) as Element? ?: run {
            Log.d(TAG, "process() - CallBlocking data not found")
            request.settings!![ESetting.CallBlockingList] = emptyList<CallBlockingItem>()
            return
        }

        val list = blockList.getElementsByTagName("block")
                .asIterable()
                .map { it as Element }
                .mapNotNull { element ->
                    val value = element.getAttribute("value")
                    val anonymous = element.getAttribute("anonymous")
                    val noName = element.getAttribute("noName")


                    // The second constructor argument is always true here. A block carrying only
                    // anonymous or noName yields no list item, but it still updates the flags
                    // below.
                    if (!TextUtils.isEmpty(value)) {
                        CallBlockingItem(value, true)
                    } else {
                        null
                    }.also {
                        // The flags are written in block order, so the last block with a non-empty
                        // attribute wins. toBoolean maps anything except "true" (in any case) to
                        // false.
                        if (!TextUtils.isEmpty(anonymous)) {
                            request.settings!![ESetting.CallBlockingUnknownEnabled] = anonymous.toBoolean()
                        }
                        if (!TextUtils.isEmpty(noName)) {
                            request.settings!![ESetting.CallBlockingNoName] = noName.toBoolean()
                        }
                    }
                }
        request.settings!![ESetting.CallBlockingList] = list
    }

}
