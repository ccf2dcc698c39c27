/*
 * Chooses which of three views the buddy picker shows, from the search string and the computed
 * list data.
 */
package com.lanvino.voip.ui.shared.pickers

import io.reactivex.functions.Function
import kotlin.Pair

/**
 * An empty list means no buddies when the search is empty, and no matches when one is typed. Any
 * item shows the recycler, whatever the search.
 */
internal object BuddyPickerPresenterVisibleLayoutMapper : Function<Pair<String, BuddyPickerPresenter.ListData>, BuddyPickerPresenter.ShowInUI> {
    override fun apply(stringListDataPair: Pair<String, BuddyPickerPresenter.ListData>): BuddyPickerPresenter.ShowInUI {
        val (searchString, listData) = stringListDataPair

        // Only an empty list leads to an empty state, and the raw string decides which one, so a
        // query of " " gives EmptyNoMatches.
        if (listData.items.isEmpty()) {
            if (searchString.isEmpty()) {
                return BuddyPickerPresenter.ShowInUI.EmptyNoBuddies
            } else {
                return BuddyPickerPresenter.ShowInUI.EmptyNoMatches
            }
        }

        return BuddyPickerPresenter.ShowInUI.Recycler
    }
}
