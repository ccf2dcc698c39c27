/*
 * The array is built once, on first access, from enum order, so inserting or reordering a Color
 * setting shifts the index a layout refers to.
 */
package com.lanvino.common.customelements.internal.views.buttons

import com.lanvino.common.controller.settings.ESetting

/**
 * The colour settings a layout may name for a TwoStateImageView's icon (attribute
 * icon_color_name_idle/active), by index: the Color* settings in their declaration order.
 */
object AllowedColors {
    @JvmField
    val SETTINGS: Array<ESetting> = ESetting.values().filter { it.name.startsWith("Color") }.toTypedArray()
}
