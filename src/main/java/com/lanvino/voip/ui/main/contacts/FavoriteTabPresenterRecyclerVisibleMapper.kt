/*
 * Decides whether the favorites list itself is visible. With read access, exactly one of the list
 * and the empty text shows; without it, neither does.
 */
package com.lanvino.voip.ui.main.contacts

import io.reactivex.functions.Function

import kotlin.Pair

/**
 * Shows the list only with contact read access and at least one item.
 */
internal object FavoriteTabPresenterRecyclerVisibleMapper : Function<Pair<FavoriteTabPresenter.ListData, Boolean>, Boolean> {
    override fun apply(t: Pair<FavoriteTabPresenter.ListData, Boolean>): Boolean {
        val (data, readContacts) = t
        return readContacts && data.items.isNotEmpty()
    }
}
