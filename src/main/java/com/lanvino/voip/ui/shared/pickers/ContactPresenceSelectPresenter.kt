/*
 * Builds the choice list for presence selection: a localized "none" entry with an empty extension,
 * followed by one entry per extension.
 */
package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.uiframework.presenters.AbstractPresenter
import com.lanvino.voip.R

class ContactPresenceSelectPresenter : AbstractPresenter() {

    companion object {
        private const val TAG = "DialogListPresenter"
    }

    fun getItems(extensions: List<String>): List<Item> {
        val items = mutableListOf<Item>()
        items.add(Item(getString(R.string.ce_contact_extension_none), ""))
        // Example: ["101", "102"] yields none/"", 101/"101", 102/"102".
        items.addAll(extensions.map { Item(it, it) })
        return items
    }


    class Item(val text: String, val extension: String)
}
