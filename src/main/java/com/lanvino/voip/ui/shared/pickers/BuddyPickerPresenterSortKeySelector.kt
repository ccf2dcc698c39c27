/*
 * Passed to sortContactsForRecyclerWithIndexer, which orders the picker items by the string it
 * returns.
 */
package com.lanvino.voip.ui.shared.pickers

/**
 * Buddies are sorted by their sort name.
 */
internal object BuddyPickerPresenterSortKeySelector : (BuddyPickerPresenter.Item) -> String {
    override fun invoke(item: BuddyPickerPresenter.Item): String = item.sortKey
}
