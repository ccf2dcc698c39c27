package com.lanvino.voip.ui.shared.pickers

/**
 * Buddies are sorted by their sort name.
 */
internal object BuddyPickerPresenterDataItemsClosure1x1x7 : (BuddyPickerPresenter.Item) -> String {
    override fun invoke(item: BuddyPickerPresenter.Item): String = item.sortKey
}
