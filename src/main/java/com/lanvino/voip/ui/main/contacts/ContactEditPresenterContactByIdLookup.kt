/*
 * Adapts the graph's getContactById to a String-to-Contact? function for the contact editor.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.modules.BriaGraph

/**
 * Returns null when the graph has no contact with the given id.
 */
internal class ContactEditPresenterContactByIdLookup(private val graph: BriaGraph) : (String) -> Contact? {

    override fun invoke(contactId: String) = graph.getContactById(contactId)
}
