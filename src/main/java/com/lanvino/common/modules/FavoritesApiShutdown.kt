/*
 * A shutdown action whose only step is calling destroy on the FavoritesApiImpl instance it is
 * given.
 */
package com.lanvino.common.modules

import com.lanvino.common.controller.contacts.local.favorites.FavoritesApiImpl

/**
 * Shutdown action of [FavoritesApiImpl]: destroys the favorites API.
 */
internal object FavoritesApiShutdown : (FavoritesApiImpl) -> Unit {
    override fun invoke(value: FavoritesApiImpl) {
        value.destroy()
    }
}
