package com.lanvino.voip.ui.shared.pickers

/**
 * The indexer letter of an entry comes from its sort name.
 */
internal object SmsPickerPresenterDataSectionsClosure1x1x2 : (SmsPickerPresenter.Item) -> String {
    override fun invoke(item: SmsPickerPresenter.Item): String = item.sortKey
}
