/*
 * Creates FavoritesApiImpl from the application, contacts API, settings and settings owner, and
 * registers FavoritesApiShutdown for it.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.local.favorites.FavoritesApiImpl

internal object FavoritesApiProvider: () -> FavoritesApiImpl {

    override fun invoke(): FavoritesApiImpl {
        // getContactById is passed as a function reference, so each lookup goes through BriaGraph
        // when FavoritesApiImpl calls it.
        return BriaGraph.registerForShutdown(
                FavoritesApiImpl(
                    BriaGraph.application,
                    BriaGraph.contactsApi,
                    BriaGraph.settings,
                    BriaGraph.rxSettingsOwner,
                    BriaGraph::getContactById
                ),
                FavoritesApiShutdown
        )
    }
}
