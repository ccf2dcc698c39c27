/*
 * Picks the SMS picker's visible state from a progress flag, the search query, a permission flag
 * and the computed list data.
 */
package com.lanvino.voip.ui.shared.pickers

import com.lanvino.common.rx.Tuple4

import io.reactivex.functions.Function

internal object SmsPickerPresenterVisibleLayoutMapper : Function<Tuple4<Boolean, String, Boolean, SmsPickerPresenter.ListData>, SmsPickerPresenter.ShowInUI> {
    override fun apply(tuple: Tuple4<Boolean, String, Boolean, SmsPickerPresenter.ListData>): SmsPickerPresenter.ShowInUI {
        // Tuple4 order: progress flag, query, permission flag, list data.
        val (showProgress, searchQuery, isPermissionAllowed, listData) = tuple

        // Progress wins over every other state, even when items already exist.
        return when {
            showProgress -> SmsPickerPresenter.ShowInUI.Progress
            // An empty list is explained by missing permission first, then by whether a query was
            // typed; permission missing with a query still shows the permission state.
            listData.items.isEmpty() -> {
                // Permission matters only when the list is empty; with items present the recycler
                // shows even without permission.
                if (isPermissionAllowed)
                    // A query of " " is not empty, so with permission and no items it gives
                    // EmptyNoMatches.
                    if (searchQuery.isEmpty())
                        SmsPickerPresenter.ShowInUI.EmptyNoContacts
                    else
                        SmsPickerPresenter.ShowInUI.EmptyNoMatches
                else
                    SmsPickerPresenter.ShowInUI.EmptyPermissionIsMissing
            }
            else -> SmsPickerPresenter.ShowInUI.Recycler
        }
    }
}
