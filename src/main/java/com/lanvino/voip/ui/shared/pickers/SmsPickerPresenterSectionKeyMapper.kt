/*
 * Turns an item into the key the indexer's sections are built from; in the list mapper only
 * PhoneBook items reach it.
 */
package com.lanvino.voip.ui.shared.pickers

/**
 * The indexer letter of an entry comes from its sort name.
 */
internal object SmsPickerPresenterSectionKeyMapper : (SmsPickerPresenter.Item) -> String {
    override fun invoke(item: SmsPickerPresenter.Item): String = item.sortKey
}
