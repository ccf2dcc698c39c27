/*
 * Adapts the graph's getContactById to a String-to-Contact? function. The graph is queried afresh
 * on each call.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.modules.BriaGraph

/**
 * Looks up a contact by id through the graph; the result is null when the graph returns none.
 */
internal class ContactDisplayPresenterContactByIdLookup(
    private val graph: BriaGraph,
) : Function1<String, Contact?> {

    override fun invoke(id: String): Contact? {
        return graph.getContactById(id)
    }
}
