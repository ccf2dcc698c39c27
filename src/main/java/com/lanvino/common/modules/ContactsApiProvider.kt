/*
 * Creates a ContactsApi and registers ContactsApi::destroy as its shutdown action.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.local.ContactsApi

internal object ContactsApiProvider: () -> ContactsApi {

    override fun invoke(): ContactsApi {
        // The database is passed as a lambda, so contactsDB is read only when ContactsApi calls
        // it.
        return BriaGraph.registerForShutdown(
                ContactsApi(
                        BriaGraph.application,
                        BriaGraph.androidContactsChangeNotifier,
                        { BriaGraph.contactsDB }
                ),
                ContactsApi::destroy
        )
    }
}
