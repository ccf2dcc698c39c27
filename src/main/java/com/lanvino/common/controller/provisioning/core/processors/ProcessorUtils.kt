/*
 * Shared helpers for provisioning processors. One lists an element's direct children by tag, and
 * the other turns provisioned text into a typed setting value. Both parse overloads pass the
 * setting's type and name to one private parser, which tries plain assignment first and JSON
 * deserialization second.
 */
package com.lanvino.common.controller.provisioning.core.processors

import com.lanvino.common.controller.provisioning.core.ProvisioningRequest
import com.lanvino.common.controller.settings.EAccountSetting
import com.lanvino.common.controller.settings.ESetting
import com.lanvino.common.controller.settings.core.types.AbstractSettingValue
import com.lanvino.common.controller.settings.core.types.SettingType
import com.lanvino.common.util.Log
import org.w3c.dom.Element

/**
 * Helpers shared by the provisioning processors.
 */
object ProcessorUtils {
    private const val TAG = "ProcessorUtils"

    /**
     * The direct child elements of [parent] with the tag name [tagName].
     */
    @JvmStatic
    fun getChildrenByTagName(parent: Element, tagName: String): List<Element> {
        val result = ArrayList<Element>()
        val children = parent.childNodes
        // Walks childNodes, so only direct children are seen, unlike getElementsByTagName, which
        // also returns deeper descendants.
        for (i in 0 until children.length) {
            val child = children.item(i)
            // The Element check skips text and comment nodes; tag names must match exactly,
            // including case.
            if (child is Element && child.tagName == tagName) {
                result.add(child)
            }
        }
        return result
    }

    /**
     * The provisioned text [value] as a value of [setting], or null (logged) if it is not one.
     */
    @JvmStatic
    fun parse(request: ProvisioningRequest, setting: ESetting, value: String?): AbstractSettingValue? =
        parse(setting.type, setting.name, value)

    @JvmStatic
    fun parse(request: ProvisioningRequest, setting: EAccountSetting, value: String?): AbstractSettingValue? =
        parse(setting.type, setting.name, value)

    /**
     * Plain values (numbers, booleans, strings, enum names) are assigned from the text; other
     * types (lists, maps, objects) are read from their JSON text.
     */
    private fun parse(type: SettingType, name: String, value: String?): AbstractSettingValue? {
        // A missing value gives null without a log entry, unlike an invalid one.
        if (value == null) return null
        val instance = type.instance
        return try {
            instance.assign(value)
            instance
        } catch (e: Exception) {
            // Reached only when assign threw; if deserialize throws too, the value is logged and
            // dropped.
            try {
                instance.deserialize(value)
                instance
            } catch (e2: Exception) {
                Log.w(TAG, "parse - invalid value for $name: $value")
                null
            }
        }
    }
}
