/*
 * Decides whether the favorites tab shows its empty-list text from the latest list data and the
 * contact read permission.
 */
package com.lanvino.voip.ui.main.contacts

import io.reactivex.functions.Function

import kotlin.Pair

/**
 * Shows the empty-list text only with contact read access; without it, it stays hidden even when
 * no items exist.
 */
internal object FavoriteTabPresenterNoDataTextVisibleMapper : Function<Pair<FavoriteTabPresenter.ListData, Boolean>, Boolean> {
    override fun apply(t: Pair<FavoriteTabPresenter.ListData, Boolean>): Boolean {
        val (data, canReadContacts) = t
        // Example: no items with access gives true; no items without access gives false; any items
        // give false.
        return canReadContacts && data.items.isEmpty()
    }
}
