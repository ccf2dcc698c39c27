/*
 * Creates an AndroidContactsRepository from the graph's permissions observable, content resolver,
 * contact name formatter, contacts API and settings.
 */
package com.lanvino.common.modules

import com.lanvino.common.androidcontacts.AndroidContactsRepository

internal object AndroidContactsRepositoryProvider : () -> AndroidContactsRepository {
    override fun invoke(): AndroidContactsRepository {
        // Nothing is registered for shutdown here, so each call yields a new instance with no
        // cleanup attached.
        return AndroidContactsRepository(
            permissionsObservable = BriaGraph.permissionsObservable,
            contentResolver = BriaGraph.contentResolver,
            contactNameFormatter = BriaGraph.contactNameFormatter,
            contactsApi = BriaGraph.contactsApi,
            settings = BriaGraph.settings,
        )
    }
}
