/*
 * Loads a Bw contact by id and converts it into a local Contact, wrapped as a Callable so the
 * caller decides where the work runs.
 */
package com.lanvino.voip.ui.main.contacts

import com.lanvino.common.controller.contacts.local.Contact
import com.lanvino.common.modules.BriaGraph
import java.util.concurrent.Callable

/**
 * Throws if the BroadWorks module is absent or no contact matches the id; a caller running this as
 * a Callable sees that failure as an exception.
 */
internal class ContactEditPresenterBwContactLoadTask(private val contactId: String) : Callable<Contact> {

    override fun call(): Contact {
        // Each !! throws a NullPointerException when its value is null, and call passes that
        // exception on to the caller.
        val broadWorksModule = BriaGraph.broadWorksModule!!
        val bwContact = broadWorksModule.getBWContactByID(contactId)!!
        return getAndroidContactFromBroadworksContact(bwContact)
    }
}
