/*
 * Used as a plain function that turns each sorted item into the key the indexer's sections are
 * built from.
 */
package com.lanvino.voip.ui.shared.pickers

/**
 * The indexer letter of a buddy comes from its sort name.
 */
internal object BuddyPickerPresenterSectionKeyMapper : (BuddyPickerPresenter.Item) -> String {
    override fun invoke(item: BuddyPickerPresenter.Item): String = item.sortKey
}
