/*
 * Turns a clickable indicator view into a toggle for a collapsible area. Each click flips the area
 * between shown and hidden, animates the indicator to 180 or 0 degrees and passes the new state to
 * the callback. setExpanded applies a state at once, with no animation and no callback.
 */
package com.lanvino.common.ui.util

import android.view.View
import androidx.core.view.isVisible
import com.lanvino.common.ui.onClick

/**
 * Class that turns [expandSymbol] into the "clickable mode" to expand/collapse [expandedArea]
 */
class ExpandableAreaController(
    private val expandSymbol: View,
    private val expandedArea: View,
    callback: (isExpanded: Boolean) -> Unit
) {
    init {
        expandSymbol.onClick {
            // This is the androidx isVisible, not the project's own, so false means GONE and an
            // INVISIBLE area counts as collapsed.
            if (expandedArea.isVisible) {
                expandedArea.isVisible = false
                expandSymbol.animate().rotation(0f)
                callback(false)
            } else {
                expandedArea.isVisible = true
                expandSymbol.animate().rotation(180f)
                callback(true)
            }
        }
    }

    fun setExpanded(isExpanded: Boolean) {
        if (isExpanded) {
            expandedArea.isVisible = true
            expandSymbol.rotation = 180f
        } else {
            expandedArea.isVisible = false
            expandSymbol.rotation = 0f
        }
    }
}
