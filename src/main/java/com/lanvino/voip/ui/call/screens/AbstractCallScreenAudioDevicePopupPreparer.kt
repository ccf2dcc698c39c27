/*
 * A function object bound to one graph instance; each invocation asks that graph to set up the
 * given popup menu for choosing an audio device.
 */
package com.lanvino.voip.ui.call.screens

import androidx.appcompat.widget.PopupMenu

import com.lanvino.common.modules.BriaGraph

/**
 * Adapts the graph's popup preparation to a function type so callers can pass it where a PopupMenu
 * callback is expected.
 */
internal class AbstractCallScreenAudioDevicePopupPreparer internal constructor(private val graph: BriaGraph) : (PopupMenu) -> Unit {
    override fun invoke(popupMenu: PopupMenu) {
        graph.prepareAudioDeviceSelectionPopup(popupMenu)
    }
}
