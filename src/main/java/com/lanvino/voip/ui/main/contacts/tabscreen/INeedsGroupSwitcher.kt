/*
 * Exposes a screen's grouped state and a toggle to switch it.
 */
package com.lanvino.voip.ui.main.contacts.tabscreen

interface INeedsGroupSwitcher {
    val isGrouped: Boolean
    fun toggle()
}
